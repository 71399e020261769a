/*
 * Forms the base of a polymorphic tree of refer nodes. Each node has an identity from
 * IdentifiableEntity, an order token string and a list of child nodes, and subclasses either add a
 * redirect target or add nothing. Jackson writes and reads the subtype name according to the
 * annotations on this class, so each child in events is restored as its own subtype.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.List;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.ReferNodeEntityKey;

/**
 * Node of a refer tree; the concrete subtype is carried in the "DTOSubtype" JSON property.
 */

@JsonSubTypes({
        // Names must equal the text that payloads carry. Two entries take their text from
        // DTO_SUBTYPE constants, and the rest are literals equal to each class's simple name.
        @JsonSubTypes.Type(name = ReferNodeDTO.DTO_SUBTYPE,        value = ReferNodeDTO.class    ),
        @JsonSubTypes.Type(name = "FertileReferNodeDTO", value = FertileReferNodeDTO.class ),
        @JsonSubTypes.Type(name = "SoundReferNodeDTO",   value = SoundReferNodeDTO.class    ),
        @JsonSubTypes.Type(name = "HangupReferNodeDTO",   value = HangupReferNodeDTO.class    ),
        @JsonSubTypes.Type(name = ReturnReferNodeDTO.DTO_SUBTYPE,   value = ReturnReferNodeDTO.class    ),
        @JsonSubTypes.Type(name = "ReferRedirectDTO", value = ReferRedirectDTO.class ),
        @JsonSubTypes.Type(name = "VoicemailRedirectDTO", value = VoicemailRedirectDTO.class ),
        @JsonSubTypes.Type(name = "QueueRedirectDTO", value = QueueRedirectDTO.class ),
        @JsonSubTypes.Type(name = "ExternalRedirectDTO", value = ExternalRedirectDTO.class ),
        @JsonSubTypes.Type(name = "SharedRedirectDTO", value = SharedRedirectDTO.class ),
        @JsonSubTypes.Type(name = "ExtensionRedirectDTO", value = ExtensionRedirectDTO.class ),
})
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, property = "DTOSubtype")


public class ReferNodeDTO extends IdentifiableEntity<ReferNodeEntityKey> implements Serializable {

    // ReturnReferNodeDTO declares its own field with this name, which hides this one rather than
    // overriding it.
    protected final static String  DTO_SUBTYPE = "ReferNodeDTO";

    private String contextOrderToken;

    // Each element is typed by its own subtype name, so one list can mix redirect and plain nodes,
    // and nesting these lists builds the tree.
    private List<ReferNodeDTO> events;

    public String getContextOrderToken() {
        return contextOrderToken;
    }

    public void setContextOrderToken(String contextOrderToken) {
        this.contextOrderToken = contextOrderToken;
    }

    public List<ReferNodeDTO> getEvents() {
        return events;
    }

    public void setEvents(List<ReferNodeDTO> events) {
        this.events = events;
    }
}
