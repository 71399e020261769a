/*
 * Connects a GroupedAdapter.GroupViewHolder to the views of its header layout. The constructor
 * looks up the title view, which must exist, and the toggle icon, which may be missing. unbind
 * then clears both fields and the stored target.
 */
package se.valtatix.android.otg.module.telavoxadapter.grouped;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class GroupedAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  private GroupedAdapter.GroupViewHolder target;

  @UiThread
  public GroupedAdapter$GroupViewHolder_ViewBinding(GroupedAdapter.GroupViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.toggle_icon_optional = Utils.findOptionalViewAsType(source, R.id.toggle_icon, "field 'toggle_icon_optional'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupedAdapter.GroupViewHolder target = this.target;
    // A second unbind call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.toggle_icon_optional = null;
  }
}
