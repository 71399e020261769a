/*
 * Connects CalloutMinutesActivity's three annotated fields to their views by id and clears them
 * again on unbind. The one-argument constructor searches the activity's window decor view, so it
 * can only succeed after setContentView has inflated the layout. findRequiredViewAsType fails when
 * a view is missing or has another type.
 */
package se.valtatix.android.otg.features.settings.pep;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixTextView;

public class CalloutMinutesActivity_ViewBinding implements Unbinder{
  private CalloutMinutesActivity target;

  public CalloutMinutesActivity_ViewBinding(CalloutMinutesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CalloutMinutesActivity_ViewBinding(CalloutMinutesActivity target, View source) {
    this.target = target;

    target.mUpgradeForMoreMinutesBtn = Utils.findRequiredViewAsType(source, R.id.upgradeformoreminutes, "field 'mUpgradeForMoreMinutesBtn'", RelativeLayout.class);
    target.mUsage = Utils.findRequiredViewAsType(source, R.id.usage_value, "field 'mUsage'", ValtatixTextView.class);
    target.mLimit = Utils.findRequiredViewAsType(source, R.id.limit_value, "field 'mLimit'", ValtatixTextView.class);
  }

  @Override
  public void unbind() {
    CalloutMinutesActivity target = this.target;
    // A second unbind call throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUpgradeForMoreMinutesBtn = null;
    target.mUsage = null;
    target.mLimit = null;
  }
}
