package app.mode;

/**
 * How expanding one item affects the others: SINGLE keeps one open, MULTIPLE lets several stay
 * open, INHERIT takes the parent section's mode.
 */
public enum ExpandMode {
    INHERIT, SINGLE, MULTIPLE
}
