/*
 * Holder for a licence upgrade: the licence keys involved, a product key for the change, and a map
 * pairing each upgrading extension with a reserved number key.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.LicenseEntityKey;
import se.valtatix.api.internal.entity.ProductEntityKey;
import se.valtatix.api.internal.entity.ReservedNumberEntityKey;

public class LicenseUpgradeDTO implements Serializable {

	private List<LicenseEntityKey> licenses;
	/**
	 * Being a map, each extension key appears at most once and so carries one reserved number; the
	 * key classes' equality decides what counts as a repeat.
	 */
	private Map<ExtensionEntityKey, ReservedNumberEntityKey> upgradingExtensionsWithNumbers;
	private ProductEntityKey licenseChangeProductKey;

	/**
	 * Returned as stored, so changes by the caller reach this DTO.
	 */
	public List<LicenseEntityKey> getLicenses() {
		return licenses;
	}

	public void setLicenses(final List<LicenseEntityKey> licenses) {
		this.licenses = licenses;
	}

	public Map<ExtensionEntityKey, ReservedNumberEntityKey> getUpgradingExtensionsWithNumbers() {
		return upgradingExtensionsWithNumbers;
	}

	public void setUpgradingExtensionsWithNumbers(
			final Map<ExtensionEntityKey, ReservedNumberEntityKey> upgradingExtensionsWithNumbers) {
		this.upgradingExtensionsWithNumbers = upgradingExtensionsWithNumbers;
	}

	public ProductEntityKey getLicenseChangeProductKey() {
		return licenseChangeProductKey;
	}

	public void setLicenseChangeProductKey(final ProductEntityKey licenseChangeProductKey) {
		this.licenseChangeProductKey = licenseChangeProductKey;
	}
}
