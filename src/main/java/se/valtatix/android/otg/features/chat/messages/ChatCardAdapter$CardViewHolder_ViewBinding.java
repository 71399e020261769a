/*
 * Links a card row holder to its views. The constructor looks up the avatar image, author text,
 * messages container and time text by id in the row view and stores them on the holder, and unbind
 * sets them back to null.
 */
package se.valtatix.android.otg.features.chat.messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class ChatCardAdapter$CardViewHolder_ViewBinding implements Unbinder {
  private ChatCardAdapter.CardViewHolder target;

  public ChatCardAdapter$CardViewHolder_ViewBinding(ChatCardAdapter.CardViewHolder target,
      View source) {
    this.target = target;

    // A missing id, or a view of another class, throws. The quoted text names the field in that
    // error.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    target.messages = Utils.findRequiredViewAsType(source, R.id.messages, "field 'messages'", LinearLayout.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatCardAdapter.CardViewHolder target = this.target;
    // Unbinding works only once: target is dropped first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.author = null;
    target.messages = null;
    target.time = null;
  }
}
