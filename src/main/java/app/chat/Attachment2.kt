/*
 * Holds one attachment's file data; isImage matches any MIME type starting with image/.
 */
package app.chat

class Attachment2(
    val name: String,
    val path: String,
    val width: Int,
    val height: Int,
    val mimeType: String
) {

    fun isImage(): Boolean {
        return mimeType.startsWith("image/")
    }
}
