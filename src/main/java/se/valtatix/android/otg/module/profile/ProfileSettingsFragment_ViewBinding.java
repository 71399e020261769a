/*
 * Binds a ProfileSettingsFragment's avatar view by id from the source view, after the superclass
 * has bound its own fields. On unbind it clears that field before handing the rest to the
 * superclass.
 */
package se.valtatix.android.otg.module.profile;

import android.view.View;

import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.module.profile.content.ProfileSettingsAvatarView;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment_ViewBinding;

public class ProfileSettingsFragment_ViewBinding extends ValtatixSecondPaneFragment_ViewBinding {
  private ProfileSettingsFragment target;

  public ProfileSettingsFragment_ViewBinding(ProfileSettingsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.profileSettingsAvatarView = Utils.findRequiredViewAsType(source, R.id.profile_avatar_view, "field 'profileSettingsAvatarView'", ProfileSettingsAvatarView.class);
  }

  @Override
  public void unbind() {
    ProfileSettingsFragment target = this.target;
    // The target is nulled on the first unbind, so a second call fails here instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileSettingsAvatarView = null;

    super.unbind();
  }
}
