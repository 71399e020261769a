/*
 * Serializable holder for one ICE server entry: a URL, username and credential, with unchecked
 * accessors.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class IceServerDTO implements Serializable {

    private static final long serialVersionUID = 1l;

    /**
     * The m prefix is dropped by the accessors, so bean mappers see url, credential and username.
     */
    private String mUrl;
    private String mCredential;
    private String mUsername;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getCredential() {
        return mCredential;
    }

    public void setCredential(String credential) {
        this.mCredential = credential;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }
}
