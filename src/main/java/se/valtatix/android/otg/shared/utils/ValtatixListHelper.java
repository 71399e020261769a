package se.valtatix.android.otg.shared.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.colleague.ColleagueItem;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.shared.data.Listable;
import se.valtatix.api.internal.dto.ConferenceDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.ReferDTO;

/**
 * Fills list rows with a contact's title, the live status (BLF) of extensions, queues and refers,
 * and the active profile text, and filters list items on typed search words.
 */
public class ValtatixListHelper {

    public static void setupContactInfo(ContactDTO contact, TextView title) {
        title.setText(ContactHelper.getContactTitleFromContact(contact, false));
        // The title is always made visible, so a row that was hidden before shows again.
        title.setVisibility(View.VISIBLE);
    }

    /**
     * Also sets the grey call icon, shown only when the contact has a number.
     */
    public static void setupContact(Context context, ContactDTO contact, TextView title, ImageView callIcon) {
        setupContactInfo(contact, title);
        callIcon.setImageDrawable(ImageHelperUtils.getDrawableInColor(context, R.drawable.ic_call_white_24dp, context.getResources().getColor(R.color.flow_mid_grey_50)));
        // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not there
        // is a number.
        callIcon.setVisibility(ContactHelper.contactHasNumber(contact) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The profile's description, followed by "until" and the end time when the profile has one.
     */
    public static void setProfileStatusText(Context context, ProfileDTO profile, TextView textView) {
        // Example: description "Lunch" with an end time gives "Lunch until " followed by the brief
        // time.
        String text = profile.getDescription();
        if (profile.getActiveUntil() != null) {
            text += " " + context.getText(R.string.until) + " " + DateFormatHelper.formatBrief(context, profile.getActiveUntil(), false);
        }
        textView.setText(text);
    }

    /**
     * Shows the profile text and the status dot of an extension, queue, refer or conference state.
     * Returns false, touching nothing, when there is no profile to show.
     */
    public static boolean setLiveInfo(Context context, ProfileDTO profile, Object state, TextView profileText, ImageView statusIcon) {
        if (profile == null) {
            return false;
        }
        setProfileStatusText(context, profile, profileText);
        profileText.setVisibility(View.VISIBLE);
        // Only extension states can blink or show the empty dot; any other state, null included,
        // goes to the shared mapping.
        if (state instanceof ExtensionDTO.ExtensionState) {
            setLiveExtensionState(statusIcon, (ExtensionDTO.ExtensionState) state);
        } else {
            setImageViewLiveState(state, statusIcon);
        }
        return true;
    }

    /**
     * The logged-in user's profile text and status in the main toolbar.
     */
    public static void setLiveInfoOnStatusbar(Context context, ProfileDTO profile, ExtensionDTO.ExtensionState state, TextView title, ImageView statusIcon) {
        setProfileStatusText(context, profile, title);
        setLiveExtensionStateForActionBar(statusIcon, state);
    }

    public static void setLiveExtensionStateForActionBar(ImageView statusIcon, ExtensionDTO.ExtensionState state) {
        setLiveExtensionState(statusIcon, state);
    }

    /**
     * Green when available, the in-call dot when in a call, blinking while ringing, an empty dot
     * when unknown and the offline dot otherwise. Makes the icon visible.
     */
    public static void setLiveExtensionState(ImageView statusIcon, ExtensionDTO.ExtensionState state) {
        statusIcon.setVisibility(View.VISIBLE);
        // Clearing first stops a blink left by an earlier ringing state on this same icon.
        statusIcon.clearAnimation();
        if (state == ExtensionDTO.ExtensionState.AVAILABLE) {
            statusIcon.setImageResource(R.drawable.status_oval_online);
        } else if (state == ExtensionDTO.ExtensionState.IN_CALL) {
            statusIcon.setImageResource(R.drawable.status_oval_in_call);
        } else if (state == ExtensionDTO.ExtensionState.RINGING_CALL) {
            statusIcon.setImageResource(R.drawable.status_oval_in_call);
            // Fades from full to 20% opacity in 500 ms and back again without end, so one blink
            // cycle lasts a second.
            Animation blink = new AlphaAnimation(1f, 0.2f);
            blink.setDuration(500);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            statusIcon.startAnimation(blink);
        } else if (state == ExtensionDTO.ExtensionState.UNKNOWN) {
            statusIcon.setImageResource(R.drawable.status_oval_nothing);
        } else {
            statusIcon.setImageResource(R.drawable.status_oval_offline);
        }
    }

    /**
     * For queue, refer and conference states: open or available is online, a queue whose operators
     * are busy shows the in-call dot, anything else (or null) is offline.
     */
    public static void setImageViewLiveState(Object state, ImageView statusIcon) {
        statusIcon.setVisibility(View.VISIBLE);
        // Stops any blink an extension state may have started on this icon.
        statusIcon.clearAnimation();
        // Identity checks across three enum types; a state of any other type falls through to
        // offline.
        if (state == QueueDTO.QueueState.AVAILABLE || state == ReferDTO.ReferState.AVAILABLE || state == ConferenceDTO.ConferenceState.open) {
            statusIcon.setImageResource(R.drawable.status_oval_online);
        } else if (state == QueueDTO.QueueState.OPERATORS_BUSY) {
            statusIcon.setImageResource(R.drawable.status_oval_in_call);
        } else {
            statusIcon.setImageResource(R.drawable.status_oval_offline);
        }
    }

    /**
     * While the user is in a call the icon becomes the transfer icon, red when the other party is
     * busy or ringing too; otherwise it is the plain call icon.
     */
    public static void setPhoneIconByUserExtensionState(ImageView phoneIcon, ExtensionDTO.ExtensionState myState, ExtensionDTO.ExtensionState otherState) {
        Context context = phoneIcon.getContext();
        // Only IN_CALL counts as the user being busy; a ringing user still gets the plain call
        // icon.
        if (myState == ExtensionDTO.ExtensionState.IN_CALL) {
            if (otherState == ExtensionDTO.ExtensionState.IN_CALL || otherState == ExtensionDTO.ExtensionState.RINGING_CALL) {
                phoneIcon.setImageDrawable(ImageHelperUtils.getDrawableInColor(context, R.drawable.ic_phone_forwarded_black_24dp, context.getResources().getColor(R.color.app_red)));
            } else {
                // No tint here, so the drawable shows in its own colour.
                phoneIcon.setImageResource(R.drawable.ic_phone_forwarded_black_24dp);
            }
        } else {
            phoneIcon.setImageDrawable(ImageHelperUtils.getDrawableInColor(context, R.drawable.ic_call_black_24dp, context.getResources().getColor(R.color.app_dark_icon)));
        }
    }

    /**
     * Redraws an extension's status dot and, when a text view is given, its profile text (empty
     * without an active profile or extension). Without a known state the dot is hidden.
     */
    public static void updateBLF(ExtensionDTO extension, ImageView statusIcon, TextView profileText) {
        if (profileText != null) {
            if (extension != null && extension.getActiveProfile() != null) {
                setProfileStatusText(profileText.getContext(), extension.getActiveProfile(), profileText);
            } else {
                profileText.setText("");
            }
        }
        if (extension != null && extension.getState() != null) {
            setLiveExtensionState(statusIcon, extension.getState());
        } else {
            statusIcon.clearAnimation();
            // GONE rather than INVISIBLE lets the row take back the dot's space.
            statusIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Every whitespace-separated word of the filter must match; see the four-argument form.
     */
    public static boolean filterObject(Context context, String filter, Object object) {
        // Example: "  ann  stock " gives "ann" and "stock" at positions 0 and 1. A blank filter
        // gives one empty word, which matches; a null filter throws.
        String[] words = filter.trim().split("\\s+");
        for (int i = 0; i < words.length; i++) {
            // One failing word rejects the item, so each added word narrows the result.
            if (!filterObject(context, words[i], object, i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches one search word, case-insensitively, against the item's contact (names, numbers,
     * company, department, keywords); the word's position decides whether a first-name match
     * counts, as ContactHelper.checkIfContactContainsNameOrNumber says. Items without a contact
     * are matched on their title. An empty word matches everything.
     */
    public static boolean filterObject(Context context, String word, Object object, int position) {
        if (word.isEmpty()) {
            return true;
        }
        // A Listable is unwrapped to the data it holds before a contact is looked for.
        Object data = object instanceof Listable ? ((Listable<?>) object).getData() : object;
        // Colleagues carry their contact directly; every other type goes through
        // ContactHelper.getContact.
        ContactDTO contact = data instanceof ColleagueItem ? ((ColleagueItem) data).getContact() : ContactHelper.getContact(data);
        if (contact != null) {
            return ContactHelper.checkIfContactContainsNameOrNumber(contact, word.toLowerCase(), position);
        }
        // Any other item, or a null title, does not match.
        return data instanceof PresentableItem && checkIfStringContainsFilter(((PresentableItem) data).getTitle(), word);
    }

    public static boolean checkIfStringContainsFilter(String text, String filter) {
        // Both sides are lowered with the default locale.
        return text != null && text.toLowerCase().contains(filter.toLowerCase());
    }
}
