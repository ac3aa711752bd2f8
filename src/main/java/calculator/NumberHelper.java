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
    public static String formatAuto(double d) {
        // The length of the default string form caps the fraction digits; 2.5 ("2.5") allows up to
        // 3.
        return formatFixed(d, String.valueOf(d).length());
    }

    public static String formatFixed(double d, int i) {
        return formatPattern(d, i, false);
    }

    /**
     * Builds a grouped pattern with i fraction places, "0" forcing them when z is true, "#" making
     * them optional. The integer part keeps at least one digit, so 0.5 prints as "0.5" and zero
     * as "0".
     */
    public static String formatPattern(double d, int i, boolean z) {
        String str = "#,##0";
        if (d != 0.0d) {
            for (int i2 = 0; i2 < i; i2++) {
                if (i2 == 0) {
                    str = str + ".";
                }
                str = str + (z ? "0" : "#");
            }
        }
        return new DecimalFormat(str).format(d);
    }

    public static String formatPlainAuto(double d) {
        return formatPlain(d, String.valueOf(d).length());
    }

    public static String formatPlain(double d, int i) {
        String str = "#";
        for (int i2 = 0; i2 < i; i2++) {
            if (i2 == 0) {
                str = str + ".";
            }
            str = str + "#";
        }
        // ENGLISH symbols make the decimal separator always "." whatever the default locale; no
        // grouping.
        return new DecimalFormat(str, new DecimalFormatSymbols(Locale.ENGLISH)).format(d);
    }

    public static boolean endsWithOperator(String str) {
        // A one-character string never counts, so a lone "-" is not taken as an operator.
        return str.length() > 1 && (str.endsWith("+") || str.endsWith("-") || str.endsWith("*") || str.endsWith("/"));
    }

    public static String getDecimalSeparator2() {
        return "" + new DecimalFormatSymbols(Locale.getDefault()).getDecimalSeparator();
    }

    public static String formatInput(String str) {
        String result = "";
        if (str != null && str.length() != 0) {
            // Returned as is because formatting a zero BigDecimal would drop the sign.
            if (str.equals("-0")) {
                return str;
            }
            if (!isNumber(str)) {
                return "";
            }
            String decimalSeparator2 = str.contains(".") ? "." : getDecimalSeparator2();
            NumberFormat instance = NumberFormat.getInstance();
            instance.setMaximumFractionDigits(3);
            // Always two entries: integer and fraction text, with "" for a missing part.
            String[] splitTokens = splitTokens(str, decimalSeparator2, 2);
            BigDecimal bigDecimal;
            try {
                // Inputs isNumber accepts but BigDecimal rejects, such as "Infinity", come back as
                // "".
                bigDecimal = new BigDecimal(splitTokens[0]);
            } catch (NumberFormatException e) {
                return result;
            }
            // Keep the sign of a negative zero integer part
            if (bigDecimal.equals(BigDecimal.ZERO) && splitTokens[0].charAt(0) == '-') {
                result = "-";
            }
            result = result + instance.format(bigDecimal);
            if (str.contains(".")) {
                result = result + getDecimalSeparator2();
                if (splitTokens[1].length() > 0) {
                    NumberFormat instance2 = NumberFormat.getInstance();
                    // Minimum integer digits equal to the fraction length keep leading zeros: "05"
                    // stays "05", not "5".
                    instance2.setMinimumIntegerDigits(splitTokens[1].length());
                    instance2.setGroupingUsed(false);
                    result = result + instance2.format(new BigDecimal(splitTokens[1]));
                }
            }
        }
        return result;
    }

    public static String formatRounded(String str, int i) {
        if (!(str == null || str.length() == 0)) {
            if (str.equals("-0")) {
                return str;
            }
            if (!isNumber(str)) {
                return "";
            }
            BigDecimal bigDecimal = BigDecimal.ZERO;
            try {
                // If parsing fails, as for "NaN", zero is formatted instead.
                bigDecimal = new BigDecimal(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Exactly i fraction digits with HALF_UP: ("2.345", 2) gives "2.35" in an English
            // locale.
            String str2 = "#,##0";
            for (int i2 = 0; i2 < i; i2++) {
                if (i2 == 0) {
                    str2 = str2 + ".";
                }
                str2 = str2 + "0";
            }
            DecimalFormat decimalFormat = new DecimalFormat(str2);
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            return decimalFormat.format(bigDecimal);
        }
        return "";
    }

    public static String getGroupingSeparator2() {
        return "" + new DecimalFormatSymbols(Locale.getDefault()).getGroupingSeparator();
    }

    public static boolean hasInnerMinus(String str) {
        // A minus counts only after the first character: "-5" is a number, "5-3" and "-5-3" hold a
        // subtraction.
        return (str.startsWith("-") && str.substring(1).contains("-")) || (!str.startsWith("-") && str.contains("-"));
    }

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

    /**
     * Anything Double.parseDouble accepts passes, including "NaN", "Infinity" and "1e3"; null
     * throws NullPointerException, uncaught.
     */
    public static boolean isNumber(String str) {
        boolean z = false;
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return z;
        }
    }

    public static double parseDoubleOrDefault(String str, double d) {
        if (str != null) {
            if (str.length() != 0) {
                try {
                    return Double.parseDouble(str);
                } catch (NumberFormatException e) {
                    // Retry with comma, Arabic decimal separator and spaces normalized
                    String replace = str.replace(",", ".").replace("\u066b", ".").replace(" ", "");
                    StringBuilder sb = new StringBuilder();
                    sb.append("parseDouble, NumberFormatException with: ");
                    sb.append(str);
                    sb.append(", and now try with: ");
                    sb.append(replace);
                    DebugLog.debug("NumberUtils", sb.toString());
                    try {
                        // "1,5" fails first and succeeds here as 1.5; "1,234.5" becomes "1.234.5"
                        // and falls back to d.
                        return Double.parseDouble(replace);
                    } catch (Exception e1) {
                        return d;
                    }
                } catch (Exception e) {
                    return d;
                }
            }
        }
        return d;
    }

    public static long parseLongOrDefault(String str, long j) {
        try {
            // Every failure, including null and values beyond the long range, returns j.
            return Long.parseLong(str);
        } catch (Exception e) {
            return j;
        }
    }

    public static double parseDoubleSafe(String str) {
        if (str == null) {
            return 0.0d;
        }
        return parseDoubleOrDefault(str, 0.0d);
    }

    public static String[] splitTokens(String str, String str2, int i) {
        // str2 is a set of delimiter characters; adjacent delimiters yield no empty token.
        StringTokenizer stringTokenizer = new StringTokenizer(str, str2);
        String[] strArr = new String[i];
        // Tokens beyond i are dropped.
        for (int i2 = 0; i2 < i; i2++) {
            if (stringTokenizer.hasMoreElements()) {
                strArr[i2] = stringTokenizer.nextToken();
            } else {
                strArr[i2] = "";
            }
        }
        return strArr;
    }

    public static String truncateDecimal(String str) {
        if (str == null) {
            return "0";
        }
        if (str.length() == 0) {
            return "0";
        }
        // The integer part is normalized through parseLong: "007.5" gives "7.5", an unparsable
        // part becomes "0", "-0.5" keeps its minus, and only the first fraction piece is kept.
        String[] split = str.split("\\.");
        StringBuilder sb = new StringBuilder();
        sb.append(split.length > 1 && split[0].startsWith("-") && parseLongOrDefault(split[0], 0) == 0 ? "-" : "");
        sb.append(parseLongOrDefault(split[0], 0));
        sb.append("");
        String integerPart = sb.toString();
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
