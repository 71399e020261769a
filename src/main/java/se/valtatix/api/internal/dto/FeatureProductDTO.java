/*
 * Describes a purchasable feature product: name, description, costs, a delivery date and a cancel
 * flag. Jackson reads it polymorphically. The DTOSubtype property in the JSON selects this class
 * or SurfPackageFeatureProductDTO, so a list typed as FeatureProductDTO can hold either.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

import se.valtatix.api.internal.entity.FeatureProductEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

/**
 * The type id is written as the DTOSubtype property. When that property is absent, defaultImpl
 * makes Jackson build a plain FeatureProductDTO instead of failing.
 */
@JsonSubTypes({
        @JsonSubTypes.Type(value = FeatureProductDTO.class, name = FeatureProductDTO.DTO_SUBTYPE),
        @JsonSubTypes.Type(value = SurfPackageFeatureProductDTO.class, name = "SurfPackageFeatureProductDTO")
})
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "DTOSubtype",
        defaultImpl = FeatureProductDTO.class
)
public class FeatureProductDTO extends IdentifiableEntity<FeatureProductEntityKey> implements Serializable {

    // The id under which this class is registered in @JsonSubTypes; it is protected, so subclasses
    // can see it.
    protected static final String DTO_SUBTYPE = "FeatureProductDTO";
    private static final long serialVersionUID = 2L;

    private String deliveryDate;
    private String description;
    private String name;
    // The boxed costs are null until set. setMonthCost and setOneTimeCost take a primitive double,
    // so once set through them, these two can't go back to null. setOriginalMonthCost takes a
    // Double, so it can.
    private Double monthCost;
    private Double originalMonthCost;
    private Double oneTimeCost;
    private Boolean isCanceled;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getMonthCost() {
        return monthCost;
    }

    public void setMonthCost(double monthCost) {
        this.monthCost = monthCost;
    }

    public Double getOriginalMonthCost() {
        return originalMonthCost;
    }

    public void setOriginalMonthCost(Double originalMonthCost) {
        this.originalMonthCost = originalMonthCost;
    }

    public Double getOneTimeCost() {
        return oneTimeCost;
    }

    public void setOneTimeCost(double oneTimeCost) {
        this.oneTimeCost = oneTimeCost;
    }

    public Boolean getIsCanceled() {
        return isCanceled;
    }

    public void setIsCanceled(Boolean canceled) {
        isCanceled = canceled;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }
}
