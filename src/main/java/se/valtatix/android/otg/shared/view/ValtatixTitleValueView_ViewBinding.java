/*
 * ButterKnife binder that fills ValtatixTitleValueView's view fields from a source view and clears
 * them again. The constructor looks up each child by id. It fails for required views that are
 * missing and leaves optional ones null. unbind may run only once, after which the target's fields
 * are null.
 */
package se.valtatix.android.otg.shared.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

/**
 * Binds ValtatixTitleValueView fields to child views by id; unbind clears them.
 */
public class ValtatixTitleValueView_ViewBinding implements Unbinder {
  private ValtatixTitleValueView target;

  @UiThread
  public ValtatixTitleValueView_ViewBinding(ValtatixTitleValueView target) {
    // With one argument, the view itself is the source searched for its children.
    this(target, target);
  }

  @UiThread
  public ValtatixTitleValueView_ViewBinding(ValtatixTitleValueView target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.container, "field 'rootView'", LinearLayout.class);
    // leftIcon and subTitle are optional lookups, so layouts without these ids still bind, and the
    // view's null checks cover them.
    target.leftIcon = Utils.findOptionalViewAsType(source, R.id.left_icon, "field 'leftIcon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", ValtatixTextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.next, "field 'arrow'", ImageView.class);
    // separator is fetched as a plain View, so any view type works for it.
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
    target.valueTextView = Utils.findRequiredViewAsType(source, R.id.value, "field 'valueTextView'", ValtatixTextView.class);
    target.subTitle = Utils.findOptionalViewAsType(source, R.id.subtitle, "field 'subTitle'", ValtatixTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ValtatixTitleValueView target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.leftIcon = null;
    target.title = null;
    target.arrow = null;
    target.separator = null;
    target.valueTextView = null;
    target.subTitle = null;
  }
}
