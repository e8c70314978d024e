/*
 * Holds static copies of the puzzle module's string ids, read from puzzle.R when this class is
 * first initialised, so each field equals its resource id.
 */
package app.ids;

/**
 * The puzzle strings, by the names the puzzle code uses.
 */
public final class StringIds {
    /**
     * These are resource ids to pass to getString or setText, not the text itself.
     */
    public static final int puzzle_none = puzzle.R.string.puzzle_none;
    public static final int puzzle_add_price = puzzle.R.string.puzzle_add_price;
    public static final int puzzle_add_wa = puzzle.R.string.puzzle_add_wa;
    public static final int puzzle_add_desc = puzzle.R.string.puzzle_add_desc;
    public static final int puzzle_no_price = puzzle.R.string.puzzle_no_price;
    public static final int puzzle_no_wa = puzzle.R.string.puzzle_no_wa;
    public static final int puzzle_no_desc = puzzle.R.string.puzzle_no_desc;
    public static final int puzzle_all = puzzle.R.string.puzzle_all;
    public static final int puzzle_multi = puzzle.R.string.puzzle_multi;
    public static final int puzzle_save_failed_try_again = puzzle.R.string.puzzle_save_failed_try_again;
    public static final int puzzle_pictures_save_success = puzzle.R.string.puzzle_pictures_save_success;
    public static final int puzzle_whatsapp_format_colon = puzzle.R.string.puzzle_whatsapp_format_colon;
    public static final int puzzle_selling_price_hint = puzzle.R.string.puzzle_selling_price_hint;
    public static final int puzzle_default_desc_text = puzzle.R.string.puzzle_default_desc_text;
    public static final int puzzle_edit_title = puzzle.R.string.puzzle_edit_title;

    /**
     * Private constructor, so no instance can be made outside the class.
     */
    private StringIds() {
    }
}
