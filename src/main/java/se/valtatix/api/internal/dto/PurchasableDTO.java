/*
 * Carries an item that can be bought: its whole-number cost, currency, description, payment
 * recurrence and PurchasableType, keyed by a PurchasableEntityKey held in IdentifiableEntity. A
 * deprecated productID string sits alongside the key. Every member is a plain field with
 * accessors, and nothing is validated or derived.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.PurchasableEntityKey;

public class PurchasableDTO extends IdentifiableEntity<PurchasableEntityKey> implements Serializable
{

    private static final long serialVersionUID = 1L;

    @Deprecated
    private String productID;
    /**
     * Stored as given; no range or sign check is made.
     */
    private Integer cost;
    private CurrencyDTO currency;
    private String description;
    private PaymentRecurranceType paymentRecurranceType;
    /**
     * Read from JSON text through PurchasableType.fromString, so unrecognized text becomes UNKNOWN
     * rather than null.
     */
    private PurchasableType purchasableType;

    @Deprecated
    public String getProductID()
    {
        return productID;
    }

    @Deprecated
    public void setProductID(String productID)
    {
        this.productID=productID;
    }

    public Integer getCost()
    {
        return cost;
    }

    public void setCost(Integer cost)
    {
        this.cost=cost;
    }

    public CurrencyDTO getCurrency()
    {
        return currency;
    }

    public void setCurrency(CurrencyDTO currency)
    {
        this.currency=currency;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description=description;
    }

    public PaymentRecurranceType getPaymentRecurranceType()
    {
        return paymentRecurranceType;
    }

    public void setPaymentRecurranceType(PaymentRecurranceType paymentRecurranceType)
    {
        this.paymentRecurranceType=paymentRecurranceType;
    }

    public PurchasableType getPurchasableType()
    {
        return purchasableType;
    }

    public void setPurchasableType(PurchasableType purchasableType)
    {
        this.purchasableType=purchasableType;
    }

}
