/*
 * Wraps an existing view as this binding without inflating anything, and root returns it as a
 * FrameLayout.
 */
package com.fenreto.feature.support.databinding

import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding

/** The views of layout support_activity_choose_support_type: an empty host under the support-type dialog. */
class SupportActivityChooseSupportTypeBinding(private val rootView: FrameLayout) : ViewBinding {
    override val root: FrameLayout get() = rootView

    companion object {
        /**
         * bind casts directly, so a view that isn't a FrameLayout throws ClassCastException.
         */
        @JvmStatic
        fun bind(view: View): SupportActivityChooseSupportTypeBinding = SupportActivityChooseSupportTypeBinding(view as FrameLayout)
    }
}
