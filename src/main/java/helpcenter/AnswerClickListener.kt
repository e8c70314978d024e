/*
 * Serves the answer screen's buttons. The int given at construction picks the action for every
 * click.
 */
package helpcenter

import android.view.View
import com.fenreto.feature.support.help_center.HelpCenterAnswerActivity

/**
 * 0 is the back button, 1 the retry of the failed view, which loads the answer again.
 */
class AnswerClickListener(private val activity: HelpCenterAnswerActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            // Any action other than 1, not only 0, falls through to onBackPressed.
            1 -> activity.loadAnswer()
            else -> activity.onBackPressed()
        }
    }
}
