/*
 * Keeps the soft keyboard from switching to fullscreen extract mode while this field is edited,
 * for example in landscape, and otherwise behaves as AppCompatEditText.
 */
package se.valtatix.android.otg.shared.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class ValtatixEditText extends AppCompatEditText {

    public ValtatixEditText(Context context) {
        super(context);
    }

    public ValtatixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection inputConnection = super.onCreateInputConnection(outAttrs);

        // The flags are OR'd in after super has filled outAttrs, so they add to imeOptions from
        // XML rather than replace them.
        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;

        return inputConnection;
    }

}
