package calc;

/**
 * The expression is malformed.
 */
public class EvalException extends Exception {
    public EvalException(String message) {
        super(message);
    }
}
