/*
 * Binds the queue main fragment's views by id from a root view into the fragment's fields, after
 * the superclass has bound its own. unbind writes null into the same fields. Each instance serves
 * one target: unbind clears the stored target, so a second unbind throws.
 */
package se.valtatix.android.otg.features.queue.main;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.queue.QueueGuideView;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment_ViewBinding;

/**
 * Binds the queue main screen's scroll views, statistics pager, guide and sections on top of the
 * second pane toolbar; unbind clears them before the toolbar.
 */
public class QueueMainFragment_ViewBinding extends ValtatixSecondPaneFragment_ViewBinding {
  /**
   * Set in the constructor and cleared by unbind; null means the bindings are already cleared.
   */
  private QueueMainFragment target;

  @UiThread
  public QueueMainFragment_ViewBinding(QueueMainFragment target, View source) {
    // The superclass binds its views first; its unbind runs after this class has cleared its own
    // fields.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws IllegalStateException, naming the field in the quoted text,
    // when the id is missing or the view is not of the given class.
    target.mParallaxScrollView = Utils.findRequiredViewAsType(source, R.id.parallax_scrollview, "field 'mParallaxScrollView'", ScrollView.class);
    // Bound as a plain View, so no type check is made for this one.
    target.mTopAndStatsContainer = Utils.findRequiredView(source, R.id.top_and_stats_container, "field 'mTopAndStatsContainer'");
    target.mContentScrollView = Utils.findRequiredViewAsType(source, R.id.content_scrollview, "field 'mContentScrollView'", NestedScrollView.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mDotsContainer = Utils.findRequiredViewAsType(source, R.id.dots_container, "field 'mDotsContainer'", LinearLayout.class);
    target.mGuideView = Utils.findRequiredViewAsType(source, R.id.guide_view, "field 'mGuideView'", QueueGuideView.class);
    target.mCallsView = Utils.findRequiredViewAsType(source, R.id.calls_view, "field 'mCallsView'", MainQueueCallsView.class);
    target.mInfoView = Utils.findRequiredViewAsType(source, R.id.info_view, "field 'mInfoView'", MainQueueInfoView.class);
    target.mLoggedInView = Utils.findRequiredViewAsType(source, R.id.logged_in_view, "field 'mLoggedInView'", MainQueueLoggedInView.class);
  }

  @Override
  public void unbind() {
    QueueMainFragment target = this.target;
    // A second unbind fails here instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared.
    this.target = null;

    target.mParallaxScrollView = null;
    target.mTopAndStatsContainer = null;
    target.mContentScrollView = null;
    target.mPager = null;
    target.mDotsContainer = null;
    target.mGuideView = null;
    target.mCallsView = null;
    target.mInfoView = null;
    target.mLoggedInView = null;

    // Runs after this class's fields are null, so the superclass clears its own bindings last.
    super.unbind();
  }
}
