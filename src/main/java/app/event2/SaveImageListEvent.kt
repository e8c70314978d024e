/*
 * Holds a key, nullable image URLs, the selected position kept as text, and product and type
 * labels.
 */
package app.event2

data class SaveImageListEvent(
    val key: String,
    // 传递的图片数组
    val imageUrlArray: MutableList<String>?,
    // 当前选中的图片下标
    val indexStr: String?,
    val productId: String?,
    val type: String?,
    val imageType: String?
)
