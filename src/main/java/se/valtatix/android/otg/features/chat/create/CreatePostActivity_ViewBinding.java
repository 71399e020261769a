/*
 * Wires a CreatePostActivity to its layout. It finds the title editor, the message editor and the
 * image view by id and stores them in the activity's fields. It routes clicks on the image view to
 * onImage through a debouncing listener. unbind must run once when the views go away: it clears
 * the fields and the click listener, and a second call throws.
 */
package se.valtatix.android.otg.features.chat.create;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixMentionEditText;

public class CreatePostActivity_ViewBinding implements Unbinder {
  private CreatePostActivity target;

  /**
   * Kept so unbind can remove the click listener from the same view it was set on.
   */
  private View viewImage;

  public CreatePostActivity_ViewBinding(CreatePostActivity target) {
    // Uses the window's decor view as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  public CreatePostActivity_ViewBinding(final CreatePostActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", EditText.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", ValtatixMentionEditText.class);
    // The image view is looked up once as a plain View, so the same reference can be cast into the
    // field and also hold the listener.
    view = Utils.findRequiredView(source, R.id.image, "field 'image' and method 'onImage'");
    target.image = Utils.castView(view, R.id.image, "field 'image'", ImageView.class);
    viewImage = view;
    // The debouncing listener collapses rapid repeated clicks into one, so a quick double tap runs
    // onImage only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImage();
      }
    });
  }

  @Override
  public void unbind() {
    CreatePostActivity target = this.target;
    // Nulling target right after this check makes any later unbind call fail here instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.message = null;
    target.image = null;

    viewImage.setOnClickListener(null);
    viewImage = null;
  }
}
