package se.valtatix.android.otg.softphone;

/**
 * The clear-text SIP login of the logged-in extension (from its SipInfoDTO) that the softphone
 * builds its SIP profile from. The username is the SIP user as the PBX gives it, and the server is
 * the host name of the SIP server, which may be resolved through DNS SRV.
 */
public class SIPCredentials {

    /**
     * All three are set once in the constructor and never changed; none is checked for null.
     */
    private final String mUsername;
    private final String mPassword;
    private final String mServerFQDN;

    public SIPCredentials(String username, String password, String serverFQDN) {
        mUsername = username;
        mPassword = password;
        mServerFQDN = serverFQDN;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getServerFQDN() {
        return mServerFQDN;
    }
}
