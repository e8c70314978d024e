package app.events2

import app.crash.CrashReporter
import appevents.EventBatch

internal class CustomEventSender(
    private val applicationId: String,
    private val events: EventBatch
) : Runnable {

    override fun run() {
        // Once a crash has been reported for this sender, every later run returns immediately.
        if (CrashReporter.isReported(this)) {
            return
        }
        try {
            val eventList = listOf(events)
            // EventLogger failures are tracked against EventLogger, separately from this sender's
            // own crash state.
            if (!CrashReporter.isReported(EventLogger::class.java)) {
                try {
                    EventLogger.sendEvents(
                        EventLogger.EventType.CUSTOM_APP_EVENTS,
                        applicationId,
                        eventList
                    )
                } catch (e: Throwable) {
                    CrashReporter.reportCrash(e, EventLogger::class.java)
                }
            }
        } catch (e: Throwable) {
            CrashReporter.reportCrash(e, this)
        }
    }
}
