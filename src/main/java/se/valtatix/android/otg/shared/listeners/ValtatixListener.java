/*
 * Callbacks for a list: acting on a chosen serializable item, and reporting that filtering
 * finished.
 */
package se.valtatix.android.otg.shared.listeners;

import java.io.Serializable;

public interface ValtatixListener {
    void actionForItem(Serializable valtatixInterface);
    void filteredList();
}
