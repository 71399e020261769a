/*
 * Base for serializable entities that carry one key of type T, which is null until setKey stores
 * it and is returned as stored by getKey.
 */
package se.valtatix.api.internal.entity;

import java.io.Serializable;

public abstract class IdentifiableEntity<T extends EntityKey<?>> implements Serializable {
    private static final long serialVersionUID = 1L;
    private T mEntityKey;

    public T getKey() {
        return mEntityKey;
    }

    public void setKey(T key) {
        this.mEntityKey = key;
    }
}
