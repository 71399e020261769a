/*
 * Describes a retailer by identity, RetailerType, name, support telephone, support email and URL.
 * Setters store values unchecked, so email and URL are free text, while the telephone is held as a
 * NumberDTO.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.RetailerEntityKey;

@SuppressWarnings("UnusedDeclaration")
public class RetailerDTO extends IdentifiableEntity<RetailerEntityKey> implements Serializable {

    /**
     * Declared as a primitive long, the form Java serialization reads; changing it makes instances
     * written earlier unreadable.
     */
    private static final long serialVersionUID = 1l;

    /**
     * Typed by RetailerType, whose fromString maps unrecognized JSON text to UNKNOWN instead of
     * failing.
     */
    private RetailerType retailerType;
    private NumberDTO supportTelephone;
    private String supportEmail;
    private String retailerUrl;
    private String name;

    public RetailerType getRetailerType() {
        return retailerType;
    }

    public void setRetailerType(RetailerType retailerType) {
        this.retailerType = retailerType;
    }

    public NumberDTO getSupportTelephone() {
        return supportTelephone;
    }

    public void setSupportTelephone(NumberDTO supportTelephone) {
        this.supportTelephone = supportTelephone;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public String getRetailerUrl() {
        return retailerUrl;
    }

    public void setRetailerUrl(String retailerUrl) {
        this.retailerUrl = retailerUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
