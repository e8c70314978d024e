/*
 * Searches as the user types: each text change clears hasSearched and passes searchParams and 200L
 * to debounce, whose block stores the text and asks the presenter to search.
 */
package helpcenter

import android.text.Editable
import android.text.TextWatcher

import com.fenreto.feature.support.help_center.HelpCenterActivity
import com.fenreto.feature.support.help_center.presenter.HelpPresenter

import app.download.debounce

class HelpCenterTextWatcher(
    private val activity: HelpCenterActivity,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        activity.hasSearched = false
        // Only this block is delayed; hasSearched is cleared at once on every change.
        activity.searchParams.debounce(200L, activity.searchParams) {
            activity.searchParams.content = s.toString()
            (activity.presenter as HelpPresenter).searchQuestion(s.toString())
        }
    }

    override fun afterTextChanged(s: Editable?) = Unit
}
