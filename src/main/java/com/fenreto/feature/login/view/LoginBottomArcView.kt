/*
 * A custom view that fills itself with a solid colour, white until setPaintColor changes it, below
 * a top edge shaped by a cubic curve whose depth is set by arcHeight, which is 40 dp converted to
 * pixels.
 */
package com.fenreto.feature.login.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import app.solraren.DeviceInfo

class LoginBottomArcView(context: Context, attributeSet: AttributeSet?) : View(context, attributeSet, 0) {
    private val arcHeight = DeviceInfo.dpToPx(40F)
    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas?) {
        // Top edge bends down by arcHeight at the middle; the rest fills the view
        path.reset()
        path.moveTo(0f, 0f)
        // With control points (0,0) and (width/2, arcHeight), the curve is lowest at t = 2/3,
        // about 0.44 × arcHeight down and near x ≈ 0.52 × width.
        path.cubicTo(0F, 0f, width * 0.5f, arcHeight.toFloat(), width * 1f, 0f)
        path.lineTo(width * 1f, height * 1f)
        path.lineTo(0f, height * 1f)
        // If canvas is null, nothing is drawn.
        canvas?.drawPath(path, paint)
        canvas?.clipPath(path)
    }

    fun setPaintColor(color: Int) {
        paint.color = color
        // invalidate schedules onDraw so that the new colour appears.
        invalidate()
    }
}
