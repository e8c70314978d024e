/*
 * Shows a dialog whose content comes from DialogParams. onCreate sets either layoutRes or the
 * default tip layout, then wires the optional close, action, container and text views by id. Each
 * lookup tolerates a missing view, so a custom layout may omit any of them. showFullScreen shows
 * the dialog once and then stretches its window to fill the screen, and dismiss notifies the
 * dismiss listener.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.resources3.R

class CustomDialog(context: Context, val mParams: DialogParams) : Dialog(context) {

    interface ActionCallback {
        fun onAction()
    }

    interface ResultCallback {
        fun onResult()
    }

    interface DismissCallback {
        fun onDismiss()
    }

    fun showFullScreen() {
        // Ensure dialog is not already showing before attempting to show
        try {
            // An already showing dialog returns without touching its window.
            if (isShowing) {
                return
            }
        } catch (e: Throwable) {
        }

        try {
            show()
        } catch (e: Throwable) {
        }

        // Configure window properties defensively
        try {
            // Window sizing runs after show(), even if show() threw; reassigning attributes is
            // what makes the window apply the changed width and height.
            window?.apply {
                attributes.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.MATCH_PARENT
                }
                attributes = attributes
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        } catch (e: Throwable) {
        }
    }

    override fun dismiss() {
        try {
            // The listener runs only after super.dismiss() returns; an exception from either call
            // is swallowed.
            super.dismiss()
            mParams.dismissListener?.onDismiss()
        } catch (e: Throwable) {
        }
    }

    class DialogParams(val context: Context) {
        var cancelable: Boolean = false
        var dismissOnContainerClick: Boolean = false
        var dismissListener: DismissCallback? = null
        /**
         * 0 selects the default common_dialog_tip layout.
         */
        var layoutRes: Int = 0
        var tipText: String? = null
        var actionCallback: ActionCallback? = null
        var closeCallback: ResultCallback? = null
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since the framework requires window feature requests
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        setCancelable(mParams.cancelable)

        if (mParams.layoutRes != 0) {
            setContentView(mParams.layoutRes)
        } else {
            setContentView(R.layout.common_dialog_tip)
        }

        // Close and action clicks only call their callbacks; they do not dismiss the dialog.
        findViewById<View>(R.id.close)?.setOnClickListener {
            mParams.closeCallback?.onResult()
        }

        findViewById<TextView>(R.id.title)?.text = null
        findViewById<TextView>(R.id.message)?.text = null
        findViewById<TextView>(R.id.tip_text)?.text = mParams.tipText

        findViewById<TextView>(R.id.action_text)?.setOnClickListener {
            mParams.actionCallback?.onAction()
        }

        findViewById<ImageView>(R.id.image)?.apply {
            try {
                // Resource id 0 leaves the image without a drawable.
                setImageResource(0)
            } catch (e: Throwable) {
            }
        }

        // Dismiss when the container is clicked, if enabled
        findViewById<ViewGroup>(R.id.container)?.let { rootContainer ->
            if (mParams.dismissOnContainerClick) {
                rootContainer.setOnClickListener {
                    dismiss()
                }
            }
        }
    }
}
