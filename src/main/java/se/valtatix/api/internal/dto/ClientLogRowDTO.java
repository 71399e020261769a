/*
 * Serializable row of a client log whose setters check the identifier and version strings with
 * regular expressions before storing them.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class ClientLogRowDTO implements Serializable{
    String instanceId;

    String version;

    String data;

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        // Needs exactly 32 ASCII letters or digits; a null argument throws NullPointerException
        // from matches.
        if (!instanceId.matches("^[a-zA-Z0-9]+$") || instanceId.length() != 32) {
            throw new IllegalArgumentException("Invalid format");
        }
        this.instanceId = instanceId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        // Allows letters, digits, dots and hyphens, so "2.10.3-rc1" passes and "2.10 beta" is
        // rejected.
        if (!version.matches("^[a-zA-Z0-9.-]+$")) {
            throw new IllegalArgumentException("Invalid format");
        }
        this.version = version;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
