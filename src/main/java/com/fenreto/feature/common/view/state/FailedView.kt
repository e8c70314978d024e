/*
 * Provides an error-state view whose title acts as a retry control. A tap first hides the view
 * through showProgress, then forwards the click to the listener given to setOnFailedClick.
 * setErrorMsg shows the given text, or a shared refresh-failed string when the text is null or
 * blank.
 */
package com.fenreto.feature.common.view.state

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import appcontext.AppContextHolder
import app.ui.binding.HeaderBinding
import ui.state.FailedViewBinder
import pageview.ErrorPageView
import resources.R

class FailedView(
    context: Context,
    attrs: AttributeSet?,
) : FrameLayout(context, attrs, DEFAULT_STYLE), ErrorPageView {

    private val mBinding by lazy { FailedViewBinder(context, this)() as HeaderBinding }


    init {
        // Hiding runs before the listener; with no listener set, a tap only hides the view.
        mBinding.title.setOnClickListener {
            showProgress()
            onFailedClickListener?.onClick(it)

        }
    }

    override fun showProgress() {
        visibility = GONE
    }

    override fun showContent() {
        visibility = VISIBLE
    }

    fun setErrorMsg(errorMsg: String?) {
        // A blank message such as "  " also falls back to the shared string.
        mBinding.subtitle.text = if (errorMsg.isNullOrBlank()) {
            AppContextHolder.getContext().getString(R.string.common_refresh_failed)
        } else {
            errorMsg
        }
    }

    override fun getView(): View {
        return this
    }


    private var onFailedClickListener: View.OnClickListener? = null

    override fun setOnFailedClick(onClickListener: View.OnClickListener) {
        onFailedClickListener = onClickListener
    }

    companion object {
        const val DEFAULT_STYLE = 0
    }
}
