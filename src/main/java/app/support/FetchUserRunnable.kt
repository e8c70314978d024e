/*
 * Asks the Zendesk core provider for the current user and hands the result to UserFetchCallback.
 */
package app.support

import zendesk.core.Zendesk

class FetchUserRunnable : Runnable {
    override fun run() {
        // Nothing is requested if the provider or user provider is null.
        val userProvider = Zendesk.INSTANCE.provider()?.userProvider()
        userProvider?.getUser(UserFetchCallback())
    }
}
