/*
 * Key for "invoice" entities holding an Integer id; fromString runs assertType with the tag on the
 * incoming string, then constructs the key from extractIdInt's value.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class InvoiceEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "invoice";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public InvoiceEntityKey(Integer id) {
        super(TYPE, id);
    }

    public static InvoiceEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new InvoiceEntityKey(extractIdInt(key));
    }
}
