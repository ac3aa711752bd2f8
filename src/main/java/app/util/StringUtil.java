/*
 * Helpers that return "" or a default instead of throwing on out-of-range or unparsable input.
 */
package app.util;

public abstract class StringUtil {
    /**
     * len is clamped to the end of str, so substring("abc", 1, 5) gives "bc"; a negative or
     * past-end start gives "".
     */
    public static String substring(String str, int start, int len)
    {
        if (start < 0)
            return "";
        if (len >= str.length() - start)
            len = str.length() - start;

        if (start < 0 || start >= str.length())
            return "";
        if (len <= 0)
            return "";
        return str.substring(start, start+len);
    }

    public static int parseIntOrZero(String str){
        return parseIntOr(str, 0);
    }

    public static int parseIntOr(String str, int dftValue) {
        try {
            return Integer.parseInt(str);
        } catch (Exception ex) {
            return dftValue;
        }
    }

    /**
     * splitter is a regular expression, as in String.split, which drops trailing empty parts; an
     * index past the parts gives "".
     */
    public static String splitAt(String str, String splitter, int index){
        String[] array = str.split(splitter);
        if (index >= array.length)
            return "";
        return array[index];
    }

}
