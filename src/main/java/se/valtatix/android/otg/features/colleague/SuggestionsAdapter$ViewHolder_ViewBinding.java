/*
 * Binds the six view fields of a suggestion row holder to views looked up by id in the row, and
 * clears them again on unbind. Butter Knife's findRequiredView and findRequiredViewAsType fail
 * when an id is missing or a view has a different type, naming the field in the message. unbind
 * may be called once; a second call throws because the target has already been cleared.
 */
package se.valtatix.android.otg.features.colleague;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixTextView;

public class SuggestionsAdapter$ViewHolder_ViewBinding implements Unbinder {
    private SuggestionsAdapter.ViewHolder target;

    public SuggestionsAdapter$ViewHolder_ViewBinding(SuggestionsAdapter.ViewHolder target, View source) {
        this.target = target;
        target.leftIcon = (ImageView)Utils.findRequiredViewAsType(source, R.id.left_icon, "field 'leftIcon'", ImageView.class);
        target.statusIcon = (ImageView)Utils.findRequiredViewAsType(source, R.id.iconstatus, "field 'statusIcon'", ImageView.class);
        // statusDotLayout is a plain View, so no type check is made for it.
        target.statusDotLayout = Utils.findRequiredView(source, R.id.status_dot_layout, "field 'statusDotLayout'");
        target.title = (ValtatixTextView)Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", ValtatixTextView.class);
        target.callLayout = (RelativeLayout)Utils.findRequiredViewAsType(source, R.id.call_layout, "field 'callLayout'", RelativeLayout.class);
        target.mChat = (RelativeLayout)Utils.findRequiredViewAsType(source, R.id.message_layout, "field 'mChat'", RelativeLayout.class);
    }

    public void unbind() {
        SuggestionsAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The target is dropped first, so a second unbind hits the check above.
            this.target = null;
            target.leftIcon = null;
            target.statusIcon = null;
            target.statusDotLayout = null;
            target.title = null;
            target.callLayout = null;
            target.mChat = null;
        }
    }
}
