/*
 * Binds a chat widget channel row's title, unread badge and card to
 * ServiceAdapter.WidgetChannelViewHolder, and nulls them on unbind. Every lookup must find a view
 * of the declared class, or creating the holder throws.
 */
package se.valtatix.android.otg.features.service;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class ServiceAdapter$WidgetChannelViewHolder_ViewBinding implements Unbinder {
  private ServiceAdapter.WidgetChannelViewHolder target;

  public ServiceAdapter$WidgetChannelViewHolder_ViewBinding(
      ServiceAdapter.WidgetChannelViewHolder target, View source) {
    this.target = target;

    target.channelTitle = Utils.findRequiredViewAsType(source, R.id.widget_channel_title, "field 'channelTitle'", TextView.class);
    // The badge is shown or hidden later by the holder's update() from the unread count.
    target.unreadMessages = Utils.findRequiredViewAsType(source, R.id.unread_messages, "field 'unreadMessages'", TextView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
  }

  @Override
  public void unbind() {
    ServiceAdapter.WidgetChannelViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A second unbind call fails here because target is already null.
    this.target = null;

    target.channelTitle = null;
    target.unreadMessages = null;
    target.cardView = null;
  }
}
