/*
 * Serializable contact keyed by ContactEntityKey, carrying an avatar resource string, a
 * ContactDTO.ContactDTOType and a map of named fields.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.Map;

import se.valtatix.api.internal.entity.ContactEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class EditableContactDTO extends IdentifiableEntity<ContactEntityKey> implements Serializable {
    private static final long serialVersionUID = 1L;

	private String avatarResource;
    private ContactDTO.ContactDTOType type;
	/**
	 * Values are ContactFieldDTO or its subclasses; with Jackson, each value carries a DTOSubtype
	 * property that decides which subclass is built. The map is stored by reference.
	 */
	private Map<String, ContactFieldDTO> contactFields;

	public String getAvatarResource() {
		return avatarResource;
	}
	
	public void setAvatarResource( String avatarResource ) {
		this.avatarResource = avatarResource;
	}
	
	public ContactDTO.ContactDTOType getType() {
		return type;
	}
	
	public void setType( ContactDTO.ContactDTOType type ) {
		this.type = type;
	}

	public Map<String, ContactFieldDTO> getContactFields() {
		return contactFields;
	}

	public void setContactFields(Map<String, ContactFieldDTO> contactFields) {
		this.contactFields = contactFields;
	}
}
