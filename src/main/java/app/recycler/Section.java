/*
 * Base for a node in a tree of list sections. Subclasses supply rows, counts and mode handling,
 * while this class applies its decoration list to each row it is asked about. Its
 * ListUpdateCallback methods clear any cached count and report the change to parent, with this
 * section as the source. CompositeSection then translates the positions and sends the event
 * further up. Modes cascade through resolveMode.
 */
package app.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.decoration.ItemDecoration;
import app.listener.ChildUpdateListener;
import app.mode.ExpandMode;

public abstract class Section implements ListUpdateCallback
{
    /**
     * Null at the root, where events stop.
     */
    public ChildUpdateListener parent;
    /**
     * INHERIT defers to the mode the caller passes down.
     */
    public ExpandMode mode = ExpandMode.INHERIT;
    public List<ItemDecoration> decorations = new ArrayList<>();

    /**
     * Each decoration draws in list order for every row of this section; the position is not used.
     */
    public void drawDecorations(int position, Canvas canvas, RecyclerView parent,
                                RecyclerView.State stats, View view, int index)
    {
        if (decorations.size() > 0)
        {
            for (ItemDecoration item : decorations)
            {
                item.onDraw(canvas, parent, stats, view, index);
            }
        }
    }

    public void drawOverDecorations(int position, Canvas canvas, RecyclerView parent,
                                    RecyclerView.State stats, View view, int index)
    {
        if (decorations.size() > 0)
        {
            for (ItemDecoration item : decorations)
            {
                item.onDrawOver(canvas, parent, stats, view, index);
            }
        }
    }

    public abstract void invalidate();
    public abstract int getItemCount();
    public abstract Object getItem(int position);

    /**
     * By default the starting id is returned unchanged.
     */
    public int getItemId(int position, int startId)
    {
        return startId;
    }

    public abstract int getSpanSize(int position, int maxSpan, RecyclerView.LayoutManager lookup);
    public abstract boolean isHeader(int position);

    /**
     * Reports not visible by default; CollapsibleSection overrides this at its header.
     */
    public boolean isVisible(int position)
    {
        return false;
    }

    /**
     * An inactive section is counted as 0 rows by CompositeSection and sends no change, insert or
     * move events.
     */
    public boolean isActive()
    {
        return true;
    }

    /**
     * Does nothing for sections that keep no cache.
     */
    public void invalidateCache()
    {
    }

    public void getItemOffsets(int position, Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state, int index)
    {
        if (decorations.size() > 0)
        {
            for (ItemDecoration item : decorations)
            {
                item.getItemOffsets(outRect, view, parent, state, index);
            }
        }
    }

    public abstract void applyMode(int parentPosition, ExpandMode mode);
    public abstract int resolvePosition(int parentPosition, ExpandMode mode);

    /**
     * A section set to INHERIT takes the parent's mode; any other section mode is kept whatever
     * the parent's is.
     */
    public ExpandMode resolveMode(ExpandMode parentMode, ExpandMode sectionMode)
    {
        return (sectionMode != ExpandMode.INHERIT) ? sectionMode : parentMode;
    }

    /**
     * The cache is cleared first, and the event goes to the parent only while this section is
     * active.
     */
    @Override
    public final void onChanged(int positionStart, int itemCount, Object payload)
    {
        invalidateCache();

        if (parent != null && isActive())
        {
            parent.onChildChanged(this, positionStart, itemCount, payload);
        }
    }

    @Override
    public final void onInserted(int positionStart, int itemCount)
    {
        invalidateCache();

        if (parent != null && isActive())
        {
            parent.onChildInserted(this, positionStart, itemCount);
        }
    }

    @Override
    public final void onMoved(int fromPosition, int toPosition)
    {
        invalidateCache();

        if (parent != null && isActive())
        {
            parent.onChildMoved(this, fromPosition, toPosition);
        }
    }

    @Override
    public final void onRemoved(int positionStart, int itemCount)
    {
        // Unlike the other three notifiers, removals reach the parent even when this section is
        // inactive.
        invalidateCache();

        if (parent != null)
        {
            parent.onChildRemoved(this, positionStart, itemCount);
        }
    }
}
