/*
 * Re-exports four layout resource ids as constants, each equal to the R.layout entry of the same
 * name.
 */
package app.webbridge;

/**
 * The layouts the web screens and their dialogs inflate, by the names the bindings use.
 */
public final class LayoutIds {
    public static final int webview_activity_webview = R.layout.webview_activity_webview;
    public static final int webview_dialog_save_image = R.layout.webview_dialog_save_image;
    public static final int webview_dialog_save_video = R.layout.webview_dialog_save_video;
    public static final int webview_share_select_dialog = R.layout.webview_share_select_dialog;

    /**
     * Private, so the class only serves as a holder of constants.
     */
    private LayoutIds() {
    }
}
