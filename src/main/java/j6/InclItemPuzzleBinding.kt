package j6

import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenreto.feature.support.view.SupportLinkTextView

/**
 * Binding of support_binder_faq_answer_layout: the answer bubble with its text, the expand control
 * and the useful / not useful choices.
 */
class InclItemPuzzleBinding(
    val root: ConstraintLayout,
    val supportSupportFaqAnswerExpand: TextView,
    val supportSupportFaqAnswerFlow: Flow,
    val supportSupportFaqAnswerLl: LinearLayout,
    val supportSupportFaqAnswerText: SupportLinkTextView,
    val supportSupportFaqAnswerUseful: TextView,
    val supportSupportFaqAnswerUseless: TextView,
)
