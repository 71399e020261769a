/*
 * Binds the recorded-call row's views onto ViewHolderRecordedCall fields, after the superclass
 * binding has filled the base ViewHolder fields from the same source view. Each lookup fails with
 * an exception naming the field if the id is missing or has the wrong view type. unbind clears
 * this class's four fields, then delegates to the base unbind, and a second call throws.
 */
package se.valtatix.android.otg.features.history.historydetail;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixTextView;

public class HistoryDetailAdapter$ViewHolderRecordedCall_ViewBinding extends HistoryDetailAdapter$ViewHolder_ViewBinding {
  private HistoryDetailAdapter.ViewHolderRecordedCall target;

  public HistoryDetailAdapter$ViewHolderRecordedCall_ViewBinding(HistoryDetailAdapter.ViewHolderRecordedCall target,
      View source) {
    super(target, source);

    this.target = target;

    // ViewHolderRecordedCall declares its own time field, so this sets that field while the base
    // binding sets ViewHolder.time to the same view.
    target.time = Utils.findRequiredViewAsType(source, R.id.text_center_right, "field 'time'", ValtatixTextView.class);
    target.contacttypeIcon = Utils.findRequiredViewAsType(source, R.id.contacttype_icon, "field 'contacttypeIcon'", ImageView.class);
    target.theSeparator = Utils.findRequiredView(source, R.id.the_separator, "field 'theSeparator'");
    target.valtatixMediaplayerView = Utils.findRequiredViewAsType(source, R.id.recordedcall_view, "field 'valtatixMediaplayerView'", RecordedcallsView.class);
  }

  @Override
  public void unbind() {
    HistoryDetailAdapter.ViewHolderRecordedCall target = this.target;
    // Clearing target before the fields makes any repeated unbind fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.time = null;
    target.contacttypeIcon = null;
    target.theSeparator = null;
    target.valtatixMediaplayerView = null;

    super.unbind();
  }
}
