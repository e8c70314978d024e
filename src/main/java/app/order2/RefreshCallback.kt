/*
 * Handles the result of a refresh request for orders. It reports the items or an error code to the
 * result callback and updates OrderListState. Unlike the load-more callback, a transport failure
 * here also clears the stored orders.
 */
package app.order2

import com.fenreto.feature.support.network.response.OrderListExpression
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.fenreto.lib.dataStorage.api.NIPStorageCallback as ResultCallback

class RefreshCallback(
	val state: OrderListState,
	val callback: ResultCallback<List<Any>>) : Callback<OrderListExpression> {

	override fun onFailure(call: Call<OrderListExpression>, t: Throwable) {
		state.orders.clear()
		callback.onFailed(-1, "")
		state.refreshing = false
	}

	override fun onResponse(call: Call<OrderListExpression>, response: Response<OrderListExpression>) {
		// refreshing is already false when the result callback runs, and it is cleared again at
		// the end.
		state.refreshing = false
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
		state.refreshing = false
	}
}
