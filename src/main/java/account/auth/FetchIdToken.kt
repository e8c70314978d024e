/*
 * Requests the current user's ID token and hands the shared queue, result holder and finished flag
 * to a TokenFetchListener that completes the request. If starting the request throws, the error
 * text replaces the result, an event is sent and a blank string is queued, so the waiting poll in
 * AwaitIdToken returns at once instead of timing out.
 */
package account.auth

import com.fenreto.lib.account.AccountManager
import java.util.concurrent.LinkedBlockingQueue
import kotlin.jvm.internal.Ref

class FetchIdToken(
    private val forceRefresh: Boolean,
    private val resultHolder: Ref.ObjectRef<String>,
    private val startTime: Long,
    private val tokenQueue: LinkedBlockingQueue<String>,
    private val finished: Ref.BooleanRef
) : Function0<Unit> {

    override fun invoke() {
        AccountManager.run {
            val cur = auth.currentUser
            val uid = cur?.uid
            val currentUserId = if (cur == null || uid == null) "" else uid.trim()
            try {
                // With no current user, the !! throws here and the error path runs.
                cur!!
                    .getIdToken(forceRefresh)
                    .addOnCompleteListener(
                        TokenFetchListener(
                            finished, resultHolder, tokenQueue, startTime, currentUserId
                        )
                    )
            } catch (e: Throwable) {
                log("Fetch IdToken error, $e")
                resultHolder.element = e.javaClass.simpleName + '_' + e.message + '_' + (e.stackTrace.let { i -> if (i.isNotEmpty()) e.stackTrace[0] else "" })
                sendEvent("", startTime, currentUserId, resultHolder.element)
                tokenQueue.put("")
            }
        }
    }

}
