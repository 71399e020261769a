/*
 * Represents a chat message and also serves as the JSON base type for ChatPostDTO. Jackson chooses
 * the concrete class from a "DTOSubtype" property. The Has* interfaces expose the message text,
 * sender, sent date, attachment and stylings to generic code. Accessors store and return
 * references without copying.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import se.valtatix.api.internal.annotation.PersonalData;
import se.valtatix.api.internal.entity.ChatMessageEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

/**
 * When reading, "DTOSubtype":"ChatPostDTO" builds a ChatPostDTO, and "ChatMessageDTO" builds this
 * class. A missing property also builds this class through defaultImpl. When writing, Jackson adds
 * the subtype name as that property.
 */
@JsonSubTypes({
    @JsonSubTypes.Type(name = ChatMessageDTO.DTO_SUBTYPE, value = ChatMessageDTO.class),
    @JsonSubTypes.Type(name = ChatPostDTO.DTO_SUBTYPE, value = ChatPostDTO.class),
})
@JsonTypeInfo(defaultImpl = ChatMessageDTO.class, include = JsonTypeInfo.As.PROPERTY, property = "DTOSubtype", use = JsonTypeInfo.Id.NAME)
public class ChatMessageDTO extends IdentifiableEntity<ChatMessageEntityKey> implements Serializable, HasAttachment,
		HasMessage, HasSender, HasSentDate, HasStylings {

	private static final long serialVersionUID = 1L;

	// The wire name for this class in DTOSubtype. ChatPostDTO declares its own constant with the
	// same name, and renaming either value changes the JSON discriminator that clients send and
	// receive.
	protected static final String DTO_SUBTYPE = "ChatMessageDTO";

	@PersonalData private String message;
	private ChatUserDTO from;
	private Date sent;
	// Boolean wrappers, as with alsoAsSMS, so null means not set rather than false.
	private Boolean read;
	private Boolean alsoAsSMS;
	private AttachmentDTO attachment;
	// Separate from the DTOSubtype discriminator; nothing in this class keeps the two consistent.
	private ChatMessageType type;
	
	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public ChatUserDTO getFrom() {
		return from;
	}

	@Override
	public void setFrom(ChatUserDTO from) {
		this.from = from;
	}

	@Override
	public Date getSent() {
		return sent;
	}

	@Override
	public void setSent(Date sent) {
		this.sent = sent;
	}

	public Boolean getRead() {
		return read;
	}

	public void setRead(Boolean read) {
		this.read = read;
	}

	public Boolean getAlsoAsSMS() {
		return alsoAsSMS;
	}

	public void setAlsoAsSMS(Boolean alsoAsSMS) {
		this.alsoAsSMS = alsoAsSMS;
	}

	@Override
	public AttachmentDTO getAttachment() {
		return attachment;
	}

	@Override
	public void setAttachment(AttachmentDTO attachment) {
		this.attachment = attachment;
	}

	@Override
	public List<StylingDTO> getStylings() {
		return stylings;
	}

	@Override
	public void setStylings(List<StylingDTO> stylings) {
		this.stylings = stylings;
	}

	// Backs the HasStylings accessors above; it is declared after them, but the position has no
	// effect on how they work.
	private List<StylingDTO> stylings;

	public ChatMessageType getType() {
		return type;
	}

	public void setType(ChatMessageType type) {
		this.type = type;
	}
}
