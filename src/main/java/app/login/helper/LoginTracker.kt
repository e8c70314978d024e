/*
 * Helper that logs an analytics event carrying one string parameter.
 */
package app.login.helper

import android.os.Bundle
import app.statistics.StatisticsReporter

object LoginTracker {
    /**
     * Logs eventName with the single parameter key = value.
     */
    fun track(key: String, value: String, reporter: StatisticsReporter, eventName: String) {
        reporter.logFirebaseEvent(eventName, Bundle().apply { putString(key, value) })
    }
}
