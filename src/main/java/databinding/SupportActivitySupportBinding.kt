/*
 * Builds the support chat screen's binding from its layout. inflate() inflates the layout with no
 * parent and looks up each child view by its id. The resulting views go into the constructor in
 * the order it declares them. Every view is required. The first one missing stops the build with
 * an exception that names its resource, and no binding is returned.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.resources.R
import com.fenreto.feature.common.view.state.FailedView

/** Binding of support_activity_support: the support chat screen. */
class SupportActivitySupportBinding(
    val root: ConstraintLayout,
    val dialogLoadingText: TextView,
    val supportSupportBackTop: ImageView,
    val supportSupportCloseTicket: AppCompatTextView,
    val supportSupportFailedView: FailedView,
    val supportSupportList: RecyclerView,
    val supportSupportLoading: FrameLayout,
    val supportSupportOpenWa: AppCompatTextView,
    val supportSupportStickList: RecyclerView,
    val supportSupportStub: ViewStub,
    val supportSupportToolbar: CardView,
    val supportSupportToolbarBack: AppCompatImageView,
    val supportSupportToolbarSubTitle: AppCompatTextView,
    val supportSupportToolbarTitle: AppCompatTextView,
    val supportSupportToolbarTitleLl: LinearLayout,
) {
    companion object {
        /**
         * Inflates the screen and binds its views. `id` always holds the view being looked up, so
         * a missing one is named in the exception.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): SupportActivitySupportBinding {
            // With no parent and attachToRoot false, the inflated tree stands alone, and its root
            // is the view that inflate() casts and returns.
            val view = inflater.inflate(R.layout.support_activity_support, null, false)
            var id = 0
            // findChildViewById searches the root's descendants. Each call's result type comes
            // from the constructor parameter it fills, so a view of another class fails the cast
            // there.
            fun <T : View> child(viewId: Int): T {
                id = viewId
                return ViewBindings.findChildViewById<T>(view, viewId)
                    ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            }
            // The root must be a ConstraintLayout, or the cast throws before any child is looked
            // up. The arguments are evaluated top to bottom, so the exception names the earliest
            // missing view in this list.
            return SupportActivitySupportBinding(
                view as ConstraintLayout,
                child(R.id.dialog_loading_text),
                child(R.id.support_support_back_top),
                child(R.id.support_support_close_ticket),
                child(R.id.support_support_failed_view),
                child(R.id.support_support_list),
                child(R.id.support_support_loading),
                child(R.id.support_support_open_wa),
                child(R.id.support_support_stick_list),
                child(R.id.support_support_stub),
                child(R.id.support_support_toolbar),
                child(R.id.support_support_toolbar_back),
                child(R.id.support_support_toolbar_sub_title),
                child(R.id.support_support_toolbar_title),
                child(R.id.support_support_toolbar_title_ll),
            )
        }
    }
}
