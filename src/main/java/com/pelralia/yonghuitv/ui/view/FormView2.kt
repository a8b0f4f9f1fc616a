/*
 * Draws a time series as a smoothed, gradient-filled curve. It adds value labels on the left, time
 * labels along the bottom, two axis lines, horizontal grid lines and an optional selected point
 * with a text bubble. changeData keeps the newest SIZE points in queue, and onNewData copies them
 * into dataYValue and dataXValue, installs default adapters where none are set and invalidates. On
 * each draw, reset rebuilds the paints; initPoint turns the values into pixel points p and Bezier
 * control points pa and pb once per data set, guarded by isPointInited. Points keep y measured
 * upward from the x-axis and are flipped with height_ minus y when drawn; touches move
 * focusPointIndex to the nearest point.
 */
package com.pelralia.yonghuitv.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.NinePatchDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.LinkedBlockingQueue

/**
 *
 * 描述：数据变化趋势view
 *
 */
class FormView2 : View {


    /**
     * Builds the focus bubble text; when still null at onNewData, a default joining the x and y
     * names with a comma is installed.
     */
    var pointShowAdapter:PointShowAdapter?=null

    interface PointShowAdapter{
        fun showPoint(point: PointData): String

    }

    /**
     * Turns a value into a left-side label; falls back to defaultYNameParseAdapter on the next
     * changeData when null.
     */
    var yNameParseAdapter:YNameParseAdapter ?=null

    interface YNameParseAdapter{
        fun getYName(value:Float):String
    }


    /**
     * Turns a time value into a bottom label; falls back to defaultXNameParseAdapter on the next
     * changeData when null.
     */
    var xNameParseAdapter:XNameParseAdapter?=null

    interface XNameParseAdapter{
        fun getXName(time:Long):String

        /**
         * Sample text measured in initPoint; its width becomes marginRight and its bounds set the
         * vertical position of the x labels.
         */
        var xNameTextFormat:String
    }

    /**
     * A single object shared by every FormView2 that uses the default, so its formatter is created
     * once for all of them.
     */
    private object defaultXNameParseAdapter : XNameParseAdapter{
        override var xNameTextFormat:String="00:00"
        private var sdf:SimpleDateFormat ?=null
        override fun getXName(time: Long): String {
            val date=Date(time)
            if(sdf==null){
                // Formats hours and minutes in the default time zone and locale.
                sdf= SimpleDateFormat("HH:mm")
            }
            return sdf!!.format(date)
        }
    }

    /**
     * Also shared by every view using the default; "#.#" keeps at most one fraction digit, so
     * 12.34 shows as "12.3" and 5.0 as "5".
     */
    private object defaultYNameParseAdapter : YNameParseAdapter{
        private var df:DecimalFormat?=null
        override fun getYName(value: Float): String {
            if(df==null){
                df= DecimalFormat("#.#")
            }
            return df!!.format(value)
        }
    }

    /**
     * Padding added above and below a flat series so the value range is not zero; a flat series
     * sits at half the plot height.
     */
    var ifMaxMinEqualsValueExtend:Float=2f
    var move:Float = dipF(4f)

    var yNameSize = 6f
    /**
     * Number of value bands; gives ySpaceNum minus one inner grid lines and ySpaceNum plus one
     * labels including tMin.
     */
    var ySpaceNum = 4
    var yNameWidth = dipF(12f)

