/*
 * Builds a queue from JSON with a given open state and members, turns it into queue info for
 * extension 101, and lets the status helper write the logged-in text into a plain TextView, which
 * each test reads back. The helper also gets an ImageView, which no test checks.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import se.valtatix.android.otg.features.service.QueueMemberStatusViewHelper;
import se.valtatix.android.otg.shared.utils.QueueUtils;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

/** What the queue rows and the queue screen say about who is logged in. */
public class QueueLoginStateTest extends AppTestBase {

    /**
     * Member i gets key queuemember-50i and extension extension-10i, so only the member at index 1
     * is the user's extension-101.
     */
    private static String status(String open, String... loggedIn) throws Exception {
        StringBuilder members = new StringBuilder();
        for (int i = 0; i < loggedIn.length; i++) {
            // A comma goes before every member except the first.
            members.append(i > 0 ? "," : "").append("{'key': 'queuemember-50").append(i)
                    .append("', 'extensionKey': 'extension-10").append(i).append("', 'loggedIn': ").append(loggedIn[i]).append("}");
        }
        // The open flag becomes the active profile's "available" value as a bare JSON literal, so
        // "true" and "false" are passed as text.
        QueueDTO queue = new ObjectMapper().readValue(("{'key': 'queue-401', 'activeProfile': {'key': 'profile-41', 'available': " + open
                + "}, 'queueMembers': [" + members + "]}").replace('\'', '"'), QueueDTO.class);
        Context context = RuntimeEnvironment.getApplication();
        TextView text = new TextView(context);
        QueueMemberStatusViewHelper.setQueueMembersLoggedIn(QueueUtils.createQueueInfo(queue, new ExtensionEntityKey(101)),
                new ImageView(context), text);
        return text.getText().toString();
    }

    /** The user is the second member, extension-101. */
    @Test
    public void anOpenQueueWarnsWhenTheUserIsTheOnlyOneOrNoOneIsLoggedIn() throws Exception {
        // Open, member 0 out and the user in: only the user is logged in. Open with both out: no
        // one is.
        assertEquals("ONLY YOU ARE LOGGED IN", status("true", "false", "true"));
        assertEquals("NO ONE LOGGED IN", status("true", "false", "false"));
    }

    @Test
    public void otherwiseTheLoggedInMembersAreCountedAndAClosedQueueDoesNotWarn() throws Exception {
        // Open with only member 0 in, who is not the user, gives a count; a closed queue with its
        // one member out gives a count of 0 and no warning.
        assertEquals("LOGGED IN: 1", status("true", "true"));
        assertEquals("LOGGED IN: 0", status("false", "false"));
    }
}
