/*
 * Binder that fills ValtatixToolbarView's seven view fields from a source view by id and clears
 * them on unbind. Each lookup is required, so a layout missing any of these ids makes construction
 * fail with the field name in the message. This differs from the title/value binder, where some
 * views are optional.
 */
package se.valtatix.android.otg.shared.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

/**
 * Binds ValtatixToolbarView fields to child views by id; every view here is required.
 */
public class ValtatixToolbarView_ViewBinding implements Unbinder {
  private ValtatixToolbarView target;

  @UiThread
  public ValtatixToolbarView_ViewBinding(ValtatixToolbarView target) {
    // The toolbar view is its own source, so ids are looked up within it and its descendants.
    this(target, target);
  }

  @UiThread
  public ValtatixToolbarView_ViewBinding(ValtatixToolbarView target, View source) {
    this.target = target;

    target.backPressArea = Utils.findRequiredViewAsType(source, R.id.toolbar_back_button_area, "field 'backPressArea'", LinearLayout.class);
    target.leftIcon = Utils.findRequiredViewAsType(source, R.id.toolbar_left_icon, "field 'leftIcon'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mTitle'", TextView.class);
    target.rightIcon = Utils.findRequiredViewAsType(source, R.id.toolbar_right_icon, "field 'rightIcon'", ImageView.class);
    target.rightProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_for_update, "field 'rightProgressBar'", ProgressBar.class);
    target.rightText = Utils.findRequiredViewAsType(source, R.id.toolbar_right_text, "field 'rightText'", TextView.class);
    // toolbarWidget is package-private in the view, and this binder can assign it because it is in
    // the same package.
    target.toolbarWidget = Utils.findRequiredViewAsType(source, R.id.toolbarwidget, "field 'toolbarWidget'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ValtatixToolbarView target = this.target;
    // unbind runs once; the target reference is cleared before the fields, so a repeated call
    // throws instead of nulling an already unbound view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backPressArea = null;
    target.leftIcon = null;
    target.mTitle = null;
    target.rightIcon = null;
    target.rightProgressBar = null;
    target.rightText = null;
    target.toolbarWidget = null;
  }
}
