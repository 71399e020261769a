/*
 * Holds one contact card as a plain bean that Jackson and Java serialization fill and read through
 * its fields, getters and setters. Each setter only stores its value, so nothing keeps the related
 * fields in step: a caller that changes fixed must set fixedNumber itself. The type field's JSON
 * form passes through ContactDTOType, whose fromString reads a name and whose toString writes it
 * back. customerKey has no setter and changes only through deserialization.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import se.valtatix.api.internal.annotation.PersonalData;
import se.valtatix.api.internal.entity.ContactEntityKey;
import se.valtatix.api.internal.entity.CustomerEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

/**
 * A contact card: a colleague's (bound) or a personal, shared or global contact, keyed by
 * ContactEntityKey. Numbers come both as NumberDTO (fixed, mobile) and as plain strings
 * (fixedNumber, mobileNumber). Every field may be null.
 */
public class ContactDTO extends IdentifiableEntity<ContactEntityKey> implements Serializable {
    /**
     * Kept at 1 so contacts saved with Java serialization still load after compatible changes to
     * the fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Read through ContactDTOType.fromString, so a type name the app does not know becomes unknown
     * instead of failing the whole contact.
     */
    private ContactDTOType type;
    /**
     * The fields marked PersonalData are the names, email, numbers and address parts, while
     * company, department, occupation, description and keywords are not marked.
     */
    @PersonalData
    private String firstName;
    @PersonalData
    private String lastName;
    @PersonalData
    private String email;
    private String companyName;
    private String department;
    private String occupation;
    private String description;
    private String keywords;
    /**
     * The fixed and mobile numbers are kept apart from fixedNumber and mobileNumber, and each pair
     * is set on its own.
     */
    @PersonalData
    private NumberDTO fixed;
    @PersonalData
    private NumberDTO mobile;
    @PersonalData
    private String fixedNumber;
    @PersonalData
    private String mobileNumber;
    @PersonalData
    private String address;
    @PersonalData
    private String postalcode;
    @PersonalData
    private String city;
    @PersonalData
    private String country;
    private String avatarResource;
    /**
     * Free-form extra values by name; the app keeps its chosen number to call here.
     */
    private Map<String, String> additionalFields;
    /**
     * Boxed: null means not stated, which callers treat as false.
     */
    private Boolean editable;
    /**
     * Boxed like editable, so it may be null; unboxing it straight into a boolean throws
     * NullPointerException when it is unset.
     */
    private Boolean deletable;
    /**
     * The getter returns the stored Date itself, so changing the returned object changes this
     * contact.
     */
    private Date lastUpdate;
    /**
     * Read only by callers; Jackson fills it through the field.
     */
    private CustomerEntityKey customerKey;

    public ContactDTOType getType() {
        return type;
    }

    public void setType(ContactDTOType type) {
        this.type = type;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public NumberDTO getFixed() {
        return fixed;
    }

    public void setFixed(NumberDTO fixed) {
        this.fixed = fixed;
    }

    public NumberDTO getMobile() {
        return mobile;
    }

    public void setMobile(NumberDTO mobile) {
        this.mobile = mobile;
    }

    public String getFixedNumber() {
        return fixedNumber;
    }

    public void setFixedNumber(String fixedNumber) {
        this.fixedNumber = fixedNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostalcode() {
        return postalcode;
    }

    public void setPostalcode(String postalcode) {
        this.postalcode = postalcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAvatarResource() {
        return avatarResource;
    }

    public void setAvatarResource(String avatarResource) {
        this.avatarResource = avatarResource;
    }

    /**
     * The stored map is returned as it is, so a caller that puts a value into it changes this
     * contact directly.
     */
    public Map<String, String> getAdditionalFields() {
        return additionalFields;
    }

    public void setAdditionalFields(Map<String, String> additionalFields) {
        this.additionalFields = additionalFields;
    }

    public Boolean getEditable() {
        return editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public Boolean getDeletable() {
        return deletable;
    }

    public void setDeletable(Boolean deletable) {
        this.deletable = deletable;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public CustomerEntityKey getCustomerKey() {
        return customerKey;
    }

    /**
     * Constants are lower case so that valueOf in fromString matches the JSON names, and each str
     * equals its constant name, so a type written by toString reads back to the same constant:
     * "shared" gives shared and is written again as "shared".
     */
    public enum ContactDTOType {
        bound("bound"),
        personal("personal"),
        shared("shared"),
        hidden("hidden"),
        global("global"),
        undefined("undefined"),
        unknown("unknown");

        private final String str;

        ContactDTOType(String str) {
            this.str = str;
        }

        /**
         * Case-sensitive; any other name gives unknown. A null name throws NullPointerException.
         */
        @JsonCreator
        public static ContactDTOType fromString(String name) {
            try {
                // valueOf compares exact names, so "Shared" matches no constant and throws
                // IllegalArgumentException.
                return ContactDTOType.valueOf(name);
            } catch (IllegalArgumentException e) {
                // Any unmatched name maps here, so every unrecognised type is grouped under
                // unknown, which is then written back as "unknown" and not as the received name.
                return unknown;
            }
        }

        /**
         * Makes Jackson write the type as str rather than by its constant name; the two are equal
         * for every constant.
         */
        @JsonValue
        @Override
        public String toString() {
            return str;
        }
    }
}
