/*
 * Gets the current user's ID token and waits for it on the calling thread. FetchIdToken is
 * scheduled through AppExecutors.runOnMain, and this thread then blocks on a queue for up to 15
 * seconds. The result text starts as "ok" and may be replaced by an error or timeout message. The
 * token and the message go to the callback, and then the login listeners are notified.
 */
package account.auth

import com.fenreto.lib.account.AccountManager
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

class AwaitIdToken(
    private val startTime: Long,
    private val callback: Function2<String, String, Unit>,
    private val forceRefresh: Boolean
) : Function0<Unit> {
    override fun invoke() {
        var idToken = ""
        val tokenQueue = LinkedBlockingQueue<String>()
        val resultHolder = Ref.ObjectRef<String>().apply { element = "ok" }
        val finished = Ref.BooleanRef()
        AppExecutors.runOnMain(
            FetchIdToken(
                forceRefresh,
                resultHolder,
                startTime,
                tokenQueue,
                finished
            )
        )
        try {
            val polled = tokenQueue.poll(15, TimeUnit.SECONDS) ?: ""
            if (polled.trim().isBlank()) {
                val now = System.currentTimeMillis()
                // The timeout message is set only once 15000 ms have passed since startTime. If a
                // blank token is queued early, for example after 2000 ms, the message that
                // FetchIdToken wrote is kept.
                if (now - startTime >= 15000) {
                    resultHolder.element = "getIdToken time out(15s)"
                    finished.element = true
                }
            } else {
                idToken = polled
            }
        } catch (e: Throwable) {
            resultHolder.element = "getIdToken bq poll e " + e.javaClass.simpleName + '_' + e.message
        }
        callback(idToken, resultHolder.element)
        AccountManager.run {
            AppExecutors.runOnMain(UserIdListenerNotify(idToken))
        }
    }
}
