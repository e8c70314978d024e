/*
 * Section backed by a list of items and a parallel list of SectionState entries, one per index,
 * holding the expanded and selected flags. Its methods and the observer callback keep both lists
 * aligned and report each change through onInserted, onChanged or onMoved, or, for removals,
 * straight to the parent listener. A DiffComparator gives change payloads, defaulting to equals.
 * It also computes edge bit flags per item and applies single or multiple expansion.
 */
package app.recycler;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sectiondiff.DiffCallbackBase;
import sectiondiff.DiffComparator;
import app.mode.ExpandMode;
import app.listener.ChildUpdateListener;
import sections.SectionState;

public class MutableSection<M> extends Section {

    public interface SectionOwner<M> {
    }

    public DiffComparator<M> differ;

    public MutableSection() {
        // Default comparator: identity and contents both use equals on the old item, and it never
        // produces a payload.
        this(new DiffComparator<M>() {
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
        });
    }

    public MutableSection(DiffComparator<M> differ) {
        this.differ = differ;
    }

    public DiffCallbackBase<M> defaultCallback = (DiffCallbackBase<M>) new DiffCallbackBase<Object>() {
    };

    /**
     * Only states is changed here and items is never touched, so the caller has to bring items in
     * line separately.
     */
    public final ListUpdateCallback observer = new ListUpdateCallback() {

        @Override
        public void onChanged(int positionStart, int itemCount, Object payload) {
            MutableSection.this.onChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            // Moves the state before reporting, so listeners see states already in the new
            // order.
            states.add(toPosition, states.remove(fromPosition));
            MutableSection.this.onMoved(fromPosition, toPosition);
        }

        @Override
        public void onInserted(int positionStart, int itemCount) {
            // E.g. positionStart 2 and itemCount 3 add fresh states at 2, 3 and 4, shifting the
            // old index 2 to 5.
            for (int i = positionStart; i < positionStart + itemCount; i++) {
                states.add(i, new SectionState());
            }
            MutableSection.this.onInserted(positionStart, itemCount);
        }

        @Override
        public void onRemoved(int positionStart, int itemCount) {
            final int endPos = positionStart + itemCount;
            // Skips the clear when itemCount is zero or negative; subList would throw when its end
            // is before its start.
            if (endPos > positionStart) {
                states.subList(positionStart, endPos).clear();
            }
            // Unlike the other callbacks, removal calls invalidateCache and reports to the parent
            // directly, not through onRemoved; with no parent, the removal is reported nowhere.
            invalidateCache();
            final ChildUpdateListener parent = MutableSection.this.parent;
            if (parent != null) {
                parent.onChildRemoved(MutableSection.this, positionStart, itemCount);
            }
        }
    };

    public List<M> items = new ArrayList<>();

    /**
     * One state per item at the same index; isHeader, invalidate and applyMode read it by item
     * position.
     */
    public List<SectionState> states = new ArrayList<>();

    /**
     * Adds an item to the end of this section
     *
     * @param item The item to add to this section
     */
    public void addItem(M item) {
        // Appends at the end; e.g. with 3 items, the new item and its state go to index 3 and
        // onInserted(3, 1) is reported.
        int pos = items.size();
        items.add(pos, item);
        states.add(pos, new SectionState());
        onInserted(pos, 1);
    }

    public M itemAt(int position) {
        return items.get(position);
    }

    public List<M> getItems() {
        // Returns a copy, so changes to the result do not reach this section.
        return new ArrayList<>(items);
    }

