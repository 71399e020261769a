/*
 * Binds the header holder's single title field to the row view's title id on construction, and
 * nulls it again on unbind, which may run only once per binding.
 */
package se.valtatix.android.otg.features.chat.settings.adduser;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class AddUsersAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private AddUsersAdapter.HeaderViewHolder target;

  public AddUsersAdapter$HeaderViewHolder_ViewBinding(AddUsersAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    AddUsersAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes any later unbind call throw.
    this.target = null;

    target.title = null;
  }
}
