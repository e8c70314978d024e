/*
 * For example, 2 lines give 14f, while 0 or 5 lines fall back to 12f.
 */
@file:JvmName("TextSizeForLines")

package ui

/**
 * The text size, in dp, of a push body shown in 1, 2 or 3 lines: the fewer the lines, the larger
 * the text. Any other count takes the three-line size.
 */
fun textSizeForLines(lines: Int): Float = when (lines) {
    1 -> 16f
    2 -> 14f
    else -> 12f
}
