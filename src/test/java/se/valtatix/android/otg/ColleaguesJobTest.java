package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.features.contact.ContactCardActivity;
import se.valtatix.android.otg.module.profile.ProfileActivity;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

/**
 * The colleagues tab from the start: list, search, a colleague's card, a favourite and the own
 * profile. A tall screen keeps the whole list in view.
 */
@Config(qualifiers = "h2000dp")
public class ColleaguesJobTest extends AppTestBase {

    @Test
    public void listsSearchesAndChangesFavouritesAndProfile() throws Exception {
        // As the user does in the settings, to list the contacts beside the colleagues.
        ValtatixApplication.getUserSettings().setShowExternalContacts(ExtensionEntityKey.fromString("extension-101"), true);
        MainActivity main = login();
        ViewGroup list = main.findViewById(R.id.colleague_recyclerview);
        waitFor(() -> text(list).contains("Erik Lund") && text(list).contains("Sara Nilsson"));
        refreshOnceContactsCached(main);
        waitFor(() -> text(list).contains("External contacts|Olle Holm"));

        SearchView search = main.findViewById(R.id.searchview_widget);
        search.setIconified(false);
        search.setQuery("nil", false);
        waitFor(() -> !text(list).contains("Erik Lund"));
        assertEquals("Support|Sara Nilsson|", text(list).replaceAll("Meeting.*", ""));
        search.setQuery("xyz", false);
        waitFor(() -> text(list).isEmpty());
        search.setQuery("", false);
        search.setIconified(true);
        waitFor(() -> text(list).contains("Erik Lund"));

        row(list, "Sara Nilsson").performClick();
        ContactCardActivity card = next(main, ContactCardActivity.class);
        String shown = text(card.getWindow().getDecorView());
        assertTrue(shown, shown.contains("08-123 456 03") && shown.contains("070-123 45 03") && shown.contains("Meeting"));
        card.findViewById(R.id.favorite_selection).performClick();
        waitFor(() -> stored("/favorites").contains("extension-103"));
        card.onBackPressed();
        waitFor(() -> text(list).contains("Favourites|Sara Nilsson"));

        main.findViewById(R.id.toolbar_status_content).performClick();
        ProfileActivity profile = next(main, ProfileActivity.class);
        row(profile.findViewById(R.id.profile_list), "Lunch").findViewById(R.id.click_area).performClick();
        waitFor(() -> stored("/extensions/extension-101/profiles/active").contains("Lunch"));
        waitFor(() -> text(main.findViewById(R.id.toolbar_status_content)).contains("Lunch"));
    }

    /**
     * Pulls the colleagues list to refresh, as the user does, once the app's own contacts request
     * has landed in the cache (a list built before that may be shown after the contacts, without
     * them), and waits until the list is shown again.
     */
    static void refreshOnceContactsCached(MainActivity main) throws InterruptedException {
        waitFor(() -> ValtatixApplication.getAPIClient().getCache().getContacts().stream()
                .anyMatch(contact -> contact.getType() != ContactDTO.ContactDTOType.bound));
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
        swipe.setEnabled(false);
        main.getColleagueFragment().refreshContent();
        waitFor(swipe::isEnabled);
    }

    /** The row of the list that shows the text. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + text(list));
    }

    /** The texts the views under the given one show, in order, each followed by "|". */
    static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
