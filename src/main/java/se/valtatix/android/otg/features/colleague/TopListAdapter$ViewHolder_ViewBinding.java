/*
 * Connects the five view fields of a TopListAdapter.ViewHolder to views found by id in the row,
 * and clears them again on unbind. The constructor must run first. After that, unbind can run only
 * once, because a second call finds the target already cleared and throws.
 */
package se.valtatix.android.otg.features.colleague;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixTextView;

public class TopListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TopListAdapter.ViewHolder target;

  public TopListAdapter$ViewHolder_ViewBinding(TopListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row or has another type, and the quoted
    // field text goes into the error.
    target.leftIcon = Utils.findRequiredViewAsType(source, R.id.left_icon, "field 'leftIcon'", ImageView.class);
    target.statusIcon = Utils.findRequiredViewAsType(source, R.id.iconstatus, "field 'statusIcon'", ImageView.class);
    target.topListItemView = Utils.findRequiredViewAsType(source, R.id.toplist_view, "field 'topListItemView'", TopListItemView.class);
    target.statusDotLayout = Utils.findRequiredView(source, R.id.status_dot_layout, "field 'statusDotLayout'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", ValtatixTextView.class);
  }

  @Override
  public void unbind() {
    TopListAdapter.ViewHolder target = this.target;
    // The target is nulled before the fields are cleared, so a repeated unbind fails here rather
    // than running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftIcon = null;
    target.statusIcon = null;
    target.topListItemView = null;
    target.statusDotLayout = null;
    target.title = null;
  }
}
