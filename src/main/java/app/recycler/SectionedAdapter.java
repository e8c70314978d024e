/*
 * RecyclerView adapter that shows the items of a section tree rooted at sections. Each item is
 * drawn by the first binder in binders that accepts it. The root's parent listener clears the
 * per-position caches and forwards each section change as the matching notify call. View types are
 * binder indexes, so creating and binding look binders up by the type getItemViewType gave, and
 * binders must not be reordered while views exist.
 */
package app.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import sections.AdapterSync;
import app.listener.ChildUpdateListener;
import sections.IntCache;

public class SectionedAdapter extends RecyclerView.Adapter {
    /**
     * Root section holding every section added to this adapter.
     */
    public final CompositeSection sections = new CompositeSection();

    /**
     * Order matters: a binder's index is its view type, and the earlier binder wins when several
     * accept an item.
     */
    public final List<ItemBinder> binders = new ArrayList<>();

    public final GridLayoutManager.SpanSizeLookup adapterWrapper;
    public final IntCache offsetCache;
    public final IntCache sizeCache;
    public final IntCache viewTypeCache;

    public final AdapterSync callback = new AdapterSync(this);

    public SectionedAdapter() {
        super();
        ChildUpdateListener sectionListener = new ChildUpdateListener() {
            @Override
            public void onChildChanged(Section section, int position, int itemCount, Object payload) {
                // Caches are cleared before notifying, so view types asked for afterwards are
                // worked out from the new positions.
                clearCaches();
                notifyItemRangeChanged(position, itemCount, payload);
            }

            @Override
            public void onChildInserted(Section section, int position, int itemCount) {
                clearCaches();
                notifyItemRangeInserted(position, itemCount);
            }

            @Override
            public void onChildMoved(Section section, int fromPosition, int toPosition) {
                clearCaches();
                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChildRemoved(Section section, int positionStart, int itemCount) {
                clearCaches();
                notifyItemRangeRemoved(positionStart, itemCount);
            }
        };
        // Every item takes one span; the lookup keeps span indexes cached until the sections change.
        adapterWrapper = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        };
        adapterWrapper.setSpanIndexCacheEnabled(true);
        sections.parent = sectionListener;
        sizeCache = new IntCache();
        offsetCache = new IntCache();
        viewTypeCache = new IntCache();
    }

    public void clearCaches() {
        final GridLayoutManager.SpanSizeLookup adapterWrapper = this.adapterWrapper;
        adapterWrapper.invalidateSpanIndexCache();
        adapterWrapper.invalidateSpanGroupIndexCache();
        // viewTypeCache is keyed by adapter position, so any change can leave it stale.
        this.sizeCache.a.clear();
        this.offsetCache.a.clear();
        this.viewTypeCache.a.clear();
    }

    public void addSection(Section section) {
        // Null is ignored; a section that already has a parent throws IllegalStateException.
        if (section == null) return;
        if (section.parent != null) {
            throw new IllegalStateException("Section is already has a parent!");
        }
        sections.addSection(section);
    }

    @Override
    public final int getItemCount() {
        return sections.getItemCount();
    }

    public int nextType = 1;

    @Override
    public final int getItemViewType(int position) {
        // -1 marks a missing entry. On a miss, the type is the index of the first binder whose
        // canBind accepts the item; e.g. with binders [A, B, C], where only B and C accept it, the
        // type is 1. The type is cached until clearCaches.
        int type = viewTypeCache.a.get(position, -1);
        if (type == -1) {
            Object data = sections.getItem(position);
            type = 0;
            for (ItemBinder binder : binders) {
                if (binder.canBind(data)) {
                    viewTypeCache.a.append(position, type);
                    return type;
                }
                ++type;
            }
            // An item that no binder accepts throws instead of getting a type.
            throw new IllegalStateException("ItemBinder not found for position. Item = " + data);
        }
        return type;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Passes an empty payload list, which leads to a plain bind.
        onBindViewHolder((SectionViewHolder) holder, position, new ArrayList());
    }

    /**
     * Binds the holder to the item at the position, passing the payloads to the binder when there are any.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public final void onBindViewHolder(SectionViewHolder holder, int position, List<Object> payloads) {
        // The binder comes from the holder's view type, which is that binder's index.
        ItemBinder binder = binders.get(holder.getItemViewType());
        Object item = sections.getItem(position);
        holder.item = item;
        // An empty list means a full bind; otherwise bindWithPayloads gets the payloads, and by
        // default it also does a full bind.
        if (payloads.size() == 0) {
            binder.bind(holder, item);
        } else {
            binder.bindWithPayloads(holder, item, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets a reference back to this adapter, which its isExpanded and
        // toggleExpanded use to reach sections.
        SectionViewHolder holder = binders.get(viewType).createViewHolder(parent);
        holder.adapter = SectionedAdapter.this;
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ((SectionViewHolder) holder).onAttached();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ((SectionViewHolder) holder).onDetached();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        Objects.requireNonNull((SectionViewHolder) holder);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // The RecyclerView overload carrying notified payloads goes into the same typed bind.
        this.onBindViewHolder((SectionViewHolder) holder, position, payloads);
    }
}
