/*
 * Shows a paged list of orders filtered by one status and gives the matching OrderListPresenter
 * that filter. The status is read as a long under key_order_state. Statistics from the presenter's
 * model reach this view only while the fragment is shown: onShow links the listener and onHideLazy
 * unlinks it. Taps on order rows and new statistics are passed out through the two nullable
 * function fields.
 */
package app.order2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenreto.feature.common.view.recycler.BoxRecyclerView
import com.fenreto.feature.support.network.response.OrderData
import com.fenreto.feature.support.network.response.OrderStatisticsExpression
import com.fenreto.feature.support.network.response.OrderStatus
import com.fenreto.feature.support.order.OrderListPresenter
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import app.mvp.MvpFragment.HideReason
import app.mvp.MvpFragment.ShowReason
import app.list.BaseListFragment
import app.listener.ItemClickCallback
import app.ui.binding.IncludeListBinding
import androidx.viewbinding.ViewBindings
import com.fenreto.feature.common.view.state.EmptyView
import mvp.MvpView
import orderbinding.FragmentOrderListBinding
import app.order.OrderViewBinder
import pageview.ErrorPageView
import pageview.LoadingPageView
import app.resources.R.layout as LayoutRes
import app.resources.ResourceIds
import app.resources.R.string as StringRes

/**
 * Lists the orders of one status.
 */
class OrderListFragment : BaseListFragment(), OrderListView {
	lateinit var binding: FragmentOrderListBinding
	var orderClickListener: ((OrderData) -> Unit)? = null
	var statisticsClickListener: ((OrderStatisticsExpression) -> Unit)? = null
	var statusFilter: OrderStatus = OrderStatus.Semua

	override fun onShow(reason: ShowReason) {
		super.onShow(reason)
		// The cast relies on createPresenter having built the presenter; the presenter's model
		// then sends its statistics to the presenter.
		val orderListPresenter = presenter as OrderListPresenter
		orderListPresenter.model2.listener = orderListPresenter
	}

	override fun getPlaceholderView(): LoadingPageView = binding.list.emptyState as LoadingPageView

	override fun getErrorView(): ErrorPageView = binding.list.failedState as ErrorPageView

	override fun getRecyclerView(): BoxRecyclerView = binding.list.recycler as BoxRecyclerView

	override fun getRefreshLayout(): SwipeRefreshLayout = binding.list.swipeRefresh as SwipeRefreshLayout

	override fun initViews2() {
		// Rows of type OrderData are drawn by an OrderViewBinder given the current statusFilter,
		// so the filter must be set before this runs.
		adapter.register(OrderData::class.java, OrderViewBinder(statusFilter))
		adapter.itemClickListener = object : ItemClickCallback<Any?> {
			override fun onItemClick(view: View?, position: Int, data: Any?) {
				// Clicks on other row types are ignored, and nothing happens when no order
				// listener is set.
				if (data is OrderData) orderClickListener?.invoke(data)
			}
		}
	}

	override fun initViews() {
		(binding.list.emptyState as EmptyView).setText(getStringSafe(StringRes.order_empty))
	}

	override fun createPresenter(): OrderListPresenter {
		arguments?.apply {
			// Codes 0 to 6 pick a status. A missing key reads as 0, and any other value falls back
			// to Semua; for example, 9 gives Semua.
			statusFilter = when (getLong("key_order_state")) {
				0L -> OrderStatus.Semua
				1L -> OrderStatus.Perludibayar
				2L -> OrderStatus.Diproses
				3L -> OrderStatus.Pengiriman
				4L -> OrderStatus.Terkirim
				5L -> OrderStatus.Dikembalikan
				6L -> OrderStatus.Dibatalkan
				else -> OrderStatus.Semua
			}
		}
		return OrderListPresenter(statusFilter)
	}

	override fun initArguments(bundle: Bundle) {
		// Maps the same codes as createPresenter, for a bundle that is passed in directly.
		statusFilter = when (bundle.getLong("key_order_state")) {
			0L -> OrderStatus.Semua
			1L -> OrderStatus.Perludibayar
			2L -> OrderStatus.Diproses
			3L -> OrderStatus.Pengiriman
			4L -> OrderStatus.Terkirim
			5L -> OrderStatus.Dikembalikan
			6L -> OrderStatus.Dibatalkan
			else -> OrderStatus.Semua
		}
	}

	override fun createContentView(inflater: LayoutInflater, parent: ViewGroup?): View {
		// The view is inflated without a parent, so no layout params from a container are applied.
		val view = inflater.inflate(LayoutRes.fragment_order_list, null, false)
		val includeList = ResourceIds.include_list
		val listView: View? = ViewBindings.findChildViewById(view, includeList)
		// A layout without the included list fails here, naming the missing id, rather than later
		// on a null view.
		if (listView == null) {
			val resourceName = view.resources.getResourceName(includeList)
			throw NullPointerException("Missing required view with ID: " + resourceName)
		}
		// The cast assumes that the layout's root is a ConstraintLayout.
		binding = FragmentOrderListBinding(view as ConstraintLayout, IncludeListBinding.bind(listView))
		return binding.root
	}

	override fun isLoadMoreEnabled(): Boolean = true

	override fun onHideLazy(reason: HideReason) {
		super.onHideLazy(reason)
		(presenter as OrderListPresenter).model2.listener = null
	}

	override fun onStatisticsChanged(statistics: OrderStatisticsExpression?) {
		statistics?.apply { statisticsClickListener?.invoke(this) }
	}

	fun onListChanged() {}

	override fun execute() {}

	override fun createMvpView(): MvpView = this
}
