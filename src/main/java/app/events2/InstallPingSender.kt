/*
 * Sends the install event to the remote logging service once per application ID. A timestamp in
 * the named shared preferences marks the event as sent, and a stored value of 0 (or no value)
 * means it has not been sent yet.
 */
package app.events2

import android.content.Context
import app.crash.CrashReporter
import com.facebook.appevents.ondeviceprocessing.RemoteServiceWrapper as EventLogger

internal class InstallPingSender(
    private val context: Context,
    private val preferenceName: String,
    private val applicationId: String
) : Runnable {

    override fun run() {
        if (CrashReporter.isReported(this)) {
            return
        }
        try {
            val sharedPreferences =
                context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
            val pingForOnDevice =
                applicationId + "pingForOnDevice"
            // For applicationId "123" the key is "123pingForOnDevice"; once any nonzero time is
            // stored there, later runs skip this block.
            if (sharedPreferences.getLong(pingForOnDevice, 0) == 0L) {
                if (!CrashReporter.isReported(EventLogger::class.java)) {
                    try {
                        EventLogger.sendInstallEvent(
                            applicationId
                        )
                    } catch (e: Throwable) {
                        CrashReporter.reportCrash(e, EventLogger::class.java)
                    }
                }
                // The timestamp is stored even when the send threw or was skipped, so a failed
                // ping is not retried.
                val sharedPreferencesEditor = sharedPreferences.edit()
                sharedPreferencesEditor.putLong(pingForOnDevice, System.currentTimeMillis())
                sharedPreferencesEditor.apply()
            }
        } catch (e: Throwable) {
            CrashReporter.reportCrash(e, this)
        }
    }
}
