package se.valtatix.android.otg.shared.utils;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.api.internal.dto.CustomerDTO;
import se.valtatix.api.internal.dto.CustomerProductTypeDTO;

public class CustomerUtils {

	private static final int VALTATIX_CUSTOMER_ID = 43;

	public static boolean isCustomerValtatix(CustomerDTO customer) {
		if (customer == null || customer.getKey() == null || customer.getKey().getId() == null) {
			return false;
		}
		// The Long id is unboxed for the comparison with the int.
		return customer.getKey().getId() == VALTATIX_CUSTOMER_ID;
	}

	/**
	 * Returns true if the customer has a flow that is not premium
	 * returns false if the customer is not a flow customer, of if its premium
	 */
	public static boolean isFlowFree(CustomerDTO customer) {
		// The customer and its premium flag must not be null; a null flag throws.
		return customer.getProductType() == CustomerProductTypeDTO.FLOW &&
				!customer.getPremiumCustomer();
	}

	/**
	 * Checks if this customer has a Flow.
	 * If customer is not a flow, return false;
	 */
	public static boolean isFlow(CustomerDTO customer) {
		if (customer == null || customer.getProductType() == null) {
			return false;
		}
		return customer.getProductType() == CustomerProductTypeDTO.FLOW;
	}

	/**
	 * Checks if this customer is a Flow Premium
	 * Returns false if the customer is not a flow
	 */
	public static boolean isFlowPremium(CustomerDTO customer) {
		// Throws for a null customer or a null premium flag when the product is FLOW.
		return customer.getProductType() == CustomerProductTypeDTO.FLOW && customer.getPremiumCustomer();
	}

	public static boolean isFlowAndAdmin() {
		// A null admin flag counts as not admin.
		return CustomerUtils.isFlow(ValtatixApplication.getAPIClient().getCache().getCustomer()) &&
				ValtatixApplication.getLoggedInExtension() != null &&
				ValtatixApplication.getLoggedInExtension().getAdmin() != null &&
				ValtatixApplication.getLoggedInExtension().getAdmin();

	}

}
