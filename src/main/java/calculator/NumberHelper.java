/*
 * Static helpers that format doubles and numeric strings with DecimalFormat and NumberFormat,
 * check strings for operator characters, and parse text to numbers with fallbacks. Grouped output
 * uses the default locale's symbols, while formatPlain always uses English symbols. formatInput
 * and formatRounded first reject non-numeric text through isNumber and pass "-0" through
 * unchanged. splitTokens and parseLongOrDefault serve as building blocks for formatInput and
 * truncateDecimal.
 */
package calculator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.StringTokenizer;

import debug.DebugLog;

public abstract class NumberHelper {
    public static String formatAuto(double value) {
        // The place count is the length of the value's String.valueOf text, e.g. 2.5 gives "2.5",
        // so 3 optional fraction places and the output "2.5".
        return formatFixed(value, String.valueOf(value).length());
    }

    public static String formatFixed(double value, int decimals) {
        return formatPattern(value, decimals, false);
    }

    /**
     * Builds a grouped pattern with decimals fraction places, "0" forcing them when
     * forceDecimals is true, "#" making them optional. The integer part keeps at least one digit, so 0.5 prints as "0.5" and zero
     * as "0".
     */
    public static String formatPattern(double value, int decimals, boolean forceDecimals) {
        String pattern = "#,##0";
        if (value != 0.0d) {
            for (int i = 0; i < decimals; i++) {
                // The point is added once, before the first fraction digit, so with zero decimals
                // no point appears.
                if (i == 0) {
                    pattern = pattern + ".";
                }
                pattern = pattern + (forceDecimals ? "0" : "#");
            }
        }
        // DecimalFormat(pattern) uses the default locale's symbols, so 1234.5 with one decimal
        // prints "1,234.5" in English and "1.234,5" in German.
        return new DecimalFormat(pattern).format(value);
    }

    public static String formatPlainAuto(double value) {
        return formatPlain(value, String.valueOf(value).length());
    }

