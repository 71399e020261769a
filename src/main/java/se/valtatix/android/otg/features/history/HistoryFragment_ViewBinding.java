/*
 * Connects HistoryFragment's view fields to the views in its inflated layout. The constructor
 * looks up seven views by id and type and assigns them to the fragment, and unbind sets all seven
 * back to null. The fragment calls unbind from onDestroyView.
 */
package se.valtatix.android.otg.features.history;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.module.togglebutton.ValtatixButtonToggleView;
import se.valtatix.android.otg.shared.view.ValtatixEmptyView;

public class HistoryFragment_ViewBinding implements Unbinder {
  private HistoryFragment target;

  public HistoryFragment_ViewBinding(HistoryFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.history_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.button1 = Utils.findRequiredViewAsType(source, R.id.history_button1, "field 'button1'", ValtatixButtonToggleView.class);
    target.button2 = Utils.findRequiredViewAsType(source, R.id.history_button2, "field 'button2'", ValtatixButtonToggleView.class);
    target.button3 = Utils.findRequiredViewAsType(source, R.id.history_button3, "field 'button3'", ValtatixButtonToggleView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.valtatixEmptyView = Utils.findRequiredViewAsType(source, R.id.valtatix_empty_view, "field 'valtatixEmptyView'", ValtatixEmptyView.class);
    target.removeProgress = Utils.findRequiredViewAsType(source, R.id.removeProgress, "field 'removeProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    HistoryFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.button1 = null;
    target.button2 = null;
    target.button3 = null;
    target.mSwipeRefreshLayout = null;
    target.valtatixEmptyView = null;
    target.removeProgress = null;
  }
}
