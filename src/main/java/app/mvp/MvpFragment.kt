/*
 * Base fragment that binds a lazily created presenter to its view and model, and turns a
 * fragment's separate visibility signals into paired show and hide callbacks. The presenter gets
 * its view, model and lifecycle observer only when createContentView returns a view, while
 * onDestroy clears its references in every case. onStart, onStop, onHiddenChanged and
 * setUserVisibleHint each test started, hidden, the user-visible hint and hidden ancestors. They
 * then call onShow before onShowLazy, or onHideLazy before onHide, passing the reason.
 */
package app.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import mvp.MvpModel
import mvp.MvpView
import java.lang.ref.WeakReference

abstract class MvpFragment<V : MvpView, M : MvpModel, P : PresenterAdapter<V, M>> : Fragment() {

    /**
     * Set true in onStart and false in onStop; hidden and hint changes are ignored while it is
     * false.
     */
    var started: Boolean = false
    private val viewLazy: Lazy<V> = lazy { createMvpView() }
    private val presenterLazy: Lazy<P> = lazy { createPresenter() }

    val presenter: P
        get() = presenterLazy.value

    enum class ShowReason {
        START,
        USER_HINT,
        HIDDEN_CHANGE
    }

    enum class HideReason {
        STOP,
        USER_HINT,
        HIDDEN_CHANGE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = createContentView(inflater, container)
        // With a null view the presenter is neither wired nor observed, yet onDestroy still
        // creates it on access and calls clearReferences.
        if (view != null) {
            presenter.viewRef = WeakReference(viewLazy.value)
            presenter.model = presenter.createModel()
            lifecycle.addObserver(presenter)
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.clearReferences()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Unlike onStart, this check does not consult isParentHidden.
        if (userVisibleHint && started) {
            if (!hidden && view != null) {
                view?.apply {
                    ShowReason.HIDDEN_CHANGE.let {
                        onShow(it)
                        onShowLazy(it)
                    }
                }
            } else {
                // Reached when hidden is true or the view is null; with a null view nothing runs.
                view?.apply {
                    HideReason.HIDDEN_CHANGE.let {
                        onHideLazy(it)
                        onHide(it)
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        started = true
        // For example, a fragment started with a false hint gets no START show; a later
        // setUserVisibleHint(true) delivers USER_HINT instead.
        if (!isHidden && userVisibleHint && !isParentHidden()) {
            ShowReason.START.let {
                onShow(it)
                onShowLazy(it)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        started = false
        // Mirrors the onStart condition, so a START show is matched by a STOP hide as long as the
        // hidden and hint states did not change in between.
        if (!isHidden && !isParentHidden() && userVisibleHint) {
            HideReason.STOP.let {
                onHideLazy(it)
                onHide(it)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews runs before initArguments, and initArguments runs only when arguments are
        // non-null.
        initViews()
        arguments?.apply {
            initArguments(this)
        }
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // super has already stored the new hint; before onStart, or while this fragment or an
        // ancestor is hidden, nothing is reported.
        if (!started || isHidden || isParentHidden()) {
            return
        }
        // userVisibleHint now equals isVisibleToUser, and a repeated call with the same value
        // fires the callback again.
        if (userVisibleHint && view != null) {
            view?.apply {
                ShowReason.USER_HINT.let {
                    onShow(it)
                    onShowLazy(it)
                }
            }
        } else if (!userVisibleHint && view != null) {
            view?.apply {
                HideReason.USER_HINT.let {
                    onHideLazy(it)
                    onHide(it)
                }
            }
        }
    }

    // True when any ancestor fragment is hidden
    fun isParentHidden(): Boolean {
        // Walks up the parentFragment chain, returning true at the first hidden ancestor and false
        // once the chain ends.
        var parent = parentFragment
        while (parent != null) {
            if (parent.isHidden) {
                return parent.isHidden
            }
            parent = parent.parentFragment
        }
        return false
    }

    open fun initArguments(bundle: Bundle) {

    }

    /**
     * Callers invoke onShow before onShowLazy, and onHideLazy before onHide.
     */
    open fun onShow(reason: ShowReason) {
    }

    open fun onHideLazy(reason: HideReason) {
    }

    open fun onHide(reason: HideReason) {
    }

    open fun onShowLazy(reason: ShowReason) {
    }

    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View?

    open fun initViews() {
    }

    /**
     * What the subclass reports about whether its lazy loading may run.
     */
    open fun shouldLazyLoad(): Boolean = true

    abstract fun createMvpView(): V

    abstract fun createPresenter(): P
}
