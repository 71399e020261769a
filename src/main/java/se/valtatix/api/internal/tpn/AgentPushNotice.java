/*
 * Push notice whose payload is an AgentPushNoticeDTO, with storage and the sender extension
 * handled by DTOPushNotice.
 */
package se.valtatix.api.internal.tpn;

import org.json.JSONException;
import org.json.JSONObject;

import se.valtatix.api.internal.dto.AgentPushNoticeDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

public class AgentPushNotice extends DTOPushNotice {

    public AgentPushNotice(Object dto, ExtensionEntityKey from) {
        super(dto, from);
    }

    /**
     * Has the JSONObject signature that AbstractPushNotice.parse looks up by reflection.
     */
    AgentPushNotice(final JSONObject obj) throws JSONException {
        super(obj);
    }

    /**
     * Throws ClassCastException if the DTO given to the public constructor is not an
     * AgentPushNoticeDTO.
     */
    @Override
    public AgentPushNoticeDTO getDTO() {
        return (AgentPushNoticeDTO) super.getDTO();
    }

    @Override
    protected AbstractPushNotice internalClone() {
        return new AgentPushNotice(getDTO(), getFrom());
    }
}
