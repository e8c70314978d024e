/*
 * Groups a header row with nested collapsible children that are shown or hidden as a unit. The
 * header SingleSection is the first child, so position 0 always maps to it. resolvePosition on 0
 * flips expanded, reports the child rows as inserted or removed, then marks the header changed;
 * these events bubble up through Section to the parents. While collapsed, getItemCount counts only
 * the header, so the inherited CompositeSection routing never reaches hidden rows.
 * setHeaderDecoration shares one header decoration down the whole tree.
 */
package app.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import app.decoration.ItemDecoration;
import app.mode.ExpandMode;

public class CollapsibleSection<M> extends CompositeSection
{
    public final SingleSection<M> headerSection;
    public boolean expanded = true;
    public ItemDecoration headerDecoration;

    /**
     * The header is added to sections directly because addSection here rejects anything that is
     * not a CollapsibleSection. Mode starts as MULTIPLE, so resolveSections stops at the child
     * holding a position.
     */
    public CollapsibleSection(M item, boolean expand)
    {
        headerSection = new SingleSection<>(item);
        headerSection.parent = this;
        sections.add(headerSection);
        mode = ExpandMode.MULTIPLE;
        expanded = expand;
    }

    @Override
    public void drawDecorations(int position, Canvas canvas, RecyclerView parent,
                                RecyclerView.State state, View view, int index)
    {
        // The header row draws only the header decoration; other rows go straight to their child,
        // skipping this section's own decorations list.
        if (position == 0)
        {
            if (headerDecoration != null)
            {
                headerDecoration.onDraw(canvas, parent, state, view, index);
            }
        }
        else
        {
            drawSection(position, canvas, parent, state, view, index);
        }
    }

    @Override
    public void drawOverDecorations(int position, Canvas canvas, RecyclerView parent,
                                    RecyclerView.State state, View view, int index)
    {
        // Nothing is drawn over the header row; other rows are routed to their child.
        if (position == 0)
        {
            if (headerDecoration != null)
            {
                Objects.requireNonNull(headerDecoration);
            }
        }
        else
        {
            drawOverSection(position, canvas, parent, state, view, index);
        }
    }

    @Override
    public int getItemCount()
    {
        // When collapsed only the header's rows count; the cached total from CompositeSection is
        // used only when expanded.
        return expanded ? super.getItemCount() : headerSection.getItemCount();
    }

    @Override
    public void getItemOffsets(int position, Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state, int index)
    {
        // The header decoration's offsets apply to every row, header and children alike, before
        // the child offsets are added.
        if (headerDecoration != null)
        {
            headerDecoration.getItemOffsets(outRect, view, parent, state, index);
        }

        if (position != 0)
        {
            getSectionOffsets(position, outRect, view, parent, state, index);
        }
    }

    @Override
    public boolean isActive()
    {
        return true;
    }

    @Override
    public boolean isVisible(int position)
    {
        // For the header this reports the expanded flag, which CompositeSection.isExpanded reads.
        return (position == 0) ? expanded : super.isVisible(position);
    }

    /**
     * Positions outside 0..count-1 change nothing. Either way the return value is the position
     * minus this section's count, taken after any toggle. It is negative when the position fell
     * inside this section, which stops a MULTIPLE parent's loop.
     */
    @Override
    public int resolvePosition(int parentPosition, ExpandMode mode)
    {
        if (parentPosition < getItemCount() && parentPosition >= 0)
        {
            // Position 0 is the header: toggle expansion of the items below it.
            if (parentPosition == 0)
            {
                int childCount = 0;

                for (Section child : sections)
                {
                    childCount += child.getItemCount();
                }

                // Removes the header, counted as one row, so the range starts at 1 and covers all
                // child rows. For example, a header plus children of 3 and 2 rows gives
                // onRemoved(1, 5) on collapse.
                childCount--;
                // Flipped before notifying, so any count read after the event matches the new
                // state.
                expanded = !expanded;

                if (expanded)
                {
                    onInserted(1, childCount);
                }
                else
                {
                    onRemoved(1, childCount);
                }

                // The header row itself is reported as changed with this payload.
                onChanged(0, 1, "section_expansion_payload");
            }
            else
            {
                // Non-header positions are resolved in the children with this section's own mode,
                // not the one passed in.
                resolveSections(parentPosition, this.mode);
            }
        }

        return parentPosition - getItemCount();
    }

    @Override
    public void addSection(Section section)
    {
        // Only collapsible sections may nest; each new child takes this section's header
        // decoration, even when it is null.
        if (section instanceof CollapsibleSection)
        {
            CollapsibleSection child = (CollapsibleSection)section;
            child.parent = this;
            child.setHeaderDecoration(headerDecoration);
            sections.add(child);

            if (headerDecoration != null)
            {
                child.setHeaderDecoration(headerDecoration);
            }
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Applies recursively, so every collapsible descendant ends up with the same decoration; the
     * header SingleSection is skipped.
     */
    public void setHeaderDecoration(ItemDecoration decoration)
    {
        headerDecoration = decoration;

        for (Section section : sections)
        {
            if (section instanceof CollapsibleSection)
            {
                ((CollapsibleSection)section).setHeaderDecoration(headerDecoration);
            }
        }
    }
}
