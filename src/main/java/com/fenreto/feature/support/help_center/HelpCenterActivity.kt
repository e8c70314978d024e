/*
 * Runs a help-center screen with two lists: a collapsible tree of categories and questions, and a
 * separate list of search matches. initViews sets up both RecyclerViews and the search editor's
 * listeners, then calls loadData, which shows only the spinner and launches the presenter's
 * category fetch on the main thread. The spinner is hidden only by showSearchResults, which builds
 * the tree into listAdapter and shows it, or by showMessage, which shows the failure view instead.
 * showItems replaces the search list's rows. resetSearch and onKeyDown let the back key leave
 * search mode before it leaves the screen.
 */
package com.fenreto.feature.support.help_center

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import databinding.HelpCategoryItemBinding
import app.databinding.HelpCenterBinding
import app.dialog.HelpClickListener
import app.idle.IdleTimeoutActivity
import mvp.MvpView
import app.recycler.CollapsibleSection
import app.recycler.SectionedAdapter
import app.resources.R.drawable as IconResources
import app.resources.R.layout as LayoutRes
import app.resources.ResourceIds
import app.statistics.StatisticsReporter
import app.util.ActivityStateUtil
import com.alibaba.android.arouter.facade.annotation.Route
import androidx.core.os.bundleOf
import app.support.helpcenter.fetchCategoryList
import com.fenreto.feature.common.view.KeyBackRelativeLayout
import com.fenreto.feature.common.view.state.FailedView
import com.fenreto.feature.support.data.SupportItemWrapper
import com.fenreto.feature.support.help_center.presenter.HelpPresenter
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import feature.support.SupportListView
import help.faq.FaqQuestionAdapter
import help.faq.TopCategoryAdapter
import helpcenter.HelpCenterClickListener
import helpcenter.HelpCenterEditorActionListener
import helpcenter.HelpCenterFocusListener
import helpcenter.HelpCenterKeyInterceptor
import helpcenter.HelpCenterScrollListener
import helpcenter.HelpCenterTextWatcher
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

@Route(path = "/support/help_center")
class HelpCenterActivity : IdleTimeoutActivity<HelpPresenter>(), SupportListView {

    companion object {
        /**
         * Used as every search-list item animation duration in initViews, so 0 turns those
         * animations off.
         */
        const val DEFAULT_VALUE = 0
    }

    /**
     * Read only by showItems: when true, an empty result set is also reported as a statistics
     * event.
     */
    var hasSearched: Boolean = false
    /**
     * Binder tagged "search" that binds every row of searchAdapter; resetSearch checks its content
     * to decide whether to clear the editor.
     */
    val searchParams = FaqQuestionAdapter(
        "search"
    )

