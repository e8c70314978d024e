/*
 * Gives grid items bottom spacing and splits the horizontal spacing across columns so that each
 * item gets the same total side inset.
 */
package app.recycler2

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(val spanCount: Int, val spacing: Int, val reverse: Boolean) : RecyclerView.ItemDecoration() {

	override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
		val position = parent.getChildAdapterPosition(view)
		val column = position % spanCount

		// reverse mirrors the left and right offsets
		if (reverse) {
			outRect.left = spacing - column * spacing / spanCount
			outRect.right = (column + 1) * spacing / spanCount
			outRect.bottom = spacing
		} else {
			// Example: with spanCount 3 and spacing 30, column 0 gets 0 and 20, column 1 gets 10
			// and 10, and column 2 gets 20 and 0.
			outRect.left = column * spacing / spanCount
			outRect.right = spacing - (column + 1) * spacing / spanCount
			outRect.bottom = spacing
		}
	}
}
