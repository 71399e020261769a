/*
 * Finds the star icon, favourite row and root layout by id in a source view and assigns them to
 * the favourite row's fields. The lookup fails on a missing view or wrong type. unbind nulls these
 * fields and throws if called a second time.
 */
package se.valtatix.android.otg.features.contact.sections;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class ContactcardFavourite_ViewBinding implements Unbinder {
  private ContactcardFavourite target;

  public ContactcardFavourite_ViewBinding(ContactcardFavourite target) {
    // Searches the favourite row itself for its child views.
    this(target, target);
  }

  public ContactcardFavourite_ViewBinding(ContactcardFavourite target, View source) {
    this.target = target;

    target.iconStar = Utils.findRequiredViewAsType(source, R.id.icon_favourite, "field 'iconStar'", ImageView.class);
    target.favoriteRow = Utils.findRequiredViewAsType(source, R.id.favorite_selection, "field 'favoriteRow'", RelativeLayout.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootview, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ContactcardFavourite target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconStar = null;
    target.favoriteRow = null;
    target.rootView = null;
  }
}
