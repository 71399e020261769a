package se.valtatix.android.otg.shared.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.Resources
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Converts density-independent pixels to pixels, for example 4 dp on a density of 2 gives 8 px.
 */
fun toDPPixels(dp: Int, resources: Resources): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics)

/**
 * Converts scale-independent pixels (text sizes, following the user's font scale) to pixels.
 */
fun toSPPixels(sp: Int, resources: Resources): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), resources.displayMetrics)

/**
 * Inflates a layout with this group as parent for its layout params, without attaching it.
 */
fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

/**
 * Returns a not yet started animation that grows the view from nothing to full size on both axes
 * while fading it in.
 */
fun View.expandXY(): Animator = AnimatorSet().apply {
    // Scaling runs around the view's pivot, its centre unless set otherwise. The caller sets the
    // duration and interpolator and starts the animation.
    playTogether(
        ObjectAnimator.ofFloat(this@expandXY, View.SCALE_X, 0f, 1f),
        ObjectAnimator.ofFloat(this@expandXY, View.SCALE_Y, 0f, 1f),
        ObjectAnimator.ofFloat(this@expandXY, View.ALPHA, 0f, 1f)
    )
}
