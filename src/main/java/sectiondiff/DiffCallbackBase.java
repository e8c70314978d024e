/*
 * Both checks use equals, so an item is either the same item with equal contents or a different
 * item, never the same item changed; getChangePayload offers no payload.
 */
package sectiondiff;

/** Base of a section's diff callback; items are compared with equals unless a subclass says otherwise. */
public abstract class DiffCallbackBase<M> implements DiffComparator<M> {
    @Override
    public boolean areItemsTheSame(M oldItem, M newItem) {
        return oldItem.equals(newItem);
    }

    @Override
    public boolean areContentsTheSame(M oldItem, M newItem) {
        return oldItem.equals(newItem);
    }

    @Override
    public Object getChangePayload(M oldItem, M newItem) {
        return null;
    }
}
