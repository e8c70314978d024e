/*
 * Logs the result under the fixed "other" label through logCreateWorkOrder, then finishes the
 * activity only when p1 is true.
 */
package com.fenreto.feature.support.support

class OtherTicketSubmitCallback(private val activity: SupportActivity) :
    ((Boolean, Boolean, String) -> Unit) {
    override fun invoke(p1: Boolean, p2: Boolean, p3: String) {
        activity.logCreateWorkOrder(p1, p2, "other", p3)
        if (p1) activity.finish()
    }
}
