package calc;

import com.draronix.calculator.utils.LocaleSymbols;

/**
 * Evaluates what the calculator writes: numbers with "." or the locale's decimal separator and E
 * exponents, + - * / ^, postfix % and !, unary minus, brackets, the constants π and e, and the
 * functions sin cos tan asin acos atan (radians), sind cosd tand asind acosd atand (degrees),
 * sqrt, log and ln. A number or bracket right before another operand multiplies it, as in "2π".
 */
public class Evaluator {
    private String expr;
    private int pos;

    public double evaluate(String expression) throws EvalException {
        expr = expression;
        pos = 0;
        double value = parseSum();
        if (pos < expr.length()) {
            throw new EvalException("Unexpected '" + expr.charAt(pos) + "' at " + pos);
        }
        return value;
    }

    private char peek() {
        return pos < expr.length() ? expr.charAt(pos) : 0;
    }

    private boolean startsOperand(char c) {
        return Character.isDigit(c) || Character.isLetter(c) || c == '(' || c == LocaleSymbols.decimalSeparator || c == '.';
    }

    private double parseSum() throws EvalException {
        double value = parseProduct();
        while (peek() == '+' || peek() == '-') {
            if (expr.charAt(pos++) == '+') {
                value += parseProduct();
            } else {
                value -= parseProduct();
            }
        }
        return value;
    }

    private double parseProduct() throws EvalException {
        double value = parseUnary();
        while (true) {
            char c = peek();
            if (c == '*' || c == '/') {
                pos++;
                double right = parseUnary();
                value = c == '*' ? value * right : value / right;
            } else if (startsOperand(c) && c != 'E') {
                value *= parseUnary();
            } else {
                return value;
            }
        }
    }

    private double parseUnary() throws EvalException {
        if (peek() == '-') {
            pos++;
            return -parseUnary();
        }
        if (peek() == '+') {
            pos++;
            return parseUnary();
        }
        double base = parsePostfix();
        if (peek() == '^') {
            pos++;
            return Math.pow(base, parseUnary());
        }
        return base;
    }

    private double parsePostfix() throws EvalException {
        double value = parsePrimary();
        while (peek() == '%' || peek() == '!') {
            value = expr.charAt(pos++) == '%' ? value / 100 : factorial(value);
        }
        return value;
    }

    private double parsePrimary() throws EvalException {
        char c = peek();
        if (c == 0 || "+*/^%!)".indexOf(c) >= 0) {
            throw new EvalException("Missing operand at " + pos);
        }
        if (c == '(') {
            pos++;
            double value = parseSum();
            expect(')');
            return value;
        }
        if (Character.isDigit(c) || c == '.' || c == LocaleSymbols.decimalSeparator) {
            return parseNumber();
        }
        if (c == 'π' || c == 'e') {
            pos++;
            return c == 'π' ? Math.PI : Math.E;
        }
        if (Character.isLetter(c)) {
            int start = pos;
            while (Character.isLetter(peek())) {
                pos++;
            }
            String name = expr.substring(start, pos);
            expect('(');
            double arg = parseSum();
            expect(')');
            return function(name, arg);
        }
        throw new RuntimeException("Unknown operator '" + c + "' at " + pos);
    }

    private double parseNumber() throws EvalException {
        StringBuilder number = new StringBuilder();
        while (Character.isDigit(peek()) || peek() == '.' || peek() == LocaleSymbols.decimalSeparator) {
            number.append(Character.isDigit(peek()) ? peek() : '.');
            pos++;
        }
        if (peek() == 'E') {
            number.append(expr.charAt(pos++));
            if (peek() == '-' || peek() == '+') {
                number.append(expr.charAt(pos++));
            }
            while (Character.isDigit(peek())) {
                number.append(expr.charAt(pos++));
            }
        }
        try {
            return Double.parseDouble(number.toString());
        } catch (NumberFormatException e) {
            throw new EvalException("Bad number '" + number + "'");
        }
    }

    private void expect(char c) throws EvalException {
        if (peek() != c) {
            throw new EvalException("Expected '" + c + "' at " + pos);
        }
        pos++;
    }

    private static double factorial(double n) {
        if (n < 0 || n != Math.floor(n)) {
            return Double.NaN;
        }
        double result = 1;
        for (int i = 2; i <= n && !Double.isInfinite(result); i++) {
            result *= i;
        }
        return result;
    }

    private static double function(String name, double x) {
        switch (name) {
            case "sin": return Math.sin(x);
            case "cos": return Math.cos(x);
            case "tan": return Math.tan(x);
            case "asin": return Math.asin(x);
            case "acos": return Math.acos(x);
            case "atan": return Math.atan(x);
            case "sind": return Math.sin(Math.toRadians(x));
            case "cosd": return Math.cos(Math.toRadians(x));
            case "tand": return Math.tan(Math.toRadians(x));
            case "asind": return Math.toDegrees(Math.asin(x));
            case "acosd": return Math.toDegrees(Math.acos(x));
            case "atand": return Math.toDegrees(Math.atan(x));
            case "sqrt": return Math.sqrt(x);
            case "log": return Math.log10(x);
            case "ln": return Math.log(x);
            default: throw new RuntimeException("Unknown function '" + name + "'");
        }
    }
}
