/*
 * Binds ValtatixBtnListItem: the constructor looks up the button, row root and separator by id
 * under source and stores them in the target's fields, and unbind clears those fields.
 */
package se.valtatix.android.otg.shared.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class ValtatixBtnListItem_ViewBinding implements Unbinder {
  private ValtatixBtnListItem target;

  public ValtatixBtnListItem_ViewBinding(ValtatixBtnListItem target) {
    // Uses the target itself as the view tree to search.
    this(target, target);
  }

  public ValtatixBtnListItem_ViewBinding(ValtatixBtnListItem target, View source) {
    this.target = target;

    target.btn = Utils.findRequiredViewAsType(source, R.id.button, "field 'btn'", ValtatixButton.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.row_btn, "field 'rootView'", LinearLayout.class);
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
  }

  @Override
  public void unbind() {
    ValtatixBtnListItem target = this.target;
    // A second unbind on the same binding throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn = null;
    target.rootView = null;
    target.separator = null;
  }
}
