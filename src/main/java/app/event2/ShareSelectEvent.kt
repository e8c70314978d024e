/*
 * Holds a required key with nullable image fields and video fields side by side, plus product
 * text, price, WhatsApp string and source page.
 */
package app.event2

data class ShareSelectEvent(
    val key: String,
    // 传递的文字
    val productText: String?,
    // 传递的图片数组
    val imageUrlArray: MutableList<String>?,
    // 当前选中的图片下标
    val indexStr: String?,
    val productId: String?,
    val whatsAppStr: String?,
    // 传递的价格
    val productPrice: String?,
    val imageType: String?,
    // 视频地址
    val videoUrl: String?,
    val videoType: String?,
    // 表示来源页
    val fromPage: String?
)
