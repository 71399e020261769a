/*
 * Carries one media item to attach: its content Uri, its MIME type and a flag that addAttachment
 * reads after a successful upload to decide whether to also save a local copy of the source.
 */
package se.valtatix.android.otg.features.chat.messages.attachment;

import android.net.Uri;

public class AttachmentMedia {
    private String mMimeType;
    private Uri mContentUri;
    /**
     * False unless set; the Uri-only addAttachment overload sets it to true.
     */
    private boolean mStoreOriginalFile;

    public AttachmentMedia(Uri contentUri, String mimeType) {
        mContentUri = contentUri;
        mMimeType = mimeType;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public Uri getContentUri() {
        return mContentUri;
    }

    public void setContentUri(Uri contentUri) {
        mContentUri = contentUri;
    }

    public void setStoreOriginalFile(boolean storeOriginalFile) {
        mStoreOriginalFile = storeOriginalFile;
    }

    public boolean getStoreOriginalFile() {
        return mStoreOriginalFile;
    }

}
