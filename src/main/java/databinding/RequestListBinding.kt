/*
 * Holds the ticket list's views, including three nested bindings, two of which share the
 * ErrorStateBinding type. It is built only through its constructor.
 */
package databinding

import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBinding
import layouts.EmptyStateBinding
import views.ErrorStateBinding

/** The views of layout zendesk_activity_request_list (the ticket list). */
class RequestListBinding(
    private val rootView: CoordinatorLayout,
    val titleCard: CardView,
    val titleContainer: RelativeLayout,
    val titleText: TextView,
    val emptyState: EmptyStateBinding,
    val errorState: ErrorStateBinding,
    val sceneState: ErrorStateBinding,
    val backButton: AppCompatImageView,
    val coordinator: CoordinatorLayout,
    val createTicketFab: TextView,
    val sceneRoot: FrameLayout,
) : ViewBinding {
    /**
     * root returns rootView, which is a CoordinatorLayout distinct from the coordinator property.
     */
    override val root: CoordinatorLayout get() = rootView
}
