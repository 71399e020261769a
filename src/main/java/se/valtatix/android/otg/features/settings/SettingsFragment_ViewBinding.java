/*
 * Connects the settings screen's views to the fields of a SettingsFragment and later releases
 * them. The constructor looks up each view by id inside the given root through Butter Knife's
 * Utils. Rows and separators are assigned as plain Views; the cloud partner container and image
 * are looked up with their types. unbind nulls the same fields and the stored target. The two
 * calls must come in order: construct once the fragment's view exists, and unbind once it goes
 * away; a second unbind throws.
 */
package se.valtatix.android.otg.features.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

/**
 * Binds the settings tab's rows, separators and cloud partner image; unbind clears them again.
 */
public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind; null marks the binding as cleared, which is how unbind
   * detects a repeated call.
   */
  private SettingsFragment target;

  /**
   * Must run on the main thread. source must be the inflated layout that contains every id listed
   * below.
   */
  @UiThread
  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    // findRequiredView throws IllegalStateException naming the field from its description string
    // when the id is absent from source. Removing any of these ids from the layout therefore fails
    // when the binding is created, not later.
    target.mProfileHolderView = Utils.findRequiredView(source, R.id.profile_holder, "field 'mProfileHolderView'");
    target.mUserInfoView = Utils.findRequiredView(source, R.id.user_info, "field 'mUserInfoView'");
    target.mLicenseView = Utils.findRequiredView(source, R.id.licence_holder, "field 'mLicenseView'");
    target.mGeneralView = Utils.findRequiredView(source, R.id.general_holder, "field 'mGeneralView'");
    target.mMobileDataView = Utils.findRequiredView(source, R.id.mobile_data_holder, "field 'mMobileDataView'");
    target.mCalloutMinutesView = Utils.findRequiredView(source, R.id.callout_minutes_holder, "field 'mCalloutMinutesView'");
    target.mAbout = Utils.findRequiredView(source, R.id.about, "field 'mAbout'");
    target.mUpgradeView = Utils.findRequiredView(source, R.id.upgrade_holder, "field 'mUpgradeView'");
    target.mProfileSettingsSeparator = Utils.findRequiredView(source, R.id.profile_settings_spacer1, "field 'mProfileSettingsSeparator'");
    target.mProfileSettingsCanSeparator = Utils.findRequiredView(source, R.id.profile_settings_spacer2, "field 'mProfileSettingsCanSeparator'");
    target.mQueueLogin = Utils.findRequiredView(source, R.id.queuelogin, "field 'mQueueLogin'");
    target.mWorkHours = Utils.findRequiredView(source, R.id.workhours, "field 'mWorkHours'");
    target.mProfiles = Utils.findRequiredView(source, R.id.profiles, "field 'mProfiles'");
    target.mIncomingCalls = Utils.findRequiredView(source, R.id.incomingcalls, "field 'mIncomingCalls'");
    target.mCallerId = Utils.findRequiredView(source, R.id.callerid, "field 'mCallerId'");
    target.mCallRecording = Utils.findRequiredView(source, R.id.callrecording, "field 'mCallRecording'");
    target.mVoicemail = Utils.findRequiredView(source, R.id.voicemail, "field 'mVoicemail'");
    target.mNotifications = Utils.findRequiredView(source, R.id.notifications, "field 'mNotifications'");
    target.mSeparatorQueueLogin = Utils.findRequiredView(source, R.id.separator_queuelogin, "field 'mSeparatorQueueLogin'");
    target.mSeparatorWorkHours = Utils.findRequiredView(source, R.id.separator_workhours, "field 'mSeparatorWorkHours'");
    target.mSeparatorProfiles = Utils.findRequiredView(source, R.id.separator_profiles, "field 'mSeparatorProfiles'");
    target.mSeparatorIncomingCalls = Utils.findRequiredView(source, R.id.separator_incoming_calls, "field 'mSeparatorIncomingCalls'");
    target.mSeparatorCallRecording = Utils.findRequiredView(source, R.id.separator_callrecording, "field 'mSeparatorCallRecording'");
    target.mSeparatorCallerId = Utils.findRequiredView(source, R.id.separator_callerid, "field 'mSeparatorCallerId'");
    target.mSeparatorVoicemail = Utils.findRequiredView(source, R.id.separator_voicemail, "field 'mSeparatorVoicemail'");
    target.mSeparatorNotifications = Utils.findRequiredView(source, R.id.separator_notifications, "field 'mSeparatorNotifications'");
    target.mLicenseSeparator = Utils.findRequiredView(source, R.id.license_separator, "field 'mLicenseSeparator'");
    target.mGeneralSeparator = Utils.findRequiredView(source, R.id.general_separator, "field 'mGeneralSeparator'");
    target.mSeparatorMobileData = Utils.findRequiredView(source, R.id.separator_mobile_data, "field 'mSeparatorMobileData'");
    target.mSeparatorAbout = Utils.findRequiredView(source, R.id.separator_about, "field 'mSeparatorAbout'");
    target.mSeparatorCalloutMinutes = Utils.findRequiredView(source, R.id.separator_callout_minutes, "field 'mSeparatorCalloutMinutes'");
    target.mUpgradeSeparator = Utils.findRequiredView(source, R.id.upgrade_separator, "field 'mUpgradeSeparator'");
    // Looked up by id inside source, so it is a child view and not necessarily source itself.
    target.mRootView = Utils.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mSpacer = Utils.findRequiredView(source, R.id.spacer, "field 'mSpacer'");
    // The typed lookup also casts the view; if the view at that id is not a LinearLayout, Butter
    // Knife throws IllegalStateException instead of a raw ClassCastException.
    target.cloudPartnerImageviewContainer = Utils.findRequiredViewAsType(source, R.id.cloudpartner_imageview_container, "field 'cloudPartnerImageviewContainer'", LinearLayout.class);
    target.cloudPartnerImageview = Utils.findRequiredViewAsType(source, R.id.cloudpartner_imageview, "field 'cloudPartnerImageview'", ImageView.class);
  }

  /**
   * A subclass that overrides unbind must call super, or these fields stay set.
   */
  @Override
  @CallSuper
  public void unbind() {
    // target is copied to a local and the field is cleared before any view field is touched, so a
    // repeated unbind hits the check and throws instead of running twice.
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to the old view hierarchy, so it can be
    // collected. Code that reads these fields after unbind sees null.
    target.mProfileHolderView = null;
    target.mUserInfoView = null;
    target.mLicenseView = null;
    target.mGeneralView = null;
    target.mMobileDataView = null;
    target.mCalloutMinutesView = null;
    target.mAbout = null;
    target.mUpgradeView = null;
    target.mProfileSettingsSeparator = null;
    target.mProfileSettingsCanSeparator = null;
    target.mQueueLogin = null;
    target.mWorkHours = null;
    target.mProfiles = null;
    target.mIncomingCalls = null;
    target.mCallerId = null;
    target.mCallRecording = null;
    target.mVoicemail = null;
    target.mNotifications = null;
    target.mSeparatorQueueLogin = null;
    target.mSeparatorWorkHours = null;
    target.mSeparatorProfiles = null;
    target.mSeparatorIncomingCalls = null;
    target.mSeparatorCallRecording = null;
    target.mSeparatorCallerId = null;
    target.mSeparatorVoicemail = null;
    target.mSeparatorNotifications = null;
    target.mLicenseSeparator = null;
    target.mGeneralSeparator = null;
    target.mSeparatorMobileData = null;
    target.mSeparatorAbout = null;
    target.mSeparatorCalloutMinutes = null;
    target.mUpgradeSeparator = null;
    target.mRootView = null;
    target.mSpacer = null;
    target.cloudPartnerImageviewContainer = null;
    target.cloudPartnerImageview = null;
  }
}
