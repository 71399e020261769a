/*
 * Draws a numeric notification badge: a white disc with a slightly smaller red disc on top, and
 * the count in white centred over them. Setting count decides whether anything is drawn and asks
 * the host to redraw. Counts of three or more digits are shown as "99+". The circles are sized
 * from the current bounds, which start at 80 by 80 pixels until the host resizes the drawable.
 */
package se.valtatix.android.otg.module.navigationview

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.content.res.ResourcesCompat
import se.valtatix.android.otg.R
import se.valtatix.android.otg.shared.utils.toDPPixels
import se.valtatix.android.otg.shared.utils.toSPPixels

class BadgeDrawable(context: Context) : Drawable() {

    /**
     * Text size is 8 converted from scaled pixels to device pixels, so it follows the user's font
     * scale.
     */
    private val mTextSize: Float
    private val mBadgePaint: Paint = Paint()
    private val mBadgeBorderPaint: Paint = Paint()
    private val mTextPaint: Paint = Paint()
    private val mTxtRect = Rect()

    private val resources: Resources

    /**
     * Set only by the count setter; any count of zero or below leaves the badge blank.
     */
    private var mWillDraw: Boolean = false

    var count = 0
        set(count) {
            field = count
            mWillDraw = count > 0
            // Asks the drawable's callback, such as a hosting ImageView, to redraw.
            invalidateSelf()
        }

    init {
        resources = context.resources
        mTextSize = toSPPixels(8, resources)

        mBadgePaint.color = context.resources.getColor(R.color.app_notification_red)
        mBadgePaint.isAntiAlias = true
        mBadgePaint.style = Paint.Style.FILL

        mBadgeBorderPaint.color = Color.parseColor("#FFFFFF")
        mBadgeBorderPaint.isAntiAlias = true
        mBadgeBorderPaint.style = Paint.Style.FILL

        mTextPaint.color = Color.WHITE
        mTextPaint.typeface = ResourcesCompat.getFont(context, R.font.gothambold)
        mTextPaint.textSize = mTextSize
        mTextPaint.isAntiAlias = true
        mTextPaint.textAlign = Paint.Align.CENTER

        setBounds(0, 0, 80, 80)
    }

    override fun draw(canvas: Canvas) {
        if (!mWillDraw) {
            return
        }

        val bounds = bounds
        val width = bounds.right - bounds.left
        val height = bounds.bottom - bounds.top

        // For the default 80 by 80 bounds, radius = 80/2/2 = 20, so the centre is (80-20-20,
        // 20+20) = (40, 40).
        val radius = (Math.max(width, height) / 2 / 2).toFloat()
        val centerX = width - radius - radius
        val centerY = radius + radius

        // The white disc is 1dp larger than the red one drawn next, so a 1dp white ring shows
        // around the badge.
        canvas.drawCircle(centerX, centerY, radius + toDPPixels(5, resources), mBadgeBorderPaint)
        canvas.drawCircle(centerX, centerY, radius + toDPPixels(4, resources), mBadgePaint)

        // The box is measured from the count's own digits. Its height moves the baseline down by
        // half the glyph height, so the text is centred vertically on centerY.
        mTextPaint.getTextBounds(count.toString(), 0, count.toString().length, mTxtRect)
        val textHeight = mTxtRect.bottom - mTxtRect.top
        val textY = centerY + textHeight / 2


        // Any count with more than two digits (100 or more) is drawn as "99+".
        if (this.count.toString().length > 2)
            canvas.drawText("99+", centerX, textY, mTextPaint)
        else
            canvas.drawText(this.count.toString(), centerX, textY, mTextPaint)

    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter) {}

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }
}
