/*
 * Template dialog: onCreate sets the first content view a subclass offers, sizes the window, then
 * calls the set-up hooks in a fixed order; each default returns null or does nothing.
 */
package app.base

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

/**
 * Base of the app's dialogs. On create the subclass's content view is set (under whichever name
 * it provides it), the window is sized to widthRatio, then the subclass's set-up hooks run.
 */
abstract class BaseDialog(val activity: Activity, theme: Int) : Dialog(activity, theme) {

    /**
     * Share of the screen width the window takes; 0 keeps the theme's width. Read after the
     * content view is made, so that step may still set it.
     */
    var widthRatio = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hooks are tried left to right and the first non-null view wins; the property
        // createContentView comes after the function of that name, and with all null no content
        // view is set.
        val content = createView() ?: getContentView() ?: createContentView() ?: createContentView ?: getRootView()
        content?.let { setContentView(it) }
        if (widthRatio > 0f) {
            // A screen 1080 pixels wide at widthRatio 0.85f gives 918 pixels; the height wraps the
            // content.
            val width = (activity.resources.displayMetrics.widthPixels * widthRatio).toInt()
            window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        initView()
        onInit()
        configureDialog()
        initDialog()
        bindListeners()
    }

    open fun createView(): View? = null

    open fun getContentView(): View? = null

    open fun createContentView(): View? = null

    open val createContentView: View?
        get() = null

    open fun getRootView(): View? = null

    open fun initView() {
    }

    open fun onInit() {
    }

    open fun configureDialog() {
    }

    open fun initDialog() {
    }

    open fun bindListeners() {
    }
}
