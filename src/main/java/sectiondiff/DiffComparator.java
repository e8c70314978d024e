/*
 * Compares items by value, unlike DiffSection, which DiffUtil queries by positions in two lists.
 */
package sectiondiff;

/** Tells whether two list items are the same item, whether their contents match, and what changed. */
public interface DiffComparator<M> {
    boolean areItemsTheSame(M oldItem, M newItem);

    boolean areContentsTheSame(M oldItem, M newItem);

    Object getChangePayload(M oldItem, M newItem);
}
