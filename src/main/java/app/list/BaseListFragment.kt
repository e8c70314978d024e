/*
 * Drives a paged list screen that shows a placeholder, an error page or the list. A swipe-refresh
 * pull, the error page's failed button, a delayed task after view creation or the fragment being
 * shown can call refreshData, which asks the presenter for the first page. The result arrives in
 * onDataLoaded, which replaces the adapter's items. Later pages are requested through the
 * load-more listener and appended in onMoreDataLoaded. isLoading blocks a second first-page
 * request until onDataLoaded clears it, and loadState and needsReload decide whether showing the
 * fragment reloads. The abstract getters must already return their views when onViewCreated
 * starts.
 */
package app.list

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.BoxAdapter
import app.adapter.LoadFailedClickListener
import androidx.recyclerview.widget.DividerItemDecoration as DividerDecoration
import app.mvp.MvpFragment.ShowReason
import pageview.ErrorPageView
import pageview.LoadingPageView
import app.resources3.R.drawable as DrawableIds
import app.resources3.ViewIds
import app.util.ActivityStateUtil
import mvp.MvpModel
import mvp.MvpView
import com.fenreto.feature.common.ui.fragment.list.ListFragmentPresenter
import com.fenreto.feature.common.view.recycler.BoxRecyclerView

/**
 * Implements ListView2 to receive page results, and View.OnClickListener to handle the error
 * page's failed button.
 */
