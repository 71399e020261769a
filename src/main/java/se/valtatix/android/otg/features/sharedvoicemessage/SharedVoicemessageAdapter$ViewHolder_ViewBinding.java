/*
 * Fills the seven annotated view fields of SharedVoicemessageAdapter.ViewHolder from a list item
 * view, matching each by id and expected type, and nulls them again on unbind. The ViewHolder
 * constructor reaches this class through ButterKnife.bind. phoneIcon is not among these fields;
 * that constructor looks it up by hand. A missing or wrongly typed view makes
 * findRequiredViewAsType fail at bind time.
 */
package se.valtatix.android.otg.features.sharedvoicemessage;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.module.voicemessage.VoicemessageView;
import se.valtatix.android.otg.shared.view.ValtatixTextView;

public class SharedVoicemessageAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SharedVoicemessageAdapter.ViewHolder target;

  public SharedVoicemessageAdapter$ViewHolder_ViewBinding(SharedVoicemessageAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.text_top_left, "field 'name'", ValtatixTextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.text_center_right, "field 'time'", ValtatixTextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status_icon, "field 'status'", ImageView.class);
    target.typeIcon = Utils.findRequiredViewAsType(source, R.id.call_type_icon, "field 'typeIcon'", ImageView.class);
    // ViewHolder.setItem later tags this view's media player, so every message row layout must
    // contain it.
    target.voicemessageView = Utils.findRequiredViewAsType(source, R.id.voicemessage_view, "field 'voicemessageView'", VoicemessageView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.text_bottom_left, "field 'number'", ValtatixTextView.class);
    target.contacttypeIcon = Utils.findRequiredViewAsType(source, R.id.contacttype_icon, "field 'contacttypeIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    SharedVoicemessageAdapter.ViewHolder target = this.target;
    // A repeated unbind throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.time = null;
    target.status = null;
    target.typeIcon = null;
    target.voicemessageView = null;
    target.number = null;
    target.contacttypeIcon = null;
  }
}
