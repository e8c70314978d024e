/*
 * Fills its bounds with one color, as a rounded rectangle when a positive radius is given and as a
 * plain ColorDrawable fill otherwise.
 */
package app.resources3

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import app.solraren.DeviceInfo

class RoundedColorDrawable(color: Int, cornerRadius: Float) : ColorDrawable() {
    private val cornerRadius: Int?
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    init {
        this.color = color
        // A radius of zero or below is stored as null so draw uses the square fill; a positive one
        // goes through DeviceInfo.dpToPx.
        this.cornerRadius = if (cornerRadius <= 0) {
            null
        } else {
            DeviceInfo.dpToPx(cornerRadius)
        }
    }

    override fun draw(canvas: Canvas) {
        if (cornerRadius == null || cornerRadius <= 0) {
            super.draw(canvas)
        } else {
            paint.color = color
            val rect = RectF(bounds)
            canvas.drawRoundRect(rect, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)
        }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        super.setColorFilter(colorFilter)
        // The paint draws the rounded case, so the filter is copied onto it as well as kept by the
        // superclass.
        paint.colorFilter = colorFilter
    }
}
