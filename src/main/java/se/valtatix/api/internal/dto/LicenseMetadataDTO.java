/*
 * Groups per-licence-type figures in three maps keyed by LicenseType: a count of unused licences,
 * and lists of cancelable and of unbound licence keys.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import se.valtatix.api.internal.entity.LicenseEntityKey;

public class LicenseMetadataDTO implements Serializable {

	/**
	 * A type missing from a map has no entry, so get returns null rather than 0 or an empty list;
	 * the maps themselves stay null until set.
	 */
	private Map<LicenseType, Integer> unusedLicenceCountByLicenseType;
	private Map<LicenseType, List<LicenseEntityKey>> cancelableLicenceKeysByLicenseType;
	private Map<LicenseType, List<LicenseEntityKey>> unboundLicenceKeysByLicenseType;

	public Map<LicenseType, Integer> getUnusedLicenceCountByLicenseType() {
		return unusedLicenceCountByLicenseType;
	}

	public void setUnusedLicenceCountByLicenseType(
			final Map<LicenseType, Integer> unusedLicenceCountByLicenseType) {
		this.unusedLicenceCountByLicenseType = unusedLicenceCountByLicenseType;
	}

	/**
	 * Returns the stored map itself, so callers see and make changes in place.
	 */
	public Map<LicenseType, List<LicenseEntityKey>> getCancelableLicenceKeysByLicenseType() {
		return cancelableLicenceKeysByLicenseType;
	}

	public void setCancelableLicenceKeysByLicenseType(
			final Map<LicenseType, List<LicenseEntityKey>> cancelableLicenceKeysByLicenseType) {
		this.cancelableLicenceKeysByLicenseType = cancelableLicenceKeysByLicenseType;
	}

	public Map<LicenseType, List<LicenseEntityKey>> getUnboundLicenceKeysByLicenseType() {
		return unboundLicenceKeysByLicenseType;
	}

	public void setUnboundLicenceKeysByLicenseType(
			final Map<LicenseType, List<LicenseEntityKey>> unboundLicenceKeysByLicenseType) {
		this.unboundLicenceKeysByLicenseType = unboundLicenceKeysByLicenseType;
	}
}
