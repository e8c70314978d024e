/*
 * Inflates the FAQ ask bubble and returns its views in one object. The view that inflate returns
 * is cast to FrameLayout and passed as both root and bubble, so the two fields hold the same view.
 * Only the text view is searched by id, and if it is absent, inflate throws with that id's
 * resource name.
 */
package ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBindings
import com.fenreto.feature.support.view.SupportLinkTextView
import resources.R

/** Binding of support_binder_faq_ask: the bubble of a question the user tapped, with its text. */
class BinderRegistry(val root: FrameLayout, val bubble: FrameLayout, val linkText: SupportLinkTextView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BinderRegistry {
            val view: View = inflater.inflate(R.layout.support_binder_faq_ask, parent, attachToParent)
            val linkText = ViewBindings.findChildViewById<SupportLinkTextView>(view, R.id.support_support_faq_ask_text)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.support_support_faq_ask_text))
            return BinderRegistry(view as FrameLayout, view, linkText)
        }
    }
}
