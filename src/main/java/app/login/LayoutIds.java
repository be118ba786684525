/*
 * Holds layout resource ids as integer constants, some set inline and three assigned in a static
 * initializer.
 */
package app.login;

public final class LayoutIds {
    public static final int fragment_login;
    public static final int fragment_webview_login;
    public static final int sdk_activity_container;

    /**
     * Inline values like this are compile-time constants, so classes that read them may keep a
     * copied value and must be recompiled if it changes.
     */
    public static final int tds_common_activity_oauth_entry = 2131296314;
    public static final int tds_common_permission_forward_setting = 2131296315;
    public static final int tds_common_view_alert = 2131296316;
    public static final int tds_common_view_preloading = 2131296317;
    public static final int tds_common_view_refresh_area = 2131296318;
    public static final int tds_common_view_toast = 2131296319;
    public static final int tds_common_view_toast_message = 2131296320;
    public static final int tds_common_webview_authorize = 2131296321;

    // assigned here so these ids are not inlined as compile-time constants
    static {
        fragment_login = 2131296292;
        fragment_webview_login = 2131296293;
        sdk_activity_container = 2131296308;
    }
}
