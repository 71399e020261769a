/*
 * An operator record identified by an OperatorEntityKey through IdentifiableEntity, carrying a
 * name, a default flag and a customer key.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.CustomerEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.OperatorEntityKey;

public class OperatorDTO extends IdentifiableEntity<OperatorEntityKey> implements Serializable  {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Boxed Boolean, so null is possible and differs from false.
	 */
	private Boolean defaultOperator;
	/**
	 * Refers to the customer by key only, not by a loaded customer object.
	 */
	private CustomerEntityKey customerKey;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public CustomerEntityKey getCustomerKey() {
		return customerKey;
	}

	public void setCustomerKey(CustomerEntityKey customerKey) {
		this.customerKey = customerKey;
	}

	public Boolean getDefaultOperator() {
		return defaultOperator;
	}

	public void setDefaultOperator(Boolean defaultOperator) {
		this.defaultOperator = defaultOperator;
	}
}
