package pageview

import android.view.View

/**
 * A page view that also accepts a click listener for its failure state.
 */
interface ErrorPageView : PageView {
    fun setOnFailedClick(onClickListener: View.OnClickListener)
}
