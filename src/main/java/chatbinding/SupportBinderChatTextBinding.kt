/*
 * Inflates the chat text bubble and binds its message view, with the root FrameLayout also serving
 * as the frame.
 */
package chatbinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBindings
import com.fenreto.feature.support.view.SupportLinkTextView
import resources.R

/** Binding of support_binder_chat_text: a text bubble frame around the message text. */
class SupportBinderChatTextBinding(val root: FrameLayout, val frame: FrameLayout, val text: SupportLinkTextView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SupportBinderChatTextBinding {
            val view: View = inflater.inflate(R.layout.support_binder_chat_text, parent, attachToParent)
            // The lookup covers views below the root. A missing id fails inflation with the
            // resource's name in the message.
            val text = ViewBindings.findChildViewById<SupportLinkTextView>(view, R.id.support_support_chat_text)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.support_support_chat_text))
            // The same view is passed as root and as frame, so both properties refer to one
            // FrameLayout. A root of any other type throws on the cast.
            return SupportBinderChatTextBinding(view as FrameLayout, view, text)
        }
    }
}
