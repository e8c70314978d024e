package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.mode.ExpandMode;

/**
 * adapter must be set before isExpanded or toggleExpanded is called; SectionedAdapter sets it when
 * creating the holder.
 */
public class SectionViewHolder<M> extends RecyclerView.ViewHolder {
    public M item;

    public SectionViewHolder(View itemView) {
        super(itemView);
    }

    public void onAttached() {
        // do nothing
    }

    public void onDetached() {
        // do nothing
    }

    public SectionedAdapter adapter;

    /**
     * @return True when the item at this holder's adapter position is expanded.
     */
    public final boolean isExpanded() {
        return adapter.sections.isHeader(getAdapterPosition());
    }

    /**
     * Toggles the expansion of the item at this holder's adapter position.
     */
    public final void toggleExpanded() {
        // Always MULTIPLE, so toggling one item leaves other expanded items open.
        adapter.sections.applyMode(getAdapterPosition(), ExpandMode.MULTIPLE);
    }

}
