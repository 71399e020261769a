/*
 * Finds each view that CallOptionsView binds by its layout id in a source view and assigns it to
 * the matching field; findRequiredViewAsType fails when a view is missing or has the wrong type.
 * ButterKnife.bind(this) in CallOptionsView uses the one-argument constructor. unbind clears every
 * field and may run only once.
 */
package se.valtatix.android.otg.module.calloptions;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.module.expandableview.ValtatixExpandableView;
import se.valtatix.android.otg.shared.view.ValtatixTextView;

public class CallOptionsView_ViewBinding implements Unbinder {
  private CallOptionsView target;

  public CallOptionsView_ViewBinding(CallOptionsView target) {
    // The view is its own source, because its layout is inflated into itself.
    this(target, target);
  }

  public CallOptionsView_ViewBinding(CallOptionsView target, View source) {
    this.target = target;

    target.forward_container = Utils.findRequiredViewAsType(source, R.id.transfer_container, "field 'forward_container'", RelativeLayout.class);
    target.expandableView = Utils.findRequiredViewAsType(source, R.id.expandable_content, "field 'expandableView'", ValtatixExpandableView.class);
    target.toggle_container = Utils.findRequiredViewAsType(source, R.id.toggle_container, "field 'toggle_container'", RelativeLayout.class);
    target.containerForExpandedPart = Utils.findRequiredViewAsType(source, R.id.container_for_expanded_part, "field 'containerForExpandedPart'", RelativeLayout.class);
    target.toggleIcon = Utils.findRequiredViewAsType(source, R.id.toggle_icon, "field 'toggleIcon'", ImageView.class);
    target.theCircle = Utils.findRequiredViewAsType(source, R.id.the_circle, "field 'theCircle'", RelativeLayout.class);
    target.toggleProgressbar = Utils.findRequiredViewAsType(source, R.id.toggle_progressbar, "field 'toggleProgressbar'", ProgressBar.class);
    target.toggleText = Utils.findRequiredViewAsType(source, R.id.toggle, "field 'toggleText'", ValtatixTextView.class);
    target.callerId = Utils.findRequiredViewAsType(source, R.id.callerid_container, "field 'callerId'", RelativeLayout.class);
    target.callerIdText = Utils.findRequiredViewAsType(source, R.id.caller_id, "field 'callerIdText'", ValtatixTextView.class);
    // The separator field is a plain View, so no type check is needed.
    target.optionsSeparator = Utils.findRequiredView(source, R.id.options_separator, "field 'optionsSeparator'");
  }

  @Override
  public void unbind() {
    CallOptionsView target = this.target;
    // A second unbind throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.forward_container = null;
    target.expandableView = null;
    target.toggle_container = null;
    target.containerForExpandedPart = null;
    target.toggleIcon = null;
    target.theCircle = null;
    target.toggleProgressbar = null;
    target.toggleText = null;
    target.callerId = null;
    target.callerIdText = null;
    target.optionsSeparator = null;
  }
}
