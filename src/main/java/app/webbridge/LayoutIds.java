package app.webbridge;

/**
 * The layouts the web screens inflate, by the names the bindings use.
 */
public final class LayoutIds {
    public static final int webview_activity_webview = R.layout.webview_activity_webview;

    private LayoutIds() {
    }
}
