package app.bindings

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenreto.feature.common.WrapListView

/** Binding of support_binder_guess_ask_layout: recommended questions with their change-batch button. */
class InclItemPuzzleBinding(
    val root: ConstraintLayout,
    val supportSupportGuessAskLine: View,
    val supportSupportGuessAskList: WrapListView,
    val supportSupportGuessAskRefresh: TextView,
    val supportSupportGuessAskRefreshIv: ImageView,
    val supportSupportGuessAskRefreshLl: LinearLayout,
    val supportSupportGuessAskTv: TextView,
)
