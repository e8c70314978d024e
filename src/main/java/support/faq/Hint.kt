package support.faq

/**
 * No order between minCount and maxCount is enforced, so minCount may exceed maxCount.
 */
class Hint(
    val code: String,

    val minCount: Int,

    val maxCount: Int,

    val text: String
)
