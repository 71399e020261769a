/*
 * Checks that a history with no logged calls and no voice messages shows the empty state instead
 * of the list. seed() empties those arrays in the base seed and hands the server a temporary copy,
 * so the test only has to open the history tab.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static se.valtatix.android.otg.HistoryJobTest.text;

import android.view.View;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import java.io.File;

import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.shared.fragments.MainActivityFragment;

public class HistoryEmptyTest extends AppTestBase {

    /** The seed without logged calls or voice messages. */
    @Override
    protected String seed() {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Each putArray replaces the named field with an empty array: the stored call log, and
            // the voice messages in the logged-in user's session extension and in the first stored
            // extension.
            ObjectNode seed = (ObjectNode) mapper.readTree(new File(super.seed()));
            ((ObjectNode) seed.get("store")).putArray("/api/internal/extensions/extension-101/loggedCalls");
            ((ObjectNode) seed.at("/users/0/session/extension")).putArray("voiceMessages");
            ((ObjectNode) seed.get("store").get("/api/internal/extensions").get(0)).putArray("voiceMessages");
            File file = File.createTempFile("seed", ".json");
            file.deleteOnExit();
            mapper.writeValue(file, seed);
            return file.getPath();
        } catch (java.io.IOException e) {
            // A seed that cannot be built fails the test rather than running it on the full
            // history.
            throw new AssertionError(e);
        }
    }

    @Test
    public void emptyHistoryShowsTheEmptyState() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.navview2).findViewWithTag(MainActivityFragment.FragmentType.HISTORY).performClick();
        // The empty view is created only after the tab opens, so the test checks both its presence
        // and its text.
        waitFor(() -> main.findViewById(R.id.valtatix_empty_view) != null
                && text(main.findViewById(R.id.valtatix_empty_view)).contains("Your calls will show here"));
        // The list's swipe container is hidden while the empty state shows.
        assertEquals(View.GONE, main.findViewById(R.id.swipe_container).getVisibility());
    }
}
