/*
 * Holds a banner image's URL, pixel size and ratio, all unchecked.
 */
package support.faq

class Banner(
    val url: String,

    val width: Int,

    val height: Int,

    val ratio: Float
)
