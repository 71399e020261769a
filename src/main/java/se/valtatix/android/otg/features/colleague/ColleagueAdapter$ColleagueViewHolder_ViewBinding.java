/*
 * Connects a colleague row holder to its views. The constructor looks up each required child of
 * the row by id and stores it in the matching holder field. The field name is passed along for the
 * error raised when a view is missing or has the wrong type. unbind clears each of those fields
 * and the stored holder reference.
 */
package se.valtatix.android.otg.features.colleague;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class ColleagueAdapter$ColleagueViewHolder_ViewBinding implements Unbinder {
  private ColleagueAdapter.ColleagueViewHolder target;

  public ColleagueAdapter$ColleagueViewHolder_ViewBinding(ColleagueAdapter.ColleagueViewHolder target,
      View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'mSubtitle'", TextView.class);
    target.mLeftIcon = Utils.findRequiredViewAsType(source, R.id.left_icon, "field 'mLeftIcon'", ImageView.class);
    target.mCallClickArea = Utils.findRequiredView(source, R.id.call_button, "field 'mCallClickArea'");
    target.mIconStatus = Utils.findRequiredViewAsType(source, R.id.iconstatus, "field 'mIconStatus'", ImageView.class);
    target.mIconDotLayout = Utils.findRequiredView(source, R.id.status_dot_layout, "field 'mIconDotLayout'");
  }

  @Override
  public void unbind() {
    ColleagueAdapter.ColleagueViewHolder target = this.target;
    // A second call finds the reference already cleared and throws, so the views are released only
    // once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mSubtitle = null;
    target.mLeftIcon = null;
    target.mCallClickArea = null;
    target.mIconStatus = null;
    target.mIconDotLayout = null;
  }
}
