/*
 * Holds int identifiers as public static final constants, one per named entry, with no methods or
 * other state. Each value is a compile-time constant, so javac copies it into every class that
 * reads it. A changed value therefore reaches callers only after they are recompiled.
 */
package app.res.dimen;

/**
 * Declared final, so it cannot be subclassed.
 */
public final class DimenRes
{

    /**
     * Within each name group the values run consecutively, here from 0x7f06005c up to 0x7f060062.
     */
    public static final int compat_button_inset_horizontal_material = 0x7f06005c;
    public static final int compat_button_inset_vertical_material = 0x7f06005d;
    public static final int compat_button_padding_horizontal_material = 0x7f06005e;
    public static final int compat_button_padding_vertical_material = 0x7f06005f;
    public static final int compat_control_corner_material = 0x7f060060;
    public static final int compat_notification_large_icon_max_height = 0x7f060061;
    public static final int compat_notification_large_icon_max_width = 0x7f060062;
    /**
     * No two constants share a value, so each name maps to a distinct identifier.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0600b1;
    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0600b2;
    public static final int item_touch_helper_swipe_escape_velocity = 0x7f0600b3;
    public static final int notification_action_icon_size = 0x7f0600eb;
    public static final int notification_action_text_size = 0x7f0600ec;
    public static final int notification_big_circle_margin = 0x7f0600ed;
    public static final int notification_content_margin_start = 0x7f0600ee;
    public static final int notification_large_icon_height = 0x7f0600ef;
    public static final int notification_large_icon_width = 0x7f0600f0;
    public static final int notification_main_column_padding_top = 0x7f0600f1;
    public static final int notification_media_narrow_margin = 0x7f0600f2;
    public static final int notification_right_icon_size = 0x7f0600f3;
    public static final int notification_right_side_padding_top = 0x7f0600f4;
    public static final int notification_small_icon_background_padding = 0x7f0600f5;
    public static final int notification_small_icon_size_as_large = 0x7f0600f6;
    public static final int notification_subtext_size = 0x7f0600f7;
    public static final int notification_top_pad = 0x7f0600f8;
    public static final int notification_top_pad_large_text = 0x7f0600f9;
    /**
     * These values are lower than those declared above them, so declaration order is not numeric
     * order. Look constants up by name, not by position.
     */
    public static final int fastscroll_default_thickness = 0x7f060091;
    public static final int fastscroll_margin = 0x7f060092;
    public static final int fastscroll_minimum_range = 0x7f060093;
}
