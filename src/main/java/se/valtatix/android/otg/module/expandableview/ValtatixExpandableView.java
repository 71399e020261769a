/*
 * Shows and hides one inflated content view by animating its height or its width, depending on the
 * orientation set. expand and collapse check the expanded flag, then build an Animation that
 * rewrites the content's layout params on every frame. startTheAnimation tells the listener when
 * the animation starts and ends, and sets the flag when it ends. Durations divide pixels by screen
 * density, which gives about one dp per millisecond. A horizontal collapse of a view that is off
 * screen, and setToDefaultState, hide the content at once without any animation.
 */
package se.valtatix.android.otg.module.expandableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;

public class ValtatixExpandableView  extends RelativeLayout {

    private static final Logger LOG = LoggerFactory.getLogger(ValtatixExpandableView.class);

    /**
     * May stay null; every callback site checks it first.
     */
    private ValtatixExpandableInterface mExpandableListener;

    /**
     * The only view this class resizes; found once in init.
     */
    private RelativeLayout expandableContent;
    /**
     * Set only when an animation ends, an off-screen collapse finishes or the view is reset to its
     * default state, so a second call during
     * an animation starts another one.
     */
    public boolean expanded = false;

    /**
     * Picks which dimension the next expand or collapse animates; vertical unless changed.
     */
    private Orientation mOrientation = Orientation.VERTICAL;

    /**
     * Left edge bound for the horizontal on-screen test; -1 means unknown, and then a horizontal
     * collapse always animates.
     */
    public int widthOfScreen = -1;

    public ValtatixExpandableView(Context context) {
        super(context);
        init(context);
    }

    public ValtatixExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setListener(ValtatixExpandableInterface listener){
        this.mExpandableListener = listener;
    }

    private void init(Context context) {
        // Inflates the layout into this view; the later methods assume the content view is found
        // here.
        inflate(context, R.layout.module_telavoxexpandable, this);
        expandableContent = findViewById(R.id.expandable_content);
    }


    /**
     * Hides the content at once; if it was expanded, reports the collapse and clears the expanded
     * flag without an animation.
     */
    public void setToDefaultState() {
        // Stops any running animation so its frames stop rewriting the layout params before the
        // view is hidden.
        expandableContent.clearAnimation();
        expandableContent.setVisibility(View.GONE);
        if (expanded) {
            if (mExpandableListener != null) {
                mExpandableListener.onCollapsed();
            }
            expanded = false;
        }
    }

    /**
     * Takes effect on the next expand or collapse, so a change while expanded makes the collapse
     * animate the other dimension.
     */
    public void setOrientation(Orientation orientation) {
        this.mOrientation = orientation;
    }

    /**
     * "Collapse" expandable view based on its settings
     */
    public void collapse() {
        if (expanded){
            collapse(expandableContent, mOrientation);
        }
    }

    /**
     * Expand expandable view based on its settings
     */
    public void expand() {
        if (!expanded){
            expand(expandableContent, mOrientation);
        }
    }

    public void toggleExpandCollapse() {
        if (!expanded) {
            expand();
        } else {
            collapse();
        }
    }


