package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.Date;

import se.valtatix.api.internal.entity.AccountClientEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

/**
 * A device registered for push notices to an extension, keyed by AccountClientEntityKey; the token
 * is the device's push registration token.
 */
public class ClientDTO extends IdentifiableEntity<AccountClientEntityKey> implements Serializable {
    /**
     * Changing this makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No setters: a client's values are fixed once it is constructed.
     */
    private String description;
    private String version;
    private ClientType clientType;
    /**
     * Set by the server; clients send null.
     */
    private Date registered;
    private String token;

    /**
     * Leaves every field null, the key included.
     */
    public ClientDTO() {
    }

    /**
     * A null key registers a new client; a set key names the client to update.
     */
    public ClientDTO(AccountClientEntityKey key, String description, String version, ClientType clientType, Date registered, String token) {
        setKey(key);
        this.description = description;
        this.version = version;
        this.clientType = clientType;
        this.registered = registered;
        this.token = token;
    }

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }

    public ClientType getClientType() {
        return clientType;
    }

    public Date getRegistered() {
        return registered;
    }

    public String getToken() {
        return token;
    }

    /**
     * Written and read by constant name, also in the client type header and path.
     */
    public enum ClientType {
        /**
         * Renaming a constant changes the text sent, so the names form part of the protocol.
         */
        ANDROID,
        ANDROID_BETA,
        DESKTOP,
        FLOWAPP,
        OPERATOR
    }
}
