/*
 * Buffers another stream and counts the bytes handed to its reader. After each successful read it
 * tells every registered ProgressListener the running total. addAttachment wraps the upload stream
 * in it so that the progress dialog follows how far the upload has read.
 */
package se.valtatix.android.otg.features.chat.messages.attachment;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

public class ValtatixInputStream extends BufferedInputStream {
    /**
     * Counts bytes returned by the read methods, not bytes pulled into the buffer; e.g. reads of
     * 1024 and then 500 bytes report 1024, then 1524.
     */
    private int mBytesRead = 0;
    /**
     * Copy-on-write lets a listener be added while another thread is iterating during a read.
     */
    private CopyOnWriteArrayList<AttachmentUtil.ProgressListener> mListeners;

    public ValtatixInputStream(InputStream in) {
        super(in);
        mListeners = new CopyOnWriteArrayList<>();
    }


    @Override
    public synchronized int read() throws IOException {

        int bytesRead = super.read();
        if (bytesRead != -1) {
            mBytesRead += 1;
            publishProgress(mBytesRead);
        }
        return bytesRead;
    }

    @Override
    public synchronized int read(byte[] buffer, int offset, int len) throws IOException {

        int bytesRead = super.read(buffer, offset, len);
        if (bytesRead != -1) {
            mBytesRead += bytesRead;
            publishProgress(mBytesRead);
        }
        return bytesRead;
    }

    private void publishProgress(int numBytes) {
        if (mListeners != null && !mListeners.isEmpty()) {
            for (AttachmentUtil.ProgressListener listener : mListeners) {
                listener.publishProgress(numBytes);
            }
        }
    }

    public void addProgressListener(AttachmentUtil.ProgressListener progressListener) {
        // Adding the same listener twice has no effect, so each read notifies it only once.
        if (!mListeners.contains(progressListener)) {
            mListeners.add(progressListener);
        }
    }
}
