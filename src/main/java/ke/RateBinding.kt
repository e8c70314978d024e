/*
 * Typed holder for the rating layout's choice views.
 */
package ke

import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** Binding of support_binder_rate_layout: the rating text with its agree and disagree choices. */
class RateBinding(
    private val root: ConstraintLayout,
    val agreeLayout: FrameLayout,
    val agreeText: TextView,
    val disagreeLayout: FrameLayout,
    val disagreeText: TextView,
    val rateText: TextView,
) {
    /**
     * The root is private, so callers reach it only through this getter.
     */
    fun getRoot(): ConstraintLayout = root
}
