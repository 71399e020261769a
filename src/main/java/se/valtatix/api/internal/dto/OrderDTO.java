/*
 * An order identified by an OrderEntityKey through IdentifiableEntity, grouping number portings,
 * per-user license products, one PBX license product and an invoice place. The setters store lists
 * and nested objects by reference, with no copying or empty defaults.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.List;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.OrderEntityKey;

public class OrderDTO extends IdentifiableEntity<OrderEntityKey> implements Serializable  {
	
	/**
	 * The lists may be null as well as empty, and the getters return them unchanged, so iteration
	 * needs a null check.
	 */
	private List<PortingDTO> portings;
	
	private List<LicenseProductDTO> userLicenses;
	
	/**
	 * A single product, unlike the per-user license list above.
	 */
	private PbxLicenseProductDTO pbxLicenseProduct;
	
	private InvoicePlaceDTO invoicePlace;

	public List<LicenseProductDTO> getUserLicenses() {
		return userLicenses;
	}

	public void setUserLicenses(List<LicenseProductDTO> userLicenses) {
		this.userLicenses = userLicenses;
	}

	public List<PortingDTO> getPortings() {
		return portings;
	}

	public void setPortings(List<PortingDTO> portings) {
		this.portings = portings;
	}

	public PbxLicenseProductDTO getPbxLicenseProduct() {
		return pbxLicenseProduct;
	}

	public void setPbxLicenseProduct(PbxLicenseProductDTO pbxLicenseProduct) {
		this.pbxLicenseProduct = pbxLicenseProduct;
	}

	public void setInvoicePlace(InvoicePlaceDTO invoicePlace) {
		this.invoicePlace = invoicePlace;
	}

	public InvoicePlaceDTO getInvoicePlace() {
		return invoicePlace;
	}
}
