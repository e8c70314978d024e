// Stand-in for MagicIndicator's LinePagerIndicator: a rounded line under the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.view.animation.Interpolator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator

class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var bounds: List<Rect> = emptyList()
    private var selected = 0
    private var mode = MODE_MATCH_EDGE
    private var lineHeight = 0f
    private var lineWidth = 0f
    private var roundRadius = 0f

    fun setMode(mode: Int) { this.mode = mode }
    fun setLineHeight(height: Float) { lineHeight = height }
    fun setLineWidth(width: Float) { lineWidth = width }
    fun setRoundRadius(radius: Float) { roundRadius = radius }
    /**
     * Only the first colour is used here; MagicIndicator's LinePagerIndicator blends between the
     * listed colours as the pages swipe.
     */
    fun setColors(colors: List<Int>) { colors.firstOrNull()?.let { paint.color = it } }

    /** The line jumps to the selected title, so the interpolators have nothing to shape. */
    @Suppress("UNUSED_PARAMETER")
    fun setStartInterpolator(interpolator: Interpolator) {}

    @Suppress("UNUSED_PARAMETER")
    fun setEndInterpolator(interpolator: Interpolator) {}

    override fun onPositionDataProvide(titleBounds: List<Rect>) {
        bounds = titleBounds
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        selected = position
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val title = bounds.getOrNull(selected) ?: return
        val width = if (mode == MODE_EXACTLY) lineWidth else title.width().toFloat()
        val left = title.exactCenterX() - width / 2
        canvas.drawRoundRect(RectF(left, height - lineHeight, left + width, height.toFloat()), roundRadius, roundRadius, paint)
    }

    companion object {
        const val MODE_MATCH_EDGE = 0
        const val MODE_EXACTLY = 2
    }
}
