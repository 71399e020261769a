/*
 * Lets the contact card refresh each section and switch its edit state.
 */
package se.valtatix.android.otg.features.contact.sections;

public interface SectionInterface {
    void changeEditState(boolean state);
    void update(Object mElement);
}
