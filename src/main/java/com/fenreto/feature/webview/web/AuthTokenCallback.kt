/*
 * Receives an ID token and, on the UI thread, calls the page function named by the event's first
 * value with the current user serialized to JSON together with that token.
 */
package com.fenreto.feature.webview.web

import app.event2.NormalWebEvent
import app.review.ReviewManager
import com.fenreto.lib.account.AccountManager

class AuthTokenCallback(
    val activity: WebViewActivity,
    val event: NormalWebEvent
) : (String?, String?) -> Unit {
    override fun invoke(idToken: String?, userId: String?){
        activity.runOnUiThread {
            activity.callJsFunction(
                event.firstValue,
                with(ReviewManager) { AccountManager.currentUser().userToJson(idToken) }
            )
        }
    }
}
