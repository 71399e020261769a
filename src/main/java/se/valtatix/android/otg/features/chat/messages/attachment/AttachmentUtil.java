/*
 * Turns a picked or keyboard-supplied media item into an uploaded attachment, and manages the
 * local files that attachments are stored in. addAttachment builds a name and a byte stream on an
 * io thread. It wraps the stream so that reads drive a progress dialog, passes it to the API
 * client's createAttachment, and can copy the source to storage before telling the listener on the
 * main thread. The storage helpers share one layout: a named folder under a given external
 * directory when external storage is mounted, otherwise under the cache dir. createAttachmentFile
 * and storeInputStreamToFile create files there, and getStoredDownloadedFile looks them up.
 */
package se.valtatix.android.otg.features.chat.messages.attachment;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.api.internal.dto.AttachmentDTO;

/**
 * Static helpers only; the logger is its only state.
 */
public class AttachmentUtil {
    private static final Logger LOG = LoggerFactory.getLogger(AttachmentUtil.class);


    /**
     * Receives a running total of bytes, not a per-read delta; ValtatixInputStream calls it after
     * each read and writeInputStreamToFile after each written chunk.
     */
    public interface ProgressListener {
        void publishProgress(int progress);
    }

    /**
     * startFetchingAttachment is called on the caller's thread right after the dialog is shown;
     * finishedFetchingAttachment is called on the main thread, with false and a null DTO on every
     * failure path.
     */
    public interface AttachmentListener {
        void startFetchingAttachment();

        void finishedFetchingAttachment(boolean success, AttachmentDTO responseDTO);
    }

    /**
     * The content resolver may report a null MIME type; the extension logic in the other overload
     * then falls back to the file name or to .jpg.
     */
    public static void addAttachment(final ValtatixActivity activity, final Uri contentUri, final AttachmentListener attachmentListener) {
        String mimeType = activity.getContentResolver().getType(contentUri);
        AttachmentMedia attachmentMedia = new AttachmentMedia(contentUri, mimeType);
        attachmentMedia.setStoreOriginalFile(true);
        addAttachment(activity, attachmentMedia, attachmentListener);
    }

