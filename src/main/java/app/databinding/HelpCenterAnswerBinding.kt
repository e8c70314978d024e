/*
 * ViewBinding that only holds references to the answer screen's views, passed in by whoever looked
 * them up.
 */
package app.databinding

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewbinding.ViewBinding
import com.fenreto.feature.common.view.state.FailedView

/** The views of layout support_activity_help_center_answer: a question and its answer. */
class HelpCenterAnswerBinding(
    private val rootView: RelativeLayout,
    val back: AppCompatImageView,
    val failedView: FailedView,
    val line: View,
    val loading: ContentLoadingProgressBar,
    val answerText: TextView,
    val questionText: TextView,
    val titleCard: CardView,
    val titleContainer: RelativeLayout,
    val titleText: TextView,
) : ViewBinding {
    /**
     * Narrowed to RelativeLayout so callers can use that type without a cast.
     */
    override val root: RelativeLayout get() = rootView
}
