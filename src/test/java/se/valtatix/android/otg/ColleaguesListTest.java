/*
 * Checks the order and search of the colleagues list against a seed with two extra colleagues.
 * seed() reads the base seed, adds the colleagues as deep copies of an existing extension, and
 * writes the result to a temporary file that the base class loads. The test sets last-name sorting
 * before login, refreshes once the contacts are cached, and compares the list text with the group
 * and status texts stripped out. It then searches for an external contact, for two words in name
 * order and for the same words reversed.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static se.valtatix.android.otg.ColleaguesJobTest.refreshOnceContactsCached;
import static se.valtatix.android.otg.ColleaguesJobTest.text;

import android.support.v7.widget.SearchView;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.features.settings.UserSettings;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

/**
 * Order and search of the colleagues list: groups by department with the user's own first, rows by
 * the sort the user chose, and a search that must match every word and reaches hidden groups.
 */
@Config(qualifiers = "h2000dp")
public class ColleaguesListTest extends AppTestBase {

    /** The seed with Ylva Andersson beside Erik Lund in the user's department, and Bo Ek in Accounts. */
    @Override
    protected String seed() {
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readTree(new File(super.seed()));
            // The store is keyed by API path, so this is the array the server returns for the
            // extensions list.
            ArrayNode extensions = (ArrayNode) root.path("store").path("/api/internal/extensions");
            // The second seeded extension serves as the template, so Ylva shares its other fields
            // and lands in the Sales group.
            extensions.add(colleague(extensions.get(1), "104", "Ylva", "Andersson", "Sales"));
            extensions.add(colleague(extensions.get(1), "105", "Bo", "Ek", "Accounts"));
            // The modified seed goes to a temporary file, since the base class takes the seed as a
            // path.
            File seed = File.createTempFile("seed", ".json");
            seed.deleteOnExit();
            mapper.writeValue(seed, root);
            return seed.getPath();
        } catch (IOException e) {
            // seed() declares no checked exception, so an IOException is rethrown unchecked and
            // fails the setup.
            throw new UncheckedIOException(e);
        }
    }

    private static JsonNode colleague(JsonNode like, String number, String first, String last, String department) {
        // A deep copy leaves the template extension in the array unchanged for the next copy.
        ObjectNode extension = like.deepCopy();
        // The new key keeps each copy distinct, and removing chatUserKey keeps the copy from
        // carrying the template's chat user.
        extension.put("key", "extension-" + number).remove("chatUserKey");
        ((ObjectNode) extension.get("contact")).put("key", "contact-" + number).put("firstName", first)
                .put("lastName", last).put("department", department);
        return extension;
    }

    @Test
    public void sortsByTheUsersChoiceAndSearchesEveryWord() throws Exception {
        // The sort is set before login so that the first list the app builds already uses it.
        ValtatixApplication.getUserSettings().setColleagueSortMethod(ExtensionEntityKey.fromString("extension-101"),
                UserSettings.ColleagueSortMethod.LASTNAME);
        MainActivity main = login();
        ViewGroup list = main.findViewById(R.id.colleague_recyclerview);
        waitFor(() -> text(list).contains("Bo Ek"));
        refreshOnceContactsCached(main);
        // The regex drops everything before the first "Sales" and each status text with its "|".
        // With last-name sorting, Andersson comes before Lund, and Sales comes first as the user's
        // department.
        assertEquals("Sales|Ylva Andersson|Erik Lund|Accounts|Bo Ek|Support|Sara Nilsson|",
                text(list).replaceAll("^.*?(?=Sales)|(Available|Meeting[^|]*)\\|", ""));
        // External contacts stay out of the list unless the user setting shown in
        // ColleaguesJobTest turns them on.
        assertFalse(text(list).contains("Olle Holm"));

        SearchView search = main.findViewById(R.id.searchview_widget);
        search.setIconified(false);
        search.setQuery("olle", false);
        // The search still finds the external contact that the unfiltered list hides.
        waitFor(() -> text(list).contains("External contacts|Olle Holm|"));
        search.setQuery("ylva and", false);
        // "and" matches the start of Andersson, so every word counts and the group header stays
        // above the match.
        waitFor(() -> text(list).equals("Sales|Ylva Andersson|Available|"));
        search.setQuery("andersson ylva", false);
        // The same words in the other order find nothing, so the words are matched against the
        // name in order.
        waitFor(() -> text(list).isEmpty());
    }
}
