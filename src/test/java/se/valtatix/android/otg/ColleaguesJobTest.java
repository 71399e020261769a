package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.features.contact.ContactCardActivity;
import se.valtatix.android.otg.module.profile.ProfileActivity;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

/**
 * The colleagues tab from the start: list, search, a colleague's card, a favourite, "notify me
 * when available", the own profile and the own card. A tall screen keeps the whole list in view;
 * native graphics draw the pictures that the app loads.
 */
@Config(qualifiers = "h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColleaguesJobTest extends AppTestBase {

    @Test
    public void listsSearchesAndChangesFavouritesAndProfile() throws Exception {
        // As the user does in the settings, to list the contacts beside the colleagues.
        ValtatixApplication.getUserSettings().setShowExternalContacts(ExtensionEntityKey.fromString("extension-101"), true);
        MainActivity main = login();
        ViewGroup list = main.findViewById(R.id.colleague_recyclerview);
        waitFor(() -> text(list).contains("Erik Lund") && text(list).contains("Sara Nilsson"));
        // External contacts only reach the list after a refresh that runs once the contacts are
        // cached.
        refreshOnceContactsCached(main);
        waitFor(() -> text(list).contains("External contacts|Olle Holm"));

        SearchView search = main.findViewById(R.id.searchview_widget);
        search.setIconified(false);
        search.setQuery("nil", false);
        waitFor(() -> !text(list).contains("Erik Lund"));
        // Everything from Sara's presence text on is cut, leaving only the department header and
        // her name.
        assertEquals("Support|Sara Nilsson|", text(list).replaceAll("Meeting.*", ""));
        search.setQuery("xyz", false);
        // A query that matches nobody leaves no department headers either.
        waitFor(() -> text(list).isEmpty());
        search.setQuery("", false);
        // Clearing the query and closing the search must bring the full list back.
        search.setIconified(true);
        waitFor(() -> text(list).contains("Erik Lund"));

        row(list, "Sara Nilsson").performClick();
        ContactCardActivity card = next(main, ContactCardActivity.class);
        String shown = text(card.getWindow().getDecorView());
        // The whole card text is the failure message, so a mismatch shows what the card held.
        assertTrue(shown, shown.contains("08-123 456 03") && shown.contains("070-123 45 03") && shown.contains("Meeting")
                && shown.contains("|Chat|"));
        card.findViewById(R.id.favorite_selection).performClick();
        // The favourite is stored on the server under Sara's extension key.
        waitFor(() -> stored("/favorites").contains("extension-103"));
        // Sara is away: a call offers to notify when she is available, which the server keeps.
        View call = card.findViewById(R.id.item_fixednumber).findViewById(R.id.editableitem_rootview);
        call.performClick();
        // dialog() gives an empty view until the dialog shows, so the wait keeps polling instead
        // of failing on null.
        waitFor(() -> text(dialog(card, "notifyWhenAvailableDialogue")).contains("|Notify me when available|"));
        assertTrue(text(dialog(card, "notifyWhenAvailableDialogue")).contains("|Call|"));
        dialog(card, "notifyWhenAvailableDialogue").findViewById(R.id.notifymewhenavailable).findViewById(R.id.container).performClick();
        waitFor(() -> stored("/extensions/extension-101/presencenotification").contains("extension-103"));
        // The second call finds the notification already set, so the dialog now offers to stop it.
        call.performClick();
        waitFor(() -> text(dialog(card, "notifyWhenAvailableDialogue")).contains("|Stop notifying me when available|"));
        card.onBackPressed();
        waitFor(() -> text(list).contains("Favourites|Sara Nilsson"));

        main.findViewById(R.id.toolbar_status_content).performClick();
        ProfileActivity profile = next(main, ProfileActivity.class);
        row(profile.findViewById(R.id.profile_list), "Lunch").findViewById(R.id.click_area).performClick();
        waitFor(() -> stored("/extensions/extension-101/profiles/active").contains("Lunch"));
        waitFor(() -> text(main.findViewById(R.id.toolbar_status_content)).contains("Lunch"));

        // The own card: in edit mode the department can be changed but not the numbers, and the
        // picture offers camera and gallery; the saved department and picture show on the card
        // opened again.
        profile.findViewById(R.id.profile_avatar_view).findViewById(R.id.left_icon).performClick();
        ContactCardActivity own = next(profile, ContactCardActivity.class);
        // The own card has an edit icon and no chat section.
        assertTrue(own.findViewById(R.id.toolbar_right_icon).isShown() && text(own.findViewById(R.id.contactcardcontent_chat)).isEmpty());
        own.findViewById(R.id.toolbar_right_icon).performClick();
        assertTrue(editable(own, R.id.item_department) && !editable(own, R.id.item_fixednumber) && !editable(own, R.id.item_mobilenumber));
        // The emulated device gets storage permissions and one camera before the picture dialog
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        own.findViewById(R.id.contact_avatar_change_backdrop).performClick();
        waitFor(() -> text(dialog(own, "changeAvatarDialog")).contains("|Camera|"));
        assertTrue(text(dialog(own, "changeAvatarDialog")).contains("|Gallery|"));
        // A picture from the gallery (red) becomes the own picture, on the server too.
        ChatJobTest.pickRedPicture(own);
        waitFor(() -> stored("/contacts/contact-201").contains("avatarResource"));
        ((EditText) own.findViewById(R.id.item_department).findViewById(R.id.editValue)).setText("Marketing");
        // The toolbar's text button saves the edited department.
        own.findViewById(R.id.toolbar_right_text).performClick();
        waitFor(() -> stored("/contacts/contact-201").contains("\"department\":\"Marketing\""));
        own.onBackPressed();
        // The card is opened again, so the department and picture come from what was saved.
        profile.findViewById(R.id.profile_avatar_view).findViewById(R.id.left_icon).performClick();
        ContactCardActivity reopened = next(profile, ContactCardActivity.class);
        waitFor(() -> text(reopened.findViewById(R.id.item_department)).contains("Marketing"));
        waitFor(() -> ChatJobTest.showsRed(reopened.findViewById(R.id.contact_avatar)));
    }

    /** Whether the contact card's row shows an edit box. */
    static boolean editable(ContactCardActivity card, int row) {
        // A row counts as editable only while its edit box is shown.
        return card.findViewById(row).findViewById(R.id.editValue).isShown();
    }

    /** The view of the dialog that the screen shows under the tag, or an empty one while none shows. */
    static View dialog(FragmentActivity screen, String tag) {
        Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag(tag);
        // A fresh view instead of null lets callers read text() and look up views inside waits.
        // Its text is "".
        return dialog != null && dialog.getView() != null ? dialog.getView() : new View(screen);
    }

    /**
     * Pulls the colleagues list to refresh, as the user does, once the app's own contacts request
     * has landed in the cache (a list built before that may be shown after the contacts, without
     * them), and waits until the list is shown again.
     */
    static void refreshOnceContactsCached(MainActivity main) throws InterruptedException {
        // A contact of a type other than bound appears in the cache only once the app's contacts
        // request has answered.
        waitFor(() -> ValtatixApplication.getAPIClient().getCache().getContacts().stream()
                .anyMatch(contact -> contact.getType() != ContactDTO.ContactDTOType.bound));
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
        // The swipe is disabled here, so the wait below ends only once the fragment's refresh has
        // enabled it again.
        swipe.setEnabled(false);
        main.getColleagueFragment().refreshContent();
        waitFor(swipe::isEnabled);
    }

    /** The row of the list that shows the text. */
    static View row(ViewGroup list, String text) {
        // Only direct children, the rows laid out now, are searched. The tall screen keeps every
        // row laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure message carries the whole list text.
        throw new AssertionError("no row " + text + " in " + text(list));
    }

    /** The texts the views under the given one show, in order, each followed by "|". */
    static String text(View view) {
        // A view that is not visible adds nothing, and neither does anything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // A TextView adds its own text, even when empty, so it always adds at least "|".
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        // A plain view that is not a group adds "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
