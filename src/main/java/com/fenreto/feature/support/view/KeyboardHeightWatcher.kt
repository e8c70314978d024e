/*
 * Registration happens in the constructor, so a new watcher gets layout passes at once, and
 * release() must be called to stop it.
 */
package com.fenreto.feature.support.view

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches a root view's visible frame and tells its listeners when the soft keyboard opens or
 * closes. A shrink of the visible frame smaller than [threshold] pixels (status and navigation
 * bars) is not taken for a keyboard.
 */
class KeyboardHeightWatcher(private val root: View) : ViewTreeObserver.OnGlobalLayoutListener {

    interface OnKeyboardChangeListener {
        fun onKeyboardOpen(height: Int)

        fun onKeyboardClose()
    }

    var threshold = 0

    /**
     * Keeps insertion order, and adding a listener twice keeps only one copy.
     */
    val listeners = LinkedHashSet<OnKeyboardChangeListener>()

    private var open = false

    init {
        root.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val frame = Rect()
        root.getWindowVisibleDisplayFrame(frame)
        // The height hidden below the visible frame: a 2000 px root with the frame ending at 1200
        // gives 800.
        val covered = root.rootView.height - frame.bottom
        val nowOpen = covered > 0 && covered >= threshold
        // Only changes are reported, so a keyboard that resizes while open sends no new height.
        if (nowOpen == open) return
        open = nowOpen
        // Iterates over a copy, so a listener can add or remove listeners during the callback.
        for (listener in listeners.toList()) {
            if (nowOpen) listener.onKeyboardOpen(covered) else listener.onKeyboardClose()
        }
    }

    /** Stops watching; the listeners are kept. */
    fun release() {
        root.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
