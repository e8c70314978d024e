/*
 * Adds device, app, locale, display and auth headers to each outgoing OkHttp request. Device and
 * app values are read once into defaultHeaders, while the token, locale, time zone and screen size
 * are read again on every request. Blank headers are stripped first. Then each entry passes
 * through QueryParamEncoder, which keeps any non-blank header the request already had and
 * URL-encodes the rest. A value that cannot be read falls back to "unknown", 0 or an empty token
 * instead of failing the request.
 */
package app.network2

import android.os.Build
import android.os.Looper
import account.auth.AppExecutors
import account.auth.ReportError
import account.auth.TokenQueueCallback
import com.fenreto.lib.account.AccountManager
import appcontext.AppContextHolder
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

object HeaderInterceptor : Interceptor {

    private const val TOKEN_WAIT_SECONDS = 20L

    /**
     * Computed once, when the object is first used. Each lookup is guarded, so a missing context
     * or package entry yields "unknown" or "0" instead of failing initialization.
     */
    val defaultHeaders: Map<String, String> = mapOf(
        "X-App-Package-Id" to try {
            AppContextHolder.getContext().packageName!!
        } catch (t: Throwable) {
            "unknown"
        },
        "X-App-Version" to try {
            AppContextHolder.getContext().packageManager
                .getPackageInfo(AppContextHolder.getContext().packageName, 0).versionCode
        } catch (t: Throwable) {
            0
        }.toString(),
        "X-Device-Type" to try {
            "${Build.MANUFACTURER}  ${Build.MODEL}"
        } catch (t: Throwable) {
            "unknown"
        },
        "X-Device-Platform" to "android",
        "X-Os-Api" to try {
            Build.VERSION.SDK_INT
        } catch (t: Throwable) {
            0
        }.toString(),
        "X-Os-Version" to try {
            Build.VERSION.RELEASE!!
        } catch (t: Throwable) {
            "unknown"
        },
        "X-Installer-App" to try {
            AppContextHolder.getContext().packageManager
                .getInstallerPackageName(AppContextHolder.getContext().packageName) ?: "unknown"
        } catch (t: Throwable) {
            "unknown"
        },
        "X-Dpi" to try {
            AppContextHolder.getContext().resources.displayMetrics.densityDpi
        } catch (t: Throwable) {
            0
        }.toString()
    )

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBuilder = request.newBuilder()
        val existingParams = request.headers

        // A header with a blank value is removed here. Because existingParams still holds that
        // blank value, QueryParamEncoder then treats it as absent and sets the default in its
        // place; for example, a blank X-Dpi becomes the device density.
        existingParams.forEach { (key, value) ->
            if (key.isBlank() || value.isBlank()) {
                requestBuilder.removeHeader(key)
            }
        }

        defaultHeaders.forEach { entry ->
            QueryParamEncoder(existingParams, requestBuilder).invoke(entry)
        }

        val currentTimeMillis = System.currentTimeMillis()
        // Any failure, including the main-thread check and the timeout below, is reported
        // asynchronously and leaves an empty token. QueryParamEncoder skips that empty value, so
        // the request goes out without an Authorization header.
        val token = try {
            // The token is delivered asynchronously, so waiting for it must not block the main thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw RuntimeException("please run in Sub Thread")
            }
            // poll() blocks this thread until the callback puts the token into the queue, for at
            // most TOKEN_WAIT_SECONDS (a little past the account helper's own 15 s limit).
            val queue = LinkedBlockingQueue<String>()
            AccountManager.requestIdToken(false) { idToken, errorMsg ->
                TokenQueueCallback(queue).invoke(idToken ?: "", errorMsg ?: "")
            }
            queue.poll(TOKEN_WAIT_SECONDS, TimeUnit.SECONDS)
                ?: throw TimeoutException("no id token in $TOKEN_WAIT_SECONDS s")
        } catch (t: Throwable) {
            AppExecutors.runOnCommon(ReportError(t, currentTimeMillis))
            ""
        }
        val deviceLang = try {
            Locale.getDefault().toString()
        } catch (t: Throwable) {
            "unknown"
        }
        val timeZone = try {
            TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)!!
        } catch (t: Throwable) {
            "unknown"
        }
        val displayWidth = try {
            AppContextHolder.getContext().resources.displayMetrics.widthPixels
        } catch (t: Throwable) {
            0
        }
        val displayHeight = try {
            AppContextHolder.getContext().resources.displayMetrics.heightPixels
        } catch (t: Throwable) {
            0
        }

        // Values are URL-encoded when set, so a time zone shown as GMT+01:00 is sent as
        // GMT%2B01%3A00.
        val headerList: Map<String, String> = mapOf(
            "Authorization" to token,
            "X-Locale-Desc" to deviceLang,
            "X-TimeZone" to timeZone,
            "X-Display-Width" to displayWidth.toString(),
            "X-Display-Height" to displayHeight.toString()
        )

        headerList.forEach { entry ->
            QueryParamEncoder(existingParams, requestBuilder).invoke(entry)
        }

        return chain.proceed(requestBuilder.build())
    }
}
