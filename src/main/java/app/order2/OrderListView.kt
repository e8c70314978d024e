/*
 * Adds a statistics callback to the list view contract that OrderListFragment implements.
 */
package app.order2

import com.fenreto.feature.support.network.response.OrderStatisticsExpression
import app.list.ListView2

interface OrderListView : ListView2 {

	fun onStatisticsChanged(statistics: OrderStatisticsExpression?)
}
