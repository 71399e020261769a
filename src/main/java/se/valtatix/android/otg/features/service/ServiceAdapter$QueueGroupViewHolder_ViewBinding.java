/*
 * Binds the title text of a queue group header to ServiceAdapter.QueueGroupViewHolder, and clears
 * it again on unbind.
 */
package se.valtatix.android.otg.features.service;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class ServiceAdapter$QueueGroupViewHolder_ViewBinding implements Unbinder {
  private ServiceAdapter.QueueGroupViewHolder target;

  public ServiceAdapter$QueueGroupViewHolder_ViewBinding(ServiceAdapter.QueueGroupViewHolder target,
      View source) {
    this.target = target;

    // Uses the same R.id.title as the service group header, so both header layouts must define
    // that id as a TextView.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    ServiceAdapter.QueueGroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this, any further unbind call throws.
    this.target = null;

    target.title = null;
  }
}
