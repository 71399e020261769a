/*
 * Carries one product's monthly, original monthly and one-time cost, its currency, name,
 * description, image and bind time between layers as JSON, with its key held by the parent
 * IdentifiableEntity. On writing, Jackson adds a "DTOSubtype" property that names the concrete
 * class. On reading, that property picks ProductDTO, PbxLicenseProductDTO or LicenseProductDTO, so
 * one declared ProductDTO type can carry any of the three.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.ProductEntityKey;

/**
 * A "DTOSubtype" value must match one of these names exactly to be resolved to a class by these
 * annotations.
 */
@JsonSubTypes ({ @JsonSubTypes.Type (name = "ProductDTO", value = ProductDTO.class),
    	@JsonSubTypes.Type (name = "PbxLicenseProductDTO", value = PbxLicenseProductDTO.class),
    	@JsonSubTypes.Type (name = "LicenseProductDTO", value = LicenseProductDTO.class)})
@JsonTypeInfo (include = JsonTypeInfo.As.PROPERTY, property = "DTOSubtype", use = JsonTypeInfo.Id.NAME)
public class ProductDTO extends IdentifiableEntity<ProductEntityKey> implements Serializable
{

    // Holds the same text under which this class is registered in the JsonSubTypes list above.
    protected static final String DTO_SUBTYPE = "ProductDTO";

    // The costs are boxed so they can be null while unset, but each setter takes a primitive
    // double, so a field set through its setter always holds a number.
    Double monthCost;
    Double originalMonthCost;
    Double oneTimeCost;
	CurrencyDTO currency;
	String name;
	String description;
	String image;
	// Boxed like the costs, with a primitive int setter, so null only means the setter was never
	// called.
	Integer bindTime;

	public Double getMonthCost()
	{
		return monthCost;
	}

	public void setMonthCost(double monthCost)
	{
		this.monthCost=monthCost;
	}

	public Double getOriginalMonthCost()
    {
        return originalMonthCost;
    }
    public void setOriginalMonthCost(double originalMonthCost)
    {
        this.originalMonthCost=originalMonthCost;
    }
	
	public Double getOneTimeCost()
    {
        return oneTimeCost;
    }

    public void setOneTimeCost(double oneTimeCost)
    {
        this.oneTimeCost=oneTimeCost;
    }

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name=name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description=description;
	}

	public String getImage()
	{
		return image;
	}

	public void setImage(String image)
	{
		this.image=image;
	}

	public Integer getBindTime()
	{
		return bindTime;
	}

	public void setBindTime(int bindTime)
	{
		this.bindTime=bindTime;
	}

	public CurrencyDTO getCurrency()
	{
		return currency;
	}

	public void setCurrency(CurrencyDTO currency)
	{
		this.currency=currency;
	}

}
