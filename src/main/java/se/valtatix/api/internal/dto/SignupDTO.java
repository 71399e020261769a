/*
 * Gathers signup input: a password, a seller id, a country code, a contact address, a customer key
 * and a Boolean flag. Password, seller id and country code carry the PersonalData annotation, and
 * the other three fields do not. All setters store values unchanged, so each getter returns
 * exactly what was set.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.annotation.PersonalData;
import se.valtatix.api.internal.entity.CustomerEntityKey;

@SuppressWarnings("UnusedDeclaration")
public class SignupDTO implements Serializable {
    private static final long serialVersionUID = 1l;

    @PersonalData
    private String password;

    /**
     * The seller id is numeric while the country code is text, and neither is checked for range or
     * format.
     */
    @PersonalData
    private Integer sellerid;

    @PersonalData
    private String countryCode;

    private ContactAddressDTO contactAddress;

    private CustomerEntityKey customerEntityKey;

    /**
     * Boxed Boolean, so a signup that never set it reads null rather than false.
     */
    private Boolean voxboneNumber;

    public Boolean getVoxboneNumber() {
        return voxboneNumber;
    }

    public void setVoxboneNumber(Boolean voxboneNumber) {
        this.voxboneNumber = voxboneNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getSellerid() {
        return sellerid;
    }

    public void setSellerid(Integer sellerid) {
        this.sellerid = sellerid;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public ContactAddressDTO getContactAddress() {
        return contactAddress;
    }

    public void setContactAddress(ContactAddressDTO contactAddress) {
        this.contactAddress = contactAddress;
    }

    public CustomerEntityKey getCustomerEntityKey() {
        return customerEntityKey;
    }

    public void setCustomerEntityKey(CustomerEntityKey customerEntityKey) {
        this.customerEntityKey = customerEntityKey;
    }
}
