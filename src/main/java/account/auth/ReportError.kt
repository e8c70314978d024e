/*
 * Sends an event with an empty token, the trimmed current uid (or "" when signed out) and the
 * error prefixed with "E1:".
 */
package account.auth

import com.fenreto.lib.account.AccountManager

class ReportError(private val error: Throwable, private val startTime: Long) : Function0<Unit> {
    override fun invoke() {
        AccountManager.run {
            val cur = auth.currentUser
            val uid = cur?.uid
            val currentUserId = if (cur == null || uid == null) "" else uid.trim()
            sendEvent("", startTime, currentUserId, "E1:$error")
        }
    }
}
