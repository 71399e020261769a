/*
 * Bundles the parts of an account order: a flow account, a license product, fixed and mobile
 * numbers as porting entries, and keys of reserved fixed and mobile numbers. It also holds a list
 * of feature products and the key of a license to reuse. Plain getters and setters store each part
 * as given, with no checks or copies, so nested DTOs and the list are shared with whoever set
 * them.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.List;

import se.valtatix.api.internal.entity.FlowLicenseEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.OrderEntityKey;
import se.valtatix.api.internal.entity.ReservedNumberEntityKey;

public class AccountOrderDTO extends IdentifiableEntity<OrderEntityKey> implements Serializable {

	private FlowAccountDTO flowAccount;
	private LicenseProductDTO licenseProduct;
	private PortingDTO fixedNumber;
	private PortingDTO mobileNumber;
	/**
	 * The reserved keys sit beside the fixedNumber and mobileNumber porting entries. Nothing in
	 * this class stops both a porting entry and a reserved key from being set for the same number.
	 */
	private ReservedNumberEntityKey reservedFixedKey;
	private ReservedNumberEntityKey reservedMobileKey;
	private List<FeatureProductDTO> featureProducts;
	/**
	 * This field holds a license key, whereas licenseProduct holds a product DTO. This class has
	 * no logic that picks between the two.
	 */
	private FlowLicenseEntityKey useUnusedLicense;

	public FlowAccountDTO getFlowAccount() {
		return flowAccount;
	}

	public void setFlowAccount(FlowAccountDTO flowAccount) {
		this.flowAccount = flowAccount;
	}

	public LicenseProductDTO getLicenseProduct() {
		return licenseProduct;
	}

	public void setLicenseProduct(LicenseProductDTO licenseProduct) {
		this.licenseProduct = licenseProduct;
	}

	public PortingDTO getFixedNumber() {
		return fixedNumber;
	}

	public void setFixedNumber(PortingDTO fixedNumber) {
		this.fixedNumber = fixedNumber;
	}

	public PortingDTO getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(PortingDTO mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public ReservedNumberEntityKey getReservedFixedKey() {
		return reservedFixedKey;
	}

	public void setReservedFixedKey(ReservedNumberEntityKey reservedFixedKey) {
		this.reservedFixedKey = reservedFixedKey;
	}

	public ReservedNumberEntityKey getReservedMobileKey() {
		return reservedMobileKey;
	}

	public void setReservedMobileKey(ReservedNumberEntityKey reservedMobileKey) {
		this.reservedMobileKey = reservedMobileKey;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it show up in this DTO. Returns
	 * null if the list was never set.
	 */
	public List<FeatureProductDTO> getFeatureProducts() {
		return featureProducts;
	}

	public void setFeatureProducts(List<FeatureProductDTO> featureProducts) {
		this.featureProducts = featureProducts;
	}

	public FlowLicenseEntityKey getUseUnusedLicense() {
		return useUnusedLicense;
	}

	public void setUseUnusedLicense(FlowLicenseEntityKey useUnusedLicense) {
		this.useUnusedLicense = useUnusedLicense;
	}
	
}
