/*
 * Carries an account operator's name plus the keys of the extension, operator and operator client
 * it links to. It is a serializable bean whose own key type is AccountOperatorEntityKey, given
 * through IdentifiableEntity.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.AccountOperatorEntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.OperatorClientEntityKey;
import se.valtatix.api.internal.entity.OperatorEntityKey;

public class AccountOperatorDTO extends IdentifiableEntity<AccountOperatorEntityKey> implements Serializable {

	/**
	 * Fixed serialization id: changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private String name;
	
	/**
	 * Only the extension's key is held, not the extension's data; the same holds for the operator
	 * and operator client fields below.
	 */
	private ExtensionEntityKey extensionKey;
	
	private OperatorEntityKey operatorKey;
	
	private OperatorClientEntityKey operatorClientKey;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ExtensionEntityKey getExtensionKey() {
		return extensionKey;
	}

	public void setExtensionKey(ExtensionEntityKey extensionKey) {
		this.extensionKey = extensionKey;
	}

	public OperatorEntityKey getOperatorKey() {
		return operatorKey;
	}

	public void setOperatorKey(OperatorEntityKey operatorKey) {
		this.operatorKey = operatorKey;
	}
	
	public OperatorClientEntityKey getOperatorClientKey() {
		return operatorClientKey;
	}

	public void setOperatorClientKey(OperatorClientEntityKey operatorClientKey) {
		this.operatorClientKey = operatorClientKey;
	}
}
