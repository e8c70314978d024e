/*
 * Sends analytics events to Firebase Analytics, Adjust and the Facebook app-events logger, and
 * forwards exceptions to Crashlytics. Each send method drops blank names and checks the name
 * against that destination's blacklist and whitelist. Those lists are read lazily from the remote
 * EventWhiteBlackList config and cached in the object's nullable list fields. The method then
 * copies the caller's bundle and hands the data to the SDK. Adjust events can first be renamed
 * through the remote AdjustEventMap, which is also cached after its first read. Every send catches
 * all throwables, so a failure drops the event silently and nothing reaches the caller.
 */
package app.statistics

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.util.Log
import appcontext.AppContextHolder
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fenreto.feature.statistics.expression.EventWhiteBlackListExpression
import com.fenreto.lib.account.AccountManager
import com.squareup.moshi.Moshi
import faq.config.RemoteConfigHelper
import org.json.JSONObject
import java.util.HashMap
import kotlin.math.min

object StatisticsReporter {

    /**
     * Keeps at most length characters: truncate("abcdef", 4) gives "abcd", and a string of exactly
     * length characters comes back unchanged.
     */
    fun truncate(s: String, length: Int): String {
        var str = s
        if (str.length >= length) {
            str = str.substring(0, length)
        }
        return str
    }

    /**
     * Cache for the installer lookup: null means it is not yet resolved, and "none" means the
     * platform reported no installer or a blank one.
     */
    var installerPackageName: String? = null

