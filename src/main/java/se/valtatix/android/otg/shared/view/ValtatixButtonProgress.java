/*
 * Inflates valtatix_delete_view into a compound view that swaps between an image and an
 * indeterminate progress spinner. Constructors that receive attributes apply an optional icon, an
 * image tint and a spinner tint after inflation. startProgress and stopProgress toggle which child
 * is visible, and detaching resets the view to the image.
 */
package se.valtatix.android.otg.shared.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;

/**
 * Shows a delete image that swaps with a spinner; both come from valtatix_delete_view.
 */
public class ValtatixButtonProgress extends RelativeLayout {
    private final Logger LOG = LoggerFactory.getLogger(ValtatixButtonProgress.class);

    private ProgressBar spinningProgress;
    private ImageView imgDelete;

    public ValtatixButtonProgress(Context context) {
        super(context);

        // This constructor inflates the layout but reads no attributes, so the icon and tints come
        // only from the layout.
        init();
    }

    public ValtatixButtonProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflation must come before attribute handling, because setDrawableForImgDelete uses the
        // child views that init looks up.
        init();
        setDrawableForImgDelete(context, attrs);
    }

    public ValtatixButtonProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
        setDrawableForImgDelete(context, attrs);
    }

    @SuppressLint("newapi")
    public ValtatixButtonProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
        setDrawableForImgDelete(context, attrs);
    }

    private void setDrawableForImgDelete(Context context, AttributeSet attr){
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.ValtatixButtonProgress);

        // With -1 as the default, the checks below treat a missing attribute, or any non-positive
        // id, as nothing to apply.
        int defValue = -1;
        int icon = a.getResourceId(0, defValue);
        int color = a.getResourceId(1, defValue);
        int colorForProgressBar = a.getResourceId(2, defValue);
        a.recycle();

        if (icon > 0) {
            setDrawable(getResources().getDrawable(icon));
        }

        if (color > 0) {
            // MULTIPLY tints the image by the resource color instead of replacing its pixels.
            imgDelete.setColorFilter(getResources().getColor(color), PorterDuff.Mode.MULTIPLY);
        }

        if (colorForProgressBar > 0) {
            // The tint goes on the spinner's indeterminate drawable, which is the one it animates.
            spinningProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(colorForProgressBar), PorterDuff.Mode.MULTIPLY);
        }
    }

    private void init(){
        View view = inflate(getContext(), R.layout.valtatix_delete_view, this);

        spinningProgress = (ProgressBar) view.findViewById(R.id.progressbar);
        imgDelete = (ImageView) view.findViewById(R.id.delete_image_view);
    }

    public void startProgress(){
        // Acts only when the spinner is not already visible; hiding the image with INVISIBLE
        // rather than GONE keeps its space reserved in the layout.
        if (spinningProgress != null && spinningProgress.getVisibility() != VISIBLE) {
            imgDelete.setVisibility(INVISIBLE);
            spinningProgress.setVisibility(VISIBLE);
        }
    }

    public void setDrawable(Drawable drawable){
        imgDelete.setImageDrawable(drawable);
    }

    public void stopProgress(){
        if (spinningProgress != null && spinningProgress.getVisibility() != INVISIBLE) {
            spinningProgress.setVisibility(INVISIBLE);
            imgDelete.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Resets to the image before detaching, so a reattached view does not show a leftover
        // spinner.
        stopProgress();

        super.onDetachedFromWindow();
    }
}
