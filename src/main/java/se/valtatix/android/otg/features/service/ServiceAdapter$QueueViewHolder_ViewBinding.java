/*
 * Binds the six views of a queue row to ServiceAdapter.QueueViewHolder: title, status, icon, card,
 * and the logged-in icon and text. unbind drops the holder reference and nulls every bound field.
 * The call icon and the alternative taggable view are not bound here; the holder's constructor
 * finds them with findViewById.
 */
package se.valtatix.android.otg.features.service;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixTextView;

public class ServiceAdapter$QueueViewHolder_ViewBinding implements Unbinder {
  private ServiceAdapter.QueueViewHolder target;

  public ServiceAdapter$QueueViewHolder_ViewBinding(ServiceAdapter.QueueViewHolder target,
      View source) {
    this.target = target;

    // A missing id or a view of the wrong class throws at bind time with the quoted field name in
    // the message.
    target.queueTitle = Utils.findRequiredViewAsType(source, R.id.queue_title, "field 'queueTitle'", TextView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
    target.queueStatus = Utils.findRequiredViewAsType(source, R.id.queue_status, "field 'queueStatus'", TextView.class);
    target.queueIcon = Utils.findRequiredViewAsType(source, R.id.queue_icon, "field 'queueIcon'", ImageView.class);
    // The logged-in text must be a ValtatixTextView in the layout, or the typed lookup fails.
    target.queueLoggedInText = Utils.findRequiredViewAsType(source, R.id.queue_logged_in, "field 'queueLoggedInText'", ValtatixTextView.class);
    target.queueLoggedInIcon = Utils.findRequiredViewAsType(source, R.id.queue_logged_in_icon, "field 'queueLoggedInIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ServiceAdapter.QueueViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The holder reference is nulled before the fields, so a repeated unbind reaches the exception
    // above instead of running again.
    this.target = null;

    target.queueTitle = null;
    target.cardView = null;
    target.queueStatus = null;
    target.queueIcon = null;
    target.queueLoggedInText = null;
    target.queueLoggedInIcon = null;
  }
}
