/*
 * Binds and releases the toolbar view field of a ValtatixSecondPaneFragment against a given root
 * view, and keeps the fragment only until it is unbound.
 */
package se.valtatix.android.otg.shared.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixToolbarView;

/**
 * Binds the toolbar view of ValtatixSecondPaneFragment.
 */
public class ValtatixSecondPaneFragment_ViewBinding implements Unbinder {
  private ValtatixSecondPaneFragment target;

  public ValtatixSecondPaneFragment_ViewBinding(ValtatixSecondPaneFragment target, View source) {
    this.target = target;

    // Throws if the source view has no view with this id, so a layout without the toolbar fails at
    // bind time.
    target.valtatixToolbarView = Utils.findRequiredViewAsType(source, R.id.valtatix_toolbar_view, "field 'valtatixToolbarView'", ValtatixToolbarView.class);
  }

  @Override
  public void unbind() {
    ValtatixSecondPaneFragment target = this.target;
    // A second unbind throws, because the first one nulls the target and the toolbar field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.valtatixToolbarView = null;
  }
}
