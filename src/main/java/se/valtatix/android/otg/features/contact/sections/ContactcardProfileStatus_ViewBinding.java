/*
 * Looks up the five child views of a ContactcardProfileStatus by id, assigns them to its fields,
 * and clears those fields again on unbind.
 */
package se.valtatix.android.otg.features.contact.sections;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixTextView;

public class ContactcardProfileStatus_ViewBinding implements Unbinder {
    private ContactcardProfileStatus target;

    public ContactcardProfileStatus_ViewBinding(ContactcardProfileStatus target) {
        this(target, target);
    }

    /**
     * Each lookup searches source, which the one-argument constructor sets to the target itself. A
     * missing view, or one of the wrong class, makes the lookup fail at once.
     */
    public ContactcardProfileStatus_ViewBinding(ContactcardProfileStatus target, View source) {
        this.target = target;

        target.textProfile = Utils.findRequiredViewAsType(source, R.id.profile_statustext, "field 'textProfile'", ValtatixTextView.class);
        target.profileArrow = Utils.findRequiredViewAsType(source, R.id.profile_statustext_arrow, "field 'profileArrow'", ImageView.class);
        target.imageStatus = Utils.findRequiredViewAsType(source, R.id.status, "field 'imageStatus'", ImageView.class);
        target.textOperatorNote = Utils.findRequiredViewAsType(source, R.id.operatorNote, "field 'textOperatorNote'", ValtatixTextView.class);
        target.statusholder = Utils.findRequiredViewAsType(source, R.id.statusholder, "field 'statusholder'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ContactcardProfileStatus target = this.target;
        // The target is cleared first, so a second unbind throws. The owning view drops its
        // Unbinder after unbinding and binds again on attach, which avoids that second call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textProfile = null;
        target.profileArrow = null;
        target.imageStatus = null;
        target.textOperatorNote = null;
        target.statusholder = null;
    }
}
