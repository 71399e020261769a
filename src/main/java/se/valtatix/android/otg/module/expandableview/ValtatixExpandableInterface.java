package se.valtatix.android.otg.module.expandableview;

import android.view.View;

/**
 * Callbacks for ValtatixExpandableView; onCollapsed can come from an animation end or straight away
 * when the view is off screen.
 */
public interface ValtatixExpandableInterface {
	void onCollapsed();
    void onStartExpanding(View view);
    void onExpanded(int count);
    void onExpanded(View view);
}
