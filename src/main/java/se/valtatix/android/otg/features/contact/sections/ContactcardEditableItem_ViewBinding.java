/*
 * Looks up each view the editable row needs by id in a source view and assigns it to the row's
 * package-private fields. The lookup fails if any required view is missing or has another type.
 * unbind nulls those fields once and throws if called again.
 */
package se.valtatix.android.otg.features.contact.sections;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixEditText;
import se.valtatix.android.otg.shared.view.ValtatixTextView;

public class ContactcardEditableItem_ViewBinding implements Unbinder {
  private ContactcardEditableItem target;

  public ContactcardEditableItem_ViewBinding(ContactcardEditableItem target) {
    // Searches the row itself for its child views.
    this(target, target);
  }

  public ContactcardEditableItem_ViewBinding(ContactcardEditableItem target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.editableitem_rootview, "field 'rootView'", RelativeLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", ValtatixTextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.value, "field 'mSubTitle'", ValtatixTextView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.editValue, "field 'mEditText'", ValtatixEditText.class);
    target.mIcon1 = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon1'", ImageView.class);
    target.mIcon2 = Utils.findRequiredViewAsType(source, R.id.icon_2, "field 'mIcon2'", ImageView.class);
  }

  @Override
  public void unbind() {
    ContactcardEditableItem target = this.target;
    // target is cleared on the first unbind, so a second call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.mTitle = null;
    target.mSubTitle = null;
    target.mEditText = null;
    target.mIcon1 = null;
    target.mIcon2 = null;
  }
}
