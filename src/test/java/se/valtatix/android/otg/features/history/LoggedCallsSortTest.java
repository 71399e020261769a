/*
 * Puts calls and a voice message into a map keyed by their date, sorts it with
 * LoggedCallsUtils.sortObjectsByDate, and checks the order and each kept call's matchedCalls, the
 * count of calls folded into it.
 */
package se.valtatix.android.otg.features.history;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.valtatix.android.otg.module.voicemessage.VoiceMessage;
import se.valtatix.android.otg.shared.utils.LoggedCallsUtils;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.VoiceMessageDTO;

/** How the history list orders its items and folds repeated calls into one row. */
public class LoggedCallsSortTest {
    /**
     * Keyed by date, so two items at the same hour would replace each other; each item here has
     * its own hour.
     */
    private final Map<Date, HistoryItem> mItems = new HashMap<>();

    @Test
    public void newestFirstAndRunsOfCallsFromOneNumberFolded() {
        // The missed calls at 13 and 11 fold into the one at 13, which gets matchedCalls 1 while
        // the call at 11 leaves the list.
        LoggedCall missed = call(13, LoggedCallDTO.LoggedCallType.missed, "+46731112233");
        call(11, LoggedCallDTO.LoggedCallType.missed, "+46731112233");
        VoiceMessageDTO voiceMessageDTO = new VoiceMessageDTO();
        voiceMessageDTO.setReceivedDate(hour(10));
        VoiceMessage voiceMessage = new VoiceMessage(voiceMessageDTO);
        mItems.put(hour(10), voiceMessage);
        // the voice message ends the run: this missed call stays a row of its own
        LoggedCall afterVoiceMessage = call(9, LoggedCallDTO.LoggedCallType.missed, "+46731112233");
        LoggedCall incoming = call(8, LoggedCallDTO.LoggedCallType.incoming, "+46709876543");
        // incoming and outgoing count as one kind
        call(7, LoggedCallDTO.LoggedCallType.outgoing, "+46709876543");
        // more than five hours before the last one
        LoggedCall earlier = call(1, LoggedCallDTO.LoggedCallType.incoming, "+46709876543");
        // A different number is not folded into the run before it, even one hour later.
        LoggedCall otherNumber = call(0, LoggedCallDTO.LoggedCallType.incoming, "+46812345602");

        List<HistoryItem> sorted = new ArrayList<>(LoggedCallsUtils.sortObjectsByDate(mItems, true));

        // Newest first: hour 13 down to hour 0, without the folded calls at 11 and 7.
        assertEquals(List.of(missed, voiceMessage, afterVoiceMessage, incoming, earlier, otherNumber), sorted);
        assertEquals(1, missed.matchedCalls);
        assertEquals(1, incoming.matchedCalls);
        assertEquals(0, afterVoiceMessage.matchedCalls + earlier.matchedCalls + otherNumber.matchedCalls);
    }

    private LoggedCall call(int hour, LoggedCallDTO.LoggedCallType type, String number) {
        LoggedCallDTO dto = new LoggedCallDTO();
        dto.setStartTime(hour(hour));
        dto.setLoggedCallType(type);
        NumberDTO numberDTO = new NumberDTO();
        numberDTO.setNumber(number);
        dto.setTelephoneNumber(numberDTO);
        LoggedCall call = new LoggedCall(dto, false);
        mItems.put(dto.getStartTime(), call);
        return call;
    }

    private static Date hour(int hour) {
        // The hour is multiplied as a long, so the offset stays exact before it is added to the
        // base milliseconds.
        return new Date(1714953600000L + hour * 3600000L);
    }
}
