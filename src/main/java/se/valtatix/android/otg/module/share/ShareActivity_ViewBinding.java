/*
 * Binds ShareActivity's four share-screen views from a root view after the base class's own
 * bindings, and unbind clears them again.
 */
package se.valtatix.android.otg.module.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.module.multiselect.MultiSelectActivity_ViewBinding;
import se.valtatix.android.otg.shared.view.ValtatixMentionEditText;

public class ShareActivity_ViewBinding extends MultiSelectActivity_ViewBinding {
  private ShareActivity target;

  public ShareActivity_ViewBinding(ShareActivity target) {
    // Uses the activity window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  public ShareActivity_ViewBinding(ShareActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails with an exception naming the field when the id is absent or the view has a
    // different type.
    target.shareView = Utils.findRequiredViewAsType(source, R.id.share_view, "field 'shareView'", LinearLayout.class);
    target.imageViewShare = Utils.findRequiredViewAsType(source, R.id.share_image, "field 'imageViewShare'", ImageView.class);
    target.editTextShareText = Utils.findRequiredViewAsType(source, R.id.share_text, "field 'editTextShareText'", ValtatixMentionEditText.class);
    target.shareImageHolder = Utils.findRequiredViewAsType(source, R.id.share_image_holder, "field 'shareImageHolder'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ShareActivity target = this.target;
    // A second unbind throws. This class clears its own fields before the base class clears its
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shareView = null;
    target.imageViewShare = null;
    target.editTextShareText = null;
    target.shareImageHolder = null;

    super.unbind();
  }
}
