/*
 * Binds a group header holder in two steps. The parent binding fills the inherited header fields
 * first. The star icon is then looked up as an optional view, so the field stays null when the
 * layout has no such id.
 */
package se.valtatix.android.otg.features.colleague;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.module.telavoxadapter.grouped.GroupedAdapter$GroupViewHolder_ViewBinding;

public class ColleagueAdapter$GroupViewHolderFavourite_ViewBinding extends GroupedAdapter$GroupViewHolder_ViewBinding {
  private ColleagueAdapter.GroupViewHolderFavourite target;

  public ColleagueAdapter$GroupViewHolderFavourite_ViewBinding(
      ColleagueAdapter.GroupViewHolderFavourite target, View source) {
    super(target, source);

    this.target = target;

    target.star_icon = Utils.findOptionalViewAsType(source, R.id.icon_star, "field 'star_icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ColleagueAdapter.GroupViewHolderFavourite target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.star_icon = null;

    // The star field and this binding's own reference are cleared before the parent releases the
    // inherited fields.
    super.unbind();
  }
}
