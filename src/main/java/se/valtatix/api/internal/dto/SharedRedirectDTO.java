/*
 * Refer tree node that points at a shared extension by its SharedExtensionEntityKey; it is read
 * and written under the subtype name "SharedRedirectDTO" declared on ReferNodeDTO.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.SharedExtensionEntityKey;

public class SharedRedirectDTO extends ReferNodeDTO implements Serializable {

    private SharedExtensionEntityKey sharedExtensionEntityKey;

    public SharedExtensionEntityKey getSharedExtensionEntityKey() {
        return sharedExtensionEntityKey;
    }

    public void setSharedExtensionEntityKey(SharedExtensionEntityKey sharedExtensionEntityKey) {
        this.sharedExtensionEntityKey = sharedExtensionEntityKey;
    }
}
