/*
 * Shows a full-window dialog fragment with a progress bar and an icon while a video is saved.
 * onCreateView inflates the save-video layout, checks that each required child exists, stores them
 * in binding and clears the window background. updateProgress later pushes values into the bar
 * through that binding, but only while the dialog is showing. dismiss runs dismissCallback after
 * closing, so the owner hears about every dismissal made through it.
 */
package app.picker

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBindings
import app.dialog.BaseDialogFragment
import app.ui.binding.IncludeListBinding
import app.webbridge.LayoutIds
import app.webbridge.ResourceIds

class SaveVideoDialog : BaseDialogFragment() {
    // ---------------------- Views / Bindings ----------------------
    var binding: IncludeListBinding? = null
    /**
     * Set by the owner; invoked after each call to dismiss, and nothing happens when it is null.
     */
    var dismissCallback: (() -> Unit)? = null
    private val viewCache = mutableMapOf<Int, View>()

    override fun dismiss() {
        // Allowing state loss lets the dismissal go through even after the host has saved its
        // state, where a plain dismiss could throw.
        dismissAllowingStateLoss()
        dismissCallback?.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Neither the back key nor an outside touch can close this dialog, so it stays up until
        // dismiss is called.
        isCancelable = false
        val view: View = inflater.inflate(LayoutIds.webview_dialog_save_video, null, false)
        // find the ID fields to bind to our helper class
        val background = ViewBindings.findChildViewById<View>(view, ResourceIds.background)
        val contentLayout = ViewBindings.findChildViewById<LinearLayout>(view, ResourceIds.content_layout)
        val downloadIc = ViewBindings.findChildViewById<ImageView>(view, ResourceIds.download_ic)
        val gl35 = ViewBindings.findChildViewById<Guideline>(view, ResourceIds.gl_35)
        val pbProgress = ViewBindings.findChildViewById<ProgressBar>(view, ResourceIds.pb_progress)
        // Each lookup that returns null aborts with a NullPointerException naming the missing
        // resource, so a layout change that drops one of these views fails here rather than later.
        binding = IncludeListBinding(
            view as ConstraintLayout,
            background ?: throw NullPointerException(
                "Missing required view with ID: ${
                    view.resources.getResourceName(
                        ResourceIds.background
                    )
                }"
            ),
            contentLayout ?: throw NullPointerException(
                "Missing required view with ID: ${
                    view.resources.getResourceName(
                        ResourceIds.content_layout
                    )
                }"
            ),
            downloadIc ?: throw NullPointerException(
                "Missing required view with ID: ${
                    view.resources.getResourceName(
                        ResourceIds.download_ic
                    )
                }"
            ),
            gl35 ?: throw NullPointerException(
                "Missing required view with ID: ${
                    view.resources.getResourceName(
                        ResourceIds.gl_35
                    )
                }"
            ),
            pbProgress ?: throw NullPointerException(
                "Missing required view with ID: ${
                    view.resources.getResourceName(
                        ResourceIds.pb_progress
                    )
                }"
            )
        )

        // make the background transparent
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return binding?.getRoot()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    fun updateProgress(progress: Int) {
        // Calls made while the dialog isn't showing are dropped, and if the bound view is not a
        // ProgressBar the cast yields null and nothing is set.
        if (isDialogShowing) {
            (binding?.recycler as? ProgressBar)?.progress = progress
        }
    }

}
