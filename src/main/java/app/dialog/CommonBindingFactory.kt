/*
 * Builds the ToolbarBinding that CommonDialog's lazy mBinding uses. It inflates
 * common_dialog_common through the dialog's activity, looks up seven required child views in a
 * fixed order and returns them together with the root. The first missing view stops the lookup and
 * throws a NullPointerException naming that view's resource.
 */
package app.dialog

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewbinding.ViewBindings
import app.resources3.R
import app.ui.binding.ToolbarBinding

class CommonBindingFactory(private val dialog: CommonDialog) : Function0<ToolbarBinding> {
    override fun invoke(): ToolbarBinding {
        // Inflated without a parent, so the root's XML layout params are not applied at this
        // point.
        val view = dialog.activity.layoutInflater.inflate(
            R.layout.common_dialog_common, null, false
        )
        // id is reassigned before each lookup, so after a failure it still holds the id that was
        // not found.
        var id = R.id.btn_left
        val btnLeft = ViewBindings.findChildViewById<TextView>(view, id)
        if (btnLeft != null) {
            id = R.id.btn_right
            val btnRight = ViewBindings.findChildViewById<TextView>(view, id)
            if (btnRight != null) {
                id = R.id.fl_content
                val flContent = ViewBindings.findChildViewById<FrameLayout>(view, id)
                if (flContent != null) {
                    // The root must be a LinearLayoutCompat; it is passed in two of the
                    // constructor positions.
                    val root = view as LinearLayoutCompat
                    id = R.id.ll_top
                    val llTop = ViewBindings.findChildViewById<LinearLayout>(view, id)
                    if (llTop != null) {
                        id = R.id.llc_bottom
                        val llcBottom = ViewBindings.findChildViewById<LinearLayoutCompat>(view, id)
                        if (llcBottom != null) {
                            id = R.id.tv_content
                            val tvContent = ViewBindings.findChildViewById<TextView>(view, id)
                            if (tvContent != null) {
                                id = R.id.tv_title
                                val tvTitle = ViewBindings.findChildViewById<TextView>(view, id)
                                if (tvTitle != null) {
                                    return ToolbarBinding(
                                        root, btnLeft, btnRight, flContent, root, llTop, llcBottom,
                                        tvContent, tvTitle
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
