package com.draronix.calculator.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.draronix.calculator.utils.LocaleSymbols;

/**
 * Expression editor: keys append at the end, and FormulaTextWatcher groups the numbers as they
 * are typed. Operators are kept as + - * / ^ %, the decimal point as the locale's separator.
 */
public class CalcEditText extends EditText {
    private static final String OPERATORS = "+-*/^";

    private FormulaTextWatcher watcher;

    public CalcEditText(Context context) {
        super(context);
        init();
    }

    public CalcEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        watcher = new FormulaTextWatcher(this);
        addTextChangedListener(watcher);
    }

    public void setOnNumberChangedListener(FormulaTextWatcher.ExpressionListener listener) {
        watcher.setListener(listener);
    }

    public String getTextWithoutGrouping() {
        return getText().toString().replace(String.valueOf(LocaleSymbols.groupingSeparator), "");
    }

    /**
     * Rebuilds the number formats for the locale's separators; the text is not converted.
     */
    public void updateLocale() {
        watcher.setDecimalPlaces(10);
    }

    public void clear() {
        setText("");
    }

    private char lastChar() {
        String text = getTextWithoutGrouping();
        return text.isEmpty() ? 0 : text.charAt(text.length() - 1);
    }

    /**
     * Start of the number at the end of the text; the text length when it ends in no number.
     */
    private int trailingNumberStart(String text) {
        int start = text.length();
        while (start > 0 && (Character.isDigit(text.charAt(start - 1)) || text.charAt(start - 1) == LocaleSymbols.decimalSeparator)) {
            start--;
        }
        return start;
    }

    public void appendDigit(int digit) {
        append(String.valueOf(digit));
    }

    public void appendDot() {
        String text = getTextWithoutGrouping();
        String number = text.substring(trailingNumberStart(text));
        if (number.indexOf(LocaleSymbols.decimalSeparator) >= 0) {
            return;
        }
        append((number.isEmpty() ? "0" : "") + LocaleSymbols.decimalSeparator);
    }

    /**
     * Deletes the last character, and with a bracket the function name before it ("sin(").
     */
    public void deleteLast() {
        String text = getTextWithoutGrouping();
        if (text.isEmpty()) {
            return;
        }
        int end = text.length() - 1;
        if (text.charAt(end) == '(') {
            while (end > 0 && Character.isLetter(text.charAt(end - 1))) {
                end--;
            }
        }
        setText(text.substring(0, end));
    }

    /**
     * Negates the number at the end: a minus that is its sign is removed, else one is put before it.
     */
    public void toggleSign() {
        String text = getTextWithoutGrouping();
        int start = trailingNumberStart(text);
        boolean signed = start > 0 && text.charAt(start - 1) == '-'
                && (start == 1 || OPERATORS.indexOf(text.charAt(start - 2)) >= 0 || text.charAt(start - 2) == '(');
        if (signed) {
            setText(text.substring(0, start - 1) + text.substring(start));
        } else {
            setText(text.substring(0, start) + "-" + text.substring(start));
        }
    }

    /**
     * Replaces the number at the end with its reciprocal, "4" becoming "(1/4)".
     */
    public void reciprocal() {
        String text = getTextWithoutGrouping();
        int start = trailingNumberStart(text);
        if (start == text.length()) {
            return;
        }
        setText(text.substring(0, start) + "(1/" + text.substring(start) + ")");
    }

    /**
     * A binary operator replaces one that the text ends with; a minus may also start a negative
     * number. "%" follows a number or a bracket.
     */
    public void appendOperator(String operator) {
        char last = lastChar();
        boolean minus = operator.equals("-");
        if (operator.equals("%")) {
            if (Character.isDigit(last) || last == ')') {
                append(operator);
            }
        } else if (last == 0 || last == '(') {
            if (minus) {
                append(operator);
            }
        } else if (OPERATORS.indexOf(last) >= 0) {
            if (minus && last != '+' && last != '-') {
                append(operator);
            } else {
                String text = getTextWithoutGrouping();
                if (text.length() > 1) {
                    setText(text.substring(0, text.length() - 1) + operator);
                }
            }
        } else {
            append(operator);
        }
    }

    /**
     * Closes an open bracket after a number, else opens one.
     */
    public void insertBracket() {
        String text = getTextWithoutGrouping();
        int open = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '(') {
                open++;
            } else if (text.charAt(i) == ')') {
                open--;
            }
        }
        char last = lastChar();
        boolean afterOperand = Character.isDigit(last) || last == ')' || last == '%' || last == LocaleSymbols.decimalSeparator;
        append(open > 0 && afterOperand ? ")" : "(");
    }
}
