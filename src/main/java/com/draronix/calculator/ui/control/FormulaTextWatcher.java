/*
 * Reformats a calculator formula in an EditText as the user types, so each run of digits gets
 * locale grouping separators while operators and the typed fraction digits are kept.
 * afterTextChanged strips the grouping separators to pass a plain formula, with '.' as decimal
 * point, to the optional ExpressionListener. It then replaces the whole Editable with the result
 * of formatExpression and puts the cursor back at its old distance from the end. The parser and
 * the grouping formatter both come from setDecimalPlaces, which the constructor calls.
 */
package com.draronix.calculator.ui.control;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.draronix.calculator.utils.LocaleSymbols;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import debug.DebugLog;

public class FormulaTextWatcher implements TextWatcher {
    private EditText editText;
    /**
     * Built by setDecimalPlaces; in this class it is only used to parse, as a BigDecimal, the
     * integer part of a number that has a decimal separator.
     */
    private DecimalFormat decimalFormat;
    /**
     * Groups an integer with the pattern "#,###", e.g. 1234567 becomes 1,234,567 with a comma
     * grouping separator.
     */
    private DecimalFormat integerFormat;
    /**
     * Optional; while null, afterTextChanged only reformats.
     */
    private ExpressionListener listener;

    public FormulaTextWatcher(EditText editText) {
        setDecimalPlaces(10);
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Only ASCII digits count; it decides whether a grouping separator is left at the front after
     * the padding digit is cut off.
     */
    private boolean isDigit(char c) {
        return '0' <= c && c <= '9';
    }

    /**
     * Splits the text into runs of ASCII digits and decimal separators, each ended by any other
     * character, regroups each run and copies the ending character unchanged. E.g. with ','
     * grouping and '.' decimal, "12,34+5678.50" first becomes "1234+5678.50" and then
     * "1,234+5,678.50". Old grouping separators are dropped first so they are never taken for
     * operators.
     */
    public String formatExpression(String s) {
        char groupingSeparator = LocaleSymbols.groupingSeparator;
        char decimalSeparator = LocaleSymbols.decimalSeparator;

        String input = s.replace(String.valueOf(groupingSeparator), "");
        StringBuilder out = new StringBuilder();
        try {
            int length = input.length();
            int lastIndex = 0;
            for (int i = 0; i < length; i++) {
                char character = input.charAt(i);
                if (('0' <= character && character <= '9') || character == decimalSeparator) {
                    continue;
                }
                // The run between the previous operator and this one; it is empty when two
                // operators meet or the text starts with one, and then only the operator is
                // appended.
                String plainNum = input.substring(lastIndex, i);
                lastIndex = i + 1;
                if (plainNum.length() > 0) {
                    try {
                        if (plainNum.contains(String.valueOf(decimalSeparator))) {
                            // The separator is escaped because split takes a regex and "." would
                            // match any character. The limit of 2 keeps empty parts and what
                            // follows a second separator.
                            String[] numParts = plainNum.split(String.format("\\%c", decimalSeparator), 2);
                            if (numParts.length > 0) {
                                // An empty integer part, as in ".5", is not formatted, so the
                                // output keeps ".5" instead of gaining a zero.
                                if (numParts[0].length() > 0) {
                                    out.append(integerFormat.format(decimalFormat.parse(numParts[0])));
                                }
                                out.append(decimalSeparator);
                            }
                            if (numParts.length > 1) {
                                // The fraction is appended as typed, so trailing zeros or a
                                // trailing separator survive while the user is still typing.
                                out.append(numParts[1]);
                            }
                        } else {
                            // Formatting drops leading zeros, so a 1 is put in front and cut off
                            // afterwards. E.g. "0123" becomes "10123", formats to "10,123" and is
                            // cut to "0,123". For "007", "1007" formats to "1,007"; the cut leaves
                            // ",007", whose leading separator is cut too, giving "007".
                            boolean leadingZero = plainNum.startsWith("0");
                            if (leadingZero) {
                                plainNum = 1 + plainNum;    // padding
                            }
                            String grouped = integerFormat.format(new BigDecimal(plainNum));
                            if (leadingZero) {
                                grouped = grouped.substring(1);
                                if (!isDigit(grouped.charAt(0))) {
                                    grouped = grouped.substring(1);
                                }
                            }
                            out.append(grouped);
                            DebugLog.log("FormulaTextWatcher", "getFormattedExpr, i: " + i + ", plainNum: " + plainNum);
                        }

                        DebugLog.log("FormulaTextWatcher", "getFormattedExpr, i: " + i + ", out: " + out);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                out.append(character);
            }
            // The last run has no operator after it, so the loop never formats it; it is handled
            // here the same way.
            if (lastIndex < length) {
                String plainNum = input.substring(lastIndex, length);
                try {
                    if (plainNum.contains(String.valueOf(decimalSeparator))) {
                        String[] numParts = plainNum.split(String.format("\\%c", decimalSeparator), 2);
                        if (numParts.length > 0) {
                            if (numParts[0].length() > 0) {
                                out.append(integerFormat.format(decimalFormat.parse(numParts[0])));
                            }
                            out.append(decimalSeparator);
                        }
                        if (numParts.length > 1) {
                            out.append(numParts[1]);
                        }
                    } else {
                        boolean leadingZero = plainNum.startsWith("0");
                        if (leadingZero) {
                            plainNum = 1 + plainNum;    // padding
                        }
                        String grouped = integerFormat.format(new BigDecimal(plainNum));
                        if (leadingZero) {
                            grouped = grouped.substring(1);
                            if (!isDigit(grouped.charAt(0))) {
                                grouped = grouped.substring(1);
                            }
                        }
                        out.append(grouped);
                        DebugLog.log("FormulaTextWatcher", "getFormattedExpr, last, plainNum: " + plainNum);
                    }

                    DebugLog.log("FormulaTextWatcher", "getFormattedExpr, last, out: " + out);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return out.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The watcher removes itself before rewriting the Editable, because clear and append below
        // would otherwise call afterTextChanged again for its own output.
        editText.removeTextChangedListener(this);

        int cursorPos = editText.getSelectionStart();
        // The cursor is later put at this same distance from the end of the formatted text, since
        // added or removed grouping separators shift positions counted from the start. E.g. in
        // "123|4" the distance is 1, and in "1,234" the cursor goes to 4, giving "1,23|4".
        int inverseCursorPos = s.toString().length() - cursorPos;

        final char groupingSeparator = LocaleSymbols.groupingSeparator;
        final char decimalSeparator = LocaleSymbols.decimalSeparator;
        String plainExp = s.toString().replace(String.valueOf(groupingSeparator), "");
        DebugLog.log("FormulaTextWatcher", "afterTextChanged, plainExp: " + plainExp);
        if (listener != null) {
            // The listener gets the text before reformatting, with grouping removed and the
            // decimal separator turned into '.'. E.g. with '.' grouping and ',' decimal,
            // "1.234,5+2" is passed as "1234.5+2".
            listener.onExpressionChanged(plainExp.replace(decimalSeparator, '.'));
        }

        String formattedS = formatExpression(s.toString());
        DebugLog.log("FormulaTextWatcher", "afterTextChanged, s: " + s);
        DebugLog.log("FormulaTextWatcher", "afterTextChanged, formattedS: " + formattedS);
        s.clear();
        s.append(formattedS);

        int sel = formattedS.length();
        DebugLog.log("FormulaTextWatcher", "afterTextChanged, formattedS length: " + sel);

        editText.addTextChangedListener(this);

        // With a one-character result the cursor stays at its end, whatever its old distance.
        if (sel != 1) {
            sel -= inverseCursorPos;
        }

        DebugLog.log("FormulaTextWatcher", "afterTextChanged, formattedS cursorPosReverse: " + inverseCursorPos);
        DebugLog.log("FormulaTextWatcher", "afterTextChanged, formattedS sel: " + sel);
        // A negative position, when the old distance is longer than the new text, is not applied.
        if (sel >= 0) {
            editText.setSelection(sel);
        }
    }

    /**
     * For Arabic and Farsi the symbols start from English, so formatted digits stay ASCII, with
     * the separators then set from LocaleSymbols. Other languages use the default locale's
     * symbols. The decimal pattern allows maxDecimalPlaces fraction digits, e.g. 3 gives
     * "#,###.###".
     */
    public void setDecimalPlaces(int maxDecimalPlaces) {
        String language = Locale.getDefault().getLanguage();
        boolean isEnglish = false;
        if (language.equals("ar") || language.equals("fa")) {
            isEnglish = true;
        }

        DecimalFormatSymbols symbols = new DecimalFormatSymbols(isEnglish ? Locale.ENGLISH : Locale.getDefault());
        if (isEnglish) {
            symbols.setDecimalSeparator(LocaleSymbols.decimalSeparator);
            symbols.setGroupingSeparator(LocaleSymbols.groupingSeparator);
        }
        String pattern = "#,###.";
        for (int i = 0; i < maxDecimalPlaces; i++) {
            pattern = pattern + "#";
        }
        decimalFormat = new DecimalFormat(pattern, symbols);
        // Parsed as BigDecimal, so an integer part too long for a double keeps its digits.
        decimalFormat.setParseBigDecimal(true);
        integerFormat = new DecimalFormat("#,###", symbols);
    }

    /**
     * Receives the plain formula on every text change, before the shown text is rewritten.
     */
    public interface ExpressionListener {
        void onExpressionChanged(String expression);
    }

    public void setListener(ExpressionListener listener) {
        this.listener = listener;
    }
}