abstract class BaseListFragment : BaseMvpFragment<MvpView, MvpModel, ListFragmentPresenter>
    () , ListView2, View.OnClickListener {

    /**
     * Set by refreshData and cleared only by onDataLoaded; while it is true, refreshData sends no
     * request, and onMoreDataLoaded leaves it alone.
     */
    var isLoading = false

    /**
     * Starts at 0; refreshData and ListPostTask set it to 1, and onViewCreated sets it to 2 when
     * the fragment isn't user-visible; onShow compares it with 0 and 1.
     */
    var loadState: Int = 0

    var failedView: View? = null

    val adapter = BoxAdapter<Any>()

    /**
     * Starts true and is cleared by refreshData and onShow, so the delayed ListPostTask, which
     * checks it, does nothing once a refresh has already run.
     */
    var needsReload = true

    abstract fun getPlaceholderView(): LoadingPageView

    abstract fun getErrorView(): ErrorPageView

    abstract fun getRecyclerView(): BoxRecyclerView

    abstract fun getRefreshLayout(): SwipeRefreshLayout

    abstract fun isLoadMoreEnabled(): Boolean

    abstract fun initViews2()

    open fun refreshData() {
        // The state is recorded before the activity and isLoading checks, so even a skipped
        // refresh counts as done for onShow and ListPostTask.
        loadState = 1
        needsReload = false
        if (!ActivityStateUtil.isActive(this)) {
            return
        }
        if (isLoading) {
            return
        }
        isLoading = true
        getRefreshLayout().isRefreshing = true
        // Scrolls back to position 0 because the first page replaces every item in the adapter.
        val lm: RecyclerView.LayoutManager? = getRecyclerView().layoutManager
        lm?.scrollToPosition(0)
        presenter.fetchFirstPage(LoadPageRequest(presenter))
    }

    override fun onShow(reason: ShowReason) {
        super.onShow(reason)
        // For example, with load-more enabled and loadState 1, every show reloads; otherwise a
        // reload needs needsReload with loadState other than 1, such as 2 after a hidden creation.
        if (isLoadMoreEnabled() && loadState != 0) {
            refreshData()
        } else if (needsReload && loadState != 1) {
            refreshData()
        }
        needsReload = false
    }

    override fun onClick(v: View?) {
        if (v != null && v.id == ViewIds.failed_bt) {
            showContent()
            refreshData()
        }
    }

    /**
     * Makes the refresh layout and the list visible and puts the error and placeholder views into
     * their progress state, as onDataLoaded does for a non-empty page.
     */
    open fun showContent() {
        getErrorView().showProgress()
        getRefreshLayout().visibility = View.VISIBLE
        getRecyclerView().visibility = View.VISIBLE
        getPlaceholderView().showProgress()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before initViews2, so getRefreshLayout must already return a view here.
        getRefreshLayout().setColorSchemeColors(Color.parseColor("#6374F9"))
        initViews2()
        getRecyclerView().setAdapter(adapter)
        getRecyclerView().setLayoutManager(LinearLayoutManager(getActivity()))

        getRecyclerView().onLoadMoreListener = ListLoadMoreListener(this)

        // A failed load-more row retries through presenter.requestData, the same call that
        // ListLoadMoreListener makes.
        adapter.loadMoreBinder.loadFailedListener = LoadFailedClickListener(adapter) { presenter.requestData() }
        // Orientation 1 is DividerItemDecoration.VERTICAL, which matches the LinearLayoutManager's
        // default orientation.
        val decoration = DividerDecoration(activity, 1)
        // Without an active activity, the decoration keeps its default divider drawable.
        val drawable: Drawable? = if (!ActivityStateUtil.isActive(this)) {
            null
        } else {
            ContextCompat.getDrawable(requireActivity(), DrawableIds.common_divider_item_decration_bg)
        }
        if (drawable != null) {
            decoration.setDrawable(drawable)
        }
        getRecyclerView().addItemDecoration(decoration)
        getRefreshLayout()
            .setOnRefreshListener(ListRefreshListener(this))
        failedView = getErrorView().getView()?.findViewById<View>(ViewIds.failed_bt)
        getErrorView().setOnFailedClick(this)
        // When the error view exposes the button, FailedButtonListener registers itself on it in
        // its init block; both routes run showContent and then refreshData.
        val failed = failedView
        if (failed != null) {
            FailedButtonListener(failed)
        } else {
            getErrorView().setOnFailedClick(this)
        }
        // A visible fragment runs ListPostTask action 0 a second later, and that task refreshes
        // only if needsReload is still true; a hidden fragment sets loadState to 2 so that a later
        // onShow can reload.
        if (userVisibleHint) {
            getRecyclerView().postDelayed(ListPostTask(this, 0), 1000)
        } else {
            loadState = 2
        }
    }

    override fun onDataLoaded(success: Boolean, data: List<Any>, msg: String) {
        if (!ActivityStateUtil.isActive(this)) {
            return
        }
        if (success) {
            // Success with an empty list shows the placeholder's content and hides the list, while
            // failure shows the error view's content and hides the list; in every case the items
            // are then replaced by data.
            if (data.isEmpty()) {
                getPlaceholderView().showContent()
                getRefreshLayout().visibility = View.VISIBLE
                getRecyclerView().visibility = View.GONE
                getErrorView().showProgress()
            } else {
                showContent()
            }
        } else {
            getErrorView().showContent()
            getRecyclerView().visibility = View.GONE
        }
        adapter.items.clear()
        adapter.items.addAll(data)
        adapter.notifyDataSetChanged()

        // Runs after the items are replaced, so the load-more footer reflects the presenter's
        // state for the new first page; clearing isLoading then lets refreshData run again.
        getRecyclerView().updateLoadMoreState(presenter.hasMoreData(), presenter.loadFailed)
        isLoading = false
        getRefreshLayout().isRefreshing = false
    }

    override fun onMoreDataLoaded(success: Boolean, data: List<Any>, msg: String) {
        if (!ActivityStateUtil.isActive(this)) {
            return
        }
        // On success the new items are appended to the current ones; on failure only the load-more
        // state is updated, and the items stay as they were.
        if (success) {
            getRecyclerView().updateLoadMoreState(presenter.hasMoreData(), presenter.loadFailed)
            adapter.items.addAll(data)
            adapter.notifyDataSetChanged()

        } else {
            getRecyclerView().updateLoadMoreState(presenter.hasMoreData(), presenter.loadFailed)
        }

    }

    /**
     * The init block makes this object the click listener of v and throws if v is null, which is
     * why onViewCreated creates it only after a null check.
     */
    inner class FailedButtonListener(v: View?) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null) {
                showContent()
                refreshData()
            }
        }

        init {
            v!!.setOnClickListener(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        itemViews.clear()
    }

    /**
     * This override means that BaseMvpFragment.onDestroyView empties itemViews instead of
     * cachedViews.
     */
    override fun clearViews() {
        itemViews.clear()
    }

    var itemViews: MutableMap<Int, View> = LinkedHashMap()

    companion object {
        const val INITIAL_PAGE: Int = 0
    }
}
