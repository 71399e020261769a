/*
 * Builds and immediately shows a platform AlertDialog for editing one string, prefilled with the
 * original value. On OK the listener hears onStringUpdated only when the text differs from the
 * original, then onStringSet in every case; Cancel just closes. Example: with original "Desk", OK
 * with "Desk 2" gives onStringUpdated("Desk 2") then onStringSet("Desk 2"), while OK unchanged
 * gives only onStringSet("Desk").
 */
package se.valtatix.android.otg.shared.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import se.valtatix.android.otg.R;

public class StringEditDialog {
    /**
     * Inflated from dialog_edit_name; the OK handler reads its text at the moment it is tapped.
     */
    protected final EditText editNameEditText;

    public interface OnStringUpdatedListener {
        void onStringSet(String newString);
        void onStringUpdated(String newString);
    }

    public StringEditDialog(Activity activity, final String original, final OnStringUpdatedListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.name);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_edit_name, null);

        editNameEditText = (EditText) dialogView.findViewById(R.id.edit_name_text);
        editNameEditText.setText(original);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String newTitleText = editNameEditText.getText().toString();
                // A null original compares unequal, so any text then counts as an update.
                if (!newTitleText.equals(original)) {
                    listener.onStringUpdated(newTitleText);
                }
                listener.onStringSet(newTitleText);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setView(dialogView);

        builder.show();
    }

}
