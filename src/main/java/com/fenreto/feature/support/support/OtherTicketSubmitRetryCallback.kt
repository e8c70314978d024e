/*
 * Forwards p1, p2 and p3 to logCreateWorkOrder under the "other" label, and finishes the activity
 * only when p1 is true.
 */
package com.fenreto.feature.support.support

class OtherTicketSubmitRetryCallback(private val activity: SupportActivity) :
    ((Boolean, Boolean, String) -> Unit) {
    override fun invoke(p1: Boolean, p2: Boolean, p3: String) {
        activity.logCreateWorkOrder(p1, p2, "other", p3)
        if (p1) activity.finish()
    }
}
