/*
 * Connects GeneralSettingsFragment's row and separator fields to views found by id in the inflated
 * layout, after the superclass binding has set its own fields. Each lookup uses findRequiredView,
 * which fails with the quoted field name if an id is missing from the layout. unbind clears the
 * same fields, then calls the superclass unbind; a second call throws IllegalStateException
 * because target is already null.
 */
package se.valtatix.android.otg.features.settings;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment_ViewBinding;

public class GeneralSettingsFragment_ViewBinding extends ValtatixSecondPaneFragment_ViewBinding {
    /**
     * Held only between construction and unbind; null marks the bindings as cleared.
     */
    private GeneralSettingsFragment target;

    @UiThread
    public GeneralSettingsFragment_ViewBinding(GeneralSettingsFragment target, View source) {
        super(target, source);

        this.target = target;

        target.mCallMethod = Utils.findRequiredView(source, R.id.call_method, "field 'mCallMethod'");
        target.mCallMethodSeparator = Utils.findRequiredView(source, R.id.separator_call_method, "field 'mCallMethodSeparator'");
        target.mShareLocation = Utils.findRequiredView(source, R.id.share_location, "field 'mShareLocation'");
        target.mShareLocationSeparator = Utils.findRequiredView(source, R.id.separator_share_location, "field 'mShareLocationSeparator'");
        target.mShareCalloptions = Utils.findRequiredView(source, R.id.share_calloptions, "field 'mShareCalloptions'");
        target.mCalloptionsSeparator = Utils.findRequiredView(source, R.id.separator_calloptions, "field 'mCalloptionsSeparator'");
        target.mSoundAndVibration = Utils.findRequiredView(source, R.id.sound_and_vibration, "field 'mSoundAndVibration'");
        target.mSoundAndVibrationSeparator = Utils.findRequiredView(source, R.id.separator_sound_and_vibration, "field 'mSoundAndVibrationSeparator'");
        target.mColleaguesAndContacts = Utils.findRequiredView(source, R.id.colleagues_and_contacts, "field 'mColleaguesAndContacts'");
        target.mCallWaiting = Utils.findRequiredView(source, R.id.call_waiting, "field 'mCallWaiting'");
        target.mColleaguesAndContactsSeparator = Utils.findRequiredView(source, R.id.separator_colleagues_and_contacts, "field 'mColleaguesAndContactsSeparator'");
    }

    @Override
    public void unbind() {
        GeneralSettingsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the fragment's view fields are null, so any later use of them fails.
        target.mCallMethod = null;
        target.mCallMethodSeparator = null;
        target.mShareLocation = null;
        target.mShareLocationSeparator = null;
        target.mShareCalloptions = null;
        target.mCalloptionsSeparator = null;
        target.mSoundAndVibration = null;
        target.mSoundAndVibrationSeparator = null;
        target.mColleaguesAndContacts = null;
        target.mCallWaiting = null;
        target.mColleaguesAndContactsSeparator = null;

        super.unbind();
    }
}
