/*
 * Image view that clips its drawing to a circle. The path is rebuilt from the padded content area
 * on each size change, and each draw clips the canvas to it.
 */
package com.draledex.module_presentation_base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView showing its drawable cropped to the largest circle that fits in the view.
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val clipPath = Path()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val width = (w - paddingLeft - paddingRight).toFloat()
        val height = (h - paddingTop - paddingBottom).toFloat()
        clipPath.reset()
        // The radius is half the shorter side. A 200 by 120 content area with no padding gives a
        // circle centred at (100, 60) with radius 60.
        clipPath.addCircle(left + width / 2, top + height / 2, minOf(width, height) / 2, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        // Saving and restoring the canvas keeps the clip from reaching later drawing.
        val count = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(count)
    }
}
