/*
 * Callback for starting a call from a number, a contact or a history entry, with one overload per
 * source type.
 */
package se.valtatix.android.otg.shared.listeners;

import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.NumberDTO;

public interface CallInterface {
    void callAction(NumberDTO numberToCall);
    void callAction(ContactDTO contactDTO);
    void callAction(HistoryItem contactDto);
}
