/*
 * ViewBinding that only holds the help center's views, passed in by whoever looked them up, plus
 * two aliases that name the search background and the failed view by the role the list code gives
 * them.
 */
package app.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.fenreto.feature.common.view.KeyBackRelativeLayout
import com.fenreto.feature.common.view.state.FailedView

/**
 * The views of layout support_activity_help_center: the title card with the search box, the
 * category tree, and the search overlay (a dimmed background under the result list).
 */
class HelpCenterBinding(
    private val rootView: ConstraintLayout,
    val cardLayout: LinearLayout,
    val back: AppCompatImageView,
    val failedView: FailedView,
    val focusView: TextView,
    val searchList: RecyclerView,
    val searchContainer: KeyBackRelativeLayout,
    val searchEdit: AppCompatEditText,
    val searchIcon: AppCompatImageView,
    val searchListBg: View,
    val childList: RecyclerView,
    val loading: ContentLoadingProgressBar,
    val titleCard: CardView,
    val titleContainer: RelativeLayout,
    val titleText: TextView,
) : ViewBinding {
    /**
     * Narrowed to ConstraintLayout; emptyLayout and errorLayout below return the very same view
     * objects as searchListBg and failedView, so a visibility change through one name shows
     * through the other.
     */
    override val root: ConstraintLayout get() = rootView

    /** Shown while a search is open: the dimmed background under the (possibly empty) results. */
    val emptyLayout: View get() = searchListBg

    /** Shown when the categories could not be loaded. */
    val errorLayout: View get() = failedView
}
