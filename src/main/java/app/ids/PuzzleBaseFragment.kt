/*
 * Base fragment for puzzle pages that wires the MVP fragment to a PuzzlePresenter, with the
 * fragment itself as the view. The inflated root is cached, so view creation reuses it. loadData
 * runs once through initViews and initView once through onViewCreated, each guarded by a flag that
 * is only ever set. The presenter's save outcome goes to the overridable dismissLoading and close
 * hooks.
 */
package app.ids

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.mvp.MvpFragment
import app.puzzle.PuzzleView
import com.fenreto.feature.puzzle.mvp.PuzzlePresenter
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import app.util.ActivityStateUtil
import mvp.MvpModel
import mvp.MvpView

abstract class PuzzleBaseFragment : MvpFragment<MvpView, MvpModel, PuzzlePresenter>(), PuzzleView {

    /**
     * Set after the first loadData call and never reset, so later initViews calls load nothing.
     */
    private var lazyLoaded = false
    private var viewInitialized = false
    /**
     * Kept after onDestroyView, so a new view creation returns the same View object and initView
     * does not run for it again.
     */
    private var rootView: View? = null
    private val cachedViews: MutableMap<Int, View> = mutableMapOf()

    override fun createPresenter(): PuzzlePresenter = PuzzlePresenter()
    override fun createMvpView(): MvpView = this

    /**
     * Lazy loading is allowed only while ActivityStateUtil reports this fragment as active.
     */
    override fun shouldLazyLoad(): Boolean = ActivityStateUtil.isFragmentActive(this)

    final override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return rootView ?: createView(inflater, container).also { rootView = it }
    }

    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?): View

    final override fun initViews() {
        if (lazyLoaded) return
        loadData()
        lazyLoaded = true
    }

    abstract fun loadData()

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (viewInitialized) return
        initView()
        viewInitialized = true
    }

    abstract fun initView()

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    open fun clearViews() {
        cachedViews.clear()
    }

    /**
     * The presenter's save outcome, under the names the pages give it: a failed save dismisses
     * the page's loading dialog, a finished one closes the page.
     */
    override fun onSaveFailed() = dismissLoading()

    override fun onSaveSuccess() = close()

    open fun dismissLoading() {
    }

    open fun close() {
    }
}
