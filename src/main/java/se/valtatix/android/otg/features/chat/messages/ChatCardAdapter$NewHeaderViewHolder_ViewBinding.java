/*
 * Binds the new-message header holder the same way as the date header: two line views and the
 * title text are found by id and later released by a single unbind call.
 */
package se.valtatix.android.otg.features.chat.messages;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class ChatCardAdapter$NewHeaderViewHolder_ViewBinding implements Unbinder {
  private ChatCardAdapter.NewHeaderViewHolder target;

  public ChatCardAdapter$NewHeaderViewHolder_ViewBinding(ChatCardAdapter.NewHeaderViewHolder target,
      View source) {
    this.target = target;

    // No type check is made for the lines, because they are stored as plain View.
    target.line1 = Utils.findRequiredView(source, R.id.line_1, "field 'line1'");
    target.line2 = Utils.findRequiredView(source, R.id.line_2, "field 'line2'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatCardAdapter.NewHeaderViewHolder target = this.target;
    // target is set to null before the fields, so a repeated unbind call fails instead of clearing
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.line1 = null;
    target.line2 = null;
    target.title = null;
  }
}
