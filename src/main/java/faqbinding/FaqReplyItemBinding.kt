/*
 * Binding for a layout whose root is the question's TextView, so one view fills both fields.
 */
package faqbinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import resources.R

/** Binding of support_binder_faq_reply_item: one question of a FAQ list, the layout's root text. */
class FaqReplyItemBinding(val root: TextView, val questionText: TextView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FaqReplyItemBinding {
            // Passing parent and attachToParent lets the parent's layout params apply. The cast
            // requires the layout root to be a TextView.
            val view = inflater.inflate(R.layout.support_binder_faq_reply_item, parent, attachToParent) as TextView
            return FaqReplyItemBinding(view, view)
        }
    }
}
