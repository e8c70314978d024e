/*
 * Section holding at most one item and its SectionState; a null item gives an empty section. Given
 * an item, the constructor creates the state and reports an insert at 0. applyMode toggles the
 * item's expanded flag in every mode, closing it if open and opening it if closed. With a null
 * item, state is never created, so isHeader throws NullPointerException.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

import app.mode.ExpandMode;
import sections.SectionState;

public class SingleSection<M> extends Section {
    public M item;
    public SectionState state;

    public SingleSection(M item) {
        if (item != null) {
            if (state == null) {
                state = new SectionState();
                this.item = item;
                onInserted(0, 1);
            } else {
                this.item = item;
                onChanged(0, 1, null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return item == null ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the item for any position, with no range check.
        return item;
    }

    @Override
    public void invalidate() {
        if (state != null) {
            if (state.selected) {
                state.selected = false;
                if (item != null) {
                    onChanged(0, 1, "selection_payload");
                }
            }
        }
    }

    @Override
    public boolean isHeader(int position) {
        return state.expanded;
    }

    @Override
    public void applyMode(int position, ExpandMode mode) {
        // A negative position passes this check but skips the toggle below, though in SINGLE mode
        // an open item is still closed.
        if (position < getItemCount()) {
            mode = resolveMode(mode, ExpandMode.INHERIT);
            if (mode == ExpandMode.SINGLE) {
                if (state != null) {
                    if (state.expanded) {
                        state.expanded = !state.expanded;
                        onChanged(0, 1, "item_expansion_payload");
                        return;
                    }
                }
            }
            if (position < getItemCount() && position >= 0) {
                if (state != null) {
                    state.expanded = !state.expanded;
                    onChanged(0, 1, "item_expansion_payload");
                }
            }
        }
    }

    @Override
    public int resolvePosition(int expectedAbsolutePosition, ExpandMode mode) {
        // Subtracts 0 or 1; e.g. absolute 4 with an item set gives 3.
        return expectedAbsolutePosition - getItemCount();
    }

    @Override
    public int getSpanSize(int sectionStart, int position, RecyclerView.LayoutManager layoutManager) {
        // 15 is 1|2|4|8, every edge bit as in MutableSection's flags, whatever the position or
        // layout.
        return 15;
    }
}
