/*
 * Posted by drainCallbacks: copies and clears pending callbacks, resets flowInProgress, then runs
 * each copied callback.
 */
package app.review

internal class ReviewFlushTask : Runnable {
    override fun run() {
        val toInvoke = ArrayList(ReviewManager.pendingCallbacks.value)
        ReviewManager.pendingCallbacks.value.clear()
        ReviewManager.flowInProgress = false
        for (cb in toInvoke) {
            cb.invoke()
        }
    }
}
