/*
 * Immutable account snapshot; every field defaults to empty, with hasLogin false.
 */
package account.auth

data class AccountInfo(
    val hasLogin: Boolean = false,
    val providerId: String = "",
    val userId: String = "",
    val displayName: String = "",
    val avatarUrl: String = "",
    val email: String = "",
    val phoneNumber: String = ""
)
