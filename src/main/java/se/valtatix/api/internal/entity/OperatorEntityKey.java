/*
 * Integer key tagged "operator"; EntityKey receives the tag and id, and fromString runs assertType
 * with the tag before constructing from extractIdInt.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class OperatorEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "operator";
    private static final long serialVersionUID = 1L;


    @JsonIgnore
    public OperatorEntityKey(int id) {
        super(TYPE, id);
    }

    public static OperatorEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new OperatorEntityKey(extractIdInt(key));
    }
}
