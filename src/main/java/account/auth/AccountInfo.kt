package account.auth

/**
 * All fields default to false or empty strings and are never null.
 */
data class AccountInfo(
    val mHasLogin: Boolean = false,
    val mProviderId: String = "",
    val mUserId: String = "",
    val mDisplayName: String = "",
    val mAvatarUrl: String = "",
    val mEmail: String = "",
    val mPhoneNumber: String = ""
)
