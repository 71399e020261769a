/*
 * Bundles an account's license, contact, number, country, invoice and delivery places, and two
 * number records, with a typed account kind. Every field is a nullable reference that is stored
 * and returned as given. The nested FlowAccountDTOType enum gives each kind a lowercase wire
 * string and reads it back case-insensitively, falling back to UNKNOWN.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

import se.valtatix.api.internal.entity.FlowAccountEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class FlowAccountDTO extends IdentifiableEntity<FlowAccountEntityKey> implements Serializable {

    /**
     * An older string form of the account kind. It is stored apart from type, and setting one
     * never updates the other.
     */
    @Deprecated
    private String accountType;
    private FlowLicenseDTO license;
    private ContactDTO contact;
    private FlowAccountDTOType type;
    @Deprecated
    private Boolean active;

    private PhoneNumberDTO number;
    private CountryDTO country;
    private InvoicePlaceDTO invoicePlace;
    private DeliveryPlaceDTO deliveryPlace;
    /**
     * Both number records share the ValtatixNumberDTO type, so only the field tells them apart;
     * each is set and read on its own.
     */
    private ValtatixNumberDTO tvxNumber;
    private ValtatixNumberDTO tvxMobile;

    @Deprecated
    public String getAccountType() {
        return accountType;
    }

    @Deprecated
    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public FlowLicenseDTO getLicense() {
        return license;
    }

    public void setLicense(FlowLicenseDTO license) {
        this.license = license;
    }

    public ContactDTO getContact() {
        return contact;
    }

    public void setContact(ContactDTO contact) {
        this.contact = contact;
    }

    public FlowAccountDTOType getType() {
        return type;
    }

    /**
     * Writes type, not the deprecated accountType field, despite the parameter's name.
     */
    public void setType(FlowAccountDTOType accountType) {
        this.type = accountType;
    }

    @Deprecated
    public Boolean getActive() {
        return active;
    }

    @Deprecated
    public void setActive(Boolean active) {
        this.active = active;
    }

    public PhoneNumberDTO getNumber() {
        return number;
    }

    public void setNumber(PhoneNumberDTO number) {
        this.number = number;
    }

    public CountryDTO getCountry() {
        return country;
    }

    public void setCountry(CountryDTO country) {
        this.country = country;
    }

    public InvoicePlaceDTO getInvoicePlace() {
        return invoicePlace;
    }

    public void setInvoicePlace(InvoicePlaceDTO invoicePlace) {
        this.invoicePlace = invoicePlace;
    }

    public DeliveryPlaceDTO getDeliveryPlace() {
        return deliveryPlace;
    }

    public void setDeliveryPlace(DeliveryPlaceDTO deliveryPlace) {
        this.deliveryPlace = deliveryPlace;
    }

    public ValtatixNumberDTO getTvxNumber() {
        return tvxNumber;
    }

    public void setTvxNumber(ValtatixNumberDTO tvxNumber) {
        this.tvxNumber = tvxNumber;
    }

    public ValtatixNumberDTO getTvxMobile() {
        return tvxMobile;
    }

    public void setTvxMobile(ValtatixNumberDTO tvxMobile) {
        this.tvxMobile = tvxMobile;
    }

    public enum FlowAccountDTOType {
        REFER("refer"),
        FAX("fax"),
        USER("user"),
        QUEUE("queue"),
        VOICEMAIL("voicemail"),
        SHARED("shared"),
        RESERVED("reserved"),
        UNKNOWN("unknown");

        private final String str;


        FlowAccountDTOType(String str) {
            this.str = str;
        }

        /**
         * Upper-cases the input and matches it by constant name, so queue, Queue and QUEUE all
         * yield QUEUE. An unlisted kind yields UNKNOWN rather than an exception. A null input
         * throws in toUpperCase, before the catch can apply.
         */
        @JsonCreator
        public static FlowAccountDTOType fromString(String name) {
            try {
                return FlowAccountDTOType.valueOf(name.toUpperCase());
            } catch (IllegalArgumentException e) {
                return FlowAccountDTOType.UNKNOWN;
            }
        }

        @JsonValue
        @Override
        public String toString() {
            return str;
        }
    }

}
