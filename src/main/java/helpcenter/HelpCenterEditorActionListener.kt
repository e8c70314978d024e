/*
 * Runs a search when the keyboard's search action fires: it drops focus, hides the keyboard, marks
 * the search as submitted, stores the query text in searchParams and asks the presenter to search.
 */
package helpcenter

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.fenreto.feature.support.help_center.HelpCenterActivity
import com.fenreto.feature.support.help_center.presenter.HelpPresenter

class HelpCenterEditorActionListener(
    private val activity: HelpCenterActivity,
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            activity.binding.searchEdit.clearFocus()
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(activity.binding.searchEdit.windowToken, 0)
            // The text watcher sets this back to false on every edit, so it stays true only until
            // the text next changes.
            activity.hasSearched = true
            activity.searchParams.content = activity.binding.searchEdit.text.toString()
            (activity.presenter as HelpPresenter).searchQuestion(
                activity.binding.searchEdit.text.toString()
            )
        }
        // Returning false leaves the action unconsumed, so the framework's default handling still
        // runs.
        return false
    }
}
