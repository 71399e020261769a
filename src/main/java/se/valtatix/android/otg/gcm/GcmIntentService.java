/*
 * Deprecated holder that now only carries a nested Badge. That Badge is a second copy of the badge
 * counts parsed from a push payload's "badges" object, with null for each absent voicemail, chat
 * or total key.
 */
package se.valtatix.android.otg.gcm;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class GcmIntentService {

    /**
     * Its serialized form differs from gcm.Badge because the class name differs, so the two are
     * not interchangeable when deserializing.
     */
    public static class Badge implements Serializable {
        private static final long serialVersionUID = 1L;

        Badge(Integer total, Integer voicemailBadge, Integer chatBadge) {
            this.total = total;
            this.voicemailBadge = voicemailBadge;
            this.chatBadge = chatBadge;
        }

        Integer total = null;
        Integer voicemailBadge = null;
        Integer chatBadge = null;

        /**
         * Returns null for null input or for any JSONException, such as a missing "badges" object;
         * unlike gcm.Badge, it logs nothing. Example: {"badges":{"voicemail":1,"total":3}} gives
         * voicemail 1, total 3 and chat null.
         */
        static Badge fromJson(String badgeJson) {
            try {
                if (badgeJson != null) {
                    JSONObject getJsonObject = new JSONObject(badgeJson);
                    JSONObject badges = getJsonObject.getJSONObject("badges");
                    Integer vBadge = badges.has("voicemail") ? Integer.valueOf(badges.getInt("voicemail")) : null;
                    Integer chatBadge = badges.has("chat") ? Integer.valueOf(badges.getInt("chat")) : null;
                    Integer total = badges.has("total") ? Integer.valueOf(badges.getInt("total")) : null;
                    return new Badge(total, vBadge, chatBadge);
                }
            } catch (JSONException e) {
            }
            return null;
        }

        public Integer getTotal() {
            return total;
        }

        public void setTotal(Integer total) {
            this.total = total;
        }

        public Integer getVoicemailBadge() {
            return voicemailBadge;
        }

        public void setVoicemailBadge(Integer voicemailBadge) {
            this.voicemailBadge = voicemailBadge;
        }

        public Integer getChatBadge() {
            return chatBadge;
        }

        public void setChatBadge(Integer chatBadge) {
            this.chatBadge = chatBadge;
        }

    }


}
