/*
 * Holds a required key and eight nullable share fields, among them product text, price, image
 * URLs, index and source page.
 */
package app.event2

data class ShareImageWebEvent(
    val key: String,
    val productText: String?,
    val imageUrlArray: MutableList<String>?,
    val indexStr: String?,
    val productId: String?,
    val whatsAppStr: String?,
    val productPrice: String?,
    val imageType: String?,
    val fromPage: String?,
)
