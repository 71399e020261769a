/*
 * Assigns the four bound view fields of ValtatixSwitchListItem to views looked up by id in the
 * source view, and sets them back to null on unbind. Each lookup is required, so a missing or
 * wrongly typed view fails with a message that names the field.
 */
package se.valtatix.android.otg.shared.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class ValtatixSwitchListItem_ViewBinding implements Unbinder {
  private ValtatixSwitchListItem target;

  public ValtatixSwitchListItem_ViewBinding(ValtatixSwitchListItem target) {
    // Searches the item's own view tree.
    this(target, target);
  }

  public ValtatixSwitchListItem_ViewBinding(ValtatixSwitchListItem target,
      View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.container, "field 'rootView'", LinearLayout.class);
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
    target.switchBtn = Utils.findRequiredViewAsType(source, R.id.valtatix_switch, "field 'switchBtn'", ValtatixSwitch.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.valtatix_switch_title, "field 'title'", ValtatixTextView.class);
  }

  @Override
  public void unbind() {
    ValtatixSwitchListItem target = this.target;
    // unbind can run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.separator = null;
    target.switchBtn = null;
    target.title = null;
  }
}
