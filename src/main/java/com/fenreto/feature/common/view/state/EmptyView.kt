/*
 * Provides an empty-state view with an optional icon, a subtitle, a clickable title and a footer,
 * all reached through one lazily created binding. Construction reads the `text` and `img` XML
 * attributes into that binding. The page contract's showProgress hides the view and showContent
 * shows it. The view consumes every touch that reaches it, so views underneath never receive it.
 */
package com.fenreto.feature.common.view.state

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import app.ui.binding.DetailBinding
import ui.state.EmptyViewBinder
import pageview.LoadingPageView
import resources.R

class EmptyView(
    context: Context,
    attrs: AttributeSet?,
) : FrameLayout(context, attrs, DEFAULT_STYLE), LoadingPageView {

    /**
     * Created on first access, and init touches it, so it exists once construction ends.
     */
    private val mBinding by lazy { EmptyViewBinder(context, this)() as DetailBinding }

    private var emptyText = ""
    fun setText(emptyText: String) {
        this.emptyText = emptyText
        mBinding.subtitle.text = emptyText
    }

    /**
     * Shows the footer instead of the subtitle; nothing in this class makes the subtitle visible
     * again.
     */
    fun setTextOnNoImage(text: CharSequence) {
        mBinding.apply {
            footer.text = text
            footer.visibility = VISIBLE
            subtitle.visibility = GONE
        }
    }

    fun setEmptyButtonText(string: CharSequence) {
        mBinding.title.text = string
    }

    /**
     * Each call replaces the title's previous listener.
     */
    fun setEmptyBottonClick(action: (View) -> Unit) {
        mBinding.title.setOnClickListener { action(it) }
    }

    fun setHaveImage(haveImg: Boolean) {
        if (haveImg) {
            mBinding.icon.visibility = VISIBLE
        } else {
            mBinding.icon.visibility = GONE
        }
    }

    fun setImageResouce(imgResouceId: Int) {
        mBinding.icon.setImageResource(imgResouceId)
    }

    init {
        // Holds the attribute text, or "" when absent; recycle must come after the last read from
        // the typed array.
        context.obtainStyledAttributes(attrs, R.styleable.EmptyView).apply {
            val localEmptyText = getString(R.styleable.EmptyView_text)
            emptyText = localEmptyText ?: ""
            // Applied as the icon's background, separate from the image that setImageResouce sets.
            getDrawable(R.styleable.EmptyView_img)?.let {
                mBinding.icon.background = it
            }
            mBinding.subtitle.text = emptyText
            recycle()
        }
    }

    override fun showProgress() {
        visibility = GONE
    }

    override fun showContent() {
        visibility = VISIBLE
    }

    companion object {
        const val DEFAULT_STYLE = 0
    }

    override fun getView(): View {
        return this
    }

    /**
     * Children get each touch first; onTouchEvent claims the rest, so views underneath never
     * receive it.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    /**
     * Returns true for every event so the touch stops here; only ACTION_UP fires a click.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.actionMasked == MotionEvent.ACTION_UP) {
            super.performClick()
        }
        return true
    }

    /**
     * Reports the click as handled whatever the superclass returns.
     */
    override fun performClick(): Boolean {
        super.performClick()
        return true
    }
}
