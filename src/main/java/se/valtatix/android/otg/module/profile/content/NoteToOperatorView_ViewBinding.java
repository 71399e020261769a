/*
 * Looks up the four note views by id in the source and assigns them to the view's fields;
 * findRequiredViewAsType fails if one is missing or of another type. The one-argument constructor
 * uses the view itself as the source. unbind nulls the fields and throws if it is called a second
 * time.
 */
package se.valtatix.android.otg.module.profile.content;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixEditText;

public class NoteToOperatorView_ViewBinding implements Unbinder {
  private NoteToOperatorView target;

  public NoteToOperatorView_ViewBinding(NoteToOperatorView target) {
    // The view is both target and the root searched for its child views.
    this(target, target);
  }

  public NoteToOperatorView_ViewBinding(NoteToOperatorView target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.note_container, "field 'rootView'", LinearLayout.class);
    target.mMessageToOperatorEditText = Utils.findRequiredViewAsType(source, R.id.message_to_operator, "field 'mMessageToOperatorEditText'", ValtatixEditText.class);
    target.messageProgress = Utils.findRequiredViewAsType(source, R.id.message_progress, "field 'messageProgress'", ProgressBar.class);
    target.messageOk = Utils.findRequiredViewAsType(source, R.id.message_ok, "field 'messageOk'", ImageView.class);
  }

  @Override
  public void unbind() {
    NoteToOperatorView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first makes any later unbind throw.
    this.target = null;

    target.rootView = null;
    target.mMessageToOperatorEditText = null;
    target.messageProgress = null;
    target.messageOk = null;
  }
}
