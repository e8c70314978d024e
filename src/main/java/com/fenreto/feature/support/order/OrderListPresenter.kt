/*
 * Loads pages of orders for one OrderStatus through OrderApi and keeps the paging state in an
 * OrderListState. fetchFirstPage requests with a null page id, and fetchNextPage continues from
 * model2.nextPageId. The refreshing and loadingMore flags are set before a request is enqueued, so
 * a second call while one is pending returns immediately. Statistics updates are passed on to the
 * attached view.
 */
package com.fenreto.feature.support.order

import api.OrderApi
import com.fenreto.feature.common.ui.fragment.list.ListFragmentPresenter
import com.fenreto.feature.support.network.response.OrderStatisticsExpression
import com.fenreto.feature.support.network.response.OrderStatus
import mvp.MvpModel
import com.fenreto.lib.dataStorage.api.NIPStorageCallback as ResultCallback
import app.network2.ApiClient
import app.order2.LoadMoreCallback
import app.order2.OrderListState
import app.order2.OrderListView
import app.order2.RefreshCallback

class OrderListPresenter(
  status: OrderStatus,
) : ListFragmentPresenter(), OrderListState.StatisticsListener {

  override fun createModel(): MvpModel {
    return model2
  }

  val model2 = OrderListState(status)

  override fun fetchNextPage(callback: ResultCallback<List<Any>>) {
    // With a null nextPageId the callback gets an empty list and no request is sent.
    if (model2.nextPageId == null) {
      callback.onSuc(emptyList())
      return
    }
    // While a load is pending, this call returns without invoking the callback at all.
    if (model2.loadingMore) {
      return
    }
    model2.loadingMore = true;

    ApiClient.Main[OrderApi::class]
      .getOrders(
        model2.nextPageId,
        model2.status.value,
      )
      .enqueue(LoadMoreCallback(callback, model2))
  }

  override fun fetchFirstPage(callback: ResultCallback<List<Any>>) {
    if (model2.refreshing) {
      return
    }
    model2.refreshing = true;

    // If building or enqueueing the call throws, the callback gets code -99999 and refreshing is
    // cleared, so a later refresh is not blocked.
    try {
      ApiClient.Main[OrderApi::class]
        .getOrders(null, model2.status.value)
        .enqueue(RefreshCallback(model2, callback))
    } catch (t: Throwable) {
      t.printStackTrace()
      callback
        .onFailed(-99999, t.message ?: "")
      model2.refreshing = false
    }
  }

  override fun hasMoreData(): Boolean {
    // More data is assumed exactly while nextPageId is non-null.
    return model2.nextPageId != null
  }

  /**
   * getView() may be null once the view is detached, and the safe call then drops the update.
   */
  override fun onStatisticsChanged(expression: OrderStatisticsExpression?) {
    (getView() as OrderListView?)?.onStatisticsChanged(expression)
  }
}
