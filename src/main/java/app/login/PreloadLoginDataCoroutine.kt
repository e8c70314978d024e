/*
 * Prefetches a verify code under a random UUID session id and stores it through cacheResult. It
 * skips the network once the cache has been consumed, or while an unexpired entry exists.
 */
package app.login

import android.os.SystemClock
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal suspend fun LoginWaRepository.preloadData() =
    withContext(Dispatchers.IO) {
        mutex.withLock(null) {
            if (!cacheValid) {
                return@withLock
            }

            cachedData?.let { cachedData ->
                if (cachedData.expired_time >= SystemClock.elapsedRealtime()) {
                    return@withLock
                }
            }
            val result = fetchVerifyCode(UUID.randomUUID().toString())
            cacheResult(result)
        }
    }
