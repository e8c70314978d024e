/*
 * Handles the result of connecting to the Play install referrer service. On a successful setup it
 * reads the referrer string, pulls utm_source, utm_medium and utm_campaign into a JSON object and
 * stores that in preferences. Failures are collected as short codes in a trace string instead of
 * being thrown. The raw referrer and the trace are kept in ShopCache and sent as an analytics
 * event until a non-blank referrer has been seen. A waiting shop URL, if there is one, is passed
 * on through EventBus.
 */
package app.support2

import android.net.Uri
import android.os.Bundle
import android.util.Log
import app.download.EventBus
import app.solraren.executeCommon
import app.event.CallbackJsGooglePlayInstallReferrerEvent
import prefs.NotificationPrefs
import app.resources3.ShopCache
import app.statistics.StatisticsReporter
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.zaldero.ZalderoApp
import com.zaldero.sharedpref.InstallReferrer
import com.fenreto.feature.common.sharedpref.HaveInstallEvent
import org.json.JSONObject

private const val TAG = "AppLog"

class InstallReferrerListener(val referrerClient: InstallReferrerClient, val zalderoApp: ZalderoApp) : InstallReferrerStateListener {

    /**
     * Only the OK response code is acted on; any other code returns with no work done.
     */
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when(responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                executeCommon {
                    val install = JSONObject()
                    val stringBuilder = StringBuilder()
                    try {
                        val response = referrerClient.installReferrer
                        val referrerStr: String = response.installReferrer
                        // The raw referrer is saved before parsing, so it stays available even if
                        // a parameter lookup below fails; if fetching it throws,
                        // ShopCache.lastImageDir keeps whatever it held before.
                        ShopCache.lastImageDir = referrerStr
                        // Putting a fixed base URL and '?' in front makes Uri.parse treat the
                        // whole referrer as a query string, e.g. 'utm_source=a&utm_medium=b' gives
                        // utm_source 'a'.
                        val uri = Uri.parse("http://www.xxx.com?$referrerStr")
                        Log.i(TAG,"referrerStr = $referrerStr")

                        // Each parameter has its own try, so one failure does not stop the others.
                        // A failure appends '|1:', '|2:' or '|3:' plus the exception class name; a
                        // failure fetching the referrer appends '|4:' plus the exception text.
                        try {
                            uri.getQueryParameter("utm_source")?.let {
                                install.put("utm_source", it)
                            }
                        } catch (ex : Throwable) {
                            stringBuilder.append("|1:${ex::class.java.name}")
                            Log.e(TAG,"utm_source,error = $ex")
                        }
                        try {
                            uri.getQueryParameter("utm_medium")?.let {
                                install.put("utm_medium", it)
                            }
                        } catch (ex : Throwable) {
                            stringBuilder.append("|2:${ex::class.java.name}")
                            Log.e(TAG,"utm_medium,error = $ex")
                        }
                        try {
                            uri.getQueryParameter("utm_campaign")?.let {
                                install.put("utm_campaign", it)
                            }
                        } catch (ex : Throwable) {
                            stringBuilder.append("|3:${ex::class.java.name}")
                            Log.e(TAG,"utm_campaign,error = $ex")
                        }
                    } catch (e: Throwable) {
                        stringBuilder.append("|4:${e}")
                        Log.e(TAG,"jsonParams,error = $e")
                    }
                    // Falls back to an empty string if serialising fails; with no parameters found
                    // the result is '{}'.
                    val jsonParams: String = try {
                        install.toString()
                    } catch (e: Throwable) {
                        ""
                    }
                    ShopCache.lastShopDir = stringBuilder.toString()

                    // The event is only sent while HaveInstallEvent is false, and the flag is set
                    // only when a non-blank referrer was read, so blank results are reported again
                    // on later calls.
                    if (!(NotificationPrefs.getValue(HaveInstallEvent::class.java) as Boolean)) {
                        var referrerError = !ShopCache.lastImageDir.isNullOrBlank()

                        if (referrerError) {
                            NotificationPrefs.setValue(HaveInstallEvent::class.java, true)
                        }

                        val params = Bundle()
                        var errorMsg = ShopCache.lastImageDir ?: "is_null"
                        errorMsg = if (errorMsg.isEmpty()) "is_empty" else errorMsg
                        val referrerBuilder = StringBuilder(errorMsg)
                        var index = 0
                        // Splits the referrer into 95-character pieces under install_referrer_0 to
                        // install_referrer_9: a 200-character referrer gives pieces of 95, 95 and
                        // 10, and anything past 950 characters is dropped.
                        while (index < 10) {
                            if (referrerBuilder.length < 95) {
                                params.putString("install_referrer_$index", referrerBuilder.toString())
                                break
                            } else {
                                params.putString("install_referrer_$index", referrerBuilder.substring(0, 95))
                                referrerBuilder.delete(0, 95)
                                index++
                            }
                        }

                        errorMsg = ShopCache.lastShopDir ?: "is_null"
                        errorMsg = if (errorMsg.length == 0) "is_empty" else errorMsg
                        // The trace is cut to its first 95 characters instead of being split.
                        if (errorMsg.length >= 95) errorMsg = errorMsg.substring(0, 95)
                        params.putString("install_referrer_error", errorMsg)
                        StatisticsReporter.logFirebaseEvent("install_referrer_app", params)
                    }

                    Log.i(TAG,"jsonParams = $jsonParams")
                    NotificationPrefs.setValue(InstallReferrer::class.java, jsonParams)
                    // A pending shop URL is posted once and then cleared, so a later call does not
                    // post it again.
                    val shopUrl = ShopCache.shopCacheDir
                    if (!shopUrl.isBlank()) {
                        EventBus.post(CallbackJsGooglePlayInstallReferrerEvent::class.java, CallbackJsGooglePlayInstallReferrerEvent(shopUrl))
                        ShopCache.shopCacheDir = ""
                    }
                    try {
                        referrerClient.endConnection()
                    } catch (e: Throwable) {
                    }
                }
            }
        }
    }

    override fun onInstallReferrerServiceDisconnected() {

    }
}
