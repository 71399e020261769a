/*
 * Describes a fax line with its number, a description, a redirect number, a boxed blockUnknown
 * flag and a list of receiver strings. Fields are stored and returned as given, so any of them may
 * be null, and the caller shares the receivers list.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.List;

import se.valtatix.api.internal.entity.FaxEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class FaxDTO extends IdentifiableEntity<FaxEntityKey> implements Serializable {

    private NumberDTO number;
    @Deprecated
    private Boolean active;
    private String description;
    private Boolean blockUnknown;
    private NumberDTO redirect;
    /**
     * Plain strings with no format check here; null until set.
     */
    private List<String> faxReceivers;

    public NumberDTO getNumber() {
        return number;
    }

    public void setNumber(NumberDTO number) {
        this.number = number;
    }

    @Deprecated
    public Boolean getActive() {
        return active;
    }

    @Deprecated
    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBlockUnknown(Boolean blockUnknown) {
        this.blockUnknown = blockUnknown;
    }

    public Boolean getBlockUnknown() {
        return blockUnknown;
    }

    public NumberDTO getRedirect() {
        return redirect;
    }

    public void setRedirect(NumberDTO redirect) {
        this.redirect = redirect;
    }

    public List<String> getFaxReceivers() {
        return faxReceivers;
    }

    public void setFaxReceivers(List<String> faxReceivers) {
        this.faxReceivers = faxReceivers;
    }
}