    public static String formatPlain(double value, int decimals) {
        // There is no grouping and no forced integer digit, so 0.5 with two places prints ".5".
        String pattern = "#";
        for (int i = 0; i < decimals; i++) {
            if (i == 0) {
                pattern = pattern + ".";
            }
            pattern = pattern + "#";
        }
        // English symbols keep the point as the separator whatever the device locale, e.g. 1234.5
        // prints "1234.5".
        return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ENGLISH)).format(value);
    }

    public static boolean endsWithOperator(String str) {
        // The length test makes a lone "-" or "+" not count, while "5+" does.
        return str.length() > 1 && (str.endsWith("+") || str.endsWith("-") || str.endsWith("*") || str.endsWith("/"));
    }

    public static String getDecimalSeparator() {
        return "" + new DecimalFormatSymbols(Locale.getDefault()).getDecimalSeparator();
    }

    public static String formatInput(String str) {
        String result = "";
        if (str != null && str.length() != 0) {
            if (str.equals("-0")) {
                return str;
            }
            if (!isNumber(str)) {
                return "";
            }
            String decimalSeparator = str.contains(".") ? "." : getDecimalSeparator();
            NumberFormat integerFormat = NumberFormat.getInstance();
            integerFormat.setMaximumFractionDigits(3);
            // "1234.50" splits into "1234" and "50" and ends as "1,234.50" in English; "12." keeps
            // its trailing separator as "12.".
            String[] parts = splitTokens(str, decimalSeparator, 2);
            BigDecimal bigDecimal;
            try {
                bigDecimal = new BigDecimal(parts[0]);
            } catch (NumberFormatException e) {
                // The integer part can still fail after isNumber accepts the string, e.g. "-.5"
                // leaves "-", and "Infinity" or "NaN" cannot be read at all; these return "".
                return result;
            }
            // Keep the sign of a negative zero integer part
            if (bigDecimal.equals(BigDecimal.ZERO) && parts[0].charAt(0) == '-') {
                result = "-";
            }
            result = result + integerFormat.format(bigDecimal);
            if (str.contains(".")) {
                result = result + getDecimalSeparator();
                if (parts[1].length() > 0) {
                    NumberFormat fractionFormat = NumberFormat.getInstance();
                    // Setting the minimum integer digits to the fraction's length keeps its
                    // leading zeros, e.g. "05" in "1.05" stays "05" instead of becoming "5".
                    fractionFormat.setMinimumIntegerDigits(parts[1].length());
                    fractionFormat.setGroupingUsed(false);
                    result = result + fractionFormat.format(new BigDecimal(parts[1]));
                }
            }
        }
        return result;
    }

    public static String formatRounded(String str, int decimals) {
        if (!(str == null || str.length() == 0)) {
            if (str.equals("-0")) {
                return str;
            }
            if (!isNumber(str)) {
                return "";
            }
            // The value stays zero when BigDecimal rejects text that Double accepts, such as "NaN"
            // or "1.5f", so such input prints as zero.
            BigDecimal bigDecimal = BigDecimal.ZERO;
            try {
                bigDecimal = new BigDecimal(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Exactly decimals fraction digits with HALF_UP: ("2.345", 2) gives "2.35" in an
            // English locale.
            String pattern = "#,##0";
            for (int i = 0; i < decimals; i++) {
                if (i == 0) {
                    pattern = pattern + ".";
                }
                pattern = pattern + "0";
            }
            DecimalFormat decimalFormat = new DecimalFormat(pattern);
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            return decimalFormat.format(bigDecimal);
        }
        return "";
    }

    public static String getGroupingSeparator() {
        return "" + new DecimalFormatSymbols(Locale.getDefault()).getGroupingSeparator();
    }

    public static boolean hasInnerMinus(String str) {
        // A leading sign alone is not an inner minus: "-5" is false, while "-5-3" and "5-3" are
        // true.
        return (str.startsWith("-") && str.substring(1).contains("-")) || (!str.startsWith("-") && str.contains("-"));
    }

    /**
     * A negative number alone is not an operator expression, e.g. "-7" is false and "3*4" is true.
     */
    public static boolean containsOperator(String str) {
        if (str.contains("+")) {
            return true;
        }
        if (str.contains("*")) {
            return true;
        }
        if (str.contains("/")) {
            return true;
        }
        if (hasInnerMinus(str)) {
            return true;
        }
        return false;
    }

    public static boolean isNumber(String str) {
        try {
            // Anything Double.parseDouble accepts counts, including "NaN" and "Infinity"; only
            // NumberFormatException is caught.
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static double parseDoubleOrDefault(String str, double defaultValue) {
        if (str != null) {
            if (str.length() != 0) {
                try {
                    return Double.parseDouble(str);
                } catch (NumberFormatException e) {
                    // Retry with comma, Arabic decimal separator and spaces normalized
                    String normalized = str.replace(",", ".").replace("\u066b", ".").replace(" ", "");
                    StringBuilder sb = new StringBuilder();
                    sb.append("parseDouble, NumberFormatException with: ");
                    sb.append(str);
                    sb.append(", and now try with: ");
                    sb.append(normalized);
                    DebugLog.debug("NumberUtils", sb.toString());
                    try {
                        // "1,5" fails first and succeeds here as 1.5; "1,234.5" becomes "1.234.5"
                        // and falls back to defaultValue.
                        return Double.parseDouble(normalized);
                    } catch (Exception e1) {
                        return defaultValue;
                    }
                } catch (Exception e) {
                    return defaultValue;
                }
            }
        }
        // Null and empty strings return defaultValue without logging.
        return defaultValue;
    }

    public static long parseLongOrDefault(String str, long defaultValue) {
        try {
            // Every failure, including null and values beyond the long range, returns defaultValue.
            return Long.parseLong(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double parseDoubleSafe(String str) {
        if (str == null) {
            return 0.0d;
        }
        // Null, empty or unparsable input all give zero.
        return parseDoubleOrDefault(str, 0.0d);
    }

    public static String[] splitTokens(String str, String delimiters, int count) {
        // delimiters is a set of delimiter characters; adjacent delimiters yield no empty token.
        StringTokenizer stringTokenizer = new StringTokenizer(str, delimiters);
        // Missing tokens are filled with "", so the array always has exactly count entries, e.g.
        // ("12", ".", 2) gives ["12", ""], and ("5", ".", 2) from ".5" skips the leading
        // delimiter.
        String[] tokens = new String[count];
        // Tokens beyond count are dropped.
        for (int i = 0; i < count; i++) {
            if (stringTokenizer.hasMoreElements()) {
                tokens[i] = stringTokenizer.nextToken();
            } else {
                tokens[i] = "";
            }
        }
        return tokens;
    }

    public static String truncateDecimal(String str) {
        if (str == null) {
            // Null and empty input both give "0".
            return "0";
        }
        if (str.length() == 0) {
            return "0";
        }
        // The integer part is normalized through parseLong: "007.5" gives "7.5", an unparsable
        // part becomes "0", "-0.5" keeps its minus, and only the first fraction piece is kept.
        String[] split = str.split("\\.");
        StringBuilder sb = new StringBuilder();
        // The minus is re-added only when a fraction follows, so "-0" alone gives "0".
        sb.append(split.length > 1 && split[0].startsWith("-") && parseLongOrDefault(split[0], 0) == 0 ? "-" : "");
        sb.append(parseLongOrDefault(split[0], 0));
        String integerPart = sb.toString();
        // String.split drops trailing empty pieces, so "5." yields one piece and returns "5".
        if (split.length <= 1) {
            return integerPart;
        }
        StringBuilder withFraction = new StringBuilder();
        withFraction.append(integerPart);
        withFraction.append(".");
        withFraction.append(split[1]);
        return withFraction.toString();
    }
}