    /**
     * Given to the category binder as its expand listener; any Throwable from the smooth scroll is
     * swallowed, so a failed scroll never reaches the caller.
     */
    var scrollToPositionCallback: (Int) -> Unit = { position: Int ->
        try {
            binding.childList.smoothScrollToPosition(position)
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Inflated without a parent on first access; the arguments are positional, so their order must
     * match the HelpCenterBinding constructor.
     */
    val binding: HelpCenterBinding by lazy {
        val v = layoutInflater.inflate(LayoutRes.support_activity_help_center, null, false)

        // Every child view is required; a missing one fails with its resource name
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(v, id)
                ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(id))

        HelpCenterBinding(
            v as ConstraintLayout,
            requireChild<LinearLayout>(ResourceIds._card_layout),
            requireChild<AppCompatImageView>(ResourceIds.back),
            requireChild<FailedView>(ResourceIds.failed_view),
            requireChild<TextView>(ResourceIds.focus_view),
            requireChild<RecyclerView>(ResourceIds.help_center_search_list),
            requireChild<KeyBackRelativeLayout>(ResourceIds.search_container),
            requireChild<AppCompatEditText>(ResourceIds.search_edit),
            requireChild<AppCompatImageView>(ResourceIds.search_icon),
            requireChild<View>(ResourceIds.search_list_bg),
            requireChild<RecyclerView>(ResourceIds.support_help_center_child_list),
            requireChild<ContentLoadingProgressBar>(ResourceIds.support_help_center_loading),
            requireChild<CardView>(ResourceIds.title_card),
            requireChild<RelativeLayout>(ResourceIds.title_container),
            requireChild<TextView>(ResourceIds.title_text)
        )
    }

    override fun createPresenter(): HelpPresenter = HelpPresenter()

    override fun createMvpView(): MvpView = this

    /**
     * Reading binding here forces the lazy inflation if it has not run yet.
     */
    override fun createContentView(): View = binding.root

    override fun initViews(savedInstanceState: Bundle?) {
        binding.back.setImageResource(IconResources.support_back_arrow_black)
        binding.childList.layoutManager = LinearLayoutManager(this)
        // Registers two binders on the sectioned adapter: a question binder tagged "show_list" and
        // a category binder.
        listAdapter.binders += arrayOf(
            FaqQuestionAdapter(
                "show_list"
            ).apply {
                expandListener = scrollToPositionCallback
            }, TopCategoryAdapter()
        )
        binding.childList.adapter = listAdapter
        // Zero durations make adds, moves, changes and removes on the search list take effect
        // without animation, so each refill from showItems appears at once.
        binding.searchList.itemAnimator?.moveDuration = DEFAULT_VALUE.toLong()
        binding.searchList.itemAnimator?.addDuration = DEFAULT_VALUE.toLong()
        binding.searchList.itemAnimator?.changeDuration = DEFAULT_VALUE.toLong()
        binding.searchList.itemAnimator?.removeDuration = DEFAULT_VALUE.toLong()
        binding.searchList.addOnScrollListener(
            HelpCenterScrollListener(this)
        )
        binding.searchList.layoutManager = LinearLayoutManager(this)
        binding.searchList.adapter = searchAdapter
        binding.searchList.setOnClickListener(HelpClickListener.HELP_LISTENER)
        binding.searchContainer.keyBackInterceptor = HelpCenterKeyInterceptor(this)
        // One listener class serves three views, built with 0 for the search background, 1 for the
        // failed view and 2 for the back arrow.
        binding.searchListBg.setOnClickListener(
            HelpCenterClickListener(this, 0)
        )
        binding.failedView.setOnFailedClick(
            HelpCenterClickListener(this, 1)
        )
        binding.back.setOnClickListener(
            HelpCenterClickListener(this, 2)
        )
        binding.searchEdit.addTextChangedListener(
            HelpCenterTextWatcher(this)
        )
        binding.searchEdit.onFocusChangeListener = HelpCenterFocusListener(this)
        binding.searchEdit.setOnEditorActionListener(
            HelpCenterEditorActionListener(
                this
            )
        )
        loadData()
    }

    /**
     * Leaves search mode by hiding the result list and its background, then moving focus off the
     * editor. The text is cleared when searchParams.content is empty or results exist. For
     * example, content "abc" with 3 results clears it, but "abc" with 0 results keeps the typed
     * query.
     */
    fun resetSearch() {
        binding.searchList.visibility = View.GONE
        binding.searchListBg.visibility = View.GONE
        if (TextUtils.isEmpty(searchParams.content) || searchAdapter.items.size != 0) {
            binding.searchEdit.setText("")
        }
        // focusView takes focus first, so clearing the editor's focus leaves focus on focusView
        // and not back in the editor.
        binding.focusView.requestFocus()
        binding.searchEdit.clearFocus()
    }

    /**
     * Shared by initViews, which installs its binders, and showSearchResults, which fills its
     * sections.
     */
    val listAdapter: SectionedAdapter by lazy {
        SectionedAdapter()
    }

    /**
     * Recursively turns a node and all its descendants into nested sections, depth first and in
     * child order. Only the top call can set the root flag, and null counts as false. Example: A
     * with children B (which has child C) and D gives A[root] holding B, which holds C, then D.
     */
    fun buildTree(node: SupportItemWrapper, isRoot: Boolean?): CollapsibleSection<SupportItemWrapper> {
        val parent = CollapsibleSection(node, isRoot ?: false)
        val children = node.children
        if (children.isEmpty()) {
            return parent
        }
        for (child in children) {
            parent.addSection(buildTree(child, false))
        }
        return parent
    }

    /**
     * Calls made after the activity is no longer alive are dropped.
     */
    override fun showItems(items: List<SupportItemWrapper>) {
        if (!ActivityStateUtil.isAlive(this)) {
            return
        }
        if (items.isEmpty()) {
            // This branch runs only for an empty list, so result_question_num is always "0" and
            // content is the query still in the editor.
            if (hasSearched) {
                val params = bundleOf(
                    "type" to
                    "faq_help_center",
                    "about" to
                    "click_search"
                )
                params.putString(
                    "content",
                    binding.searchEdit.text.toString()
                )
                params.putString("result_question_num", "${items.size}")
                StatisticsReporter.logEvent("button_click", params)
            }
            // Both branches clear first, so old matches never remain. Items are copied into the
            // adapter's own ArrayList, so the caller's list is not kept.
            searchAdapter.items.clear()
            searchAdapter.notifyDataSetChanged()
            return
        }
        searchAdapter.items.clear()
        searchAdapter.items.addAll(items)
        searchAdapter.notifyDataSetChanged()
    }

    val searchAdapter: SearchResultAdapter by lazy {
        SearchResultAdapter(
            this
        )
    }

    /**
     * Shows only the spinner, then starts the category fetch. The presenter is read into a local
     * before launching, so the coroutine uses that instance.
     */
    fun loadData() {
        binding.loading.visibility = View.VISIBLE
        binding.childList.visibility = View.GONE
        binding.searchContainer.visibility = View.GONE
        binding.failedView.visibility = View.GONE
        val presenter = this.presenter
        MainScope().launch {
            presenter.fetchCategoryList()
        }
    }

    /**
     * The message is not displayed; any failure hides every other view and shows failedView.
     */
    override fun showMessage(message: String) {
        binding.loading.visibility = View.GONE
        binding.childList.visibility = View.GONE
        binding.searchListBg.visibility = View.GONE
        binding.searchContainer.visibility = View.GONE
        binding.failedView.visibility = View.VISIBLE
    }

    /**
     * Fills the category tree, not the search list. Existing sections are invalidated, each entry
     * becomes a root section through buildTree, and then the list and search box are shown.
     */
    override fun showSearchResults(answers: List<SupportItemWrapper>) {
        if (!ActivityStateUtil.isAlive(this)) {
            return
        }
        listAdapter.sections.invalidate()
        for (entity in answers) {
            listAdapter.addSection(buildTree(entity, true))
        }
        binding.loading.visibility = View.GONE
        binding.childList.visibility = View.VISIBLE
        binding.searchListBg.visibility = View.GONE
        binding.searchContainer.visibility = View.VISIBLE
        binding.failedView.visibility = View.GONE
    }

    /**
     * Click handler that goes straight to the superclass back behaviour, so the search-mode check
     * in onKeyDown does not apply.
     */
    fun onBackClick(view: View?) {
        super.onBackPressed()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Hides the keyboard for a view that already holds focus, before the base class builds the
        // screen.
        val focusView = currentFocus
        if (focusView != null) {
            val manager = getSystemService("input_method") as InputMethodManager
            manager.hideSoftInputFromWindow(focusView.windowToken, 0)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the search list or its background is showing, back only leaves search mode and the
        // event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && (binding.searchList.visibility == View.VISIBLE || binding.searchListBg.visibility == View.VISIBLE)) {
            resetSearch()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // A visible background means search mode was active when the screen came back, so the
        // keyboard is shown again and the editor is refocused.
        if (binding.searchListBg.visibility == View.VISIBLE) {
            val manager = getSystemService("input_method") as InputMethodManager
            manager.showSoftInput(binding.searchEdit, 0)
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
            binding.searchEdit.requestFocus()
        }
    }

    override fun isViewActive(): Boolean {
        return ActivityStateUtil.isAlive(this)
    }

    /**
     * Single-type adapter: every holder is a FaqQuestionHolder, which is why onBindViewHolder can
     * cast without checking. Row binding is delegated to searchParams.
     */
    inner class SearchResultAdapter(context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        val items: ArrayList<SupportItemWrapper> = ArrayList()

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            searchParams.bindQuestion(holder as FaqQuestionAdapter.FaqQuestionHolder, items[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return FaqQuestionAdapter.FaqQuestionHolder(
                HelpCategoryItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false)
            )
        }
    }
}
