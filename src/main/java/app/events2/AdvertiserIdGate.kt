/*
 * Decides whether on-device event processing can be used: it checks the SDK's limit-event-usage
 * setting and the data processing restriction, then asks the remote logging service whether it is
 * available. Any failure is reported to CrashReporter under the class that threw it and turns the
 * answer into false.
 */
package app.events2

import app.crash.CrashReporter
import com.facebook.FacebookSdk as SdkSettings
import com.facebook.appevents.ondeviceprocessing.RemoteServiceWrapper as EventLogger
import com.facebook.internal.Utility

internal object AdvertiserIdGate {

    private val purchaseEventNames = setOf(
        "fb_mobile_purchase",
        "StartTrial",
        "Subscribe"
    )

    @Suppress("unused")
    @JvmStatic
    fun isAdvertiserIdAvailable(): Boolean {
        // Once CrashReporter reports this gate as already reported, every later call answers false
        // without touching the SDK.
        if (CrashReporter.isReported(AdvertiserIdGate::class.java)) {
            return false
        }
        try {
            var available = false
            if (!SdkSettings.getLimitEventAndDataUsage(SdkSettings.getApplicationContext()) &&
                !Utility.isDataProcessingRestricted
            ) {
                // Service errors are reported under the service class, so later calls skip the
                // lookup and answer false while the gate itself keeps working.
                val serviceAvailable = if (!CrashReporter.isReported(EventLogger::class.java)) {
                    try {
                        // The service lookup result is cached after the first check; a missing
                        // service caches false, so a failed lookup is never repeated.
                        EventLogger.isServiceAvailable()
                    } catch (e: Throwable) {
                        CrashReporter.reportCrash(e, EventLogger::class.java)
                        false
                    }
                } else {
                    false
                }
                if (serviceAvailable) {
                    available = true
                }
            }
            return available
        } catch (e: Throwable) {
            CrashReporter.reportCrash(e, AdvertiserIdGate::class.java)
            return false
        }
    }
}
