package bindings

import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.fenreto.feature.common.view.state.FailedView

/** Binding of support_binder_webview_layout: a web card with its progress bar and failure view. */
class LayoutBinding(
    val root: FrameLayout,
    val failedView: FailedView,
    val frame: FrameLayout,
    val progress: ProgressBar,
    val webView: WebView,
)
