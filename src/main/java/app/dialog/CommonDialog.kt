/*
 * Builds a general-purpose dialog from properties the caller sets: title and content styles or a
 * custom content view, up to two buttons, a background and cancel flags. initView reads these
 * properties to fill the lazily inflated ToolbarBinding, so they must be set before it runs.
 * applyTextStyle copies each TextStyle onto its TextView.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.base.BaseDialog
import app.resources3.R
import app.resources3.RoundedColorDrawable
import app.ui.binding.ToolbarBinding

class CommonDialog(activity: Activity, theme: Int = R.style.DefaultDialogTheme) :
    BaseDialog(activity, theme) {
    companion object {
        const val NONE = Gravity.NO_GRAVITY
    }

    var titleConfig: TextStyle? = null
    var contentConfig: TextStyle? = null
    var customContentView: View? = null
    var hasContentPadding = false
    var buttons: List<ButtonConfig>? = null
    /**
     * Inflated on first access by CommonBindingFactory, which reads this dialog's activity.
     */
    val mBinding: ToolbarBinding by lazy(CommonBindingFactory(this))
    /**
     * A null background leaves the layout's own background in place.
     */
    var background: Drawable? = RoundedColorDrawable(Color.WHITE, 24f * 0.25f)
    var cancelOnTouchOutside = true
    var dialogCancelable: Boolean = true

    interface DialogCallback {
        fun onAction(dialog: Dialog)
    }

    class ButtonConfig(
        val style: TextStyle,
        callback: Dialog.() -> Unit
    ) {
        /**
         * Wraps the lambda so that it runs with the clicked dialog as its receiver.
         */
        val action: DialogCallback = object : DialogCallback {
            override fun onAction(dialog: Dialog) {
                callback(dialog)
            }
        }
    }

    /**
     * gravity -1 and horizontalPadding null mean the view keeps its current gravity and padding.
     */
    class TextStyle(
        val text: CharSequence,
        val textSize: Float = 16f,
        val textColor: Int = Color.BLACK,
        val bold: Boolean = true,
        val gravity: Int = -1,
        val horizontalPadding: Int? = null

    )

    override fun initView() {
        setCancelable(dialogCancelable)
        setCanceledOnTouchOutside(cancelOnTouchOutside)

        background?.let {
            mBinding.actions.background = it
        }
        mBinding.tvTitle.apply {
            applyTextStyle(this, titleConfig)
        }
        /**
         * let returns addView's Unit, so the content TextView is styled only when no custom view
         * is set.
         */
        customContentView?.let {
            if (hasContentPadding) {
                // With hasContentPadding, only llTop's top padding is cleared; the other three
                // sides keep their values.
                mBinding.llTop.setPadding(
                    mBinding.llTop.paddingLeft,
                    0,
                    mBinding.llTop.paddingRight,
                    mBinding.llTop.paddingBottom
                )
            }
            mBinding.flContent.addView(it)
        } ?: mBinding.tvContent.apply {
            applyTextStyle(this, contentConfig)
        }
        // Only the first two buttons are shown, left and right
        buttons?.forEachIndexed { index, button ->
            when (index) {
                0 -> mBinding.btnLeft.apply {
                    applyTextStyle(this, button.style)
                    setOnClickListener {
                        button.action.onAction(this@CommonDialog)
                    }
                }
                1 -> mBinding.btnRight.apply {
                    applyTextStyle(this, button.style)
                    setOnClickListener {
                        button.action.onAction(this@CommonDialog)
                    }
                }
            }
        }
        /**
         * With one button, the right button stays as the layout defines it; with none, the whole
         * bottom bar is hidden.
         */
        if (buttons == null || buttons!!.isEmpty()) {
            mBinding.llcBottom.visibility = View.GONE
        }
    }

    override fun createView(): View {
        return mBinding.root
    }

    /**
     * Returns null and changes nothing for a null style; otherwise it also makes the view visible,
     * and bold false does not reset an existing bold typeface. A horizontalPadding also sets the
     * top and bottom padding to 0.
     */
    fun applyTextStyle(view: TextView, style: TextStyle?): Unit? =
        style?.let {
            view.text = it.text
            view.setTextColor(it.textColor)
            view.textSize = it.textSize
            if (it.gravity != -1) view.gravity = it.gravity
            it.horizontalPadding?.let { px ->
                view.setPadding(px, 0, px, 0)
            }
            if (it.bold) view.typeface = Typeface.DEFAULT_BOLD
            view.visibility = View.VISIBLE
        }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    init {
        widthRatio = 0.84f
    }
}
