/*
 * Builds the view binding for the loading-failed widget when called as a zero-argument function.
 * It inflates the common loading-failed layout directly into the given FailedView. It then looks
 * up five children in order: button, layout container, guideline, description text and image. When
 * all five are found, they come back as a HeaderBinding rooted at the FailedView. The first
 * missing one ends the call with a NullPointerException naming its resource, and each call
 * inflates the layout again.
 */
package ui.state

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBindings
import app.ui.binding.HeaderBinding
import com.fenreto.feature.common.view.state.FailedView
import app.resources3.ResourceLayouts
import app.resources3.ViewIds
import java.util.Objects
import kotlin.jvm.internal.Lambda

class FailedViewBinder(val context: Context, val failedView: FailedView) :
    Lambda<Any>(0), Function0<Any> {

    // Inflates the loading-failed layout into the view and binds its children;
    // throws with the name of the first child that is missing.
    override fun invoke(): Any {
        val layoutInflater = LayoutInflater.from(context)
        // Stops with the message parent, before inflating, if the view reference is null.
        Objects.requireNonNull(this.failedView, "parent")
        layoutInflater.inflate(ResourceLayouts.common_view_loading_failed, this.failedView)
        // id tracks the child being sought, so the error below names the first one not found.
        var id = ViewIds.failed_bt
        val failedButton = ViewBindings.findChildViewById<TextView>(failedView, id)
        if (failedButton != null) {
            id = ViewIds.failed_layout
            val failedLayout = ViewBindings.findChildViewById<ConstraintLayout>(
                failedView, id
            )
            if (failedLayout != null) {
                id = ViewIds.gl_23
                val guideline23 = ViewBindings.findChildViewById<Guideline>(
                    failedView, id
                )
                if (guideline23 != null) {
                    id = ViewIds.load_failed_desc
                    val failedDesc = ViewBindings.findChildViewById<TextView>(
                        failedView, id
                    )
                    if (failedDesc != null) {
                        id = ViewIds.load_failed_img
                        val failedImage = ViewBindings.findChildViewById<ImageView>(
                            failedView, id
                        )
                        if (failedImage != null) {
                            // Reached only when all five children exist.
                            return HeaderBinding(
                                failedView, failedButton, failedLayout, guideline23, failedDesc,
                                failedImage
                            )
                        }
                    }
                }
            }
        }
        // Resolves the missing id to its full resource name for the message.
        val resourceName = failedView.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
