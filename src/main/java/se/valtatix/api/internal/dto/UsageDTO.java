package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.List;

/**
 * The clients an extension has used; none yet means the account is new.
 */
public class UsageDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Never defaulted, so null until set; the setter keeps the given list rather than a copy.
     */
    private List<ClientDTO> clients;

    public List<ClientDTO> getClients() {
        return clients;
    }

    public void setClients(List<ClientDTO> clients) {
        this.clients = clients;
    }
}
