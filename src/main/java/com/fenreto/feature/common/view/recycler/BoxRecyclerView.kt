/*
 * A RecyclerView that drives a load-more footer on a BoxAdapter. setAdapter captures that adapter
 * and wires its load-failed retry to onLoadMoreListener. updateLoadMoreState stores the caller's
 * flags in footerState, then pushes a numeric footer state to the adapter, but only while loading
 * more or when the footer is forced.
 */
package com.fenreto.feature.common.view.recycler

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BoxAdapter
import app.adapter.LoadFailedClickListener
import app.adapter.LoadMoreScrollListener

class BoxRecyclerView : RecyclerView {

    /**
     * Reset to false at the end of every updateLoadMoreState call.
     */
    var pendingUpdate = false

    /**
     * Chooses the first branch of updateLoadMoreState. That method reads the flag but never resets
     * it.
     */
    var isLoadingMore = false
    /**
     * Starts with hasMoreData true and the footer hidden.
     */
    var footerState: LoadMoreState = DefaultLoadMoreState(true, false)
    var loadMoreAdapter: BoxAdapter<*>? = null

    var mustShowLoadMoreFooter: Boolean = false // 强制显示加载更多组件
    var autoLoadMore: Boolean = false   // 执行自动加载更多

    var onLoadMoreListener: OnLoadMoreListener? = null
        set(value) {
            field = value
            loadMoreAdapter?.let {
                // The lambda reads onLoadMoreListener at click time, so later changes to the
                // listener take effect. The retry asks for the page after the loaded items.
                it.loadMoreBinder.loadFailedListener = LoadFailedClickListener(it) { _ ->
                    onLoadMoreListener?.onLoadMore(it.items.size)
                }
            }
        }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr, 0)

    interface OnLoadMoreListener {
        fun onLoadMore(page: Int)
    }

    interface LoadMoreState {
        fun isFooterVisible(): Boolean
        fun hasMoreData(): Boolean
    }

    /**
     * Its fields are mutable so updateLoadMoreState can change the state in place.
     */
    class DefaultLoadMoreState(var hasMoreData: Boolean, var footerVisible: Boolean) : LoadMoreState {
        override fun isFooterVisible(): Boolean = footerVisible
        override fun hasMoreData(): Boolean = hasMoreData
    }

    init {
        addOnScrollListener(LoadMoreScrollListener(this))
    }

    /**
     * 更新加载更多组件的状态
     * [hasMoreData] 是否有更多数据
     * [isFooterVisible] 是否显示加载更多组件
     */
    fun updateLoadMoreState(hasMoreData: Boolean, isFooterVisible: Boolean) {
        // Only a DefaultLoadMoreState takes the new flags. A custom LoadMoreState keeps its own
        // answers, and the reassignment below leaves the same object in place either way.
        val state = footerState as? DefaultLoadMoreState
        state?.footerVisible = isFooterVisible
        state?.hasMoreData = hasMoreData
        footerState = state ?: footerState

        // The adapter is touched only when both the adapter and the listener are set.
        loadMoreAdapter?.takeIf {
            onLoadMoreListener != null
        }?.apply {
            if (isLoadingMore) {
                // No more data gives 4, otherwise a visible footer gives 3, else 2. For example,
                // hasMoreData true with isFooterVisible false gives 2.
                when {
                    !footerState.hasMoreData() -> {
                        updateLoadMoreState(4, false)
                    }
                    footerState.isFooterVisible() -> {
                        updateLoadMoreState(3, false)
                    }
                    else -> {
                        updateLoadMoreState(2, false)
                    }
                }
            } else if (mustShowLoadMoreFooter) {
                // endOfList is set only on the forced-footer path, never while isLoadingMore is
                // true.
                endOfList = true
                when {
                    !footerState.hasMoreData() -> {
                        updateLoadMoreState(4, false)
                    }
                    footerState.isFooterVisible() -> {
                        updateLoadMoreState(3, false)
                    }
                    else -> {
                        updateLoadMoreState(2, false)
                    }
                }
            }
        }
        this.pendingUpdate = false
    }

    /**
     * The retry is wired here as well as in the listener setter, so either may be set first. A
     * non-BoxAdapter leaves loadMoreAdapter at its previous value.
     */
    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)
        if (adapter is BoxAdapter<*>) {
            loadMoreAdapter = adapter
            loadMoreAdapter?.let {
                it.loadMoreBinder.loadFailedListener = LoadFailedClickListener(it) { _ ->
                    onLoadMoreListener?.onLoadMore(it.items.size)
                }
            }
        }
    }
}