    /**
     * Synchronized so that concurrent first calls resolve the cache once. If the lookup throws,
     * the field stays null, this call returns an empty string and the next call tries again.
     */
    @Synchronized
    fun getInstallerPackageName2(): String {
        if (installerPackageName == null) {
            try {
                val pacMgr = AppContextHolder.getAppContext().packageManager
                var result: String? = null
                // API 30 and later use getInstallSourceInfo; older releases fall back to the
                // deprecated getInstallerPackageName.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    result = pacMgr.getInstallSourceInfo(AppContextHolder.getPackageName())
                        .installingPackageName
                } else {
                    @Suppress("DEPRECATION") result =
                        pacMgr.getInstallerPackageName(AppContextHolder.getPackageName())
                }
                result = result?.trim()
                installerPackageName = if (result.isNullOrBlank()) "none" else result
            } catch (e: Throwable) {
                // ignore
            }
        }
        return installerPackageName ?: ""
    }

    // The names other callers use for logFirebaseEvent and trackAdjustEvent.
    fun logEvent(eventName: String, bundle: Bundle?) = logFirebaseEvent(eventName, bundle)
    fun trackFirebase(eventName: String, bundle: Bundle?) = logFirebaseEvent(eventName, bundle)
    fun adjustEvent(pEventName: String, bundle: Bundle?, needMapEvent: Boolean, revenue: String?, orderId: String?, currency: String?) =
        trackAdjustEvent(pEventName, bundle, needMapEvent, revenue, orderId, currency)
    fun trackEvent(pEventName: String, bundle: Bundle?, needMapEvent: Boolean, revenue: String?, orderId: String?, currency: String?) =
        trackAdjustEvent(pEventName, bundle, needMapEvent, revenue, orderId, currency)

    @SuppressLint("LogConditional")
    fun logFirebaseEvent(eventName: String, bundle: Bundle?) {
        try {
            // Blank or whitespace-only names are dropped before any config is read.
            if (eventName.trim().isEmpty()) {
                return
            }

            // Lists are read only while the field is null, so later remote config changes are not
            // seen until the field is reset to null. A config with no entry caches an empty list,
            // so no reread happens. If parsing throws, the outer catch drops this event and the
            // field stays null, so the next call retries.
            if (StatisticsReporter.firebaseWhiteList == null) {
                val eventJson =
                    RemoteConfigHelper.instance.getString(RemoteConfigHelper.StringConfigKey.EventWhiteBlackList)
                val gson =
                    Moshi.Builder().build().adapter(EventWhiteBlackListExpression::class.java)
                        .fromJson(eventJson)
                this.firebaseWhiteList = gson?.firebase?.whitelist?.toList() ?: listOf()
            }
            if (StatisticsReporter.firebaseBlackList == null) {
                val eventJson =
                    RemoteConfigHelper.instance.getString(RemoteConfigHelper.StringConfigKey.EventWhiteBlackList)
                val gson =
                    Moshi.Builder().build().adapter(EventWhiteBlackListExpression::class.java)
                        .fromJson(eventJson)
                this.firebaseBlackList = gson?.firebase?.blacklist?.toList() ?: listOf()
            }
            // The blacklist wins over the whitelist. An empty whitelist allows every name that is
            // not blacklisted, while a non-empty one allows only the names it lists.
            if (StatisticsReporter.firebaseBlackList != null && StatisticsReporter.firebaseBlackList!!.contains(
                    eventName
                )
            ) {
                return
            }
            if (StatisticsReporter.firebaseWhiteList != null && StatisticsReporter.firebaseWhiteList!!.isNotEmpty()) {
                if (StatisticsReporter.firebaseWhiteList != null && !StatisticsReporter.firebaseWhiteList!!.contains(
                        eventName
                    )
                ) {
                    return
                }
            }

            val fbFirebaseAnalytics = FirebaseAnalytics.getInstance(AppContextHolder.getAppContext())
            // bundle2 is what gets sent, and tmp holds shortened copies of String values, so the
            // caller's bundle is left as it was.
            val bundle2 = Bundle()
            val tmp = Bundle()
            if (bundle != null) {
                val keys = bundle.keySet()
                if (keys != null) {
                    for (key in keys) {
                        try {
                            val obj = bundle[key]
                            if (obj is String) {
                                // String values are cut to 95 characters, so a 120-character value
                                // sends its first 95; non-String values pass through as they are.
                                val s: String = obj.substring(0, min(obj.length, 95))
                                tmp.putString(key, s)
                            }
                        } catch (e: Throwable) {
                            // ignore
                        }
                    }
                }

                // Order matters: tmp is applied after the full copy so that its shortened strings
                // overwrite the originals under the same keys.
                bundle2.putAll(bundle)
                bundle2.putAll(tmp)
            }
            val currentUser = AccountManager.currentUser()
            // User fields are put after the caller's values, so for a logged-in user they replace
            // any caller key named local_id, user_name or email. The user id is also set on the
            // analytics instance, so it applies to later events too.
            if (currentUser.hasLogin) {
                val localId = currentUser.userId
                if (localId.isNotEmpty()) {
                    bundle2.putString("local_id", localId)
                    // set user id for all events
                    fbFirebaseAnalytics.setUserId(localId)
                }
                val userName = currentUser.displayName
                if (userName.isNotEmpty()) {
                    bundle2.putString("user_name", userName)
                }
                val userEmail = currentUser.email
                if (userEmail.isNotEmpty()) {
                    bundle2.putString("email", userEmail)
                }
            }
            // The installer user property is set again on every event and limited to 35
            // characters.
            fbFirebaseAnalytics.setUserProperty(
                "installer_app",
                truncate(getInstallerPackageName2(), 35)
            )
            fbFirebaseAnalytics.logEvent(eventName, bundle2)

            // Debug builds only: logs the name and every parameter actually sent, including the
            // user fields added above.
            if (AppContextHolder.isDebug()) {
                val str = StringBuilder(eventName)
                str.append("\n")
                for (s3 in bundle2.keySet().orEmpty()) {
                    str.append(s3).append(" = ").append(bundle2[s3]).append("\n")
                }
                Log.i("Statistics", str.toString())
            }
        } catch (e: Throwable) {
            // ignore
        }
    }

    /**
     * Per-destination filter caches: null means not yet loaded from remote config, and an empty
     * list means it was loaded with no entries.
     */
    var facebookWhiteList: List<String>? = null

    var facebookBlackList: List<String>? = null

    var firebaseWhiteList: List<String>? = null

    var firebaseBlackList: List<String>? = null

    var adjustWhiteList: List<String>? = null

    var adjustBlackList: List<String>? = null

    /**
     * Cache from incoming to outgoing Adjust event names, filled once; null means it is not yet
     * loaded.
     */
    var adjustEventMap: HashMap<String, String>? = null

    /**
     * When [needMapEvent] is true, the event name is first translated through the
     * remote AdjustEventMap; unmapped names are dropped.
     */
    @SuppressLint("LogConditional")
    fun trackAdjustEvent(
        pEventName: String,//ten cu de map
        bundle: Bundle?,
        needMapEvent: Boolean,
        revenue: String?,
        orderId: String?,
        currency: String?
    ) {
        try {
            var eventName: String = pEventName
            // With mapping on, a name missing from the map becomes empty and is dropped below. For
            // example, a map {"purchase":"abc123"} turns "purchase" into "abc123", while "signup"
            // is discarded. A blank AdjustEventMap config caches an empty map, so every mapped
            // call is dropped until the field is reset.
            if (needMapEvent) {
                if (adjustEventMap == null) {
                    val eventJson = RemoteConfigHelper.instance.getString(
                        RemoteConfigHelper.StringConfigKey.AdjustEventMap
                    )
                    val map = hashMapOf<String, String>()
                    if (!eventJson.isBlank()) {
                        val json = JSONObject(eventJson)
                        for (key in json.keys()) {
                            map[key] = json.optString(key)
                        }
                    }
                    adjustEventMap = map
                }
                eventName = adjustEventMap?.get(eventName) ?: ""
            }
            if (eventName.trim().isEmpty()) {
                return
            }
            // The whitelist and blacklist checks apply to the mapped name, not to pEventName.
            if (adjustWhiteList == null) {
                val eventJson =
                    RemoteConfigHelper.instance.getString(RemoteConfigHelper.StringConfigKey.EventWhiteBlackList)
                val gson =
                    Moshi.Builder().build().adapter(EventWhiteBlackListExpression::class.java)
                        .fromJson(eventJson)
                adjustWhiteList = gson?.adjust?.whitelist?.toList() ?: listOf()
            }
            if (adjustBlackList == null) {
                val eventJson =
                    RemoteConfigHelper.instance.getString(RemoteConfigHelper.StringConfigKey.EventWhiteBlackList)
                val gson =
                    Moshi.Builder().build().adapter(EventWhiteBlackListExpression::class.java)
                        .fromJson(eventJson)
                adjustBlackList = gson?.adjust?.blacklist?.toList() ?: listOf()
            }
            if (adjustBlackList != null && adjustBlackList!!.contains(eventName)) {
                return
            }
            if (adjustWhiteList != null && adjustWhiteList!!.isNotEmpty()) {
                if (adjustWhiteList != null && !adjustWhiteList!!.contains(eventName)) {
                    return
                }
            }

            val obj = Bundle()
            if (bundle != null) {
                obj.putAll(bundle)
            }

            // Each bundle value that is not null is sent as a callback parameter through toString,
            // so an Int 3 becomes "3"; blank keys are skipped.
            val event = AdjustEvent(eventName)
            for (key in obj.keySet()) {
                val value = obj[key]
                if (key != null && !key.isBlank() && value != null) {
                    event.addCallbackParameter(key, value.toString())
                }
            }
            var revenueValue: Double? = null
            try {
                revenueValue = revenue?.toDoubleOrNull()
            } catch (e: NumberFormatException) {
                //ignore
            }
            // Revenue is attached only when revenue parses as a Double and both orderId and
            // currency are non-blank. For example, "4.99", "A1", "USD" sets 4.99 USD with order
            // A1, while "4,99" parses to null and the event is sent without revenue.
            if (revenueValue != null && !orderId.isNullOrBlank() && !currency.isNullOrBlank()) {
                event.setRevenue(revenueValue, currency)
                event.setOrderId(orderId)
            }
            Adjust.trackEvent(event)

            // Debug builds only: logs the copied caller parameters that were added as callback
            // parameters.
            if (AppContextHolder.isDebug()) {
                val str = StringBuilder(eventName)
                str.append("\n")
                for (s3 in obj.keySet().orEmpty()) {
                    str.append(s3).append(" = ").append(obj[s3]).append("\n")
                }
                Log.i("Statistics-Adjust", str.toString())
            }
        } catch (e: Throwable) {
            // ignore
        }
    }

    @SuppressLint("LogConditional")
    fun trackFacebookEvent(eventName: String, bundle: Bundle?) {
        try {
            if (eventName.trim().isEmpty()) {
                return
            }
            if (facebookWhiteList == null) {
                val eventJson =
                    RemoteConfigHelper.instance.getString(RemoteConfigHelper.StringConfigKey.EventWhiteBlackList)
                val gson =
                    Moshi.Builder().build().adapter(EventWhiteBlackListExpression::class.java)
                        .fromJson(eventJson)
                facebookWhiteList = gson?.facebook?.whitelist?.toList() ?: listOf()
            }
            if (facebookBlackList == null) {
                val eventJson =
                    RemoteConfigHelper.instance.getString(RemoteConfigHelper.StringConfigKey.EventWhiteBlackList)
                val gson =
                    Moshi.Builder().build().adapter(EventWhiteBlackListExpression::class.java)
                        .fromJson(eventJson)
                facebookBlackList = gson?.facebook?.blacklist?.toList() ?: listOf()
            }
            if (facebookBlackList != null && facebookBlackList!!.contains(eventName)) {
                return
            }
            if (facebookWhiteList != null && facebookWhiteList!!.isNotEmpty()) {
                if (facebookWhiteList != null && !facebookWhiteList!!.contains(eventName)) {
                    return
                }
            }

            // The copy feeds only the debug log below; the logger receives the caller's bundle,
            // which may be null.
            val obj = Bundle()
            if (bundle != null) {
                obj.putAll(bundle)
            }
            AppEventsLogger.newLogger(AppContextHolder.getAppContext()).logEvent(eventName, bundle)

            if (AppContextHolder.isDebug()) {
                val str = StringBuilder(eventName)
                str.append("\n")
                for (s3 in obj.keySet().orEmpty()) {
                    str.append(s3).append(" = ").append(obj[s3]).append("\n")
                }
                Log.i("Statistics-Facebook", str.toString())
            }
        } catch (e: Throwable) {
            // ignore
        }
    }

    /**
     * Any failure inside Crashlytics is caught here, so this call never throws to its caller.
     */
    fun recordException(e: Throwable) {
        try {
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (ex: Throwable) {
            // ignore
        }
    }
}
