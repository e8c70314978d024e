/*
 * Groups a key with nullable image URLs, a WhatsApp number and a message.
 */
package app.event2

data class SaveImageListAndShareToWhatsAppEvent(
    val key: String,
    val imageUrlArray: MutableList<String>?,
    val whatsAppNumber: String?,
    val message: String?
)
