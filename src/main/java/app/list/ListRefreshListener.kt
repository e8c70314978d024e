/*
 * Bridges SwipeRefreshLayout's pull gesture to refreshData of the fragment it holds.
 */
package app.list

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * A pull to refresh reloads the first page.
 */
class ListRefreshListener(val fragment: BaseListFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.refreshData()
    }
}
