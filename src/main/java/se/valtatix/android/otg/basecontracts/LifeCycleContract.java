/*
 * Declares Android lifecycle callbacks for a component to forward from its host.
 */
package se.valtatix.android.otg.basecontracts;

import android.os.Bundle;

public interface LifeCycleContract {

    void onCreate(Bundle bundle);
    void onResume();
    void onPause();
    void onLowMemory();
    void onSaveInstanceState(Bundle out);
    void onDestroy();
}
