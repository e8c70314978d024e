package app.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A decoration a section draws for its own items; index is the child's index in the RecyclerView.
 */
public class ItemDecoration {
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state, View view, int index) {
    }

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int index) {
    }
}
