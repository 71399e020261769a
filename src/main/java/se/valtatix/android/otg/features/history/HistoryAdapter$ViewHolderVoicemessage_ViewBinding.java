/*
 * Fills the voice message field of a voice message row holder after the parent binding has filled
 * the shared row fields, and clears it again on unbind.
 */
package se.valtatix.android.otg.features.history;

import android.view.View;

import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.module.voicemessage.VoicemessageView;

public class HistoryAdapter$ViewHolderVoicemessage_ViewBinding extends HistoryAdapter$ViewHolder_ViewBinding {
  private HistoryAdapter.ViewHolderVoicemessage target;

  public HistoryAdapter$ViewHolderVoicemessage_ViewBinding(HistoryAdapter.ViewHolderVoicemessage target,
      View source) {
    super(target, source);

    this.target = target;

    target.voicemessageView = Utils.findRequiredViewAsType(source, R.id.voicemessage_view, "field 'voicemessageView'", VoicemessageView.class);
  }

  @Override
  public void unbind() {
    HistoryAdapter.ViewHolderVoicemessage target = this.target;
    // Unbinding twice throws, because the target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This field is cleared before super.unbind(), which then clears the shared row fields and its
    // own target.
    target.voicemessageView = null;

    super.unbind();
  }
}
