/*
 * Holds named int identifiers for notification text appearances, notification action widgets and a
 * coordinator layout widget.
 */
package resources;

public abstract class StyleIds {
    /**
     * As compile-time constants, these values are copied into the code that uses them when it is
     * compiled.
     */
    public static final int TextAppearance_Compat_Notification = 2131886533;
    public static final int TextAppearance_Compat_Notification_Info = 2131886534;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131886535;
    public static final int TextAppearance_Compat_Notification_Time = 2131886536;
    public static final int TextAppearance_Compat_Notification_Title = 2131886537;
    public static final int Widget_Compat_NotificationActionContainer = 2131886898;
    public static final int Widget_Compat_NotificationActionText = 2131886899;
    public static final int Widget_Support_CoordinatorLayout = 2131887208;
}
