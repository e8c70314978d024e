/*
 * Clips the image to an oval that fills the view, using the platform's outline clipping.
 */
package com.fenreto.feature.common.view

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view clipped to a circle.
 */
class BacaCircleImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The oval spans the view's current bounds, so it is a circle only when width
                // equals height; a 200 by 100 view gets an ellipse.
                outline.setOval(0, 0, view.width, view.height)
            }
        }
        // Without this flag the outline would only shape the shadow, not the drawn image.
        clipToOutline = true
    }
}
