/*
 * Handles the result of a request for a further page of orders. On code 0 with data it forwards
 * the statistics, stores the next page id and passes the items to the result callback; every other
 * outcome reports an error code. Each path ends by clearing loadingMore in the shared
 * OrderListState.
 */
package app.order2

import com.fenreto.feature.support.network.response.OrderListExpression
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.fenreto.lib.dataStorage.api.NIPStorageCallback as ResultCallback

class LoadMoreCallback(val callback: ResultCallback<List<Any>>,
	val state: OrderListState) : Callback<OrderListExpression> {

	override fun onFailure(call: Call<OrderListExpression>, t: Throwable) {
		// Transport failures are reported as code -1 with an empty message.
		callback.onFailed(-1, "")
		state.loadingMore = false
	}

	override fun onResponse(call: Call<OrderListExpression>, response: Response<OrderListExpression>) {
		val body = response.body()
		if (body != null) {
			val data = body.data
			if (body.code == 0 && data != null) {
				// update statistics.
				state.listener?.onStatisticsChanged(data.statistics)
				state.nextPageId = data.nextPageId

				data.items?.apply {
					// 把 orderData 注入 orderSku
					for (orderData in this) {
						orderData.orderSku?.apply {
							for (orderSku in this) {
								orderSku.tagUiData = orderData
							}
						}
					}
				}
				callback.onSuc(data.items ?: emptyList())
			} else {
				callback.onFailed(body.code, body.msg ?: "")
			}
		} else {
			callback.onFailed(-1, "")
		}
		state.loadingMore = false
	}
}
