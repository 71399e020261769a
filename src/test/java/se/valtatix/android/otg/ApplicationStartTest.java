/*
 * Checks that the application Robolectric creates from the manifest is the app's own singleton
 * instance. It also checks that the application has built an API client with a cache, and that the
 * client's base address is the valtatix.api.base system property followed by /api/internal.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import se.valtatix.android.otg.api.APIClient;

public class ApplicationStartTest extends AppTestBase {

    @Test
    public void applicationFromManifestCreatesTheApiClient() {
        assertSame(ValtatixApplication.getInstance(), RuntimeEnvironment.getApplication());
        assertNotNull(ValtatixApplication.getAPIClient());
        assertNotNull(ValtatixApplication.getAPIClient().getCache());
        // the API address setting names the server the client talks to
        assertEquals(System.getProperty("valtatix.api.base") + "/api/internal", APIClient.BASE_API_LOCATION);
    }
}
