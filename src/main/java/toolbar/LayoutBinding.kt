/*
 * Binds the three toolbar views of an included toolbar layout; bind accepts any View as the root.
 */
package toolbar

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.ids.ViewIds

/** The views of layout puzzle_include_toolbar (the puzzle pages' toolbar: back, title, next). */
class LayoutBinding(
    private val rootView: View,
    val ivToolbarLeft: ImageView,
    val title: TextView,
    val tvToolbarRight: TextView,
) : ViewBinding {
    override val root: View get() = rootView

    companion object {
        @JvmStatic
        fun bind(rootView: View): LayoutBinding {
            val ivToolbarLeft = ViewBindings.findChildViewById<ImageView>(rootView, ViewIds.iv_toolbar_left)
            val title = ViewBindings.findChildViewById<TextView>(rootView, ViewIds.tv_toolbar_center)
            val tvToolbarRight = ViewBindings.findChildViewById<TextView>(rootView, ViewIds.tv_toolbar_right)
            // All three views are looked up first. The when then names the first absent one, in
            // the order left, center, right. Only when none is absent does its else return the
            // binding, so the throw below runs only for an absent view.
            val missingId = when {
                ivToolbarLeft == null -> ViewIds.iv_toolbar_left
                title == null -> ViewIds.tv_toolbar_center
                tvToolbarRight == null -> ViewIds.tv_toolbar_right
                else -> return LayoutBinding(rootView, ivToolbarLeft, title, tvToolbarRight)
            }
            throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(missingId))
        }
    }
}
