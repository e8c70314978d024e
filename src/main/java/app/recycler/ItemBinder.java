package app.recycler;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.decoration.ItemDecoration;

/**
 * The adapter uses the first binder in its list whose canBind accepts an item, so when two binders
 * accept the same item, their order decides which one binds it.
 */
public abstract class ItemBinder<VH extends SectionViewHolder, M> {

    public abstract VH createViewHolder(ViewGroup parent);

    public abstract void bind(VH holder, M item);

    public abstract boolean canBind(Object item);

    public List<ItemDecoration> decorations = new ArrayList<>();

    /**
     * Called instead of {@link #bind} when the bind carries a non empty list of payloads.
     * By default the payloads are ignored and the item is bound as usual.
     *
     * @param holder   The item ViewHolder to update
     * @param item     The item object to bind the view to
     * @param payloads Set of objects that serve as payloads for this bind
     */
    public void bindWithPayloads(VH holder, M item, List payloads) {
        bind(holder, item);
    }
}
