/*
 * Binds a refer row's title, status, icon and card to ServiceAdapter.ReferViewHolder, and clears
 * them again on unbind. Each field is required, so a layout missing one of these ids fails when
 * the holder is created. That makes the error easy to trace to the field.
 */
package se.valtatix.android.otg.features.service;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class ServiceAdapter$ReferViewHolder_ViewBinding implements Unbinder {
  private ServiceAdapter.ReferViewHolder target;

  public ServiceAdapter$ReferViewHolder_ViewBinding(ServiceAdapter.ReferViewHolder target,
      View source) {
    this.target = target;

    target.referTitle = Utils.findRequiredViewAsType(source, R.id.refer_title, "field 'referTitle'", TextView.class);
    target.referStatus = Utils.findRequiredViewAsType(source, R.id.refer_status, "field 'referStatus'", TextView.class);
    target.referIcon = Utils.findRequiredViewAsType(source, R.id.refer_icon, "field 'referIcon'", ImageView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
  }

  @Override
  public void unbind() {
    ServiceAdapter.ReferViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target makes unbind usable once; a second call throws IllegalStateException.
    this.target = null;

    target.referTitle = null;
    target.referStatus = null;
    target.referIcon = null;
    target.cardView = null;
  }
}
