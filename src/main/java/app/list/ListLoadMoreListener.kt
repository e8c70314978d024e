/*
 * Forwards every load-more event to the fragment's presenter and ignores the page number.
 */
package app.list

import com.fenreto.feature.common.view.recycler.BoxRecyclerView

class ListLoadMoreListener(val fragment: BaseListFragment) : BoxRecyclerView.OnLoadMoreListener {
    override fun onLoadMore(page: Int) {
        fragment.presenter.requestData()
    }
}