    var xNameSize = 6f
    /**
     * Number of time intervals on the bottom axis; -1 means changeData sets it to the point count
     * minus one, once, so one label per point.
     */
    var xSpaceNum = -1
    var xNameHeight = dipF(10f)
    private var nowPointNum=-1 //当前数据大小
    /**
     * Upper bound on kept points; changeData drops the oldest ones beyond it.
     */
    var SIZE = 288 //数据最大个数
    var xyNameColor = Color.parseColor("#FFFFFF")
    var bezierLinePaintColor = Color.parseColor("#35DAFF")
    var xValueColor = Color.parseColor("#08FEFD")
    var yValueColor = Color.parseColor("#00367EFF")
    var yNameLineColor = Color.parseColor("#44ECF0F7")
    var xyLineColor = Color.parseColor("#88ACD0FF")
    /**
     * Fraction of the neighbour span used for each point's outgoing control point in pa;
     * yBezierRatio does the same for the incoming control point in pb.
     */
    var xBezierRatio = 0.05f
    var yBezierRatio = 0.05f
    /**
     * Fraction of the value range added above the maximum and below the minimum, so the curve does
     * not touch the plot edges.
     */
    var ratio: Float = .1f
    var focusPointIsShow=false
    var focusPointR = dipF(2f)
    /**
     * Top-left corner of the focus circle's bounds, not its center; set through setFocusPointXY.
     */
    var focusPointX = -1f
    var focusPointY = -1f
    var focusPointColor = Color.parseColor("#880000")
    var focusTextMovePoint: Float = dipF(10f)
    var focusTextTPadding: Float = dipF(4f)
    var focusTextBPadding: Float = dipF(10f)
    var focusTextHPadding: Float = dipF(4f)
    var focusTextColor = Color.parseColor("#880000")
    var focusTextSize: Float = dipF(6f)
    /**
     * Drawable resource id for a nine-patch bubble behind the focus text; -1 draws no bubble.
     */
    var focusTextBg = -1

    /**
     * Replaces all shown data; points must be in ascending time order, because x positions come
     * from list order while labels come from the time range.
     */
    fun changeData(newData:ArrayList<PointData>){
        queue.clear()

        // Keeps only the newest SIZE points: 300 points with SIZE 288 keep indices 12 to 299.
        if(newData.size>SIZE){
            queue.addAll(newData.subList(newData.size-SIZE,newData.size))
        }else{
            queue.addAll(newData)
        }

        xSpaceNum = if (xSpaceNum == -1) queue.size - 1 else xSpaceNum
        onNewData()
    }

    /**
     * Cleared by reDraw so the next onDraw recomputes points; p, pa and pb are only emptied in
     * onNewData, so reDraw must follow onNewData.
     */
    private var isPointInited = false

    private var yMax = 0f
    private var yMin = 0f

    private var xMax = 0L
    private var xMin = 0L

    /**
     * Evaluated once on first access and kept afterwards; first read in initPoint after
     * xNameTextBounds is measured.
     */
    private val marginRight by lazy {
        xNameTextBounds.width()
    }

    /**
     * Plot width between the value labels and the right margin, also fixed at first access; the
     * last point lands at width minus marginRight.
     */
    private val width_ by lazy {
        width - yNameWidth - marginRight
    }

    private val height_ by lazy {
        height - xNameHeight
    }


    /**
     * Holds the current points in time order; drawFocusPoint indexes it with the same index as p.
     */
    private val queue = LinkedBlockingQueue<PointData>()

    private var isMaxMinEquals = false

    private val bezierLinePaint = Paint()
    private val bezierLinePath = Path()
    private val bezierPaint = Paint()
    private val bezierPath = Path()

    private var tMax: Float = 0f
    private var tMin: Float = 0f

    private var valueDabs: Float = 0f

    private val dataYValue = mutableListOf<Float>()
    private val dataXValue = mutableListOf<Long>()

    private var xShowNameList = mutableListOf<String>()

    private var xNameTextBounds: Rect = Rect()

    private val yNamePaint = Paint()
    private val xNamePaint = Paint()
    private val xyLinePaint = Paint()
    private val yNameLinePaint = Paint()
    private val focusPaint = Paint()
    private val focusTextPaint = Paint()

    /**
     * Pixel points of the data, with y measured upward from the x-axis.
     */
    private val p by lazy {
        mutableListOf<PointF>()
    }
    /**
     * Outgoing control point of each point, used as the first control of the segment that starts
     * there.
     */
    private val pa by lazy {
        mutableListOf<PointF>()
    }
    /**
     * Incoming control point for the segment ending at the next point.
     */
    private val pb by lazy {
        mutableListOf<PointF>()
    }

