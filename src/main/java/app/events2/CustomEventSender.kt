/*
 * Sends a single app event to the remote logging service as a background task, and reports
 * failures to CrashReporter instead of throwing them from run.
 */
package app.events2

import app.crash.CrashReporter
import com.facebook.appevents.AppEvent
import com.facebook.appevents.ondeviceprocessing.RemoteServiceWrapper as EventLogger

internal class CustomEventSender(
    private val applicationId: String,
    private val events: AppEvent
) : Runnable {

    override fun run() {
        if (CrashReporter.isReported(this)) {
            return
        }
        try {
            val eventList = listOf(events)
            // A failure inside the service call is reported under the service class, so later runs
            // skip the call; any other failure is reported under this task.
            if (!CrashReporter.isReported(EventLogger::class.java)) {
                try {
                    EventLogger.sendCustomEvents(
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
