/*
 * Binds the avatar view's eight view fields by resource id and clears them again on unbind. The
 * constructor looks up each id under the source view and fails on a missing id; typed lookups also
 * check the view's class. unbind nulls every field and the stored target, so it can succeed only
 * once per binding.
 */
package se.valtatix.android.otg.shared.view;

import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class ValtatixCollapsingAvatar_ViewBinding implements Unbinder {
  private ValtatixCollapsingAvatar target;

  public ValtatixCollapsingAvatar_ViewBinding(ValtatixCollapsingAvatar target) {
    // The avatar view is also the source because the inflated children live under it.
    this(target, target);
  }

  public ValtatixCollapsingAvatar_ViewBinding(ValtatixCollapsingAvatar target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another class, and the
    // quoted field name appears in the error message.
    target.backdrop = Utils.findRequiredViewAsType(source, R.id.backdrop, "field 'backdrop'", FrameLayout.class);
    target.image_backdrop = Utils.findRequiredViewAsType(source, R.id.image_backdrop, "field 'image_backdrop'", ImageView.class);
    target.contactAvatar = Utils.findRequiredViewAsType(source, R.id.contact_avatar, "field 'contactAvatar'", ImageView.class);
    target.avatarHolder = Utils.findRequiredViewAsType(source, R.id.contact_avatar_holder, "field 'avatarHolder'", RelativeLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    // paralaxView is declared as a plain View, so no class check is needed.
    target.paralaxView = Utils.findRequiredView(source, R.id.paralax_view, "field 'paralaxView'");
    target.contactAvatarUploadBackdrop = Utils.findRequiredViewAsType(source, R.id.contact_avatar_change_backdrop, "field 'contactAvatarUploadBackdrop'", ImageView.class);
    target.contactAvatarUpload = Utils.findRequiredViewAsType(source, R.id.contact_avatar_change, "field 'contactAvatarUpload'", ImageView.class);
  }

  @Override
  public void unbind() {
    ValtatixCollapsingAvatar target = this.target;
    // A second unbind throws here, which is why onDetachedFromWindow nulls its unbinder after one
    // use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backdrop = null;
    target.image_backdrop = null;
    target.contactAvatar = null;
    target.avatarHolder = null;
    target.appBarLayout = null;
    target.paralaxView = null;
    target.contactAvatarUploadBackdrop = null;
    target.contactAvatarUpload = null;
  }
}
