/*
 * Callbacks that deliver the first-page and next-page results of a paged list.
 */
package app.list

import mvp.MvpView

interface ListView2 : MvpView {
    fun onDataLoaded(success: Boolean, data: List<Any>, msg: String)

    fun onMoreDataLoaded(success: Boolean, data: List<Any>, msg: String)
}
