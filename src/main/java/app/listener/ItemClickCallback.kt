/*
 * Generic row-click callback; view may be null.
 */
package app.listener

import android.view.View

/**
 * Row click of a BoxAdapter: the clicked view, its position and the item bound there.
 */
interface ItemClickCallback<T> {
    fun onItemClick(view: View?, position: Int, data: T)
}
