/*
 * Looks up each view of a history row by its id inside the source view and stores it in the
 * holder's fields, so the adapter can fill them later. findRequiredViewAsType throws when an id is
 * missing or the view has another type. unbind() reverses this and may run only once per binding.
 */
package se.valtatix.android.otg.features.history;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixTextView;

public class HistoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HistoryAdapter.ViewHolder target;

  public HistoryAdapter$ViewHolder_ViewBinding(HistoryAdapter.ViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.text_top_left, "field 'name'", ValtatixTextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.text_center_right, "field 'time'", ValtatixTextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status_icon, "field 'status'", ImageView.class);
    target.typeIcon = Utils.findRequiredViewAsType(source, R.id.call_type_icon, "field 'typeIcon'", ImageView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.text_bottom_left, "field 'number'", ValtatixTextView.class);
    target.contacttypeIcon = Utils.findRequiredViewAsType(source, R.id.contacttype_icon, "field 'contacttypeIcon'", ImageView.class);
    // The separator is fetched as a plain View, so only its presence is checked, not its type.
    target.theSeparator = Utils.findRequiredView(source, R.id.the_separator, "field 'theSeparator'");
  }

  @Override
  public void unbind() {
    HistoryAdapter.ViewHolder target = this.target;
    // Keeping the target until this point makes a second unbind throw instead of silently nulling
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every bound field releases the row's views from the holder once the binding is no
    // longer used.
    target.name = null;
    target.time = null;
    target.status = null;
    target.typeIcon = null;
    target.number = null;
    target.contacttypeIcon = null;
    target.theSeparator = null;
  }
}
