/*
 * Fills the ProfileSettingsView fields marked for binding by looking up each view id in the
 * inflated layout. unbind() nulls those same fields again. ProfileSettingsView gets one of these
 * each time it binds, on finishing inflation or on reattaching.
 */
package se.valtatix.android.otg.module.profile.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.module.togglebutton.ValtatixButtonToggleView;

public class ProfileSettingsView_ViewBinding implements Unbinder {
  private ProfileSettingsView target;

  public ProfileSettingsView_ViewBinding(ProfileSettingsView target) {
    this(target, target);
  }

  /**
   * Each lookup is a required lookup, which throws if the id is missing or the view has the wrong
   * type, so the layout must contain all eight views.
   */
  public ProfileSettingsView_ViewBinding(ProfileSettingsView target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.profile_settings_view_container, "field 'rootView'", LinearLayout.class);
    target.noteToOperatorView = Utils.findRequiredViewAsType(source, R.id.note_to_operator_view, "field 'noteToOperatorView'", NoteToOperatorView.class);
    target.tabs = Utils.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tab1 = Utils.findRequiredView(source, R.id.tab1, "field 'tab1'");
    target.tab2 = Utils.findRequiredViewAsType(source, R.id.tab2, "field 'tab2'", RecyclerView.class);
    target.tab1Button = Utils.findRequiredViewAsType(source, R.id.tab1button, "field 'tab1Button'", ValtatixButtonToggleView.class);
    target.tab2Button = Utils.findRequiredViewAsType(source, R.id.tab2button, "field 'tab2Button'", ValtatixButtonToggleView.class);
    target.profileListView = Utils.findRequiredViewAsType(source, R.id.profile_list, "field 'profileListView'", ExpandableListView.class);
  }

  @Override
  public void unbind() {
    ProfileSettingsView target = this.target;
    // A second unbind() on the same binding throws. The view nulls its unbinder after unbinding,
    // so each binding is released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.noteToOperatorView = null;
    target.tabs = null;
    target.tab1 = null;
    target.tab2 = null;
    target.tab1Button = null;
    target.tab2Button = null;
    target.profileListView = null;
  }
}
