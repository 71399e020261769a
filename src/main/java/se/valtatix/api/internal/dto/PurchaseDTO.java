/*
 * Extends IdentifiableEntity, typed with PurchaseEntityKey, by one PurchasableDTO reference; the
 * getter returns it as set and it stays null until setPurchasable is called.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.PurchaseEntityKey;

public class PurchaseDTO extends IdentifiableEntity<PurchaseEntityKey> implements Serializable {
    private static final long serialVersionUID = 1L;

    private PurchasableDTO purchasable;

    public PurchasableDTO getPurchasable() {
        return purchasable;
    }

    public void setPurchasable(PurchasableDTO purchasable) {
        this.purchasable = purchasable;
    }
}
