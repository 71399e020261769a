// Stands in for android.net.sip.SipProfile of the platform SIP API, which Android 15 no longer has.
// Serializable like the platform's, since the app stores profiles with an ObjectOutputStream. Only the
// address and the outbound proxy are kept: nothing reads the other settings without a SIP stack.
package android.net.sip;

import java.io.Serializable;
import java.text.ParseException;

public class SipProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mUserName;
    private String mDomain;
    private String mProxyAddress;

    private SipProfile() {
    }

    public String getUriString() {
        return "sip:" + mUserName + "@" + mDomain;
    }

    public String getProxyAddress() {
        return mProxyAddress;
    }

    public static class Builder {
        private final SipProfile mProfile = new SipProfile();

        public Builder(String uriString) throws ParseException {
            String address = uriString.startsWith("sip:") ? uriString.substring(4) : uriString;
            int at = address.indexOf('@');
            if (at <= 0) {
                throw new ParseException(uriString + " is not a SIP URI", 0);
            }
            mProfile.mUserName = address.substring(0, at);
            mProfile.mDomain = address.substring(at + 1);
        }

        /**
         * No null check here, but the platform builder throws NullPointerException for a null
         * username or domain.
         */
        public Builder(String username, String serverDomain) throws ParseException {
            mProfile.mUserName = username;
            mProfile.mDomain = serverDomain;
        }

        public Builder setPassword(String password) {
            return this;
        }

        public Builder setPort(int port) {
            return this;
        }

        public Builder setProtocol(String protocol) {
            return this;
        }

        public Builder setAutoRegistration(boolean flag) {
            return this;
        }

        public Builder setOutboundProxy(String outboundProxy) {
            mProfile.mProxyAddress = outboundProxy;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            return this;
        }

        public Builder setProfileName(String name) {
            return this;
        }

        public SipProfile build() {
            return mProfile;
        }
    }
}
