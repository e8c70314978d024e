/*
 * Returns a preloaded verify code, at most once and only if it has not expired, or else fetches a
 * fresh one on the IO dispatcher.
 */
package app.login

import android.os.SystemClock
import com.fenreto.feature.login.network.response_data.WhatsappLoginVerifyCodeExpression
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.login.LoginWaRepository.GetWhatsappLoginVerifyCodeResult

internal suspend fun LoginWaRepository.fetchWhatsappLoginVerifyCode(sessionId: String) =
    withContext(Dispatchers.IO) {
        // Holding the same mutex as preloadData means a preload in progress finishes before the
        // cached entry is checked.
        mutex.withLock(null) {
            cachedData?.let { cachedData ->
                if (cacheValid && cachedData.expired_time > SystemClock.elapsedRealtime()) {
                    cacheValid = false
                    // The expiry is turned back into a remaining duration, e.g. expiry 100000 at
                    // now 40000 gives 60000 ms.
                    return@withLock GetWhatsappLoginVerifyCodeResult(
                        verifyCode = WhatsappLoginVerifyCodeExpression(
                            url = cachedData.url,
                            sessionId = cachedData.session_id,
                            expiredDuration = cachedData.expired_time - SystemClock.elapsedRealtime(),
                            abKey = cachedData.ab_key
                        ),
                        requestUrl = cachedData.request_url
                    )
                }
            }

            // Clearing the flag here also makes every later preloadData call return without
            // fetching.
            cacheValid = false

            return@withLock fetchVerifyCode(sessionId)
        }
    }
