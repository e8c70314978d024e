/*
 * Hosts the puzzle navigation graph. Launch extras become the graph's default "nav_argument", the
 * fragment container stays hidden behind a progress view until a LoadingEvent clears it, and each
 * touch is rebroadcast as a TouchEvent over EventBus. The loading listener is observed only
 * between onStart and onStop, so loading changes posted while stopped do not reach the views.
 */
package com.fenreto.feature.puzzle

import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.navigation.NavArgument
import androidx.navigation.fragment.NavHostFragment
import app.idle.IdleTimeoutActivity
import app.download.EventBus
import com.alibaba.android.arouter.facade.annotation.Route
import com.fenreto.lib.common.mvp.imp.EmptyPresenterImp
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import databinding.PuzzleActivityBinding
import event.LoadingEvent
import event.TouchEvent
import mvp.MvpView
import puzzle.R
import app.util.ActivityStateUtil

@Route(path = "/puzzle/puzzle")
class PuzzleActivity : IdleTimeoutActivity<EmptyPresenterImp>(), MvpView {

    /**
     * Inflated on first access, which is createContentView; initViews and the loading listener
     * reuse that same instance.
     */
    val binding: PuzzleActivityBinding by lazy {
        PuzzleActivityBinding.inflate(layoutInflater)
    }

    override fun createContentView(): View {
        return binding.root
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Without extras the activity finishes at once; let yields Unit here, so finish runs only
        // when extras is null.
        intent.extras?.let {
            //show loading
            binding.puzzleFragment.visibility = View.INVISIBLE
            binding.progressFragment.show()
            val navHostFragment =
                supportFragmentManager.findFragmentById(R.id.puzzle_fragment) as NavHostFragment
            // Hand the launch extras to the navigation graph as its default argument
            navHostFragment.navController.graph.addArgument(
                "nav_argument",
                NavArgument.Builder().setDefaultValue(it).build()
            )
        } ?: finish()
    }

    /**
     * Held in a field so that removeObserver in onStop receives the very instance that onStart
     * registered.
     */
    private val loadingListener: (event: LoadingEvent) -> Unit = { event ->
        if (event.isLoading) {
            binding.puzzleFragment.visibility = View.INVISIBLE
            binding.progressFragment.show()
        } else {
            binding.progressFragment.hide()
            binding.puzzleFragment.visibility = View.VISIBLE
        }
    }

    override fun createMvpView(): MvpView {
        return this
    }

    override fun getStatusBarColor(): Int {
        return Color.WHITE
    }

    override fun isEdgeToEdge(): Boolean {
        return ActivityStateUtil.isActivityAlive(this)
    }

    override fun createPresenter(): EmptyPresenterImp {
        return EmptyPresenterImp()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.run {
            // Posted for every non-null event before normal dispatch, whether or not a view later
            // consumes it.
            EventBus.post(
                TouchEvent::class.java,
                TouchEvent(this)
            )
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onStart() {
        super.onStart()
        EventBus.observe(
            LoadingEvent::class.java,
            loadingListener
        )
    }

    override fun onStop() {
        super.onStop()
        EventBus.removeObserver(
            LoadingEvent::class.java,
            loadingListener
        )
    }
}
