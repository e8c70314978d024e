/*
 * Pairs a puzzle mode with a tag. Each mode has a label string, a StringIds resource id, and a
 * code that runs from 1 to 9 in declaration order.
 */
package feature.puzzle

import app.ids.StringIds

class PuzzleConfig(
    val mode: PuzzleMode,
    val tag: String,
) {
    enum class PuzzleMode(
        val label: String,
        val stringResId: Int,
        val code: Int
    ) {
        None("none", StringIds.puzzle_none, 1),
        AddPrice("add_price", StringIds.puzzle_add_price, 2),
        AddWA("add_wa", StringIds.puzzle_add_wa, 3),
        AddDesc("add_desc", StringIds.puzzle_add_desc, 4),
        NoPrice("no_price", StringIds.puzzle_no_price, 5),
        NoWA("no_wa", StringIds.puzzle_no_wa, 6),
        NoDesc("no_desc", StringIds.puzzle_no_desc, 7),
        All("all", StringIds.puzzle_all, 8),
        Multi("multi", StringIds.puzzle_multi, 9);

        /**
         * The empty companion object lets extension functions be declared on PuzzleMode itself.
         */
        companion object
    }
}
