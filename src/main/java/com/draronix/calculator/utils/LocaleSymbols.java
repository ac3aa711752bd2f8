/*
 * Keeps the decimal and grouping separators as mutable statics. They start at '.' and ',' until
 * refreshSymbols copies the default locale's values. Fixed pixel sizes for 1 to 4 dp sit alongside
 * them.
 */
package com.draronix.calculator.utils;

import java.text.DecimalFormatSymbols;

import app.util.DeviceConfig;
import app.util.EmptyUtil;

/**
 * Holds decimal/separator symbols and dp scale units
 */
public abstract class LocaleSymbols extends EmptyUtil {

    public static char decimalSeparator = '.';
    public static char groupingSeparator = ',';
    /**
     * Computed once when the class loads, so they keep the density of that moment.
     */
    public static final float dp1 = DeviceConfig.dpToPx(1.0f);
    public static final float dp2 = DeviceConfig.dpToPx(2.0f);
    public static final float dp3 = DeviceConfig.dpToPx(3.0f);
    public static final float dp4 = DeviceConfig.dpToPx(4.0f);

    public static void refreshSymbols() {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        decimalSeparator = symbols.getDecimalSeparator();
        groupingSeparator = symbols.getGroupingSeparator();
    }

    public enum MarketType {
        GOOGLEPLAY,
        OTHERS,
    }
}
