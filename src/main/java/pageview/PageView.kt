package pageview

import android.view.View

/**
 * Exposes a page's view and switches it between content and progress.
 */
interface PageView {
    fun getView(): View
    fun showContent()
    fun showProgress()
}
