/*
 * Binds a conference row's title, icon and card to the fields of a
 * ServiceAdapter.ConferenceViewHolder, and clears them again on unbind. Each lookup fails with an
 * exception naming the field when the layout lacks the id or holds a view of another type. The
 * layout and the holder's field types must therefore stay in step.
 */
package se.valtatix.android.otg.features.service;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class ServiceAdapter$ConferenceViewHolder_ViewBinding implements Unbinder {
  private ServiceAdapter.ConferenceViewHolder target;

  public ServiceAdapter$ConferenceViewHolder_ViewBinding(ServiceAdapter.ConferenceViewHolder target,
      View source) {
    this.target = target;

    target.conferenceTitle = Utils.findRequiredViewAsType(source, R.id.conference_title, "field 'conferenceTitle'", TextView.class);
    target.conferenceIcon = Utils.findRequiredViewAsType(source, R.id.conference_icon, "field 'conferenceIcon'", ImageView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
  }

  @Override
  public void unbind() {
    ServiceAdapter.ConferenceViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call throw rather than null the holder's fields
    // twice.
    this.target = null;

    target.conferenceTitle = null;
    target.conferenceIcon = null;
    target.cardView = null;
  }
}
