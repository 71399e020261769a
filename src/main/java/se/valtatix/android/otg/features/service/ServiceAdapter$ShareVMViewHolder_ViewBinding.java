/*
 * Binds a shared voicemail row's title, status line, unread badge and card to
 * ServiceAdapter.ShareVMViewHolder, and nulls them on unbind. Lookups are required and typed, so
 * the layout must supply each id with a matching view class.
 */
package se.valtatix.android.otg.features.service;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class ServiceAdapter$ShareVMViewHolder_ViewBinding implements Unbinder {
  private ServiceAdapter.ShareVMViewHolder target;

  public ServiceAdapter$ShareVMViewHolder_ViewBinding(ServiceAdapter.ShareVMViewHolder target,
      View source) {
    this.target = target;

    target.vmTitle = Utils.findRequiredViewAsType(source, R.id.shared_vm_title, "field 'vmTitle'", TextView.class);
    target.vmStatus = Utils.findRequiredViewAsType(source, R.id.shared_vm_status, "field 'vmStatus'", TextView.class);
    // The badge id is the same one the widget channel row binds, so both layouts can share that
    // badge markup.
    target.unreadMessages = Utils.findRequiredViewAsType(source, R.id.unread_messages, "field 'unreadMessages'", TextView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
  }

  @Override
  public void unbind() {
    ServiceAdapter.ShareVMViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Once cleared, the binder refuses further unbind calls.
    this.target = null;

    target.vmTitle = null;
    target.vmStatus = null;
    target.unreadMessages = null;
    target.cardView = null;
  }
}
