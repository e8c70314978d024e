/*
 * Inflates the help row layout and binds its three required children. It fails fast with the
 * resource name of a missing view. inflate always uses help_category_item and leaves variant at
 * its default 0.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.resources.R

/**
 * The views of one help-centre row (layout help_category_item, or item_help_category_top for a top
 * category): a divider, an icon and the title.
 */
class HelpCategoryItemBinding(
    private val rootView: ConstraintLayout,
    val diver: View,
    val icon: ImageView,
    val title: TextView,
    val variant: Int = 0,
) : ViewBinding {
    override val root: ConstraintLayout get() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): HelpCategoryItemBinding {
            // Inflating with attach false returns the layout's own root rather than the parent,
            // while still using parent for layout params.
            val view = inflater.inflate(R.layout.help_category_item, parent, false)
            // Attaches only when asked and a parent exists; a null parent with true leaves the
            // view detached.
            if (attachToParent) parent?.addView(view)
            // Its T is inferred from each constructor parameter type at the call site.
            fun <T : View> find(id: Int): T = ViewBindings.findChildViewById(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            // Arguments evaluate left to right, so with several views absent the diver is reported
            // before icon and title.
            return HelpCategoryItemBinding(view as ConstraintLayout, find(R.id.diver), find(R.id.icon), find(R.id.title))
        }
    }
}
