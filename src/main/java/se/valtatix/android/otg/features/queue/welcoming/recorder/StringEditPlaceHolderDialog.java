/*
 * Variant of the shared string edit dialog that opens with its text field cleared and the prompt
 * shown as the field's hint, so the user types a name from scratch.
 */
package se.valtatix.android.otg.features.queue.welcoming.recorder;

import android.app.Activity;

import se.valtatix.android.otg.shared.dialog.StringEditDialog;

public class StringEditPlaceHolderDialog extends StringEditDialog {

    public StringEditPlaceHolderDialog(final Activity activity, final String promptText, final OnStringUpdatedListener callback) {
        super(activity, promptText, callback);

        editNameEditText.setText("");
        editNameEditText.setHint(promptText);
    }
}
