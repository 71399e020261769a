/*
 * Connects ProfileSettingsAvatarView's seven @BindView fields to their views and disconnects them
 * again. The constructor looks up each id under the source view and assigns it to the target's
 * matching field. unbind sets those fields back to null and drops the target.
 */
package se.valtatix.android.otg.module.profile.content;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixTextView;

public class ProfileSettingsAvatarView_ViewBinding implements Unbinder {
  private ProfileSettingsAvatarView target;

  public ProfileSettingsAvatarView_ViewBinding(ProfileSettingsAvatarView target) {
    // Uses the view itself as the root to search for child ids.
    this(target, target);
  }

  public ProfileSettingsAvatarView_ViewBinding(ProfileSettingsAvatarView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type. The quoted
    // field name goes into that error.
    target.statusIcon = Utils.findRequiredViewAsType(source, R.id.iconstatus, "field 'statusIcon'", ImageView.class);
    target.avatarRootView = Utils.findRequiredViewAsType(source, R.id.avatar_rootview, "field 'avatarRootView'", RelativeLayout.class);
    target.statusMessage = Utils.findRequiredViewAsType(source, R.id.status_message, "field 'statusMessage'", ValtatixTextView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.profileselection_username, "field 'userName'", ValtatixTextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.left_icon, "field 'avatar'", ImageView.class);
    target.avatarAlternativeIcon = Utils.findRequiredViewAsType(source, R.id.avatar_alternative_icon, "field 'avatarAlternativeIcon'", ImageView.class);
    target.statusIconAlternative = Utils.findRequiredViewAsType(source, R.id.presence_icon, "field 'statusIconAlternative'", ImageView.class);
  }

  @Override
  public void unbind() {
    ProfileSettingsAvatarView target = this.target;
    // The target is nulled on the first call, so any later call to unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusIcon = null;
    target.avatarRootView = null;
    target.statusMessage = null;
    target.userName = null;
    target.avatar = null;
    target.avatarAlternativeIcon = null;
    target.statusIconAlternative = null;
  }
}
