/*
 * Map view that stops a scrolling parent from taking over gestures while a finger is on the map.
 * setViewParent must be called with the parent to block. On press the parent is told not to
 * intercept, and on release interception is allowed again, while MapView keeps its own handling.
 */
package se.valtatix.android.otg.shared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValtatixTouchInterceptingMapView extends MapView {
	private ViewParent mViewParent;
	private final Logger LOG = LoggerFactory.getLogger(ValtatixTouchInterceptingMapView.class.getSimpleName());

	public ValtatixTouchInterceptingMapView(Context context) {
		super(context);
	}

	public ValtatixTouchInterceptingMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ValtatixTouchInterceptingMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ValtatixTouchInterceptingMapView(Context context, GoogleMapOptions options) {
		super(context, options);
	}


	/**
	 * If the parent is null or never set, the touch handling has no effect on any parent.
	 */
	public void setViewParent(ViewParent parent) {
		mViewParent = parent;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		// Only DOWN and UP are matched; all other actions go straight to MapView.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Disallow the parent to intercept touch events.
				if (mViewParent != null) mViewParent.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				// Allow the parent to intercept touch events.
				if (mViewParent != null) mViewParent.requestDisallowInterceptTouchEvent(false);
				break ;
		}
		// Handle MapView's touch events.
		return super.onInterceptTouchEvent(event);
	}
		
}
