/*
 * Integer key tagged "invoiceplace": the constructor hands the tag and int id to EntityKey, and
 * fromString calls assertType with the tag before building from extractIdInt.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class InvoicePlaceEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "invoiceplace";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public InvoicePlaceEntityKey(int id) {
        super(TYPE, id);
    }

    public static InvoicePlaceEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new InvoicePlaceEntityKey(extractIdInt(key));
    }
}
