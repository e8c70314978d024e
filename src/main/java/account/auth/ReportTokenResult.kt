/*
 * Reports an ID token fetch result to loginCallback as a "fetch_id_token_result" bundle and
 * updates initialized. It acts only on a failed fetch or while not yet initialized, so once
 * initialized, later successful fetches send nothing.
 */
package account.auth

import android.os.Bundle
import com.fenreto.lib.account.AccountManager
import kotlin.math.min

class ReportTokenResult(
    private val token: String,
    private val uid: String,
    private val startTime: Long,
    private val message: String
) : Function0<Unit> {
    override fun invoke() {
        val fetchResult = !token.isBlank()
        if (!AccountManager.initialized || !fetchResult) {
            AccountManager.run {
                AccountManager.initialized = fetchResult
                val callback = AccountManager.loginCallback
                if (callback != null) {
                    val b2 = Bundle()
                    val sb = StringBuilder(token)
                    val partLen = 95
                    val maxParts = 15
                    var index = 0
                    // Split the token into chunks of at most 95 characters
                    while (index < maxParts) {
                        // For example, a 200-character token gives custom_token_0 and
                        // custom_token_1 with 95 characters each and custom_token_2 with 10. At
                        // most 15 keys are written, so any text past 1425 characters is dropped.
                        if (sb.length < partLen) {
                            b2.putString("custom_token_$index", sb.toString())
                            break
                        } else {
                            b2.putString("custom_token_$index", sb.substring(0, partLen))
                            sb.delete(0, partLen)
                        }
                        index++
                    }
                    b2.putBoolean("result", fetchResult)
                    b2.putString("result_uid", uid)
                    b2.putLong("result_time", startTime)
                    b2.putLong("result_duration", System.currentTimeMillis() - startTime)
                    // The message is cut to its first 95 characters; shorter messages are kept
                    // whole.
                    b2.putString("result_msg", message.substring(0, min(partLen, message.length)))
                    callback.invoke("fetch_id_token_result", b2)
                }
            }
        }
    }
}
