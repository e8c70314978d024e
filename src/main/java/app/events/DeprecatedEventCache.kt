/*
 * Keeps a process-wide record of app-event names to drop and of per-event deprecated parameters,
 * parsed from the restrictive data setting of the fetched Facebook app settings.
 * loadDeprecatedEvents fills the shared companion collections, and filterDeprecatedEvents removes
 * matching events from a batch, but only while enabled is true. Once CrashReporter has recorded a
 * crash for this class, both methods return without doing anything.
 */
package app.events

import app.crash.CrashReporter
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEvent
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.Utility
import org.json.JSONObject

class DeprecatedEventCache {
    companion object {
        @JvmField
        val instance = DeprecatedEventCache()

        /**
         * Nothing in this class sets this flag, so filtering stays off until outside code turns it
         * on.
         */
        var enabled = false

        val deprecatedEvents = mutableListOf<DeprecatedEvent>()
        /**
         * A hash set keeps each name lookup during filtering constant-time.
         */
        val deprecatedEventNames = hashSetOf<String>()

        @JvmStatic
        fun filterDeprecatedEvents(events: MutableList<AppEvent>) {
            if (CrashReporter.isReported(DeprecatedEventCache::class.java)) {
                return
            }
            try {
                if (enabled) {
                    val iterator = events.iterator()
                    while (iterator.hasNext()) {
                        val eventName = iterator.next().name
                        if (deprecatedEventNames.contains(eventName)) {
                            // Removing through the iterator edits the caller's list in place
                            // without a ConcurrentModificationException.
                            iterator.remove()
                        }
                    }
                }
            } catch (e: Throwable) {
                CrashReporter.reportCrash(e, DeprecatedEventCache::class.java)
            }
        }
    }

    @Synchronized
    fun loadDeprecatedEvents() {
        if (CrashReporter.isReported(this)) {
            return
        }
        try {
            val appId = FacebookSdk.getApplicationId()
            // Settings fetched with the second argument false can be missing; in that case the
            // load ends and the existing collections stay as they were.
            val appSettings = FetchedAppSettingsManager.queryAppSettings(appId, false) ?: return

            val rawJson = appSettings.restrictiveDataSetting
            if (!rawJson.isNullOrEmpty()) {
                val jsonEvents = JSONObject(rawJson)
                // Only the parameter list is reset on each load; names added by earlier loads stay
                // in deprecatedEventNames.
                deprecatedEvents.clear()

                val keys = jsonEvents.keys()
                while (keys.hasNext()) {
                    val eventName = keys.next()
                    val deprecatedEventObject = jsonEvents.getJSONObject(eventName) ?: continue

                    // For example,
                    // {"e1":{"is_deprecated_event":true},"e2":{"deprecated_param":["p"]}} adds
                    // "e1" to the names and "e2" as DeprecatedEvent("e2", ["p"]).
                    if (deprecatedEventObject.optBoolean("is_deprecated_event")) {
                        deprecatedEventNames.add(eventName)
                    } else {
                        val deprecatedParamsObjects = deprecatedEventObject.optJSONArray("deprecated_param")
                        val deprecatedParams = mutableListOf<String>()
                        val deprecatedEvent = DeprecatedEvent(eventName, deprecatedParams)

                        if (deprecatedParamsObjects != null) {
                            deprecatedEvent.deprecatedParams = Utility.convertJSONArrayToList(deprecatedParamsObjects)
                        }
                        deprecatedEvents.add(deprecatedEvent)
                    }
                }
            }
        } catch (e: Exception) {
            // settings that fail to parse are skipped
        } catch (e: Throwable) {
            // Non-Exception throwables, such as Errors, are reported, which then turns both
            // methods into no-ops for the rest of the process.
            CrashReporter.reportCrash(e, this)
        }
    }

    class DeprecatedEvent(var name: String, var deprecatedParams: List<String>)
}
