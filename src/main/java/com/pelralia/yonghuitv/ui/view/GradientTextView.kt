/*
 * Draws the view's text itself, centred in the view, filled with a vertical white-to-blue gradient
 * spanning the view's height; each onDraw rebuilds the gradient, installs it on the view's own
 * paint, measures the text bounds and draws once.
 */
package com.pelralia.yonghuitv.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.TextView

class GradientTextView(context: Context, attrs: AttributeSet) : TextView(context, attrs) {

    private var mPaint: Paint? = null
    private var mLinearGradient: LinearGradient? = null
    private var mViewHeight: Int = 0
    private val mTextBound = Rect()

    override fun onDraw(canvas: Canvas) {
        mViewHeight = this.measuredHeight
        mPaint = paint
        val mTipText = text.toString()
        mPaint!!.getTextBounds(mTipText, 0, mTipText.length, mTextBound)
        // Gradient runs from y=0 to the measured height, so the text shades top to bottom across
        // the view, not the glyphs.
        mLinearGradient = LinearGradient(0f, 0f, 0f, mViewHeight.toFloat(), intArrayOf(Color.parseColor("#FFFFFF"), Color.parseColor("#6A94D2")), null, Shader.TileMode.REPEAT)
        mPaint!!.shader = mLinearGradient

        // 测量字符串的长度
        val mTipText_Width = mTextBound.width()
        val mTipText_Height = mTextBound.height()

        // 绘制字符串
        val mTipText_DrawX = this.measuredWidth / 2.0f - mTipText_Width / 2.0f
        // Baseline sits half the bound height below centre: view height 100, bound height 20 gives
        // y=60.
        val mTipText_DrawY = this.measuredHeight / 2.0f + mTipText_Height / 2.0f

        canvas.drawText(mTipText, mTipText_DrawX, mTipText_DrawY, mPaint!!)
    }
}
