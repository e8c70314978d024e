/*
 * Holds static copies of the puzzle module's drawable ids, so other code can refer to them through
 * one class.
 */
package app.ids;

/**
 * The puzzle drawables, by the names the puzzle code uses.
 */
public final class DrawableIds {
    public static final int puzzle_circle_red_w3 = puzzle.R.drawable.puzzle_circle_red_w3;
    public static final int puzzle_desc = puzzle.R.drawable.puzzle_desc;
    public static final int puzzle_im_mutable = puzzle.R.drawable.puzzle_im_mutable;
    public static final int puzzle_im_mutable_small = puzzle.R.drawable.puzzle_im_mutable_small;
    public static final int puzzle_price = puzzle.R.drawable.puzzle_price;
    public static final int puzzle_wa = puzzle.R.drawable.puzzle_wa;

    /**
     * Private constructor, so no instance can be made outside the class.
     */
    private DrawableIds() {
    }
}