    /**
     * Must be called on the main thread, because it creates and shows the ProgressDialog directly.
     * The dialog is non-cancellable and horizontal so its bar can follow the bytes the upload
     * reads.
     */
    public static void addAttachment(final ValtatixActivity activity, final AttachmentMedia attachmentMedia, final AttachmentListener attachmentListener) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getString(R.string.adding_attachment));
        progressDialog.setMessage(activity.getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
        attachmentListener.startFetchingAttachment();
        // Everything in this callable runs on an io thread; returning null, including after any
        // caught exception, skips the upload and reaches the error callback, which tells the
        // listener that the fetch failed.
        Single.fromCallable(() -> {
            // Without an API client no stream is opened and no upload is attempted.
            if (ValtatixApplication.getAPIClient() != null) {
                try {
                    // The preview is made from the same Uri with arguments 400 and 100, kept in
                    // the holder, and only set on the returned DTO after upload; it is not sent to
                    // createAttachment.
                    final byte[] previewData = ImageHelperUtils.scaleImageToByteArray(activity, attachmentMedia.getContentUri(), 400, 100);

                    // Null when the Uri cannot be resolved to a path; that only changes how the
                    // extension and size are found below.
                    File file = AttachmentUtil.getRealPathFromURI(activity, attachmentMedia.getContentUri());
                    InputStream inputStream;
                    long fileSize = 0;

                    // The upload name is the formatted current time plus an extension; the source
                    // file's own name contributes at most its extension.
                    String attachmentName = DateFormatHelper.formatDateToyyMMdd_HHmm(System.currentTimeMillis());

                    // The MIME type is tried first: PNG, JPEG and GIF types map to .png, .jpg and
                    // .gif, and any other type leaves the extension empty.
                    String fileExtension = "";
                    if (attachmentMedia.getMimeType() != null) {
                        if (attachmentMedia.getMimeType().equals("image/png")) {
                            fileExtension = ".png";
                        } else if (attachmentMedia.getMimeType().equals("image/jpg") || attachmentMedia.getMimeType().equals("image/jpeg")) {
                            fileExtension = ".jpg";
                        } else if (attachmentMedia.getMimeType().equals("image/gif") || attachmentMedia.getMimeType().equals("image/gif")) {
                            fileExtension = ".gif";
                        }
                    }
                    if (file != null) {
                        if(fileExtension.isEmpty()){
                            File filePathFromUri = getRealPathFromURI(activity, attachmentMedia.getContentUri());
                            String fileName = filePathFromUri.getName();
                            if(fileName != null && !fileName.isEmpty()){
                                // Everything from the first dot onward is taken, so a file named
                                // report.tar.gz yields .tar.gz.
                                if(fileName.contains(".")){
                                    int index = fileName.indexOf(".");
                                    fileExtension += fileName.substring(index);
                                }
                            }
                        }
                        // Only a first value; both branches below overwrite fileSize.
                        fileSize = file.length();
                    }else{
                        if(fileExtension.isEmpty()){
                            // With no resolvable file and no recognised MIME type, the item is
                            // treated as a JPEG and will be scaled below.
                            fileExtension = ".jpg";
                        }
                    }
                    attachmentName += fileExtension;
                    // GIFs and non-images are uploaded as is, other images are scaled down first
                    if (fileExtension.contains(".gif") || !isImage(attachmentName)) {
                        // The raw stream's available() count becomes the total for the progress
                        // bar.
                        inputStream = activity.getContentResolver().openInputStream(attachmentMedia.getContentUri());
                        fileSize = inputStream.available();
                    } else {
                        // Scaled with arguments 2048 and 80; a null result stops the flow before
                        // any upload.
                        byte[] ba1 = ImageHelperUtils.scaleImageToByteArray(activity, attachmentMedia.getContentUri(), 2048, 80);
                        if(ba1 == null){
                            return null;
                        }
                        // Here the total is the exact length of the scaled bytes, e.g. 350000
                        // bytes gives a bar maximum of 350000 that is reached once the whole array
                        // is read.
                        fileSize = ba1.length;
                        inputStream = new ByteArrayInputStream(ba1);
                    }

                    // The bar's range is in bytes, matching the running totals ValtatixInputStream
                    // reports.
                    progressDialog.setMax((int) fileSize);

                    // Progress is published as createAttachment reads this stream during upload,
                    // on whichever thread does those reads, not while preparing here.
                    final ValtatixInputStream valtatixInputStream = new ValtatixInputStream(inputStream);
                    valtatixInputStream.addProgressListener(new ProgressListener() {
                        @Override
                        public void publishProgress(int progress) {
                            Log.e("Progress", "Progress: " + progress + " total: " + progressDialog.getMax());
                            progressDialog.setProgress(progress);
                        }
                    });

                    Log.e("attachment", "FileName: " + attachmentName + " is isNull?" + (inputStream == null));
                    // Bundles name, preview and wrapped stream so the main-thread callback can
                    // pass them on to the upload.
                    AttachmentHolder attachmentHolder = new AttachmentHolder();
                    attachmentHolder.fileName = attachmentName;
                    attachmentHolder.preview = previewData;
                    attachmentHolder.inputStream = valtatixInputStream;

                    return attachmentHolder;
                } catch (FileNotFoundException e) {
                    LOG.trace("Attachment could not find file", e);
                } catch (Exception e) {
                    LOG.trace("", e);
                }
            }
            return null;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<AttachmentHolder>() {
                    @Override
                    public void onSuccess(final AttachmentHolder attachmentHolder) {
                        // The upload starts only once the holder is ready; it runs on an io thread
                        // and its result returns to the main thread.
                        ValtatixApplication.getAPIClient().createAttachment(attachmentHolder.fileName, attachmentHolder.inputStream)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new DisposableSingleObserver<AttachmentDTO>() {
                                    @Override
                                    public void onSuccess(AttachmentDTO attachmentDTO) {
                                        // The dialog is cancelled here and on both error paths,
                                        // since it cannot be dismissed by the user.
                                        progressDialog.cancel();
                                        // The preview bytes made before upload are attached
                                        // locally to the returned DTO.
                                        attachmentDTO.setPreviewData(attachmentHolder.preview);
                                        // The copy of the original runs on an io thread to keep
                                        // file work off the main thread; the listener is notified
                                        // back on the main thread after the copy finishes or
                                        // fails.
                                        Schedulers.io().scheduleDirect(() -> {
                                        if (attachmentMedia.getStoreOriginalFile()) {
                                            InputStream inputStream = null;
                                            try {
                                                // A new stream is opened from the Uri instead of
                                                // reusing the upload stream. The copy goes into the
                                                // valtatix folder under the app's external files
                                                // dir, named by the uuid followed by the file name,
                                                // e.g. uuid u1 and name photo.jpg give u1photo.jpg.
                                                inputStream = activity.getContentResolver().openInputStream(attachmentMedia.getContentUri());
                                                AttachmentUtil.storeInputStreamToFile(activity, inputStream, activity.getViewContext().getExternalFilesDir(null), "valtatix", attachmentDTO.getUuid() + attachmentDTO.getFileName(), null);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                // Closed here as well, because
                                                // storeInputStreamToFile returns without reading or
                                                // closing the stream when the target file is not
                                                // writable.
                                                if (inputStream != null) {
                                                    try {
                                                        inputStream.close();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                        AndroidSchedulers.mainThread().scheduleDirect(() -> {
                                        // The keyboard's read permission is released only now,
                                        // after the local copy has finished reading the same Uri.
                                        if (attachmentMedia instanceof KeyboardMediaEvent) {
                                            ((KeyboardMediaEvent) attachmentMedia).releasePermission();
                                        }
                                        // Success is reported whenever a DTO came back, even if
                                        // the local copy failed, since copy errors are only
                                        // printed.
                                        attachmentListener.finishedFetchingAttachment(attachmentDTO != null, attachmentDTO);
                                        });
                                        });
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Upload failure: the same cleanup as a preparation
                                        // failure, and no local copy is made.
                                        LOG.trace("Failed fetching attachment", e);
                                        progressDialog.cancel();
                                        attachmentListener.finishedFetchingAttachment(false, null);
                                        if (attachmentMedia instanceof KeyboardMediaEvent) {
                                            ((KeyboardMediaEvent) attachmentMedia).releasePermission();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when preparation produced no holder, so nothing was uploaded;
                        // the dialog is closed and any keyboard permission is released.
                        LOG.trace("Failed fetching attachment", e);
                        progressDialog.cancel();
                        attachmentListener.finishedFetchingAttachment(false, null);
                        if (attachmentMedia instanceof KeyboardMediaEvent) {
                            ((KeyboardMediaEvent) attachmentMedia).releasePermission();
                        }
                    }
                });
    }

    /**
     * Hand-off from preparation to upload; the stream is left open for createAttachment to read.
     */
    static class AttachmentHolder {
        byte[] preview;
        InputStream inputStream;
        String fileName;
    }

    /**
     * A non-content Uri with a path gets a File built straight from that path, which need not exist
     * on disk; content Uris and Uris without a path go through the media query.
     */
    public static File getRealPathFromURI(Context context, Uri contentUri) {
        if (contentUri.getPath() != null && !"content".equals(contentUri.getScheme())) {
            return new File(contentUri.getPath());
        } else {
            Cursor cursor = null;
            File file = null;
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                // A missing DATA column, an empty cursor or a null value all throw into the catch
                // below, so the method returns null in those cases.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                file = new File(cursor.getString(column_index));
            } catch (Exception e) {
                LOG.trace("", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return file;
        }
    }

    /**
     * Matches by extension alone and ignores case, e.g. PHOTO.JPG is an image and photo.webp is
     * not; addAttachment therefore uploads unlisted types without scaling.
     */
    public static boolean isImage(String attachmentName) {
        return attachmentName != null
                && (attachmentName.toLowerCase().endsWith(".jpg") || attachmentName.toLowerCase().endsWith(".jpeg") || attachmentName.toLowerCase().endsWith(".png") || attachmentName.toLowerCase().endsWith(".gif"));
    }
    /**
     * Only the .gif suffix counts, ignoring case.
     */
    public static boolean isGifImage(String attachment) {
        return attachment != null
                && (attachment.toLowerCase().endsWith(".gif"));
    }

    /**
     * Copies in 1 KiB chunks and reports the cumulative byte count after each chunk. Both streams
     * are closed before it returns, so callers must not reuse inputStream. If a failure happens
     * after the output was opened, the partly written destination is deleted; errors are only
     * logged and never rethrown.
     */
    private static void writeInputStreamToFile(final InputStream inputStream, final File destinationFile, final ProgressListener progressListener) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(destinationFile);
            byte[] buf = new byte[1024];
            int len;
            int totalLen = 0;
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
                totalLen += len;
                if (progressListener != null) {
                    progressListener.publishProgress(totalLen);
                }
            }
            outputStream.flush();
        } catch (Exception e) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e1) {
                    LOG.trace("Failed closing output stream in writeInputStreamToFile", e1);
                }
                destinationFile.delete();
            }

            LOG.trace("Failed writing inputstream to file", e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LOG.trace("Failed closing output stream in writeInputStreamToFile", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOG.trace("Failed closing input stream in writeInputStreamToFile", e);
                }
            }
        }

    }

    /**
     * Looks in externalStorageDirectory/folderName first when external storage is mounted, then in
     * the same folder under the cache dir, and returns null if neither file exists; unlike
     * createAttachmentFile it creates nothing.
     */
    public static File getStoredDownloadedFile(Context context, File externalStorageDirectory, String folderName, String fileName) {
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            try {
                File target = new File(externalStorageDirectory.getAbsolutePath(), folderName);
                file = new File(target, fileName);
            } catch (NullPointerException e) {
                LOG.error("NullpointerException getting file ", e);
            }

        }
        if (file == null || !file.exists()) {// fall back to the cache dir
            LOG.debug("Path to internal storage: " + context.getCacheDir());
            File target = new File(context.getCacheDir(), folderName);
            file = new File(target, fileName);
        }
        if (file.exists()) {
            LOG.debug("Path to internal storage file: " + file.getAbsolutePath());
            return file;
        }
        return null;

    }


    /**
     * Creates the target file, then writes the whole stream into it, which also closes the stream.
     * It returns null when the file is not writable, leaving the stream open for the caller.
     */
    public static File storeInputStreamToFile(Context context, final InputStream inputStream, File externalStorageDirectory, String folderName, String fileName, final ProgressListener progressListener) {

        File file = createAttachmentFile(context, externalStorageDirectory, folderName, fileName);
        if (file.canWrite()) {
            writeInputStreamToFile(inputStream, file, progressListener);
            // The FileProvider Uri is built only for this log line, under the authority formed
            // from the package name plus ".provider".
            LOG.debug("Storing attachment to: " + file.getAbsolutePath() + "Uri: " + FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
        } else {
            LOG.error("Downloaded File already exists: " + file.exists() + " canWrite: " + file.canWrite());
            return null;
        }
        return file;
    }

    /**
     * Builds folderName under externalStorageDirectory when external storage is mounted, otherwise
     * under the cache dir, creating the parent folders and an empty file. createNewFile leaves an
     * existing file untouched, so a repeated name reuses it. If creation on external storage
     * fails, the File is still returned without the cache fallback, and callers detect this
     * through canWrite.
     */
    public static File createAttachmentFile(final Context context, File externalStorageDirectory, String folderName, String fileName) {
        LOG.debug("Environment.getExternalStorageState: "+Environment.getExternalStorageState());
        File target;
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            target = new File(externalStorageDirectory, folderName);
            target.mkdirs();
            file = new File(target, fileName);
            try {
                file.createNewFile();
            } catch (IOException e) {
                LOG.trace("", e);
                // Posted to the main looper because a Toast needs a Looper thread, and
                // addAttachment calls this from an io thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.attachment_error_storing, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        if (file == null) { // external storage not mounted, use the cache dir instead
            target = new File(context.getCacheDir(), folderName);
            file = new File(target, fileName);
            target.mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                LOG.trace("", e);
            }
        }
        return file;
    }

}
