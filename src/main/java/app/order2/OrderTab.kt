package app.order2

// The position argument is not kept; count starts out empty.
class OrderTab(var listFragment: OrderListFragment, position: Int, var title: String) {
	/**
	 * Null leaves the tab title in OrderTabAdapter without a count.
	 */
	var count: Int? = null
}
