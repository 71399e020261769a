/*
 * Binds the top list holder to the suggestions list in its row, failing if that view is missing or
 * is not a RecyclerView. unbind clears the field and the holder reference and throws on a second
 * call.
 */
package se.valtatix.android.otg.features.colleague;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class ColleagueAdapter$TopListViewHolder_ViewBinding implements Unbinder {
  private ColleagueAdapter.TopListViewHolder target;

  public ColleagueAdapter$TopListViewHolder_ViewBinding(ColleagueAdapter.TopListViewHolder target,
      View source) {
    this.target = target;

    target.suggestionsList = Utils.findRequiredViewAsType(source, R.id.suggestions_list, "field 'suggestionsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ColleagueAdapter.TopListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.suggestionsList = null;
  }
}
