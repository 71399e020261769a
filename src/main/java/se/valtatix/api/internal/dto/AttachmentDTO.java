package se.valtatix.api.internal.dto;

import java.io.Serializable;

/**
 * A file attached to a chat message or post, named by its uuid on the server. The preview is a
 * small image the app decodes for placeholders; it may be null.
 */
public class AttachmentDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uuid;
    private String fileName;
    private byte[] previewData;

    public String getUuid() {
        return uuid;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Returns the array itself, so a caller's changes to it show here.
     */
    public byte[] getPreviewData() {
        return previewData;
    }

    /**
     * The only setter; uuid and file name have none.
     */
    public void setPreviewData(byte[] previewData) {
        this.previewData = previewData;
    }
}
