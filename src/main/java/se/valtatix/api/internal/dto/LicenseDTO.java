/*
 * Base licence DTO with name, description, country, monthly price and delivery date, set up for
 * polymorphic JSON. Jackson writes a "DTOSubtype" property holding the registered name and uses it
 * on reading to pick LicenseDTO, UserLicenseDTO or PbxLicenseDTO, so a payload with
 * "DTOSubtype":"PbxLicenseDTO" is built as a PbxLicenseDTO.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.Date;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.LicenseEntityKey;

@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, property = "DTOSubtype")
@JsonSubTypes({
		@JsonSubTypes.Type(name = LicenseDTO.DTO_SUBTYPE, value = LicenseDTO.class),
		@JsonSubTypes.Type(name = "UserLicenseDTO", value = UserLicenseDTO.class),
		@JsonSubTypes.Type(name = "PbxLicenseDTO", value = PbxLicenseDTO.class),
})
public class LicenseDTO extends IdentifiableEntity<LicenseEntityKey> implements Serializable {

	// Used as this class's type name in the annotation above; the subclasses use literal names, so
	// each of the three must stay unique.
	protected static final String DTO_SUBTYPE = "LicenseDTO";

	private String name;
	private CountryDTO country;
	private String description;
	private PriceDTO monthlyPrice;
	private Date deliveryDate;

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public CountryDTO getCountry() {
		return country;
	}

	public void setCountry(final CountryDTO country) {
		this.country = country;
	}

	public PriceDTO getMonthlyPrice() {
		return monthlyPrice;
	}

	public void setMonthlyPrice(final PriceDTO monthlyPrice) {
		this.monthlyPrice = monthlyPrice;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(final Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}
}
