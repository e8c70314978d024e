package app.order2

import basemodel.BaseModel
import com.fenreto.feature.support.network.response.OrderData
import com.fenreto.feature.support.network.response.OrderStatisticsExpression
import com.fenreto.feature.support.network.response.OrderStatus

class OrderListState(
	/**
	 * Filter order by status.
	 */
	val status: OrderStatus,
) : BaseModel() {
	/**
	 * Cleared when a refresh fails.
	 */
	val orders: MutableList<OrderData> = ArrayList()
	/**
	 * Id of the next page, taken from the last response.
	 */
	var nextPageId: Long? = null

	/**
	 * Null while the fragment is hidden, so statistics updates are dropped then.
	 */
	var listener: StatisticsListener? = null

	/**
	 * Both flags are reset by the callbacks after every response or failure.
	 */
	var loadingMore = false
	var refreshing = false

	/**
	 * Handle order statistics changed event.
	 */
	fun interface StatisticsListener {

		fun onStatisticsChanged(statistics: OrderStatisticsExpression?)
	}
}
