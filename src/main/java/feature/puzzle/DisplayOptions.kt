package feature.puzzle

/**
 * Layout settings for a puzzle view. Nothing here checks the ranges.
 */
class DisplayOptions(
    val columns: Int,
    val rows: Int,
    val scale: Float,
    val showLabels: Boolean,
)
