/*
 * A refer-node variant that adds one field, an extension key, to what ReferNodeDTO holds. The key
 * is stored as given and stays null until set.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.ExtensionEntityKey;

public class ExtensionRedirectDTO extends ReferNodeDTO implements Serializable {

    private ExtensionEntityKey extensionEntityKey;

    public ExtensionEntityKey getExtensionEntityKey() {
        return extensionEntityKey;
    }

    public void setExtensionEntityKey(ExtensionEntityKey extensionEntityKey) {
        this.extensionEntityKey = extensionEntityKey;
    }

}
