/*
 * Connects HistoryDetailFragment's view fields to the inflated layout. The constructor looks up
 * each field's view by id in source and assigns it, and the lookup fails for a view that is
 * missing or of the wrong type. unbind clears those fields again, so every binding is released
 * with its view.
 */
package se.valtatix.android.otg.features.history.historydetail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment_ViewBinding;

/**
 * Extends the base binding so the fields declared in ValtatixSecondPaneFragment are bound and
 * cleared as well.
 */
public class HistoryDetailFragment_ViewBinding extends ValtatixSecondPaneFragment_ViewBinding {
  private HistoryDetailFragment target;

  /**
   * The super call binds the base fragment's views first; the fields below are then assigned in
   * declaration order.
   */
  public HistoryDetailFragment_ViewBinding(HistoryDetailFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.callhistorydetail_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.fetchMoreProgressbar = Utils.findRequiredViewAsType(source, R.id.fetchmoreloggedcalls_progressbar_container, "field 'fetchMoreProgressbar'", FrameLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'mSubtitle'", TextView.class);
    target.mEmptyviewText = Utils.findRequiredViewAsType(source, R.id.empty_view_description, "field 'mEmptyviewText'", TextView.class);
    target.mLeftIcon = Utils.findRequiredViewAsType(source, R.id.left_icon, "field 'mLeftIcon'", ImageView.class);
    // These targets are declared as plain View, so no type cast is requested for them.
    target.mCallClickArea = Utils.findRequiredView(source, R.id.call_button, "field 'mCallClickArea'");
    target.mTitleContainer = Utils.findRequiredView(source, R.id.title_container, "field 'mTitleContainer'");
    target.mCallIconProgress = Utils.findRequiredView(source, R.id.call_icon_progress, "field 'mCallIconProgress'");
    target.mCallIcon = Utils.findRequiredViewAsType(source, R.id.call_icon, "field 'mCallIcon'", ImageView.class);
    target.mIconStatus = Utils.findRequiredViewAsType(source, R.id.iconstatus, "field 'mIconStatus'", ImageView.class);
    target.mStatusDotLayout = Utils.findRequiredView(source, R.id.status_dot_layout, "field 'mStatusDotLayout'");
    target.statusSubtitleContainer = Utils.findRequiredViewAsType(source, R.id.statusicon_subtitle_container, "field 'statusSubtitleContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    HistoryDetailFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.fetchMoreProgressbar = null;
    target.emptyView = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mEmptyviewText = null;
    target.mLeftIcon = null;
    target.mCallClickArea = null;
    target.mTitleContainer = null;
    target.mCallIconProgress = null;
    target.mCallIcon = null;
    target.mIconStatus = null;
    target.mStatusDotLayout = null;
    target.statusSubtitleContainer = null;

    // The base class clears its own fields after this subclass has cleared its fields.
    super.unbind();
  }
}
