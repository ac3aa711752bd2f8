/*
 * Holds named int identifiers, one per name such as font, fontWeight or layout_anchor, so other
 * code can refer to them by name instead of by number.
 */
package resources;

public abstract class AttrIds {
    /**
     * Each field is a compile-time constant, so code that uses it is compiled with the number
     * itself. A changed value takes effect only where that code is recompiled.
     */
    public static final int alpha = 2130903089;
    public static final int coordinatorLayoutStyle = 2130903378;
    public static final int font = 2130903557;
    public static final int fontProviderAuthority = 2130903559;
    public static final int fontProviderCerts = 2130903560;
    public static final int fontProviderFetchStrategy = 2130903561;
    public static final int fontProviderFetchTimeout = 2130903562;
    public static final int fontProviderPackage = 2130903563;
    public static final int fontProviderQuery = 2130903564;
    public static final int fontStyle = 2130903566;
    public static final int fontVariationSettings = 2130903567;
    public static final int fontWeight = 2130903568;
    public static final int keylines = 2130903675;
    public static final int layout_anchor = 2130903687;
    public static final int layout_anchorGravity = 2130903688;
    public static final int layout_behavior = 2130903689;
    public static final int layout_dodgeInsetEdges = 2130903738;
    public static final int layout_insetEdge = 2130903749;
    public static final int layout_keyline = 2130903750;
    public static final int statusBarBackground = 2130904083;
    public static final int ttcIndex = 2130904285;
}
