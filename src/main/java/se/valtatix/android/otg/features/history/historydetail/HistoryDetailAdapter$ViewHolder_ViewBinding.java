/*
 * Binds the seven views of a history row, looked up by id in the source view, onto the fields of
 * HistoryDetailAdapter.ViewHolder. Each lookup is required and fails with an exception naming the
 * field if the view is absent or of another type. unbind drops the target reference and nulls
 * every field so the holder no longer holds the views. The recorded-call binding extends this
 * class and calls its unbind last.
 */
package se.valtatix.android.otg.features.history.historydetail;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixTextView;

public class HistoryDetailAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HistoryDetailAdapter.ViewHolder target;

  public HistoryDetailAdapter$ViewHolder_ViewBinding(HistoryDetailAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.lengthOfCall = Utils.findRequiredViewAsType(source, R.id.text_length_of_call, "field 'lengthOfCall'", ValtatixTextView.class);
    // Also bound by the recorded-call subclass, which keeps a second field for the same view.
    target.time = Utils.findRequiredViewAsType(source, R.id.text_center_right, "field 'time'", ValtatixTextView.class);
    target.typeIcon = Utils.findRequiredViewAsType(source, R.id.call_type_icon, "field 'typeIcon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.text_top_left, "field 'name'", ValtatixTextView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.text_bottom_left, "field 'number'", ValtatixTextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status_icon, "field 'status'", ImageView.class);
    target.phoneIcon = Utils.findRequiredViewAsType(source, R.id.phone_icon, "field 'phoneIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    HistoryDetailAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lengthOfCall = null;
    target.time = null;
    target.typeIcon = null;
    target.name = null;
    target.number = null;
    target.status = null;
    target.phoneIcon = null;
  }
}
