/*
 * Replaces each null argument with an empty string, or with a fixed default for phone.
 */
package login.params

class ClientInfo(
    id: String?,
    region: String?,
    nickname: String?,
    phone: String?,
) {
    val id: String = id ?: ""
    val region: String = region ?: ""
    val nickname: String = nickname ?: ""
    val phone: String = phone ?: "6200000000000"
}
