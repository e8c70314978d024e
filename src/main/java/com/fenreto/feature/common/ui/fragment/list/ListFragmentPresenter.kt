/*
 * A base presenter for a paged list view. Subclasses supply paging through fetchFirstPage,
 * fetchNextPage and hasMoreData. requestData forwards a next-page result to the view's
 * onMoreDataLoaded and records in loadFailed whether the last request failed.
 */
package com.fenreto.feature.common.ui.fragment.list

import app.list.ListView2
import com.fenreto.feature.common.base.mvp.BaseFragmentPresenter
import com.fenreto.lib.dataStorage.api.NIPStorageCallback as ResultCallback
import mvp.MvpModel

abstract class ListFragmentPresenter : BaseFragmentPresenter<ListView2, MvpModel>() {

    /**
     * Starts false. Each requestData callback overwrites it: true after onFailed and false after
     * onSuc.
     */
    var loadFailed = false

    /**
     * Uses fetchNextPage, not fetchFirstPage. loadFailed is updated even when no view is attached.
     */
    fun requestData() {
        fetchNextPage(object : ResultCallback<List<Any>> {
            override fun onSuc(result: List<Any>) {
                loadFailed = false
                // On success the view gets the flag true, the fetched list and an empty message.
                view?.onMoreDataLoaded(true, result, "")
            }

            override fun onFailed(code: Int, message: String) {
                loadFailed = true
                // On failure the view gets the flag false, an empty list and the failure message.
                view?.onMoreDataLoaded(false, emptyList(), message)
            }
        })
    }

    /**
     * 加载更多数据
     */
    abstract fun fetchNextPage(callback: ResultCallback<List<Any>>)

    /**
     * 获取数据
     */
    abstract fun fetchFirstPage(callback: ResultCallback<List<Any>>)

    /**
     * 是否有更多数据
     */
    abstract fun hasMoreData(): Boolean
}
