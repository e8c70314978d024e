/*
 * Drives load-more paging for a BoxRecyclerView by reading and writing its shared flags
 * (isLoadingMore, pendingUpdate and footer state) as the list scrolls. onScrolled arms
 * isLoadingMore and sets the adapter's endOfList on the first real scroll, and afterwards
 * refreshes the footer when the last row is near. onScrollStateChanged acts only when scrolling
 * stops on a LinearLayoutManager. It then either updates the footer, or sets pendingUpdate and
 * calls onLoadMoreListener.
 */
package app.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenreto.feature.common.view.recycler.BoxRecyclerView

class LoadMoreScrollListener : RecyclerView.OnScrollListener {
    val recyclerView: BoxRecyclerView

    /**
     * 初始化
     */
    constructor(recyclerView: BoxRecyclerView) {
        this.recyclerView = recyclerView
    }

    /**
     * 滑动状态改变时的回调
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Only an idle stop on a linear layout with a load-more adapter attached is handled.
        if (this.recyclerView.loadMoreAdapter != null &&
                newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() is LinearLayoutManager) {
            val lastVisibleItemPosition: Int = (recyclerView.getLayoutManager() as LinearLayoutManager).findLastVisibleItemPosition()
            // If the end was already flagged and the footer is visible with more data, the footer
            // is set to state 3 and no load is requested in this pass.
            if (this.recyclerView.loadMoreAdapter!!.endOfList && this.recyclerView.onLoadMoreListener != null) {
                if (this.recyclerView.footerState.hasMoreData() && this.recyclerView.footerState.isFooterVisible()) {
                    this.recyclerView.loadMoreAdapter!!.updateLoadMoreState(3, true)
                    return
                }
            }
            val lastItem: Boolean
            // autoLoadMore triggers one row early. With 20 rows and last visible position 18, 19 −
            // 18 = 1 passes, while the non-auto check needs position 19.
            if (this.recyclerView.autoLoadMore) {
                lastItem = (recyclerView.getLayoutManager()!!.itemCount.let { it!! - 1 } - lastVisibleItemPosition) <= 1
            } else {
                lastItem = (recyclerView.getLayoutManager()!!.itemCount.let { it!! - 1 } - lastVisibleItemPosition) == 0
            }
            // pendingUpdate blocks repeat requests until something clears it, and state 4 of the
            // load-more binder also suppresses the request.
            if (!this.recyclerView.pendingUpdate && lastItem && this.recyclerView.onLoadMoreListener != null) {
                if (this.recyclerView.footerState.hasMoreData() && this.recyclerView.loadMoreAdapter!!
                                .loadMoreBinder.state != 4) {
                    // This is set before the listener runs, so another idle stop cannot request a
                    // second page in the meantime.
                    this.recyclerView.pendingUpdate = true
                    if (this.recyclerView.isLoadingMore) {
                        this.recyclerView.loadMoreAdapter!!.updateLoadMoreState(1, true)
                    }
                    //执行监听
                    this.recyclerView.onLoadMoreListener?.onLoadMore(lastVisibleItemPosition)
                }
            }
        }
    }

    /**
     * 滑动时的回调
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Callbacks with no movement are ignored when a linear layout and a load-more adapter are
        // present.
        if (dx == 0 && dy == 0 && this.recyclerView.loadMoreAdapter != null && recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() is LinearLayoutManager) {
            return
        }
        val footerAdapter: BoxAdapter<*> = this.recyclerView.loadMoreAdapter ?: return
        // The first real scroll only arms loading: it flags endOfList and, if no more data exists,
        // moves the footer to state 4.
        if (!this.recyclerView.isLoadingMore) {
            this.recyclerView.isLoadingMore=(true)
            //提示加载flag
            footerAdapter.endOfList=(true)
            if (!this.recyclerView.footerState.hasMoreData()) {
                this.recyclerView.loadMoreAdapter
                        ?.updateLoadMoreState(4, true)
            }
        } else {
            // A layout manager that is not a LinearLayoutManager is skipped here.
            val lastVisibleItemPosition: Int = (recyclerView.getLayoutManager() as? LinearLayoutManager ?: return).findLastVisibleItemPosition()
            val lastItem: Boolean
            if (this.recyclerView.autoLoadMore) {
                lastItem = (recyclerView.getLayoutManager()!!.itemCount.let { it!! - 1 } - lastVisibleItemPosition) <= 1
            } else {
                lastItem = (recyclerView.getLayoutManager()!!.itemCount.let { it!! - 1 } - lastVisibleItemPosition) == 0
            }
            // Near the end, the footer is sent its current state again to refresh it.
            if (lastItem) {
                this.recyclerView.loadMoreAdapter!!.updateLoadMoreState(this.recyclerView.loadMoreAdapter!!.loadMoreBinder.state, true)
            }
        }
    }

}
