package se.valtatix.android.otg;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ApplicationStartTest extends AppTestBase {

    @Test
    public void applicationFromManifestCreatesTheApiClient() {
        assertSame(ValtatixApplication.getInstance(), RuntimeEnvironment.getApplication());
        assertNotNull(ValtatixApplication.getAPIClient());
        assertNotNull(ValtatixApplication.getAPIClient().getCache());
    }
}
