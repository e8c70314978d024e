/*
 * Inflates the link-text bubble layout and binds its link text view.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBindings
import com.fenreto.feature.support.view.SupportLinkTextView
import resources.R

/** Binding of support_binder_link_text: an auto-reply bubble with linked text. */
class BinderRegistry(val root: FrameLayout, val linkText: SupportLinkTextView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BinderRegistry {
            val view: View = inflater.inflate(R.layout.support_binder_link_text, parent, attachToParent)
            // The lookup covers views below the root, not the root itself. A missing id fails
            // inflation with the resource's name in the message.
            val linkText = ViewBindings.findChildViewById<SupportLinkTextView>(view, R.id.support_support_link_text)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.support_support_link_text))
            // The layout's root must be a FrameLayout, or this cast throws.
            return BinderRegistry(view as FrameLayout, linkText)
        }
    }
}
