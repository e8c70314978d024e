/*
 * Inflates the web view screen and binds its error panel, progress bar, retry text and WebView to
 * typed fields. inflate is the only builder that checks for missing views; the constructor stores
 * whatever it is given.
 */
package app.ui.webview;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import app.webbridge.LayoutIds;
import app.webbridge.ResourceIds;

public final class WebViewBinding {
    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final LinearLayout errorLayout;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView retryButton;
    @NonNull
    public final WebView webView;

    public WebViewBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout errorLayout,
                           @NonNull ProgressBar progressBar, @NonNull TextView retryButton,
                           @NonNull WebView webView) {
        this.root = rootView;
        this.errorLayout = errorLayout;
        this.progressBar = progressBar;
        this.retryButton = retryButton;
        this.webView = webView;
    }

    @NonNull
    public static WebViewBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attachToRoot false returns a detached view whose root layout
        // parameters are not resolved against any container.
        View view = inflater.inflate(LayoutIds.webview_activity_webview, null, false);
        // Each lookup sets id before searching, so when a search returns null the code falls
        // through with id naming that view; a missing retry text reports tv_retry.
        int id = ResourceIds.ll_error;
        LinearLayout errorLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (errorLayout != null) {
            id = ResourceIds.pb_progress;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
            if (progressBar != null) {
                id = ResourceIds.tv_retry;
                TextView retryButton = (TextView) ViewBindings.findChildViewById(view, id);
                if (retryButton != null) {
                    id = ResourceIds.wv_web;
                    WebView webView = (WebView) ViewBindings.findChildViewById(view, id);
                    if (webView != null) {
                        // The inflated root is cast to ConstraintLayout, so a layout with a
                        // different root type throws ClassCastException here.
                        return new WebViewBinding((ConstraintLayout) view, errorLayout, progressBar, retryButton, webView);
                    }
                }
            }
        }
        // Reached only when some lookup returned null; the ID is turned into its resource name for
        // the exception message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }

}
