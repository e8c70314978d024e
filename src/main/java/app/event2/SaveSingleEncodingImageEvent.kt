/*
 * Holds a key, an encoded image string and two type labels, none nullable.
 */
package app.event2

data class SaveSingleEncodingImageEvent(
    val key: String,
    val imageCoding: String,
    val type: String,
    val imageType: String
)
