/*
 * Looks up the root, icon and label views of a ContactcardType by id, assigns them to its fields,
 * and clears those fields on unbind.
 */
package se.valtatix.android.otg.features.contact.sections;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixTextView;

public class ContactcardType_ViewBinding implements Unbinder {
    private ContactcardType target;

    public ContactcardType_ViewBinding(ContactcardType target) {
        this(target, target);
    }

    /**
     * Lookups search source, which is the target itself when the one-argument constructor is used.
     * A missing or mistyped view fails immediately.
     */
    public ContactcardType_ViewBinding(ContactcardType target, View source) {
        this.target = target;

        target.iconType = Utils.findRequiredViewAsType(source, R.id.icon_type, "field 'iconType'", ImageView.class);
        target.iconTypeName = Utils.findRequiredViewAsType(source, R.id.icon_type_name, "field 'iconTypeName'", ValtatixTextView.class);
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootview, "field 'rootView'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        ContactcardType target = this.target;
        // Throws on a second unbind. ContactcardType nulls its Unbinder after unbinding so this
        // does not happen.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iconType = null;
        target.iconTypeName = null;
        target.rootView = null;
    }
}
