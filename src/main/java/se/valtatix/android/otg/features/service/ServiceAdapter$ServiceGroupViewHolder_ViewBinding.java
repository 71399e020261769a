/*
 * Binds the title of a general service group header to ServiceAdapter.ServiceGroupViewHolder, and
 * releases it on unbind.
 */
package se.valtatix.android.otg.features.service;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class ServiceAdapter$ServiceGroupViewHolder_ViewBinding implements Unbinder {
  private ServiceAdapter.ServiceGroupViewHolder target;

  public ServiceAdapter$ServiceGroupViewHolder_ViewBinding(ServiceAdapter.ServiceGroupViewHolder target,
      View source) {
    this.target = target;

    // The lookup requires the view to be a TextView and throws, naming the field, if the id is
    // absent.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    ServiceAdapter.ServiceGroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
