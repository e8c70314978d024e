/*
 * Base presenter that observes a LifecycleOwner. It holds its view weakly and its model strongly
 * until ON_DESTROY, when both are dropped and the model is cancelled. Subclasses override the
 * empty lifecycle hooks and supply createModel. Callers receive the view only while it reports
 * itself active.
 */
package com.fenreto.lib.common.mvp.imp

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import java.lang.ref.WeakReference
import mvp.MvpModel
import mvp.MvpView

abstract class PresenterAdapter<out V : MvpView, out M : MvpModel> : LifecycleObserver {

    @JvmField
    var viewRef: WeakReference<@UnsafeVariance V>? = null
    @JvmField
    var model: @UnsafeVariance M? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    open fun onLifecycleCreate(owner: LifecycleOwner) {}

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    open fun onLifecyclePause(owner: LifecycleOwner) {}

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    open fun onLifecycleStart(owner: LifecycleOwner) {}

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    open fun onLifecycleStop(owner: LifecycleOwner) {}

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onLifecycleResume(owner: LifecycleOwner) {}

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onLifecycleDestroy(owner: LifecycleOwner) {
        clearReferences()
    }

    /**
     * Open so subclasses can release more state; an override that skips super leaves the model
     * uncancelled and referenced.
     */
    open fun clearReferences() {
        viewRef?.clear()
        viewRef = null
        model?.cancel()
        model = null
    }

    fun getView(): V? {
        val v = viewRef?.get()
        // Null both when the reference was collected or cleared and when isActive() is false, so
        // callers must null-check even before destroy.
        return if (v?.isActive() == true) v else null
    }

    /**
     * The property and getViewOrNull both go through getView, so every access applies the same
     * active check.
     */
    val view: V?
        @JvmName("view") get() = getView()

    fun getViewOrNull(): V? = getView()

    abstract fun createModel(): M?
}
