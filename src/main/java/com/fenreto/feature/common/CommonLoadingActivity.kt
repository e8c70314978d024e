/*
 * Shows a ProgressDialog over an activity that has no layout and a transparent status bar, until a
 * DismissLoadingActivityEvent arrives. onCreate subscribes finishListener to EventBus and
 * onDestroy unsubscribes the same object. Both enter and exit transitions are set to none.
 */
package com.fenreto.feature.common

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import app.dialog.ProgressDialog
import app.event.DismissLoadingActivityEvent
import app.download.EventBus
import app.mvp.DefaultPresenterActivity

/**
 * 显示加载对话框的页面，收到 DismissLoadingActivityEvent 时关闭
 *
 */
@Route(path = "/common/loading")
class CommonLoadingActivity : DefaultPresenterActivity() {

    override fun createContentView(): View? {
        return null
    }

    override fun getStatusBarColor(): Int {
        return Color.TRANSPARENT
    }

    override fun initViews(savedInstanceState: Bundle?) {
        var loadingText = intent?.getStringExtra("loading_text")?:""
        ProgressDialog(this).apply {
            // A missing or empty loading_text keeps the dialog's default title.
            if(loadingText.isNotEmpty()) {
                binding.value.title.text=loadingText
            }
        }.show()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0,0)
    }

    /**
     * Held in a val so that register and unregister receive the same function object; a new lambda
     * would be a different object.
     */
    val finishListener:(DismissLoadingActivityEvent)->Unit={
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Removes the enter animation so the loading screen appears at once.
        overridePendingTransition(0,0)
        EventBus.register(DismissLoadingActivityEvent::class.java,finishListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.unregister(DismissLoadingActivityEvent::class.java,finishListener)
    }
}
