/*
 * Lists sync outcomes; the constructor string is neither stored nor exposed.
 */
package account.auth

sealed class SyncResult(s: String) {
    object Ok : SyncResult("OK")
    data class ErrorInternalWithUser(val t: Throwable) : SyncResult("ErrorInternalWithUser:${t.message}")
    data class ErrorUnknown(val t: Throwable) : SyncResult("ErrorUnknown:${t.message}")
}
