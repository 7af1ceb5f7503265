/*
 * Maps string resource names to integer IDs, so code can pass a named constant instead of a raw
 * number when it asks Android's resource APIs for text. Each field is a static final int
 * compile-time constant, so any class that reads one copies the value into its own code when
 * compiled.
 */
package com.android.mediaproxylib;

/**
 * Final with a private constructor, so it can be neither instantiated nor subclassed and serves
 * only as a holder for constants.
 */
public final class R$string {
    /**
     * The abc_ entries cover action bar, menu shortcut, search view, share and toolbar labels;
     * their IDs rise by one in declaration order.
     */
    public static final int abc_action_bar_home_description = 0x7f100005;
    public static final int abc_action_bar_up_description = 0x7f100006;
    public static final int abc_action_menu_overflow_description = 0x7f100007;
    public static final int abc_action_mode_done = 0x7f100008;
    public static final int abc_activity_chooser_view_see_all = 0x7f100009;
    public static final int abc_activitychooserview_choose_application = 0x7f10000a;
    public static final int abc_capital_off = 0x7f10000b;
    public static final int abc_capital_on = 0x7f10000c;
    public static final int abc_menu_alt_shortcut_label = 0x7f10000d;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f10000e;
    public static final int abc_menu_delete_shortcut_label = 0x7f10000f;
    public static final int abc_menu_enter_shortcut_label = 0x7f100010;
    public static final int abc_menu_function_shortcut_label = 0x7f100011;
    public static final int abc_menu_meta_shortcut_label = 0x7f100012;
    public static final int abc_menu_shift_shortcut_label = 0x7f100013;
    public static final int abc_menu_space_shortcut_label = 0x7f100014;
    public static final int abc_menu_sym_shortcut_label = 0x7f100015;
    public static final int abc_prepend_shortcut_label = 0x7f100016;
    public static final int abc_search_hint = 0x7f100017;
    public static final int abc_searchview_description_clear = 0x7f100018;
    public static final int abc_searchview_description_query = 0x7f100019;
    public static final int abc_searchview_description_search = 0x7f10001a;
    public static final int abc_searchview_description_submit = 0x7f10001b;
    public static final int abc_searchview_description_voice = 0x7f10001c;
    public static final int abc_shareactionprovider_share_with = 0x7f10001d;
    public static final int abc_shareactionprovider_share_with_application = 0x7f10001e;
    public static final int abc_toolbar_collapse_description = 0x7f10001f;
    /**
     * The IDs from here on jump rather than continuing the run above, so callers should use the
     * names, not arithmetic on neighbouring values.
     */
    public static final int app_name = 0x7f10006d;
    public static final int search_menu_title = 0x7f10021e;
    public static final int status_bar_notification_info_overflow = 0x7f10025a;

    private R$string() {}
}
