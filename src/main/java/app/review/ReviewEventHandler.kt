/*
 * Handles a rating event by requesting an in-app review without callback.
 */
package app.review

import app.event.GooglePlayRateEvent

internal object ReviewEventHandler : Function1<GooglePlayRateEvent, Unit> {
    override fun invoke(event: GooglePlayRateEvent) {
        ReviewManager.requestReview(event.activity, null)
    }
}
