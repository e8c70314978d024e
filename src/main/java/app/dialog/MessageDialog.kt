/*
 * Shows a one-button message dialog fragment whose text and button label come from the fragment
 * arguments. onCreateView inflates the layout, builds the binding by looking up each child view,
 * wires the button and background taps, and fills both text views; the same keys bring the text
 * back after recreation. show refuses a second add while one is pending, added or visible, using
 * showPending, which onCreate clears. dismiss closes without state-loss checks and then runs
 * onDismiss.
 */
package app.dialog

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
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBindings
import app.resources3.R
import app.ui.binding.CommonDialogInformationBinding

class MessageDialog : BaseDialogFragment() {
    /**
     * Holds the views built in onCreateView; show reads it to tell whether the dialog is already
     * on screen.
     */
    private var binding: CommonDialogInformationBinding? = null

    private var content: String = ""
    private var buttonText: String = ""

    // Set between a show call and the fragment's creation, while the add is still pending.
    private var showPending = false

    @JvmField
    var onConfirm: (() -> Unit)? = null
    var onDismiss: (() -> Unit)? = null

    /**
     * Closes with dismissAllowingStateLoss, so it does not fail after the host's state is saved,
     * and only then runs onDismiss.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
        onDismiss?.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment now exists, so the flag set by show is cleared and isAdded guards later
        // show calls.
        showPending = false
        setStyle(DIALOG_STYLE, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent; each lookup below throws a NullPointerException naming the
        // missing ID, and the root must be a ConstraintLayout or the cast fails.
        val view = inflater.inflate(R.layout.common_dialog_information, null, false)
        val backgroundView = ViewBindings.findChildViewById<View>(view, R.id.background)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.background))
        val contentView = ViewBindings.findChildViewById<TextView>(view, R.id.content)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.content))
        val contentLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.content_layout)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.content_layout))
        val guideline = ViewBindings.findChildViewById<Guideline>(view, R.id.gl_35)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.gl_35))
        val yesView = ViewBindings.findChildViewById<TextView>(view, R.id.yes)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.yes))
        val binding = CommonDialogInformationBinding(
            view as ConstraintLayout,
            backgroundView,
            contentView,
            contentLayout,
            guideline,
            yesView
        )
        this.binding = binding
        // Replaces the window's default background with a transparent one, so only the layout
        // itself is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // clicks on the content itself do nothing
        binding.contentLayout.setOnClickListener { }
        // A view with a click listener consumes the tap, so a tap on the text is not passed to the
        // background behind it and does not close the dialog.
        binding.content.setOnClickListener { }
        // The button confirms and closes; tapping the background only closes. Closing runs onDismiss.
        binding.yes.setOnClickListener(ActionClickListener(this, 0))
        binding.background.setOnClickListener(ActionClickListener(this, 1))

        // First creation reads the arguments, with an empty string when there are no arguments or
        // no key; after recreation the saved bundle is used, again defaulting to empty.
        if (savedInstanceState == null) {
            content = arguments?.getString(ARG_CONTENT) ?: ""
            buttonText = arguments?.getString(ARG_BUTTON_TEXT) ?: ""
        } else {
            content = savedInstanceState.getString(ARG_CONTENT, "")
            buttonText = savedInstanceState.getString(ARG_BUTTON_TEXT, "")
        }

        binding.content.text = content
        binding.yes.text = buttonText

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the argument values under the same keys that onCreateView reads back.
        outState.putString(ARG_CONTENT, arguments?.getString(ARG_CONTENT))
        outState.putString(ARG_BUTTON_TEXT, arguments?.getString(ARG_BUTTON_TEXT))
    }

    companion object {
        const val ARG_CONTENT = "content_key"

        const val ARG_BUTTON_TEXT = "button_key"

        @JvmField
        val DIALOG_STYLE = 0
    }

    // only shows the dialog when it is not already on screen
    override  fun show(manager: FragmentManager, tag: String?) {
        // True only when the views exist and the dialog is showing. Example: two show calls made
        // before the transaction runs; the first sets showPending, so the second is skipped.
        val isEmpty = (binding?.content != null) &&
                (dialog?.isShowing == true)
        if (!isEmpty && !isAdded && !showPending) {
            showPending = true
            super.show(manager, tag)
        }
    }
}
