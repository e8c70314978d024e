/*
 * Combines child sections into one flat run of rows. A row index is mapped to its owning child by
 * subtracting each earlier child's item count in order. Child change events arrive through the
 * ChildUpdateListener methods and are shifted to this section's coordinates by toGlobalPosition.
 * They are then sent on through Section's notifiers, which clear the cached count and pass them to
 * the next parent up. The cached count stays -1 until getItemCount sums the children.
 * resolveSections and applyMode pass a shrinking position to each child in turn, so each child
 * tests whether it falls in its own range.
 */
package app.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.listener.ChildUpdateListener;
import app.mode.ExpandMode;

public class CompositeSection extends Section implements ChildUpdateListener
{
    /**
     * List order fixes the order in which children take rows.
     */
    public final List<Section> sections = new ArrayList<>();
    /**
     * -1 means not yet computed; invalidateCache sets it back.
     */
    public int cachedCount = -1;

    /**
     * A child-local position becomes global by adding the counts of earlier siblings. For example,
     * with children of 2 and 3 rows, a removal at local 1 in the second child is reported at 3.
     */
    @Override
    public final void onChildRemoved(Section child, int positionStart, int itemCount)
    {
        onRemoved(toGlobalPosition(child, positionStart), itemCount);
    }

    @Override
    public final void onChildMoved(Section child, int fromPosition, int toPosition)
    {
        onMoved(toGlobalPosition(child, fromPosition), toGlobalPosition(child, toPosition));
    }

    @Override
    public final void onChildInserted(Section child, int positionStart, int itemCount)
    {
        onInserted(toGlobalPosition(child, positionStart), itemCount);
    }

    @Override
    public final void onChildChanged(Section child, int positionStart, int itemCount, Object payload)
    {
        onChanged(toGlobalPosition(child, positionStart), itemCount, payload);
    }

    @Override
    public void invalidate()
    {
        // Passed on to every child; the cached count here is left as it is.
        for (Section child : sections)
        {
            child.invalidate();
        }
    }

    @Override
    public void drawDecorations(int position, Canvas canvas, RecyclerView parent,
                                RecyclerView.State stats, View view, int index)
    {
        // Own decorations draw first, then the owning child's, so the child's drawing lands on
        // top.
        super.drawDecorations(position, canvas, parent, stats, view, index);
        drawSection(position, canvas, parent, stats, view, index);
    }

    @Override
    public void drawOverDecorations(int position, Canvas canvas, RecyclerView parent,
                                    RecyclerView.State stats, View view, int index)
    {
        super.drawOverDecorations(position, canvas, parent, stats, view, index);
        drawOverSection(position, canvas, parent, stats, view, index);
    }

    @Override
    public int getItemCount()
    {
        // An inactive section counts as 0 rows. The result is kept until a change event or
        // invalidateCache resets it.
        if (cachedCount == -1)
        {
            if (isActive())
            {
                int count = 0;
                for (Section section : sections)
                {
                    count += section.getItemCount();
                }
                cachedCount = count;
            }
            else
            {
                cachedCount = 0;
            }
        }

        return cachedCount;
    }

    @Override
    public void getItemOffsets(int position, Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state, int index)
    {
        super.getItemOffsets(position, outRect, view, parent, state, index);
        getSectionOffsets(position, outRect, view, parent, state, index);
    }

    @Override
    public Object getItem(int position)
    {
        // Walks the children, subtracting counts. For example, with counts 2 and 3 and position 3,
        // the first child leaves 1 and the second child returns its item 1. A position at or past
        // the total throws.
        for (Section section : sections)
        {
            if (position >= section.getItemCount())
            {
                position -= section.getItemCount();
                continue;
            }

            return section.getItem(position);
        }

        // This shouldn't happen.
        throw new IllegalStateException();
    }

    @Override
    public int getItemId(int position, int startId)
    {
        for (Section section : sections)
        {
            if (position >= section.getItemCount())
            {
                position -= section.getItemCount();
                continue;
            }

            return section.getItemId(position, startId);
        }

        // Out-of-range positions return startId, the same as Section's default.
        return startId;
    }

    @Override
    public int getSpanSize(int position, int maxSpan, RecyclerView.LayoutManager lookup)
    {
        for (Section section : sections)
        {
            if (position >= section.getItemCount())
            {
                position -= section.getItemCount();
                continue;
            }

            return section.getSpanSize(position, maxSpan, lookup);
        }

        // Out-of-range positions get a span of 0.
        return 0;
    }

