/*
 * Looks up the four views by id in a root view, or in the window's decor view by default, and
 * stores them in the activity's fields. `unbind` nulls them. A second `unbind` throws because
 * `target` is already cleared.
 */
package se.valtatix.android.otg.module.multiselect;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class MultiSelectActivity_ViewBinding implements Unbinder {
  private MultiSelectActivity target;

  public MultiSelectActivity_ViewBinding(MultiSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MultiSelectActivity_ViewBinding(MultiSelectActivity target, View source) {
    this.target = target;

    // Each lookup must find a view of the given type, and the string names the field in any error.
    target.invite = Utils.findRequiredViewAsType(source, R.id.invite, "field 'invite'", EditText.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootview, "field 'rootView'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.inviteLabel = Utils.findRequiredViewAsType(source, R.id.invite_label, "field 'inviteLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    MultiSelectActivity target = this.target;
    // `target` is set only by the constructor, so a null here means `unbind` already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.invite = null;
    target.rootView = null;
    target.recyclerView = null;
    target.inviteLabel = null;
  }
}