    constructor(context: Context) : this(context, null, 0) {
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    private var oneT_Is_PX = 1f

    private var perLine = 0f
    private var perLinePx = 0f

    /**
     * Clears the previous geometry so initPoint starts from empty lists.
     */
    private fun onNewData() {
        p.clear()
        pa.clear()
        pb.clear()

        dataYValue.clear()
        dataXValue.clear()
        dataYValue.addAll(queue.map { it.yValue })
        dataXValue.addAll(queue.map { it.xValue })
        nowPointNum=dataYValue.size
        // Each new data set moves the focus to the newest point.
        focusPointIndex=nowPointNum-1

        if(xNameParseAdapter==null){
            xNameParseAdapter=defaultXNameParseAdapter
        }
        if(yNameParseAdapter==null){
            yNameParseAdapter=defaultYNameParseAdapter
        }

        // The default bubble reads the adapters at call time, so later adapter changes still
        // apply.
        if(pointShowAdapter==null){
            pointShowAdapter=object : PointShowAdapter{
                override fun showPoint(point: PointData): String {
                    return "${xNameParseAdapter!!.getXName(point.xValue)},${yNameParseAdapter!!.getYName(point.yValue)}"
                }

            }
        }

        reDraw()
    }

    private fun reDraw() {
        isPointInited = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn before the first changeData or for an empty list.
        if (nowPointNum < 1) return
        // Paints are configured before initPoint because it measures xNameTextFormat with
        // xNamePaint's text size.
        reset()
        initPoint()
        if (isMaxMinEquals) {
            cubicPathMaxMinEquals()
        } else {
            cubicPath()
        }
        canvas.drawPath(bezierPath, bezierPaint)
        canvas.drawPath(bezierLinePath, bezierLinePaint)
        drawXNames(canvas)
        drawYNames(canvas)
        drawXY(canvas)
        if(focusPointIsShow){
            drawFocusPoint(canvas)
        }
    }

    private fun initPoint() {
        if (!isPointInited) {

            val xNameTextFormat=xNameParseAdapter!!.xNameTextFormat
            // Text bounds of the sample time label size the right margin and the label row.
            xNamePaint.getTextBounds(
                xNameTextFormat,
                0,
                xNameTextFormat.length,
                xNameTextBounds
            )

            // Simplifies to height minus half the free space in the label row, centering the label
            // text: a 30 px row with 10 px text puts the baseline 10 px above the bottom.
            xNameYPx = height.toFloat() -(xNameHeight - (xNameTextBounds.bottom-xNameTextBounds.top)/1f-(xNameHeight - (xNameTextBounds.bottom-xNameTextBounds.top)/1f)/2)


            // min and max throw on an empty list, which onDraw's guard rules out.
            yMin = dataYValue.min()
            yMax = dataYValue.max()
            isMaxMinEquals = yMin == yMax
            tMax = dataYValue.max()
            tMin = dataYValue.min()
            valueDabs = tMax - tMin
            // Example: values 10 to 20 with ratio 0.1 give tMin 9 and tMax 21, so valueDabs is 12.
            if (isMaxMinEquals) {
                tMax += ifMaxMinEqualsValueExtend
                tMin -= ifMaxMinEqualsValueExtend
            } else {
                tMax += valueDabs * ratio
                tMin -= valueDabs * ratio
            }
            valueDabs = tMax - tMin
            // With tMin 9 and valueDabs 12, value 10 maps to height_/12 above the axis; a flat
            // series maps every point to ifMaxMinEqualsValueExtend/(2 times that) of height_,
            // which is half.
            for (i in 0 until nowPointNum){
                p.add(
                    PointF(
                        move + yNameWidth + (width_ - move) * i / maxOf(nowPointNum - 1, 1),
                        (if (isMaxMinEquals) ifMaxMinEqualsValueExtend else dataYValue[i] - tMin) * height_ / valueDabs
                    )
                )
            }

            // Places the focus circle on the current focus point, flipped into canvas y.
            setFocusPointXY(p[focusPointIndex].x,height_-p[focusPointIndex].y)

            // pa[i] moves from p[i] along the line from p[i-1] to p[i+1] by xBezierRatio; the
            // first and last points use their single neighbour.
            if (dataYValue.size > 1) {
                //计算辅助点
                for (i in dataYValue.indices) {
                    val index0 = i - 1
                    val index1 = i + 1
                    val pointF2 =
                        if (index0 < 0)
                            PointF(
                                p[i].x + xBezierRatio * (p[i + 1].x - p[i].x),
                                p[i].y + xBezierRatio * (p[i + 1].y - p[i].y)
                            )
                        else if (index1 >= dataYValue.size) {
                            PointF(
                                p[i].x + xBezierRatio * (p[i].x - p[index0].x),
                                p[i].y + xBezierRatio * (p[i].y - p[index0].y)
                            )
                        } else {
                            PointF(
                                p[i].x + xBezierRatio * (p[index1].x - p[index0].x),
                                p[i].y + xBezierRatio * (p[index1].y - p[index0].y)
                            )
                        }

                    pa.add(pointF2)
                }

                // pb[i] moves back from p[i+1] along the line from p[i] to p[i+2] by yBezierRatio;
                // near the end the last point and p[i] are used instead.
                for (i in dataYValue.indices) {
                    val index_2 = i + 2
                    val pointF2 = if (index_2 >= dataYValue.size)
                        PointF(
                            p[dataYValue.size - 1].x - yBezierRatio * (p[dataYValue.size - 1].x - p[i].x),
                            p[dataYValue.size - 1].y - yBezierRatio * (p[dataYValue.size - 1].y - p[i].y)
                        )
                    else
                        PointF(
                            p[i + 1].x - yBezierRatio * (p[i + 2].x - p[i].x),
                            p[i + 1].y - yBezierRatio * (p[i + 2].y - p[i].y)
                        )
                    pb.add(pointF2)
                }
            } else {
                // A single point has no neighbours, so its control points equal the point itself.
                pa.addAll(p)
                pb.addAll(p)
            }


            val realValueMax = p.map { it.y }.max()
            val realValueMin = p.map { it.y }.min()
            val realDabs = realValueMax - realValueMin
            oneT_Is_PX =
                if (realDabs == 0f) height_ / (2 * ifMaxMinEqualsValueExtend) else realDabs / (yMax - yMin)


            // Value and pixel height per band: range 9 to 21 with four bands gives 3 per band.
            perLine = (tMax - tMin) / ySpaceNum
            perLinePx = height_ / ySpaceNum

            isPointInited = true
        }
    }

    /**
     *
     * 初始化变量
     *
     */
    private fun reset() {
        // Paints are reset and refilled on every draw, so changes to the public colors and sizes
        // show on the next invalidate.
        yNameLinePaint.reset()
        xyLinePaint.reset()
        bezierLinePaint.reset()
        bezierPaint.reset()
        bezierLinePath.reset()
        bezierPath.reset()
        yNamePaint.reset()
        xNamePaint.reset()
        focusPaint.reset()

        yNameLinePaint.style = Paint.Style.STROKE
        yNameLinePaint.color = yNameLineColor
        xyLinePaint.style = Paint.Style.STROKE
        xyLinePaint.color = xyLineColor
        xyLinePaint.strokeWidth = 1f
        bezierLinePaint.style = Paint.Style.STROKE
        bezierLinePaint.strokeWidth = dipF(1f)
        bezierLinePaint.isAntiAlias = true
        bezierLinePaint.strokeJoin = Paint.Join.ROUND
        bezierLinePaint.strokeCap = Paint.Cap.ROUND
        bezierLinePaint.color = bezierLinePaintColor
        bezierPaint.style = Paint.Style.FILL
        bezierPaint.isAntiAlias = true
        bezierPaint.strokeJoin = Paint.Join.ROUND
        bezierPaint.strokeCap = Paint.Cap.ROUND
        xNamePaint.color = xyNameColor
        xNamePaint.isAntiAlias = true
        xNamePaint.textSize = dipF(xNameSize)
        yNamePaint.isAntiAlias = true
        yNamePaint.color = xyNameColor
        yNamePaint.textSize = dipF(yNameSize)
        focusPaint.color = focusPointColor
        focusPaint.style = Paint.Style.FILL
        focusPaint.isAntiAlias = true
        focusTextPaint.color = focusTextColor
        focusTextPaint.isAntiAlias = true
        focusTextPaint.textSize = focusTextSize
    }

    /**
     * A flat series is drawn as a straight line at mid-height with a filled rectangle below it to
     * the x-axis.
     */
    private fun cubicPathMaxMinEquals() {
        bezierLinePath.moveTo(move + yNameWidth, height_ / 2f)
        bezierLinePath.lineTo(width - marginRight.toFloat(), height_ / 2f)

        bezierPath.moveTo(move + yNameWidth, height_ / 2f)
        bezierPath.lineTo(width - marginRight.toFloat(), height_ / 2f)
        bezierPath.lineTo(width - marginRight.toFloat(), height_)
        bezierPath.lineTo(move + yNameWidth, height_)

        bezierPaint.shader = LinearGradient(
            0f,
            0f,
            0f,
            height_,
            intArrayOf(xValueColor, yValueColor),
            null,
            Shader.TileMode.CLAMP
        )
    }

    /**
     * Segment i runs from p[i] to p[i+1] with pa[i] and pb[i] as controls; the fill path repeats
     * the curve and then closes along the x-axis.
     */
    private fun cubicPath() {
        bezierPath.moveTo(p[0].x, height_ - p[0].y)
        bezierLinePath.moveTo(p[0].x, height_ - p[0].y)
        (0 until dataYValue.size - 1).forEach { i ->
            bezierPath.cubicTo(
                pa[i].x,
                height_ - pa[i].y,
                pb[i].x,
                height_ - pb[i].y,
                p[i + 1].x,
                height_ - p[i + 1].y
            )
            bezierLinePath.cubicTo(
                pa[i].x,
                height_ - pa[i].y,
                pb[i].x,
                height_ - pb[i].y,
                p[i + 1].x,
                height_ - p[i + 1].y
            )
        }
        // Drops to the axis under the last point and returns under the first, closing the area for
        // the gradient fill.
        bezierPath.lineTo(p[dataYValue.size - 1].x, height_)
        bezierPath.lineTo(p[0].x, height_)
        bezierPath.lineTo(p[0].x, height_ - p[0].y)
        // The gradient runs in canvas coordinates from xValueColor at the top to yValueColor at
        // the x-axis, independent of the curve height.
        bezierPaint.shader = LinearGradient(
            0f,
            0f,
            0f,
            height_,
            intArrayOf(xValueColor, yValueColor),
            null,
            Shader.TileMode.CLAMP
        )
    }

    /**
     * Draws the x-axis along the bottom of the plot and the y-axis at its left edge.
     */
    private fun drawXY(canvas: Canvas) {
        val path = Path()
        path.moveTo(move + yNameWidth, height_)
        path.lineTo(width - marginRight.toFloat(), height_)

        val path1 = Path()
        path1.moveTo(move + yNameWidth, 0f)
        path1.lineTo(move + yNameWidth, height_)
        canvas.drawPath(path, xyLinePaint)
        canvas.drawPath(path1, xyLinePaint)
    }

    private fun drawYNames(canvas: Canvas) {
        val paint=Paint()
        paint.style=Paint.Style.FILL
        paint.color=Color.TRANSPARENT
        canvas.drawRect(RectF(0f,0f,yNameWidth,height.toFloat()),paint)

        (0 until ySpaceNum - 1).forEach {
            // Inner grid lines at each band boundary; the top edge and the x-axis get none.
            val path = Path()
            path.moveTo(move + yNameWidth, perLinePx * (it + 1))
            path.lineTo(width - marginRight.toFloat(), perLinePx * (it + 1))
            canvas.drawPath(path, yNameLinePaint)
        }
        (0 until ySpaceNum).forEach {
            val rect = Rect()
            // Labels step down from tMax; their baseline sits one text height below each band's
            // top, so the top label stays inside the view.
            val name = yNameParseAdapter!!.getYName(tMax - perLine * it)
            yNamePaint.getTextBounds(
                name,
                0,
                name.length,
                rect
            )

            // Right-aligned against yNameWidth.
            canvas.drawText(
                name,
                yNameWidth - rect.width(),
                rect.height() + perLinePx * it,
                yNamePaint
            )
        }

        // The tMin label uses the x-axis as its baseline.
        val rect = Rect()
        val name = yNameParseAdapter!!.getYName(tMin)
        yNamePaint.getTextBounds(
            name,
            0,
            name.length, rect
        )

        canvas.drawText(
            name,
            yNameWidth - rect.width(),
            perLinePx * (ySpaceNum),
            yNamePaint
        )

    }


    private var xNameYPx = 0f

    /**
     *
     * 用于绘制x文字
     *
     */
    private fun drawXNames(canvas: Canvas) {
        xMax = dataXValue.max()
        xMin = dataXValue.min()

        // Time step between labels; maxOf keeps a single interval when xSpaceNum is 0. For times 0
        // to 3600000 and xSpaceNum 4 the step is 900000.
        val xSpaceMin = (xMax - xMin).toFloat() / maxOf(xSpaceNum, 1)
        xShowNameList.clear()

        (0..xSpaceNum).forEach {
            // Adding 0.5 before toLong rounds each time to the nearest whole unit.
            val xValue: String =xNameParseAdapter!!.getXName((xMin + it * xSpaceMin.toDouble()).plus(0.5).toLong())
            xShowNameList.add(xValue)
            drawSingleName(it, xValue, canvas)
        }
    }

    /**
     * Spreads xSpaceNum+1 labels evenly across the plot width, measured back from its right edge.
     */
    private fun drawSingleName(index: Int, text: String, canvas: Canvas) {
        val linePx = (width_ - move) / maxOf(xSpaceNum, 1)
        val rect = Rect()
        xNamePaint.getTextBounds(
            text,
            0,
            text.length,
            rect
        )
        // Each label is centered on its tick: index xSpaceNum centers on the right edge, index 0
        // on the left plot edge.
        canvas.drawText(
            text,
            width - marginRight - (xSpaceNum - index) * linePx - rect.width() / 2,
            xNameYPx,
            xNamePaint
        )
    }

    data class PointData(
        val yValue: Float,
        val xValue: Long
    )

    private var focusPointIndex=-1

    /**
     * Subtracting the radius turns the point's center into the circle's top-left corner.
     */
    private fun setFocusPointXY(x: Float, y: Float) {
        focusPointX = x - focusPointR
        focusPointY = y - focusPointR
    }

    /**
     *
     * 绘制焦点
     *
     */
    private fun drawFocusPoint(canvas: Canvas) {
        // Full circle of radius focusPointR around the focus point.
        canvas.drawArc(
            RectF(
                focusPointX,
                focusPointY,
                focusPointX + focusPointR * 2,
                focusPointY + focusPointR * 2
            ), 0f, 360f, false, focusPaint
        )

        // queue is in the same order as p, so the focus index picks the matching data point.
        val data = queue.toList()[focusPointIndex]
        val showText = pointShowAdapter!!.showPoint(data)
        var rect = Rect()
        focusTextPaint.getTextBounds(showText, 0, showText.length, rect)
        // Centers the text horizontally over the circle and raises its baseline focusTextMovePoint
        // above it.
        val textX = focusPointX + focusPointR - rect.width() / 2
        val textY = focusPointY - focusTextMovePoint

        // The bubble surrounds the text with the configured paddings; the resource must be a
        // nine-patch for this cast to succeed.
        if (focusTextBg != -1) {
            val bgDrawable = context.resources.getDrawable(focusTextBg) as NinePatchDrawable
            bgDrawable.bounds = Rect(
                (textX - focusTextHPadding).toInt(),
                (textY - rect.height() - focusTextTPadding).toInt(),
                (textX + rect.width() + focusTextHPadding).toInt(),
                (textY + focusTextBPadding).toInt()
            )
            bgDrawable.draw(canvas)
        }


        canvas.drawText(
            showText, textX,
            textY,
            focusTextPaint
        )
    }

    /**
     * Consumes touches only inside the plot while focus display is on; other touches go to the
     * default handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        // The right limit is the view width minus half the sample label width; touches on or below
        // the x-axis are ignored.
        if (focusPointIsShow && event.x >= move + yNameWidth && event.x <= width-(xNameTextBounds.width()/2) && event.y < height_) {
            // Horizontal distance between neighbouring points, as used when p was built.
            val xPerPx=(width_ - move)/(nowPointNum-1)
            focusPointIndex=((event.x-move-yNameWidth)/xPerPx).toInt()
            // Rounds to the nearer point: with 50 px spacing, an offset of 120 px stays at index 2
            // and 130 px moves to 3.
            if(event.x-(move + yNameWidth + (focusPointIndex) * xPerPx)>xPerPx/2){
                focusPointIndex++
            }
            // touches right of the last point select the last point
            if(focusPointIndex>nowPointNum-1){
                focusPointIndex=nowPointNum-1
            }
            setFocusPointXY(p[focusPointIndex].x,height_-p[focusPointIndex].y)
            invalidate()
            return true
        }
        return false
    }

    /**
     * Converts dp to pixels with the display density, so 4 dp is 8 px at density 2.
     */
    fun View.dipF(value: Float): Float {
        val scale: Float = resources.displayMetrics.density
        return value * scale
    }


}
