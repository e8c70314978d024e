package support.faq

/**
 * minValue and maxValue are not checked against each other.
 */
class Badge(
    val label: String,

    val minValue: Int,

    val maxValue: Int,

    val unit: String
)
