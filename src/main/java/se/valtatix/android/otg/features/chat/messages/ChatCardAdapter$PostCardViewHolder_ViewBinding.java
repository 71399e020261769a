/*
 * Binds the thirteen views that a post row holder uses, from the image holder and attachment
 * thumbnail to the like, comment and read-more controls, by looking each id up in the row view.
 * Each lookup fails with an error naming the field if the id is absent or has the wrong class.
 * unbind returns the holder to an unbound state by setting the same fields to null, and it can be
 * called only once.
 */
package se.valtatix.android.otg.features.chat.messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class ChatCardAdapter$PostCardViewHolder_ViewBinding implements Unbinder {
  private ChatCardAdapter.PostCardViewHolder target;

  public ChatCardAdapter$PostCardViewHolder_ViewBinding(ChatCardAdapter.PostCardViewHolder target,
      View source) {
    this.target = target;

    // image_holder must be a RelativeLayout here. The holder constructor then casts its layout
    // params to LinearLayout params.
    target.imageHolder = Utils.findRequiredViewAsType(source, R.id.image_holder, "field 'imageHolder'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.likes = Utils.findRequiredViewAsType(source, R.id.likes, "field 'likes'", TextView.class);
    // Here messages is the comment-count TextView, while the card binding treats the same id as a
    // LinearLayout.
    target.messages = Utils.findRequiredViewAsType(source, R.id.messages, "field 'messages'", TextView.class);
    target.readMore = Utils.findRequiredViewAsType(source, R.id.read_more, "field 'readMore'", TextView.class);
    target.imageThumb = Utils.findRequiredViewAsType(source, R.id.image_thumb, "field 'imageThumb'", ImageView.class);
    target.imageMessages = Utils.findRequiredViewAsType(source, R.id.image_messages, "field 'imageMessages'", ImageView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", LinearLayout.class);
    target.showMessages = Utils.findRequiredViewAsType(source, R.id.show_messages, "field 'showMessages'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ChatCardAdapter.PostCardViewHolder target = this.target;
    // Throwing on a repeat call keeps unbind from running against a holder that is already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageHolder = null;
    target.title = null;
    target.avatar = null;
    target.author = null;
    target.time = null;
    target.message = null;
    target.likes = null;
    target.messages = null;
    target.readMore = null;
    target.imageThumb = null;
    target.imageMessages = null;
    target.content = null;
    target.showMessages = null;
  }
}
