/*
 * Shows a dialog fragment offering picture and video options over a tappable background.
 * onCreateView inflates the share-select layout, requires each of six child views and stores them
 * in binding. It then clears the window background and attaches a PickerClickListener, each tagged
 * with its own index, to the two options and to the background. The owner supplies listener, whose
 * interface declares callbacks for a dismissal and a chosen option, and dismissCallback, which
 * runs after every call to dismiss.
 */
package app.picker

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBindings
import app.dialog.BaseDialogFragment
import app.webbridge.LayoutIds
import app.webbridge.ResourceIds
import bindings.InclItemPuzzleBinding

class ShareSelectDialog : BaseDialogFragment() {

    companion object {
        /**
         * Equal to the value of DialogFragment.STYLE_NORMAL, 0, so the dialog gets the normal
         * frame together with the theme passed to setStyle.
         */
        const val STYLE_DEFAULT = 0
    }

    var binding: InclItemPuzzleBinding? = null
    /**
     * Exposed as a plain field so Java code can read and assign it directly, without accessors.
     */
    @JvmField
    var listener: ShareSelectListener? = null
    var dismissCallback: (() -> Unit)? = null
    private val viewCache = mutableMapOf<Int, View>()

    override fun dismiss() {
        // Closes even after the host has saved its state, then notifies the owner; a null callback
        // is skipped.
        dismissAllowingStateLoss()
        dismissCallback?.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_DEFAULT, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(LayoutIds.webview_share_select_dialog, null, false)
        // find the ID fields to bind to our helper class
        val background = ViewBindings.findChildViewById<View>(view, ResourceIds.background)
        val contentLayout = ViewBindings.findChildViewById<LinearLayout>(view, ResourceIds.content_layout)
        val gl35 = ViewBindings.findChildViewById<Guideline>(view, ResourceIds.gl_35)
        val picture = ViewBindings.findChildViewById<TextView>(view, ResourceIds.picture)
        val title = ViewBindings.findChildViewById<TextView>(view, ResourceIds.title)
        val video = ViewBindings.findChildViewById<TextView>(view, ResourceIds.video)

        // Fails fast with a NullPointerException naming the resource when any of the six views is
        // absent, before any click listener is attached.
        binding = InclItemPuzzleBinding(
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
            gl35 ?: throw NullPointerException(
                "Missing required view with ID: ${
                    view.resources.getResourceName(
                        ResourceIds.gl_35
                    )
                }"
            ),
            picture ?: throw NullPointerException(
                "Missing required view with ID: ${
                    view.resources.getResourceName(
                        ResourceIds.picture
                    )
                }"
            ),
            title ?: throw NullPointerException(
                "Missing required view with ID: ${
                    view.resources.getResourceName(
                        ResourceIds.title
                    )
                }"
            ),
            video ?: throw NullPointerException(
                "Missing required view with ID: ${
                    view.resources.getResourceName(
                        ResourceIds.video
                    )
                }"
            ),
        )

        // make the background transparent
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The integers 0, 1 and 2 tell the shared PickerClickListener class which of the three
        // views was tapped.
        binding?.pictureOption?.setOnClickListener(PickerClickListener(this, 0))

        binding?.videoOption?.setOnClickListener(PickerClickListener(this, 1))

        binding?.background?.setOnClickListener(PickerClickListener(this, 2))

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    /**
     * Declares one callback for a dismissal and one for a selected option; neither carries which
     * option was chosen.
     */
    interface ShareSelectListener {
        fun onDismissed()
        fun onOptionSelected()
    }
}
