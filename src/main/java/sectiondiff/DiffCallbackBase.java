package sectiondiff;

/**
 * The diff callback a MutableSection holds by default; it adds nothing of its own.
 */
public abstract class DiffCallbackBase<M> {
}
