/*
 * Holds static copies of the puzzle module's layout ids under the same names.
 */
package app.ids;

/**
 * The puzzle layouts, by the names the puzzle code uses.
 */
public final class LayoutIds {
    public static final int puzzle_dialog_save_image = puzzle.R.layout.puzzle_dialog_save_image;
    public static final int puzzle_fragment_edit = puzzle.R.layout.puzzle_fragment_edit;
    public static final int puzzle_item_puzzle_mode = puzzle.R.layout.puzzle_item_puzzle_mode;
    public static final int puzzle_item_puzzle_select = puzzle.R.layout.puzzle_item_puzzle_select;

    /**
     * Private constructor, so no instance can be made outside the class.
     */
    private LayoutIds() {
    }
}
