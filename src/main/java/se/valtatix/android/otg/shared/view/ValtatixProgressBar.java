/*
 * Circular progress indicator drawn in a square view: a full grey ring, a colored arc for the
 * current progress that starts at the top and runs clockwise, and centered text with the
 * percentage and an optional subtitle below it. setProgress updates the percentage text and
 * requests a redraw. onMeasure makes the view square and computes the ring bounds that onDraw
 * draws into.
 */
package se.valtatix.android.otg.shared.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import se.valtatix.android.otg.R;

public class ValtatixProgressBar extends ProgressBar {
    private String mTitle;
    private String mSubTitle = "";
    /**
     * Replaced in init by a dimension resource before any measuring or drawing.
     */
    private int mStrokeWidth = 13;
    /**
     * Ring rectangle, set in onMeasure and inset by the stroke width on every side.
     */
    private final RectF mCircleBounds = new RectF();
    private final Paint mTitlePaint = new Paint();
    private final Paint mSubtitlePaint = new Paint();
    private final Paint mProgressColorPaint = new Paint();
    private final Paint mBackgroundColorPaint = new Paint();
    private Context mContext;

    public ValtatixProgressBar(Context context) {
        this(context, null);
    }

    public ValtatixProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValtatixProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init(null, 0);
    }

    /**
     * Sets up the ring and text paints once from resources; both rings use the same stroke width
     * as onMeasure's inset.
     */
    public void init(AttributeSet attrs, int defStyle) {
        mStrokeWidth = getResources().getDimensionPixelSize(R.dimen.valtatix_progress_bar_stroke_size);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mProgressColorPaint.setAntiAlias(true);
        mProgressColorPaint.setStyle(Paint.Style.STROKE);
        mProgressColorPaint.setStrokeWidth(mStrokeWidth);
        mProgressColorPaint.setColor(mContext.getResources().getColor(R.color.apptheme_base_color));

        mBackgroundColorPaint.setAntiAlias(true);
        mBackgroundColorPaint.setStyle(Paint.Style.STROKE);
        mBackgroundColorPaint.setStrokeWidth(mStrokeWidth);
        mBackgroundColorPaint.setColor(mContext.getResources().getColor(R.color.app_light_grey));

        mTitlePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.valtatix_progress_bar_large_text));
        mTitlePaint.setStyle(Paint.Style.FILL);
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.gothamssmbold));
        mTitlePaint.setShadowLayer(0.1f, 0, 1.0f, Color.GRAY);

        mSubtitlePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.valtatix_progress_bar_small_text));
        mSubtitlePaint.setStyle(Paint.Style.FILL);
        mSubtitlePaint.setAntiAlias(true);
        mSubtitlePaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.gothambook));
        mSubtitlePaint.setColor(Color.LTGRAY);
        mSubtitlePaint.setShadowLayer(0.1f, 0, 1.0f, Color.GRAY);
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    /**
     * The raw value becomes the text, for example 42 gives "42%". It is not scaled by getMax, so
     * it reads as a percentage only when max is 100.
     */
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);

        mTitle = progress + "%";

        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.drawArc(mCircleBounds, 0, 360, false, mBackgroundColorPaint);

        float sweepAngle = 0f;
        // Guards against a zero max, in which case no progress arc is drawn. For example progress
        // 25 of max 100 sweeps 90 degrees.
        if (getMax() > 0) {
            sweepAngle = (((float) getProgress()) / ((float) getMax())) * 360f;
        }
        // 270 degrees is the top of the circle in Canvas angles, so the arc grows clockwise from
        // twelve o'clock.
        canvas.drawArc(mCircleBounds, 270, sweepAngle, false, mProgressColorPaint);

        // Draw the title
        if (!TextUtils.isEmpty(mTitle)) {
            int textPositionX =
                    (int) ((getMeasuredWidth() / 2) - (mTitlePaint.measureText(mTitle) / 2));
            int textPositionY = getMeasuredHeight() / 2;

            // ascent is negative, so this is roughly the height of a line of title text; for
            // example ascent -30 and descent 8 give 22.
            float heightPadding = Math.abs(mTitlePaint.descent() + mTitlePaint.ascent());

            // With no subtitle the title baseline moves down by half the text height to center the
            // title; otherwise the title stays at the middle and the subtitle goes one text height
            // lower.
            if (TextUtils.isEmpty(mSubTitle)) {
                textPositionY += heightPadding / 2;
            }
            canvas.drawText(mTitle, textPositionX, textPositionY, mTitlePaint);

            // Draw the subTitle
            textPositionX =
                    (int) ((getMeasuredWidth() / 2) - (mSubtitlePaint.measureText(mSubTitle) / 2));
            textPositionY += heightPadding;
            canvas.drawText(mSubTitle, textPositionX, textPositionY, mSubtitlePaint);
        }


        // ProgressBar's own drawing comes after the ring and text, so it is painted over them.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller offered side, subtracts one stroke width and uses the result for both
        // sides, so the view is always square. With 200 offered and a stroke of 13 the view is 187
        // square and the ring spans 13 to 174 on both axes.
        int maxHeight = getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        int maxWidth = getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);

        int minSize = Math.min(maxWidth, maxHeight);

        minSize -= mStrokeWidth;
        setMeasuredDimension(minSize, minSize);
        mCircleBounds.set(mStrokeWidth, mStrokeWidth, minSize - mStrokeWidth, minSize - mStrokeWidth);
    }
}
