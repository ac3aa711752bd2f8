package limits;

/**
 * Checks one operand against a limit of integer digits and of decimal digits; a sign is not
 * counted.
 */
public class DigitLimiter {
    private final int totalDigits;
    private final int decimalDigits;

    public DigitLimiter(int totalDigits, int decimalDigits) {
        this.totalDigits = totalDigits;
        this.decimalDigits = decimalDigits;
    }

    /**
     * "-12.345" counts 2 integer and 3 decimal digits, and "12." counts 2 and 0. Only a leading
     * minus is dropped before counting.
     */
    public boolean exceedsLimit(String term) {
        String digits = term.startsWith("-") ? term.substring(1) : term;
        int point = digits.indexOf('.');
        int integerCount = point < 0 ? digits.length() : point;
        int decimalCount = point < 0 ? 0 : digits.length() - point - 1;
        return integerCount > totalDigits || decimalCount > decimalDigits;
    }
}
