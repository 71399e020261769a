/*
 * Fills ContactcardMap's annotated view fields with the children that have matching ids, and
 * clears them again on unbind. ButterKnife.bind finds this class through its _ViewBinding suffix,
 * and ContactcardMap keeps the returned Unbinder so it can call unbind when detached.
 */
package se.valtatix.android.otg.features.contact.sections;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.android.otg.shared.view.ValtatixTouchInterceptingMapView;

public class ContactcardMap_ViewBinding implements Unbinder {
  private ContactcardMap target;

  /**
   * Uses the target as its own view source, because ContactcardMap holds its inflated layout as
   * children.
   */
  public ContactcardMap_ViewBinding(ContactcardMap target) {
    this(target, target);
  }

  public ContactcardMap_ViewBinding(ContactcardMap target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when an id is missing or the
    // view has a different type, so the view must contain all twelve ids.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", ValtatixTouchInterceptingMapView.class);
    target.textAddress = Utils.findRequiredViewAsType(source, R.id.titleAddress, "field 'textAddress'", ValtatixTextView.class);
    target.textStreet = Utils.findRequiredViewAsType(source, R.id.street, "field 'textStreet'", ValtatixTextView.class);
    target.textPostalcode = Utils.findRequiredViewAsType(source, R.id.postalCode, "field 'textPostalcode'", ValtatixTextView.class);
    target.textTown = Utils.findRequiredViewAsType(source, R.id.city, "field 'textTown'", ValtatixTextView.class);
    target.textCountry = Utils.findRequiredViewAsType(source, R.id.country, "field 'textCountry'", ValtatixTextView.class);
    target.titleLocation = Utils.findRequiredViewAsType(source, R.id.titleLocation, "field 'titleLocation'", ValtatixTextView.class);
    target.addressHolder = Utils.findRequiredViewAsType(source, R.id.addressHolder, "field 'addressHolder'", RelativeLayout.class);
    target.positionHolder = Utils.findRequiredViewAsType(source, R.id.positionHolder, "field 'positionHolder'", RelativeLayout.class);
    target.iconAddress = Utils.findRequiredViewAsType(source, R.id.addressPin, "field 'iconAddress'", ImageView.class);
    target.iconPosition = Utils.findRequiredViewAsType(source, R.id.positionPin, "field 'iconPosition'", ImageView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootview, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ContactcardMap target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.textAddress = null;
    target.textStreet = null;
    target.textPostalcode = null;
    target.textTown = null;
    target.textCountry = null;
    target.titleLocation = null;
    target.addressHolder = null;
    target.positionHolder = null;
    target.iconAddress = null;
    target.iconPosition = null;
    target.rootView = null;
  }
}
