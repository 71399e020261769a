/*
 * Contract for types that expose a title string through a getter and setter.
 */
package se.valtatix.api.internal.dto;

public interface HasTitle {
    String getTitle();

    void setTitle(String title);
}
