/*
 * Base activity that binds a lazily created presenter to a view and model, then builds the screen.
 * In onCreate the presenter is registered as a lifecycle observer and given a weak view reference
 * from createMvpView and a model from its own createModel. Then come window flags, status bar,
 * content view and initViews, in that order. onStart and onStop adjust the shared ActivityTracker
 * count, and onDestroy clears the presenter's references unless shouldRetainPresenter says
 * otherwise.
 */
package app.mvp

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import base.AppActivity
import com.fenreto.feature.common.CommonLoadingActivity
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import mvp.MvpModel
import mvp.MvpView
import java.lang.ref.WeakReference
import app.solraren.ActivityTracker
import app.solraren.DeviceInfo
import app.util.ActivityStateUtil

abstract class MvpActivity<V : MvpView, M : MvpModel, P : PresenterAdapter<V, M>> : AppActivity() {

    val presenter: P
        get() = presenterLazy.value

    /**
     * Lazy, so the abstract factory runs on first access in onCreate, after subclass construction
     * has finished, rather than during this constructor.
     */
    private val presenterLazy: Lazy<P> = lazy { createPresenter() }
    private val viewLazy: Lazy<V> = lazy { createMvpView() }
    open fun shouldCountVisible() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        lifecycle.addObserver(presenter)
        super.onCreate(savedInstanceState)
        // A weak reference, so the presenter does not keep the view alive; by default that view is
        // the activity itself.
        presenter.viewRef = WeakReference(viewLazy.value)
        presenter.model = presenter.createModel()
        // Only CommonLoadingActivity subclasses get the edge-to-edge window setup.
        if (this is CommonLoadingActivity) {
            val sdkInt = Build.VERSION.SDK_INT
            // Let the content draw behind the system bars
            window?.let { w ->
                when {
                    // From API 30 (R) the window call is used; older versions fall back to the
                    // systemUiVisibility layout flags.
                    sdkInt >= Build.VERSION_CODES.R -> {
                        w.setDecorFitsSystemWindows(false)
                    }
                    else -> {
                        w.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    }
                }
            }
        }
        DeviceInfo.setStatusBarColor(this, getStatusBarColor())
        DeviceInfo.setLightStatusBar(this, isDarkStatusBar())
        // When this returns null, setContentView is skipped and the subclass must set its own
        // content.
        createContentView()?.let {
            setContentView(it)
        }
        initViews(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy; when retention is asked for, the view and model stay
        // attached to the presenter.
        if (!shouldRetainPresenter()) presenter.clearReferences()
    }

    override fun onStart() {
        super.onStart()
        // The same check guards the decrement in onStop, so shouldCountVisible must not change
        // between start and stop or the shared count drifts.
        if (shouldCountVisible()) {
            ActivityTracker.activityCount++
        }
    }

    override fun onStop() {
        super.onStop()
        if (shouldCountVisible()) {
            ActivityTracker.activityCount--
        }
    }

    abstract fun createContentView(): View?

    abstract fun initViews(savedInstanceState: Bundle?)

    abstract fun createMvpView(): V

    abstract fun createPresenter(): P

    open fun getStatusBarColor(): Int = Color.TRANSPARENT

    /**
     * Dark status bar icons (a light status bar) while this is true.
     */
    open fun isDarkStatusBar(): Boolean = true

    /**
     * While this is true at onDestroy, the presenter keeps its view and model.
     */
    open fun shouldRetainPresenter(): Boolean = false

    // What the subclasses report about their screen.
    open fun isEdgeToEdge(): Boolean = false

    open fun isDarkMode(): Boolean = false

    open fun useFullScreen(): Boolean = false

    /**
     * Both checks delegate to ActivityStateUtil.isAlive for this activity.
     */
    open fun checkActivityState(): Boolean = ActivityStateUtil.isAlive(this)

    open fun isViewActive(): Boolean = ActivityStateUtil.isAlive(this)
}
