/*
 * Builds integer keys tagged "featureproduct": the constructor forwards tag and id to EntityKey,
 * and fromString first calls assertType with that tag, then wraps the value extractIdInt returns.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class FeatureProductEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "featureproduct";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public FeatureProductEntityKey(int id) {
        super(TYPE, id);
    }

    public static FeatureProductEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new FeatureProductEntityKey(extractIdInt(key));
    }

}
