/*
 * Builds the view binding for the empty-state widget when called as a zero-argument function. It
 * inflates the common empty layout straight into the given EmptyView. It then looks up six
 * children in a fixed order: button, image, text, no-image text and two guidelines. If all six are
 * present, they are returned together as a DetailBinding. The first missing one stops the chain
 * and ends the call with a NullPointerException naming its resource. Each call inflates again and
 * adds another copy of the layout.
 */
package ui.state

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBindings
import app.ui.binding.DetailBinding
import com.fenreto.feature.common.view.state.EmptyView
import app.resources3.ResourceLayouts
import app.resources3.ViewIds
import java.util.Objects
import kotlin.jvm.internal.Lambda

class EmptyViewBinder(val context: Context, val emptyView: EmptyView) :
    Lambda<Any>(0), Function0<Any> {

    // Inflates the empty-state layout into the view and binds its children;
    // throws with the name of the first child that is missing.
    override fun invoke(): Any {
        val layoutInflater = LayoutInflater.from(context)
        // Fails with the message parent, before anything is inflated, if the view reference is
        // null.
        Objects.requireNonNull(emptyView, "parent")
        // Passing the view as root attaches the inflated children to it, which the lookups below
        // depend on.
        layoutInflater.inflate(ResourceLayouts.common_view_empty, emptyView)
        // id always holds the child being sought, so after a failed lookup it names the missing
        // one for the error message.
        var id = ViewIds.empty_bt
        val emptyButton = ViewBindings.findChildViewById<TextView>(emptyView, id)
        if (emptyButton != null) {
            id = ViewIds.empty_img
            val emptyImage = ViewBindings.findChildViewById<ImageView>(emptyView, id)
            if (emptyImage != null) {
                id = ViewIds.empty_tv
                val emptyText = ViewBindings.findChildViewById<TextView>(emptyView, id)
                if (emptyText != null) {
                    id = ViewIds.empty_tv_no_img
                    val emptyTextNoImage = ViewBindings.findChildViewById<TextView>(emptyView, id)
                    if (emptyTextNoImage != null) {
                        id = ViewIds.gl_23
                        val guideline23 = ViewBindings.findChildViewById<Guideline>(
                            emptyView,
                            id
                        )
                        if (guideline23 != null) {
                            id = ViewIds.gl_32
                            val guideline32 = ViewBindings.findChildViewById<Guideline>(
                                emptyView,
                                id
                            )
                            if (guideline32 != null) {
                                // Reached only when all six children were found.
                                return DetailBinding(
                                    emptyView,
                                    emptyButton,
                                    emptyImage,
                                    emptyText,
                                    emptyTextNoImage,
                                    guideline23,
                                    guideline32
                                )
                            }
                        }
                    }
                }
            }
        }
        // Turns the id into its full resource name, in the form package:type/entry, for the error.
        val resourceName = emptyView.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
