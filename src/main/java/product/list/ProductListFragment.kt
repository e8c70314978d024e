/*
 * Shows a product list for one cart stage and keeps its visible rows refreshed. The stage comes
 * from the "key_product_state" argument and is passed to ProductListPresenter. The layout is
 * inflated by hand into FragmentProductListBinding, and the getters hand its recycler, refresh and
 * state views to BaseListFragment. The first onShow starts a main-thread loop that re-notifies the
 * visible rows every second. onHideLazy stops the loop and lets the next onShow start it again. A
 * tap on an in-stock UserInfo item goes to itemClickListener; a tap on any other UserInfo item
 * shows an out-of-stock toast.
 */
package product.list

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import productbinding.FragmentProductListBinding
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBindings
import app.list.BaseListFragment
import app.mvp.MvpFragment
import app.product.ProductAdapter
import app.resources.R.drawable as IconResources
import app.resources.R.layout as LayoutRes
import app.resources.ResourceIds
import app.resources.R.string as StringRes
import app.ui.binding.IncludeListBinding
import appcontext.AppContextHolder
import com.fenreto.feature.common.view.recycler.BoxRecyclerView
import com.fenreto.feature.common.view.state.EmptyView
import com.fenreto.feature.common.view.state.FailedView
import com.fenreto.feature.support.network.response.CartStage
import com.fenreto.feature.support.product.ProductListPresenter
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import app.listener.ItemClickCallback
import mvp.MvpView
import pageview.ErrorPageView
import pageview.LoadingPageView
import popup.PopupDialog
import userinfo.UserInfo

class ProductListFragment : BaseListFragment() {

    lateinit var mBinding: FragmentProductListBinding

    /**
     * Set by the host and called only for UserInfo items whose isSoldOut() is false.
     */
    var itemClickListener: ((UserInfo) -> Unit)? = null
    var dataSource: ProductAdapter = ProductAdapter()
    /**
     * Keeps reloadHandler ticking while true, and stops onShow from starting a second loop.
     */
    var hasRequested = false
    var productState: CartStage = CartStage.Cart

    // Refreshes the visible items every second while the list is shown
    val reloadHandler = object : Handler(Looper.getMainLooper()) {
        // Overriding dispatchMessage means every message sent to this handler runs this body. When
        // hasRequested is false or the page is not visible, nothing is posted again and the loop
        // ends.
        override fun dispatchMessage(msg: Message) {
            if (hasRequested && userVisibleHint) {
                val layoutManager = (mBinding.list.recycler as BoxRecyclerView).layoutManager as LinearLayoutManager
                var firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

                val layoutManager1 = (mBinding.list.recycler as BoxRecyclerView).layoutManager as LinearLayoutManager
                var lastVisibleItem = layoutManager1.findLastVisibleItemPosition()

                // An empty range skips the notifications but still reschedules below.
                if (firstVisibleItem <= lastVisibleItem) {
                    for (index in firstVisibleItem..lastVisibleItem) {
                        val listAdapter = adapter!!
                        try {
                            // The "reload" payload asks the adapter for a partial rebind of the
                            // row. Exceptions are swallowed so that one failing position does not
                            // stop the loop.
                            listAdapter.notifyItemChanged(index, "reload")
                        } catch (e: Throwable) {
                        }
                    }
                }
                // Clearing before posting again leaves at most one pending tick, so an extra
                // message cannot start a parallel loop.
                this.removeCallbacksAndMessages(null)
                this.sendEmptyMessageDelayed(0, 1000L)
            }
        }
    }

    override fun onShow(reason: MvpFragment.ShowReason) {
        super.onShow(reason)

        if (!this.hasRequested) {
            hasRequested = true
            // The first tick runs at once, and each tick then posts the next one a second later.
            reloadHandler.sendEmptyMessage(0)
        }
    }

    /**
     * Method to get the placeholder view for empty state.
     */
    override fun getPlaceholderView(): LoadingPageView = mBinding.list.emptyState as EmptyView

