/*
 * Lazily builds and keeps a single CalculatorDatabaseHelper, a PremiumApi built from the fixed
 * strings "calculator", "calculator" and "googleplay".
 */
package calculator;

import android.content.Context;

import premium.PremiumApi;

public class CalculatorDatabaseHelper extends PremiumApi {
    private static CalculatorDatabaseHelper instance = null;

    private CalculatorDatabaseHelper(Context context, String str, String str2, String str3) {
        super(context, str, str2, str3);
    }

    public static CalculatorDatabaseHelper getInstance(Context context) {
        // Only the first call's context is used; later contexts are ignored.
        if (instance == null) {
            instance = new CalculatorDatabaseHelper(context, "calculator", "calculator", "googleplay");
        }
        return instance;
    }
}
