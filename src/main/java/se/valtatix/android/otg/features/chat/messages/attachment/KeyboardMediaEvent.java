/*
 * Wraps media committed by a soft keyboard. It takes the content Uri from the
 * InputContentInfoCompat and keeps that object so addAttachment can release the temporary read
 * permission once it is done with the Uri, after success or failure.
 */
package se.valtatix.android.otg.features.chat.messages.attachment;

import android.net.Uri;
import android.support.v13.view.inputmethod.InputContentInfoCompat;

public class KeyboardMediaEvent extends AttachmentMedia {
    private Uri mLinkUri;
    private InputContentInfoCompat mInputContentInfoCompat;

    public KeyboardMediaEvent(InputContentInfoCompat inputContentInfoCompat, String mimeType) {
        super(inputContentInfoCompat.getContentUri(), mimeType);
        mLinkUri = inputContentInfoCompat.getLinkUri();
        mInputContentInfoCompat = inputContentInfoCompat;
    }

    public Uri getLinkUri() {
        return mLinkUri;
    }

    public void setLinkUri(Uri linkUri) {
        mLinkUri = linkUri;
    }

    public void releasePermission() {
        if (mInputContentInfoCompat != null) {
            mInputContentInfoCompat.releasePermission();
        }
    }

}
