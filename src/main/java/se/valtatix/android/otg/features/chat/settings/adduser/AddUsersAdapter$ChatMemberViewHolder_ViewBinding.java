/*
 * Connects a chat-member row's view holder to its layout: the constructor finds six views by id
 * inside the row's root view and stores them in the holder's fields, and unbind later clears those
 * fields. ButterKnife's required lookup fails when an id is absent or the view has a different
 * type, so a layout change shows up as soon as the holder is created.
 */
package se.valtatix.android.otg.features.chat.settings.adduser;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class AddUsersAdapter$ChatMemberViewHolder_ViewBinding implements Unbinder {
  private AddUsersAdapter.ChatMemberViewHolder target;

  public AddUsersAdapter$ChatMemberViewHolder_ViewBinding(AddUsersAdapter.ChatMemberViewHolder target,
      View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.left_icon, "field 'avatar'", ImageView.class);
    target.iconStatus = Utils.findRequiredViewAsType(source, R.id.iconstatus, "field 'iconStatus'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.profile = Utils.findRequiredViewAsType(source, R.id.profile, "field 'profile'", TextView.class);
    target.call = Utils.findRequiredViewAsType(source, R.id.phone_icon, "field 'call'", ImageView.class);
    target.admin = Utils.findRequiredViewAsType(source, R.id.admin, "field 'admin'", TextView.class);
  }

  @Override
  public void unbind() {
    AddUsersAdapter.ChatMemberViewHolder target = this.target;
    // Unbinding works once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.iconStatus = null;
    target.name = null;
    target.profile = null;
    target.call = null;
    target.admin = null;
  }
}