    /**
     * Method to get the error view.
     */
    override fun getErrorView(): ErrorPageView = mBinding.list.failedState as FailedView

    /**
     * Method to get the recycler view.
     */
    override fun getRecyclerView(): BoxRecyclerView = mBinding.list.recycler as BoxRecyclerView

    /**
     * Method to get the refresh layout.
     */
    override fun getRefreshLayout(): SwipeRefreshLayout = mBinding.list.swipeRefresh as SwipeRefreshLayout

    /**
     * Method to initialize views.
     */
    override fun initViews2() {
        adapter.register(UserInfo::class.java, dataSource)
        adapter.itemClickListener = object : ItemClickCallback<Any?> {
            override fun onItemClick(view: View?, position: Int, item: Any?) {
                if (item != null) {
                    if (item is UserInfo) {
                        // Any result other than an explicit false counts as sold out and shows the
                        // toast.
                        if (item.isSoldOut() == false) {
                            itemClickListener?.invoke(item)
                        } else {
                            val dialog = PopupDialog.make(AppContextHolder.getContext(), AppContextHolder.getContext().getText(StringRes.product_out_of_stock), 0)
                            // Show failures are ignored, so a tap never crashes here.
                            try {
                                dialog.toast.show()
                            } catch (e: Throwable) {
                            }
                        }
                    }
                }
            }
        }
    }

    override fun createPresenter(): ProductListPresenter {
        val bundle = arguments
        if (bundle != null) {
            // getLong returns 0 for a missing key, so a bundle without the key gives Cart. Values
            // 0, 1 and 2 map to Cart, Saved and Ordered, and any other value falls back to Cart.
            productState = when (bundle.getLong("key_product_state")) {
                0L -> CartStage.Cart
                1L -> CartStage.Saved
                2L -> CartStage.Ordered
                else -> CartStage.Cart
            }
        }
        // The presenter keeps the stage read here; a later change to productState does not reach
        // it.
        return ProductListPresenter(productState)
    }

    override fun execute() {
    }

    /**
     * Method to create the view for the fragment.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        // Inflated with no parent, so the container's layout params are not applied to the root.
        val rootView = inflater.inflate(LayoutRes.fragment_product_list, null, false)
        val includeListId = ResourceIds.include_list
        val includeList: View? = ViewBindings.findChildViewById(rootView, includeListId)
        // Fails fast with the resource name when the included list layout lacks its ID, because
        // every getter reads through mBinding.list.
        if (includeList == null) {
            val resourceName = rootView.resources.getResourceName(includeListId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        val includeListBinding = IncludeListBinding.bind(includeList)
        mBinding = FragmentProductListBinding(rootView as ConstraintLayout, includeListBinding)
        return mBinding.root
    }

    /**
     * Method to initialize arguments.
     */
    override fun initArguments(arguments: Bundle) {
        // Uses the same mapping as createPresenter, so both paths give the same stage for the same
        // bundle.
        productState = when (arguments.getLong("key_product_state")) {
            0L -> CartStage.Cart
            1L -> CartStage.Saved
            2L -> CartStage.Ordered
            else -> CartStage.Cart
        }
    }

    override fun initViews() {
        (mBinding.list.emptyState as EmptyView).setText(getStringSafe(StringRes.product_empty))
        (mBinding.list.emptyState as EmptyView).setImageResouce(IconResources.order_empty_img)
    }

    /**
     * Stops the periodic reload when the page is hidden.
     */
    override fun onHideLazy(reason: MvpFragment.HideReason) {
        super.onHideLazy(reason)
        // Cleared so that the running tick does not reschedule and the next onShow can start a new
        // loop.
        hasRequested = false
        reloadHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Method to check if load more is enabled.
     */
    override fun isLoadMoreEnabled(): Boolean {
        // Always true, so the base list keeps offering the next page.
        return true
    }

    /**
     * The fragment itself serves as the MVP view.
     */
    override fun createMvpView(): MvpView {
        return this
    }
}
