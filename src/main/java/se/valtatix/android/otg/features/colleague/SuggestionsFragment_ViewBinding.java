/*
 * Binds the fragment's grid view by id after the superclass has bound its own fields. Unbinding
 * clears the grid view and then lets the superclass clear the rest, and a second unbind throws.
 */
package se.valtatix.android.otg.features.colleague;

import android.view.View;
import android.widget.GridView;

import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment_ViewBinding;

public class SuggestionsFragment_ViewBinding extends ValtatixSecondPaneFragment_ViewBinding {
    private SuggestionsFragment target;

    public SuggestionsFragment_ViewBinding(SuggestionsFragment target, View source) {
        super(target, source);
        this.target = target;
        target.gridView = (GridView)Utils.findRequiredViewAsType(source, R.id.gridview, "field 'gridView'", GridView.class);
    }

    public void unbind() {
        SuggestionsFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clearing the target first makes any later unbind fail the check above.
            this.target = null;
            target.gridView = null;
            super.unbind();
        }
    }
}