    @Override
    public boolean isHeader(int position)
    {
        for (Section section : sections)
        {
            if (position >= section.getItemCount())
            {
                position -= section.getItemCount();
                continue;
            }

            return section.isHeader(position);
        }

        return false;
    }

    @Override
    public boolean isVisible(int position)
    {
        for (Section section : sections)
        {
            if (position >= section.getItemCount())
            {
                position -= section.getItemCount();
                continue;
            }

            return section.isVisible(position);
        }

        return false;
    }

    @Override
    public void invalidateCache()
    {
        cachedCount = -1;
    }

    @Override
    public void applyMode(int parentPosition, ExpandMode mode)
    {
        if (parentPosition < getItemCount() && parentPosition >= 0)
        {
            mode = resolveMode(mode, ExpandMode.INHERIT);
        }

        // Each child gets the position in its own coordinates. With MULTIPLE the loop stops after
        // the child containing it; other modes keep calling later children with negative
        // positions.
        for (Section section : sections)
        {
            section.applyMode(parentPosition, mode);
            parentPosition -= section.getItemCount();

            if (parentPosition < 0 && mode == ExpandMode.MULTIPLE)
            {
                break;
            }
        }
    }

    @Override
    public int resolvePosition(int parentPosition, ExpandMode mode)
    {
        // This section's mode overrides the incoming one unless it is INHERIT; the return value is
        // what remains for the next sibling.
        resolveSections(parentPosition, resolveMode(mode, this.mode));
        return parentPosition - getItemCount();
    }

    /**
     * Expands or collapses the collapsible section whose header is at the position.
     */
    public void toggle(int position, ExpandMode mode)
    {
        // The leftover position that resolvePosition returns is dropped.
        resolvePosition(position, mode);
    }

    /**
     * True when the collapsible section whose header is at the position is expanded.
     */
    public boolean isExpanded(int position)
    {
        // Relies on CollapsibleSection reporting its expanded flag as visibility at its header;
        // other sections report false by default.
        return isVisible(position);
    }

    /**
     * parent and the list entry must be set before onInserted. The child's event reaches
     * onChildInserted here, and toGlobalPosition throws for a section not in the list. The event
     * is sent only if the child is active; it then clears this section's cached count and travels
     * on up.
     */
    public void addSection(Section section)
    {
        section.parent = this;
        sections.add(section);

        // Newly added sections should reset the count and ensure
        // the UI updated properly.
        section.onInserted(0, section.getItemCount());
    }

    /**
     * Routes to the owning child with its local position; out-of-range positions draw nothing.
     */
    public void drawSection(int position, Canvas canvas, RecyclerView parent,
                            RecyclerView.State stats, View view, int index)
    {
        for (Section section : sections)
        {
            if (position >= section.getItemCount())
            {
                position -= section.getItemCount();
                continue;
            }

            section.drawDecorations(position, canvas, parent, stats, view, index);
            return;
        }
    }

    public void drawOverSection(int position, Canvas canvas, RecyclerView parent,
                                RecyclerView.State stats, View view, int index)
    {
        for (Section section : sections)
        {
            if (position >= section.getItemCount())
            {
                position -= section.getItemCount();
                continue;
            }

            section.drawOverDecorations(position, canvas, parent, stats, view, index);
            return;
        }
    }

    /**
     * The child is found with List.indexOf, so by equals; a section not in the list throws.
     */
    public final int toGlobalPosition(Section sourceSection, int localPosition)
    {
        int offset = sections.indexOf(sourceSection);

        if (offset < 0)
        {
            throw new IllegalStateException("Section does not exist in parent!");
        }

        for (int i = 0; i < offset; i++)
        {
            localPosition += sections.get(i).getItemCount();
        }

        return localPosition;
    }

    /**
     * Same routing as drawSection, used for item offsets.
     */
    public void getSectionOffsets(int position, Rect outRect, View view, RecyclerView parent,
                                  RecyclerView.State state, int index)
    {
        for (Section section : sections)
        {
            if (position >= section.getItemCount())
            {
                position -= section.getItemCount();
                continue;
            }

            section.getItemOffsets(position, outRect, view, parent, state, index);
            return;
        }
    }

    /**
     * The composite and collapsible sections return the position minus their row count, so a
     * negative value means the position was inside that child. For example, with counts 2 and 3
     * and position 3, the first returns 1 and the second returns -2; under MULTIPLE the loop then
     * stops.
     */
    public void resolveSections(int parentPosition, ExpandMode mode)
    {
        for (Section section : sections)
        {
            parentPosition = section.resolvePosition(parentPosition, mode);

            if (parentPosition < 0 && mode == ExpandMode.MULTIPLE)
            {
                break;
            }
        }
    }
}
