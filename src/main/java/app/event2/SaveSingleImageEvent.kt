/*
 * Holds a key and one nullable image URL with index, product and type strings.
 */
package app.event2

data class SaveSingleImageEvent(
    val key: String,
    val imageUrl: String?,
    val indexStr: String?,
    val productId: String?,
    val type: String?,
    val imageType: String?
)