    public void setItem(int index, M item) {
        M old = items.get(index);
        items.set(index, item);
        // The state at the index is kept; the default comparator gives a null payload.
        onChanged(index, 1, differ.getChangePayload(old, item));
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int itemCount() {
        return items.size();
    }

    @Override
    public boolean isHeader(int index) {
        // True when the item at the index is expanded; throws IndexOutOfBoundsException outside
        // states.
        return states.get(index).expanded;
    }

    @Override
    public void invalidate() {
        int i = 0;
        for (SectionState state : states) {
            if (state.selected) {
                state.selected = false;
                onChanged(i, 1, "selection_payload");
            }
            i++;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int resolvePosition(int expectedAbsolutePosition, ExpandMode mode) {
        // E.g. absolute position 7 with 5 items gives 2. The mode is not used.
        return expectedAbsolutePosition - getItemCount();
    }

    /**
     * Returns a bit mask (1, 2, 4, 8) telling on which edges of its row and of this section the item lies,
     * depending on orientation and layout direction.
     */
    @Override
    public int getSpanSize(int localPosition, int absolutePosition, RecyclerView.LayoutManager layoutManager) {
        int flags = 0;
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            final boolean reverseLayout = grid instanceof LinearLayoutManager && grid.getReverseLayout();
            final boolean verticalOrientation = grid instanceof LinearLayoutManager && grid.getOrientation() == 1;

            final int spanCount = grid.getSpanCount();
            final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();

            final int sectionStart = absolutePosition - localPosition;
            final int spanIndex = lookup.getSpanIndex(absolutePosition, spanCount);
            final int spanSize = lookup.getSpanSize(absolutePosition);
            // E.g. with span count 3, an item at span index 1 with span size 2 is right bound
            // only.
            final boolean leftBound = spanIndex == 0;
            final boolean rightBound = spanIndex + spanSize == spanCount;
            // in some scenarios a section starts in the latter part of a span row
            final int rowIdx = lookup.getSpanGroupIndex(absolutePosition, spanCount);
            // Top aligned when this is the first item, or when it is in the section's first row,
            // does not start that row and has a local position of at most spanCount.
            final boolean sectionTopAligned = localPosition == 0
                || !(localPosition > spanCount || leftBound || rowIdx - lookup.getSpanGroupIndex(sectionStart, spanCount) != 0);
            // the section ends in this row when the rest of its items fit and none of them starts a new row
            boolean sectionBottomAligned = false;
            // First the items left after this one must fit in the spans left in this row; e.g.
            // span count 4, index 1, size 1 leaves room for 2 more items.
            if (spanCount - spanIndex - spanSize >= getItemCount() - localPosition - 1) {
                // Walks the section's later items: reaching the section end within this row sets
                // bottom aligned, and any item in a later row stops the walk.
                int i = absolutePosition + 1;
                while (true) {
                    if (i >= getItemCount() + sectionStart) {
                        sectionBottomAligned = true;
                        break;
                    }
                    if (rowIdx < lookup.getSpanGroupIndex(i, spanCount)) {
                        break;
                    }
                    ++i;
                }
            }
            if (leftBound) {
                flags |= verticalOrientation ? 1 : 2;
            }
            if (rightBound) {
                flags |= verticalOrientation ? 4 : 8;
            }
            if (sectionTopAligned) {
                flags |= verticalOrientation ? (reverseLayout ? 8 : 2) : (reverseLayout ? 4 : 1);
            }
            if (sectionBottomAligned) {
                flags |= verticalOrientation ? (reverseLayout ? 2 : 8) : (reverseLayout ? 1 : 4);
            }
        } else {
            // Outside a grid, every item gets both side bits (1 and 4 when vertical, 2 and 8
            // otherwise). Only the first and last items in layout order add the top and bottom
            // bits. E.g. a vertical, non-reversed, single-item section gives 15.
            final boolean reverseLayout = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getReverseLayout();
            final boolean verticalOrientation = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == 1;
            final boolean leftBound = reverseLayout
                ? getItemCount() - 1 == localPosition
                : localPosition == 0;

            final boolean rightBound = reverseLayout
                ? localPosition == 0
                : getItemCount() - 1 == localPosition;
            flags = (verticalOrientation ? 4 : 8) | (verticalOrientation ? 1 : 2);
            if (leftBound) {
                flags |= verticalOrientation ? 2 : 1;
            }
            if (rightBound) {
                flags |= verticalOrientation ? 8 : 4;
            }
        }
        return flags;
    }

    @Override
    public void applyMode(int currentPosition, ExpandMode mode) {
        if (currentPosition < getItemCount() && currentPosition >= 0) { // a position outside this section keeps the given mode
            mode = resolveMode(mode, ExpandMode.INHERIT);
        }

        // MULTIPLE toggles just the item at the position and leaves the others as they are;
        // out-of-range positions change nothing.
        if (mode == ExpandMode.MULTIPLE) {
            if (currentPosition < getItemCount() && currentPosition >= 0) {
                SectionState state = states.get(currentPosition);
                state.expanded = !state.expanded;
                onChanged(currentPosition, 1, "item_expansion_payload");
            }
        } else if (mode == ExpandMode.SINGLE) {
            // toggle the entry at the position and collapse every other expanded entry
            int i = 0;
            // E.g. with states [open, closed, closed], position 2 closes 0 and then opens 2, while
            // position 0 only closes 0 and returns before later entries are looked at.
            for (SectionState state : states) {
                if (i == currentPosition) {
                    if (state.expanded) {
                        state.expanded = !state.expanded;
                        onChanged(i, 1, "item_expansion_payload");
                        return;
                    } else {
                        // open this one, and close all others if needed
                        state.expanded = !state.expanded;
                        onChanged(i, 1, "item_expansion_payload");
                    }
                } else {
                    if (state.expanded) {
                        state.expanded = false;
                        onChanged(i, 1, "item_expansion_payload");
                        // with a negative position only the first expanded entry is collapsed
                        if (currentPosition < 0) {
                            return;
                        }
                    }
                }
                i++;
            }
        }
    }
}
