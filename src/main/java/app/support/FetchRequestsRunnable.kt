/*
 * Asks the Zendesk Support provider for all of the user's requests and hands the results to
 * RequestListCallback.
 */
package app.support

import zendesk.support.Support

class FetchRequestsRunnable : Runnable {
    override fun run() {
        // The safe calls make this a no-op while no provider is available.
        val requestProvider = Support.INSTANCE.provider()?.requestProvider()
        requestProvider?.getAllRequests(RequestListCallback())
    }
}
