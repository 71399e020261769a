/*
 * Binds the five view fields that AddUsersActivity marks with @BindView to views found by id, and
 * clears them on unbind. Construction fills the fields from a root view, or from the window's
 * decor view by default. Calling unbind a second time throws IllegalStateException.
 */
package se.valtatix.android.otg.features.chat.settings.adduser;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class AddUsersActivity_ViewBinding implements Unbinder {
    private AddUsersActivity target;

    public AddUsersActivity_ViewBinding(AddUsersActivity target) {
        // Uses the activity's window decor view as the root for all id lookups.
        this(target, target.getWindow().getDecorView());
    }

    public AddUsersActivity_ViewBinding(AddUsersActivity target, View source) {
        this.target = target;

        // The string names the field in the error raised when a required view is missing or has
        // the wrong type.
        target.searchInput = Utils.findRequiredViewAsType(source, R.id.text1, "field 'searchInput'", EditText.class);
        target.leftButton = Utils.findRequiredViewAsType(source, R.id.left_button, "field 'leftButton'", ImageView.class);
        target.rightButton = Utils.findRequiredViewAsType(source, R.id.right_button, "field 'rightButton'", ImageView.class);
        target.searchHolder = Utils.findRequiredView(source, R.id.search_holder, "field 'searchHolder'");
        target.addProgress = Utils.findRequiredViewAsType(source, R.id.addProgress, "field 'addProgress'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        AddUsersActivity target = this.target;
        // The target is nulled right after, so a repeated call hits this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchInput = null;
        target.leftButton = null;
        target.rightButton = null;
        target.searchHolder = null;
        target.addProgress = null;
    }
}
