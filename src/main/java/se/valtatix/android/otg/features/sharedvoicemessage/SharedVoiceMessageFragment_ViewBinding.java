/*
 * Binds SharedVoiceMessageFragment's list, empty view and description to their views in the given
 * source view, and releases them on unbind. The constructor runs the base class binding first.
 * unbind clears this class's fields before handing over to the base unbind, so the fields of both
 * levels are released.
 */
package se.valtatix.android.otg.features.sharedvoicemessage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment_ViewBinding;
import se.valtatix.android.otg.shared.view.ValtatixEmptyView;

public class SharedVoiceMessageFragment_ViewBinding extends ValtatixSecondPaneFragment_ViewBinding {
  private SharedVoiceMessageFragment target;

  public SharedVoiceMessageFragment_ViewBinding(SharedVoiceMessageFragment target, View source) {
    super(target, source);
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.sharedvoicemessage_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.valtatixEmptyView = Utils.findRequiredViewAsType(source, R.id.valtatix_empty_view, "field 'valtatixEmptyView'", ValtatixEmptyView.class);
    target.emptyViewDescription = Utils.findRequiredViewAsType(source, R.id.empty_view_description, "field 'emptyViewDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    SharedVoiceMessageFragment target = this.target;
    // Calling unbind twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.valtatixEmptyView = null;
    target.emptyViewDescription = null;

    super.unbind();
  }
}
