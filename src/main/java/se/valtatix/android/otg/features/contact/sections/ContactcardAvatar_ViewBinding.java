/*
 * Binds the contactCardContent child of a ContactcardAvatar on top of the base class bindings, and
 * releases it again on unbind.
 */
package se.valtatix.android.otg.features.contact.sections;

import android.view.View;

import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.contact.ContactCardContent;
import se.valtatix.android.otg.shared.view.ValtatixCollapsingAvatar_ViewBinding;

public class ContactcardAvatar_ViewBinding extends ValtatixCollapsingAvatar_ViewBinding {
  private ContactcardAvatar target;

  /**
   * Searches for the child inside the avatar view itself.
   */
  public ContactcardAvatar_ViewBinding(ContactcardAvatar target) {
    this(target, target);
  }

  public ContactcardAvatar_ViewBinding(ContactcardAvatar target, View source) {
    super(target, source);
    this.target = target;

    target.contactCardContent = Utils.findRequiredViewAsType(source, R.id.contactcard_content, "field 'contactCardContent'", ContactCardContent.class);
  }

  /**
   * Clears this class's field before the base unbind; a second call throws.
   */
  @Override
  public void unbind() {
    ContactcardAvatar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactCardContent = null;

    super.unbind();
  }
}
