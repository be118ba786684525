/*
 * Holds view resource ids as integer constants. Most are set inline as compile-time constants,
 * while seven are blank finals assigned in the static initializer at the end.
 */
package app.login;

public final class ViewIds {
    public static final int bt_permission_cancel = 2131165218;
    public static final int bt_permission_ok = 2131165219;
    /**
     * A blank final like this gets its value only in the static block below, and each one must be
     * assigned there exactly once or the class does not compile.
     */
    public static final int close;
    public static final int container;
    public static final int fl_toast_loading = 2131165280;
    public static final int iv_permission_close = 2131165297;
    public static final int iv_toast_loading = 2131165298;
    public static final int preLoadingLinearLayout = 2131165329;
    public static final int progress;
    public static final int refreshAreaLinearLayout = 2131165338;
    public static final int refreshMessageTextView = 2131165339;
    public static final int rl_permission_top = 2131165348;
    public static final int sdk_fg_container = 2131165354;

    public static final int tds_common_tag_unhandled_key_event_manager = 2131165384;
    public static final int tds_common_tag_unhandled_key_listeners = 2131165385;
    /**
     * Like close and container, this id is left blank here, so readers take its value from the
     * class at run time rather than a copy made at compile time.
     */
    public static final int taptap_sdk_container;
    public static final int trickView;
    public static final int tv_alert_button_container = 2131165398;
    public static final int tv_alert_negative = 2131165399;
    public static final int tv_alert_positive = 2131165400;
    public static final int tv_permission_content = 2131165401;
    public static final int tv_permission_title = 2131165402;
    public static final int tv_toast_message = 2131165403;

    /**
     * These two also get their values in the static block, so a changed id reaches callers without
     * recompiling them.
     */
    public static final int web_container;
    public static final int webview;

    // assigned here so these ids are not inlined as compile-time constants
    static {
        close = 2131165255;
        container = 2131165257;
        progress = 2131165334;
        taptap_sdk_container = 2131165383;
        trickView = 2131165396;
        web_container = 2131165409;
        webview = 2131165410;
    }

}
