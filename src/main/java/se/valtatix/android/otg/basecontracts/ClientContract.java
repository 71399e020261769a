/*
 * Declares a hook for handing a presenter an API client plus login credentials.
 */
package se.valtatix.android.otg.basecontracts;

import se.valtatix.android.otg.api.APIClient;

public interface ClientContract {

    void setupClient(APIClient client, String username, String password);
}
