/*
 * Links a date-header row holder to its two line views and its title text by id, and unbind clears
 * those references. The binder can unbind only once.
 */
package se.valtatix.android.otg.features.chat.messages;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class ChatCardAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private ChatCardAdapter.HeaderViewHolder target;

  public ChatCardAdapter$HeaderViewHolder_ViewBinding(ChatCardAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    // The lines are fetched as plain View, so any view class is accepted for them, while the title
    // below must be a TextView.
    target.line1 = Utils.findRequiredView(source, R.id.line_1, "field 'line1'");
    target.line2 = Utils.findRequiredView(source, R.id.line_2, "field 'line2'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatCardAdapter.HeaderViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.line1 = null;
    target.line2 = null;
    target.title = null;
  }
}
