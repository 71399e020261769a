/*
 * Pairs colleague items with logged calls in one holder. Both lists start empty rather than null,
 * and each setter replaces its list with whatever it is given, null included.
 */
package se.valtatix.android.otg.features.colleague;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import se.valtatix.api.internal.dto.LoggedCallDTO;

public class ColleagueLists {
    private List<ColleagueItem> colleagueItems = new LinkedList();
    private List<LoggedCallDTO> loggedCallDTOS = new ArrayList<>();

    public List<ColleagueItem> getColleagueItems() {
        return colleagueItems;
    }

    public void setColleagueItems(List<ColleagueItem> colleagueItems) {
        this.colleagueItems = colleagueItems;
    }

    public List<LoggedCallDTO> getLoggedCallDTOS() {
        return loggedCallDTOS;
    }

    public void setLoggedCallDTOS(List<LoggedCallDTO> loggedCallDTOS) {
        this.loggedCallDTOS = loggedCallDTOS;
    }
}
