package com.fenreto.feature.support.order

import api.OrderApi
import com.fenreto.feature.common.ui.fragment.list.ListFragmentPresenter
import com.fenreto.feature.support.network.response.OrderStatisticsExpression
import com.fenreto.feature.support.network.response.OrderStatus
import mvp.MvpModel
import com.fenreto.lib.dataStorage.api.NIPStorageCallback as ResultCallback
import app.network2.ApiClient
import request.LoadPageRequest

class OrderListPresenter(
  status: OrderStatus,
) : ListFragmentPresenter(), OrderListState.StatisticsListener {

  override fun createModel(): MvpModel {
    return model2
  }

  private val model2 = OrderListState(status)

  override fun fetchData(callback: ResultCallback) {
    // With a null totalCount the callback first gets an empty list. The request is still sent
    // afterwards.
    if (model2.totalCount == null) {
      (callback as ListFragmentPresenter.ListCallback).onSuc(emptyList())
    }
    // While loadingMore is set, further calls are ignored, so a second page request is never
    // stacked on the first.
    if (model2.loadingMore) {
      return
    }
    model2.loadingMore = true;

    ApiClient.MainApiClient.instance.getService(OrderApi::class)
      .getOrders(
        model2.totalCount,
        model2.status.value,
      )
      .enqueue(LoadMoreCallback(callback, model2))
  }

  override fun fetchMoreData(callback: ResultCallback) {
    if (model2.refreshing) {
      return
    }
    model2.refreshing = true;

    try {
      ApiClient.MainApiClient.instance.getService(OrderApi::class)
        .getOrders(null, model2.status.value)
        .enqueue(RefreshCallback(model2, callback))
    } catch (t: Throwable) {
      t.printStackTrace()
      (callback as LoadPageRequest)
        .onFailed(-99999, t.message)
      // refreshing is cleared on a synchronous failure. Without this, every later refresh would
      // return early.
      model2.refreshing = false
    }
  }

  override fun hasMoreData(): Boolean {
    // More data is assumed exactly while totalCount is non-null.
    return model2.totalCount != null
  }

  override fun onStatisticsChanged(expression: OrderStatisticsExpression) {
    (getView() as OrderListView?)?.onStatisticsChanged(expression)
  }
}
