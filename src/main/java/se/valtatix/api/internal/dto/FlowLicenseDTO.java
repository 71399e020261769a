/*
 * Describes a license: description, license type, country, the end date of its binding and a bind
 * time. It also holds the feature products it has, the ones still available and one scheduled surf
 * package. The product lists and the scheduled entry are typed FeatureProductDTO, so through its
 * DTOSubtype property Jackson can also fill them with the surf-package subtype.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import se.valtatix.api.internal.entity.FlowLicenseEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class FlowLicenseDTO extends IdentifiableEntity<FlowLicenseEntityKey> implements Serializable {

    @Deprecated
    private String name;
    private String description;
    private LicenseType licenseType;
    private CountryDTO country;
    /**
     * java.util.Date is mutable, and it is stored and returned by reference, so callers share the
     * same instance.
     */
    private Date boundUntil;
    /**
     * Boxed, but setBindtime takes an int, so it is null only until the first set.
     */
    private Integer bindtime;
    private List<FeatureProductDTO> featureProducts;
    /**
     * Kept apart from featureProducts; nothing here keeps a product out of both lists.
     */
    private List<FeatureProductDTO> availableFeatureProducts;
    private FeatureProductDTO scheduledSurfPackage;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Deprecated
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LicenseType getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(LicenseType licenseType) {
        this.licenseType = licenseType;
    }

    public Date getBoundUntil() {
        return boundUntil;
    }

    public void setBoundUntil(Date boundUntil) {
        this.boundUntil = boundUntil;
    }

    public Integer getBindtime() {
        return bindtime;
    }

    public void setBindtime(int bindtime) {
        this.bindtime = bindtime;
    }

    public List<FeatureProductDTO> getFeatureProducts() {
        return featureProducts;
    }

    public void setFeatureProducts(List<FeatureProductDTO> featureProducts) {
        this.featureProducts = featureProducts;
    }

    public List<FeatureProductDTO> getAvailableFeatureProducts() {
        return availableFeatureProducts;
    }

    public void setAvailableFeatureProducts(List<FeatureProductDTO> availableFeatureProducts) {
        this.availableFeatureProducts = availableFeatureProducts;
    }

    public CountryDTO getCountry() {
        return country;
    }

    public void setCountry(CountryDTO country) {
        this.country = country;
    }

    public FeatureProductDTO getScheduledSurfPackage() {
        return scheduledSurfPackage;
    }

    public void setScheduledSurfPackage(FeatureProductDTO scheduledSurfPackage) {
        this.scheduledSurfPackage = scheduledSurfPackage;
    }

}
