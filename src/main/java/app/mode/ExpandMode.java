/*
 * Enumerates the expansion modes a section can be set to.
 */
package app.mode;

/**
 * How a section expands its items: INHERIT takes the parent's mode, NONE never expands, SINGLE keeps
 * at most one item expanded and MULTIPLE toggles each item on its own.
 */
public enum ExpandMode {
    INHERIT,
    NONE,
    SINGLE,
    MULTIPLE
}
