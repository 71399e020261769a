/*
 * Callback a toggle group uses to tell each member which id was clicked.
 */
package se.valtatix.android.otg.module.togglebutton;

public interface ValtatixButtonToggleInterface {
	void clicked(int uniqueId);
}
