/*
 * Holds a required key and nullable video share fields; onlyDownload is kept as a nullable string
 * rather than a Boolean.
 */
package app.event2

data class ShareVideoWebEvent(
    val key: String,
    val productText: String?,
    val videoUrl: String?,
    val indexStr: String?,
    val productId: String?,
    val whatsAppStr: String?,
    val productPrice: String?,
    val videoType: String?,
    val onlyDownload: String?,
    // 表示来源页
    val fromPage: String?

)
