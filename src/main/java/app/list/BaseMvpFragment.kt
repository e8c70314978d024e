/*
 * Base for MVP fragments that adds an isAlive check against the host activity, show and hide hooks
 * that require a presenter, and a string lookup that still works when detached. onShowLazy is the
 * one hook that also calls execute() after its check.
 */
package app.list

import android.os.Bundle
import android.view.View
import app.mvp.MvpFragment
import app.mvp.MvpFragment.HideReason
import app.mvp.MvpFragment.ShowReason
import mvp.MvpView
import app.statistics.Action
import appcontext.AppContextHolder
import mvp.MvpModel
import com.fenreto.feature.common.base.mvp.BaseFragmentPresenter
import java.util.Objects

abstract class BaseMvpFragment<V : MvpView, M: MvpModel, P: BaseFragmentPresenter<V, M>>: MvpFragment<V, M, P>(), MvpView, Action {

    var cachedViews: MutableMap<Int, View> = LinkedHashMap()

    init {
        val bundle = Bundle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Goes through clearViews, so a subclass that overrides it chooses which view cache is
     * emptied.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    open fun clearViews() {
        cachedViews.clear()
    }

    /**
     * Returns false when there is no activity, when the activity is finishing or destroyed, or
     * when the fragment is detached.
     */
    override val isAlive: Boolean
        get() {
            val activity = activity ?: return false

            return if (activity.isFinishing || activity.isDestroyed || isDetached) {
                false
            } else {
                true
            }
        }

    override fun onShow(reason: ShowReason) {
        // Objects.requireNonNull throws NullPointerException when the presenter is null, so this
        // hook fails early instead of running without one.
        Objects.requireNonNull(presenter)
    }

    override fun onShowLazy(reason: ShowReason) {
        Objects.requireNonNull(presenter)
        execute()
    }

    override fun onHide(reason: HideReason) {
        Objects.requireNonNull(presenter)
    }

    override fun onHideLazy(reason: HideReason) {
        Objects.requireNonNull(presenter)
    }

    fun getStringSafe(id: Int): String {
        // Falls back to the application context when there is no activity attached.
        return activity?.getString(id) ?: AppContextHolder.getAppContext().getString(id)
    }
}
