/*
 * Hides the soft keyboard through the input method service, using the view's window token.
 */
package app.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    /**
     * Hides the soft keyboard shown for the window the view is attached to.
     */
    @JvmStatic
    fun hideKeyboard(view: View) {
        // as? gives null instead of throwing, and the hide call is then skipped.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
