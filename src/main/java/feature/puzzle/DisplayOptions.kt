package feature.puzzle

/**
 * The crop of a puzzle preview: its height and width, the scale and whether the width was cut.
 * Nothing here checks the ranges.
 */
class DisplayOptions(
    val height: Int,
    val width: Int,
    val scale: Float,
    val showLabels: Boolean,
)
