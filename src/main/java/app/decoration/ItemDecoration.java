/*
 * Per-item decoration with empty default steps; unlike RecyclerView's own decoration, each call
 * also carries the item's index within its section.
 */
package app.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A decoration a section or binder applies to its own items; index is the item's position in the
 * section. Each step does nothing unless overridden.
 */
public abstract class ItemDecoration {
    /**
     * Leaving outRect untouched adds no spacing around the item.
     */
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int index) {
    }

    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state, View view, int index) {
    }

    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state, View view, int index) {
    }
}
