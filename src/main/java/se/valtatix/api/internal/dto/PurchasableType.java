/*
 * Lists the kinds of purchase, each with the text used in JSON. fromString picks the constant
 * whose text matches exactly and otherwise returns UNKNOWN, and toString writes that text back
 * out.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum PurchasableType
{
	PEP("pep"), TOPUP_1GB("topup_1gb"), PREMIUM_QUOTATION("premium_quotation"), UNKNOWN("unknown");

	private String name;

	private PurchasableType(String name)
	{
		this.name=name;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Each constant exists once per JVM, so this call changes what fromString matches and what
	 * toString writes for every user of that constant.
	 */
	public void setName(String name) {
		this.name = name;
	}

    @JsonCreator  
    public static PurchasableType fromString(String string)
    {
        for (final PurchasableType r: PurchasableType.values())
        {
            if (r.name.equals(string))
            {
                return r;
            }
        }
        return UNKNOWN;
    }
	  
	@Override   
    @JsonValue   
    public String toString()
    {
        return name;
    }
}