    private void expand(final View v, ValtatixExpandableView.Orientation orientation) {
        if (orientation == ValtatixExpandableView.Orientation.VERTICAL) {
            // Measures the content's natural height before it is forced to zero.
            v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int targetHeight = v.getMeasuredHeight();

            // Starting from zero height and visible makes the first frame grow from nothing.
            v.getLayoutParams().height = 0;
            v.setVisibility(View.VISIBLE);
            Animation a = new Animation()
            {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // The last frame switches to WRAP_CONTENT so the content can follow later size
                    // changes; earlier frames scale the target, e.g. target 300 at time 0.5 gives
                    // 150.
                    v.getLayoutParams().height = interpolatedTime == 1
                            ? WindowManager.LayoutParams.WRAP_CONTENT
                            : (int)(targetHeight * interpolatedTime);
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            // Expansion speed of 1dp/ms
            a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
            startTheAnimation(v, ValtatixExpandableView.Action.EXPAND, a);
        } else if (orientation == ValtatixExpandableView.Orientation.HORIZONTAL) {
            // Measures the natural width before it is forced to zero.
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int targetWidth = v.getMeasuredWidth();

            v.getLayoutParams().width = 0;
            v.setVisibility(View.VISIBLE);
            Animation a = new Animation()
            {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Same as the vertical case: the scaled width until the last frame, then
                    // WRAP_CONTENT.
                    v.getLayoutParams().width = interpolatedTime == 1
                            ? WindowManager.LayoutParams.WRAP_CONTENT
                            : (int)(targetWidth * interpolatedTime);
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            // Expansion speed of 1dp/ms
            a.setDuration((int)(targetWidth / v.getContext().getResources().getDisplayMetrics().density));
            startTheAnimation(v, ValtatixExpandableView.Action.EXPAND, a);
        }
    }

    private void collapse(final View v, ValtatixExpandableView.Orientation orientation) {

        LOG.debug("Collapsing: " + orientation.toString());
        if (orientation == ValtatixExpandableView.Orientation.VERTICAL) {
            // Shrinks from the last measured height down to zero.
            final int initialHeight = v.getMeasuredHeight();

            Animation a = new Animation()
            {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // The last frame hides the view instead of setting zero; the params keep the
                    // previous frame's value, and expand resets them to zero anyway.
                    if(interpolatedTime == 1){
                        v.setVisibility(View.GONE);
                    }else{
                        // Example: initial 200 at time 0.25 gives 200 - 50 = 150.
                        v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                        v.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            // Collapse speed of 1dp/ms
            a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
            startTheAnimation(v, ValtatixExpandableView.Action.COLLAPSE, a);
        } else if (orientation == ValtatixExpandableView.Orientation.HORIZONTAL) {
            // test if view is not on screen already.
            int[] location = new int[2];
            // Screen position of the content's left edge, used to tell whether there is anything
            // visible to animate.
            v.getLocationOnScreen(location);
            int x = location[0];

            // Animates only when the screen width is unknown or the left edge lies strictly inside
            // it; with a width of 1080, x = 0 or x = 1080 skips the animation.
            if (widthOfScreen == -1 || (x > 0 && x < widthOfScreen)) {
                final int initialWidth = v.getMeasuredWidth();
                LOG.debug("initialWidth: " + initialWidth);
                Animation a = new Animation()
                {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        if(interpolatedTime == 1){
                            v.setVisibility(View.GONE);
                        }else{
                            v.getLayoutParams().width = initialWidth - (int)(initialWidth * interpolatedTime);
                            v.requestLayout();
                        }
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };

                // Collapse speed of 1dp/ms
                a.setDuration((int)(initialWidth / v.getContext().getResources().getDisplayMetrics().density));
                startTheAnimation(v, ValtatixExpandableView.Action.COLLAPSE, a);
            } else {
                // Off-screen path: reports the collapse, hides the view and clears the flag
                // straight away, since no animation listener will.
                if (mExpandableListener != null) {
                    mExpandableListener.onCollapsed();
                }
                v.setVisibility(View.GONE);
                expanded = false;
            }
        }

    }

    private void startTheAnimation(final View v, final Action action, Animation a) {
        // The listener owns the flag: onAnimationEnd sets it to match the finished action, so it
        // changes only after the whole animation has run.
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(mExpandableListener != null){
                    // Only an expansion has a start callback; a collapse reports only when it
                    // ends.
                    if(action == Action.EXPAND){
                        mExpandableListener.onStartExpanding(v);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(action == ValtatixExpandableView.Action.COLLAPSE){
                    if(mExpandableListener != null){
                        mExpandableListener.onCollapsed();
                    }
                    expanded = false;
                }else{
                    if(mExpandableListener != null){
                        mExpandableListener.onExpanded(v);
                    }
                    expanded = true;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }


        });
        // Runs on the content view, whose layout params the animation rewrites.
        v.startAnimation(a);
    }


    /**
     * Chooses which listener callbacks fire and which flag value is set when the animation ends.
     */
    public enum Action {
        EXPAND,
        COLLAPSE
    }

    /**
     * Vertical animates height and horizontal animates width.
     */
    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

}
