/*
 * Watches its own layout passes to track whether the keyboard is open and how tall it last was.
 * onLayout compares the root view's height with the window's visible frame. On a close after
 * showPaneOnKeyboardHide was set, it sizes the pane with adjustPaneHeight, makes it visible and
 * tells onVisibilityChangeListener. The pane must be set with setInputPane before the keyboard
 * closes, or the request is dropped.
 */
package com.fenreto.feature.support.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout

/**
 * The chat input bar's frame: an input view and a pane (the attachment buttons) that takes the
 * keyboard's place. The keyboard is taken as open while the window's visible frame is at least
 * [minKeyboardHeight] shorter than the root view; when it closes with [showPaneOnKeyboardHide]
 * set, the pane is shown in its place.
 */
class SmoothInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    fun interface OnVisibilityChangeListener {
        fun onVisibilityChange(visibility: Int)
    }

    var inputPane: View? = null
        private set

    var inputView: View? = null
        private set

    var onVisibilityChangeListener: OnVisibilityChangeListener? = null

    /** Set while the keyboard is going away so that the pane shows once it has gone. */
    var showPaneOnKeyboardHide = false

    private var minKeyboardHeight = 0
    private var paneHeight = 0
    private var autoSaveKeyboardHeight = true
    private var keyboardHeight = 0

    var isKeyboardOpen = false
        private set

    init {
        orientation = VERTICAL
    }

    fun setMinKeyboardHeight(height: Int) {
        minKeyboardHeight = height
    }

    fun setPaneHeight(height: Int) {
        paneHeight = height
    }

    fun setInputPane(pane: View) {
        inputPane = pane
    }

    fun setInputView(view: View) {
        inputView = view
    }

    fun setAutoSaveKeyboardHeight(save: Boolean) {
        autoSaveKeyboardHeight = save
    }

    /** Sizes the pane: the keyboard's last height when it is kept, otherwise the pane height set. */
    fun adjustPaneHeight() {
        val pane = inputPane ?: return
        // A remembered keyboard height wins when saving is on: after a 780 px keyboard the pane
        // gets 780. Before any keyboard has been seen it gets paneHeight, and if both are 0
        // nothing changes.
        val height = if (autoSaveKeyboardHeight && keyboardHeight > 0) keyboardHeight else paneHeight
        if (height <= 0) return
        // A pane that is not yet in a parent has no layout params and is left alone.
        val params = pane.layoutParams ?: return
        // Reassigning layoutParams requests a new layout, so it is skipped when the height already
        // matches.
        if (params.height != height) {
            params.height = height
            pane.layoutParams = params
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val root = rootView ?: return
        val frame = Rect()
        getWindowVisibleDisplayFrame(frame)
        val covered = root.height - frame.bottom
        val open = covered > 0 && covered >= minKeyboardHeight
        // Recorded on every pass while open, so the latest height wins, not the first.
        if (open) {
            keyboardHeight = covered
        }
        // Everything below runs only when the open state flips.
        if (open == isKeyboardOpen) return
        isKeyboardOpen = open
        if (!open && showPaneOnKeyboardHide) {
            // Cleared before the pane check, so a missing pane still uses up the request.
            showPaneOnKeyboardHide = false
            val pane = inputPane ?: return
            adjustPaneHeight()
            pane.visibility = VISIBLE
            onVisibilityChangeListener?.onVisibilityChange(VISIBLE)
        }
    }

    /** Hides the keyboard that the input view holds. */
    fun hideKeyboard() {
        // Uses this layout's window token, so it works whichever view in the window holds the
        // input.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(windowToken, 0)
    }
}
