/*
 * Wraps an already inflated input bar in a typed binding. bind() casts the given view to the root
 * type and finds each required child under it, throwing on the first one absent. It inflates
 * nothing itself, so the caller decides where the bar is attached. supportInputContainer is not
 * looked up: it receives the root view itself.
 */
package databinding

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import app.resources.R
import com.fenreto.feature.support.view.SmoothInputLayout

/** Binding of support_input: the manual-service input bar with its attachment pane. */
class SupportInputBinding(
    val root: LinearLayoutCompat,
    val supportInputBottomCl: ConstraintLayout,
    val supportInputEdit: EditText,
    val supportInputExpand: ImageView,
    val supportInputFileIv: ImageView,
    val supportInputFileTv: TextView,
    val supportInputLayout: SmoothInputLayout,
    val supportInputOtherProduct: TextView,
    val supportInputPictureIv: ImageView,
    val supportInputPictureTv: TextView,
    val supportInputContainer: LinearLayoutCompat,
    val supportInputSend: ImageView,
    val supportInputVideoIv: ImageView,
    val supportInputVideoTv: TextView,
) {
    companion object {
        /** Binds the inflated input bar; throws naming the first view it lacks. */
        @JvmStatic
        fun bind(view: View): SupportInputBinding {
            // The lookup searches only below the given view and fails fast. The message carries
            // the resource name of the id, not the raw number.
            fun <T : View> child(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            // A root of any other class throws ClassCastException here, before any child lookup
            // runs.
            val root = view as LinearLayoutCompat
            return SupportInputBinding(
                root,
                child(R.id.support_input_bottom_cl),
                child(R.id.support_input_edit),
                child(R.id.support_input_expand),
                child(R.id.support_input_file_iv),
                child(R.id.support_input_file_tv),
                child(R.id.support_input_layout),
                child(R.id.support_input_other_product),
                child(R.id.support_input_picture_iv),
                child(R.id.support_input_picture_tv),
                root,
                child(R.id.support_input_send),
                child(R.id.support_input_video_iv),
                child(R.id.support_input_video_tv),
            )
        }
    }
}
