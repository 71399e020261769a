/*
 * Binds a teaser row's title, subtitle, voicemail icon and call icon to
 * ServiceAdapter.TeaserViewHolder, and clears them on unbind. Card view is not bound for this row,
 * matching the holder, which has no selection highlight.
 */
package se.valtatix.android.otg.features.service;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class ServiceAdapter$TeaserViewHolder_ViewBinding implements Unbinder {
  private ServiceAdapter.TeaserViewHolder target;

  public ServiceAdapter$TeaserViewHolder_ViewBinding(ServiceAdapter.TeaserViewHolder target,
      View source) {
    this.target = target;

    // The title and status ids match the shared voicemail row's, though they are stored in
    // differently named fields here.
    target.sharedVmTitle = Utils.findRequiredViewAsType(source, R.id.shared_vm_title, "field 'sharedVmTitle'", TextView.class);
    target.sharedVmStatus = Utils.findRequiredViewAsType(source, R.id.shared_vm_status, "field 'sharedVmStatus'", TextView.class);
    target.voicemailIcon = Utils.findRequiredViewAsType(source, R.id.voicemail_icon, "field 'voicemailIcon'", ImageView.class);
    // This is the id that ShareVMViewHolder looks up as its phone icon; here it only receives a
    // tinted drawable and no click handler.
    target.callIcon = Utils.findRequiredViewAsType(source, R.id.shared_vm_call_icon, "field 'callIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ServiceAdapter.TeaserViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sharedVmTitle = null;
    target.sharedVmStatus = null;
    target.voicemailIcon = null;
    target.callIcon = null;
  }
}
