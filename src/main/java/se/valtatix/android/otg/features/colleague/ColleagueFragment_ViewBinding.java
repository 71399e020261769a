/*
 * Binds the view fields of a ColleagueFragment to widgets found by id under a given root view, and
 * clears them again on unbind. The constructor fills every field through ButterKnife's Utils
 * lookups, which throw if an id is missing or the view has the wrong class. unbind nulls the same
 * fields so the fragment stops holding the views. Each binding can be cleared only once, because
 * the second unbind call throws.
 */
package se.valtatix.android.otg.features.colleague;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.module.expandableview.ValtatixExpandableView;
import se.valtatix.android.otg.shared.view.ValtatixEmptyView;
import se.valtatix.android.otg.shared.view.ValtatixTextView;

public class ColleagueFragment_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind; null here is the marker that the bindings are already
   * cleared.
   */
  private ColleagueFragment target;

  public ColleagueFragment_ViewBinding(ColleagueFragment target, View source) {
    this.target = target;

    // The last argument only names the field in the error message thrown when the view is missing
    // or not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.colleague_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.textviewNumberFromSearchview = Utils.findRequiredViewAsType(source, R.id.number_from_searchview, "field 'textviewNumberFromSearchview'", ValtatixTextView.class);
    target.callviewTitle = Utils.findRequiredViewAsType(source, R.id.callview_title, "field 'callviewTitle'", ValtatixTextView.class);
    target.callview = Utils.findRequiredViewAsType(source, R.id.expandable_content, "field 'callview'", ValtatixExpandableView.class);
    target.callviewPhoneicon = Utils.findRequiredViewAsType(source, R.id.callview_phoneicon, "field 'callviewPhoneicon'", FloatingActionButton.class);
    target.valtatixEmptyView = Utils.findRequiredViewAsType(source, R.id.valtatix_empty_view, "field 'valtatixEmptyView'", ValtatixEmptyView.class);
    // Looked up as a plain View with no class check, unlike the other fields.
    target.titleForHeaderContainer = Utils.findRequiredView(source, R.id.title_for_header_container, "field 'titleForHeaderContainer'");
    target.titleForHeader = Utils.findRequiredViewAsType(source, R.id.title_for_header, "field 'titleForHeader'", ValtatixTextView.class);
  }

  @Override
  public void unbind() {
    ColleagueFragment target = this.target;
    // A second unbind fails here instead of silently nulling fields of a fragment that may have
    // been bound again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled so that any later call sees the cleared state.
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.textviewNumberFromSearchview = null;
    target.callviewTitle = null;
    target.callview = null;
    target.callviewPhoneicon = null;
    target.valtatixEmptyView = null;
    target.titleForHeaderContainer = null;
    target.titleForHeader = null;
  }
}
