/*
 * Publishes a DismissLoadingActivityEvent(true) through EventBus each time it runs.
 */
package app.download

import app.event.DismissLoadingActivityEvent

class StartupEventPublisher : Runnable {

    override fun run() {
        EventBus.publish(DismissLoadingActivityEvent::class.java, DismissLoadingActivityEvent(true))
    }
}
