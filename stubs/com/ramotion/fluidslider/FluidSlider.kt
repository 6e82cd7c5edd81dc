// Stand-in for com.ramotion.fluidslider.FluidSlider (Ramotion's fluid-slider), which no registry serves: a plain slider view with the members the app calls.
package com.ramotion.fluidslider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A horizontal bar with a round thumb. position runs from 0 to 1; the thumb shows bubbleText and
 * the bar ends show startText and endText. Setting position, by code or by dragging, calls
 * positionListener; a drag is framed by beginTrackingListener and endTrackingListener.
 */
class FluidSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var colorBar: Int = Color.DKGRAY
        set(value) { field = value; invalidate() }
    var colorProgressBar: Int = Color.LTGRAY
        set(value) { field = value; invalidate() }
    var colorBarText: Int = Color.WHITE
        set(value) { field = value; invalidate() }

    var startText: String? = null
        set(value) { field = value; invalidate() }
    var endText: String? = null
        set(value) { field = value; invalidate() }
    var bubbleText: String? = null
        set(value) { field = value; invalidate() }

    var position: Float = 0.5f
        set(value) {
            field = value.coerceIn(0f, 1f)
            invalidate()
            positionListener?.invoke(field)
        }

    var positionListener: ((Float) -> Unit)? = null
    var beginTrackingListener: (() -> Unit)? = null
    var endTrackingListener: (() -> Unit)? = null

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 14 * resources.displayMetrics.scaledDensity
    }
    private val mRect = RectF()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (56 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec)
        )
    }

    /**
     * Draws a flat rounded bar, a part in colorProgressBar up to the thumb and a plain white
     * circle holding bubbleText, always at rest; Ramotion's slider instead lifts the thumb into an
     * animated bubble while it is dragged.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = height / 2f
        val thumbX = radius + position * (width - 2 * radius)

        mPaint.color = colorBar
        mRect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(mRect, radius, radius, mPaint)

        mPaint.color = colorProgressBar
        mRect.set(0f, 0f, thumbX + radius, height.toFloat())
        canvas.drawRoundRect(mRect, radius, radius, mPaint)

        val textY = radius - (mTextPaint.descent() + mTextPaint.ascent()) / 2
        mTextPaint.color = colorBarText
        startText?.let { canvas.drawText(it, radius, textY, mTextPaint) }
        endText?.let { canvas.drawText(it, width - radius, textY, mTextPaint) }

        mPaint.color = Color.WHITE
        canvas.drawCircle(thumbX, radius, radius * 0.85f, mPaint)
        mTextPaint.color = colorBar
        bubbleText?.let { canvas.drawText(it, thumbX, textY, mTextPaint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        val radius = height / 2f
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                beginTrackingListener?.invoke()
                position = (event.x - radius) / (width - 2 * radius)
            }
            MotionEvent.ACTION_MOVE -> position = (event.x - radius) / (width - 2 * radius)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                endTrackingListener?.invoke()
            }
        }
        return true
    }
}
