/*
 * Caches retailer images in a static in-memory map and in files under the app's files directory.
 * fetchCloudPartnerImage downloads bytes through the API client, decodes them into the map and
 * writes them to a file. getCloudPartnerImageFromCache answers a MaybeEmitter from the map first
 * and then from that file. Both build the file name the same way, so a file written by a fetch is
 * the one a later cache read finds.
 */
package se.valtatix.android.otg.module.cloudpartner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.reactivex.MaybeEmitter;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.utils.FileUtils;
import se.valtatix.api.internal.entity.RetailerEntityKey;
import se.valtatix.api.internal.util.RetailerImageType;

public class CloudPartnerImageHelper {

    private static final Logger LOG = LoggerFactory.getLogger(CloudPartnerImageHelper.class);
    /**
     * One entry per retailer key, each holding bitmaps by image type; every method here reads or
     * writes it.
     */
    public static HashMap<RetailerEntityKey, RetailerImagetypeBitmap> retailerBitmaps = new HashMap<>();

    public static void clearCloudpartnerImages(Context context, RetailerImageType retailerImageType, RetailerEntityKey retailerEntityKey) {
        // Files are deleted only when the key is in the map, so files written before the map was
        // filled stay on disk.
        if (retailerBitmaps.containsKey(retailerEntityKey)) {
            retailerBitmaps.remove(retailerEntityKey);
            FileUtils.deleteFiles(context, retailerEntityKey.getKey());
        }
    }

    public static Bitmap fetchCloudPartnerImage(Context context, RetailerImageType retailerImageType, RetailerEntityKey retailerEntityKey) {
        if (retailerEntityKey == null || retailerImageType == null || context == null)
            return null;

        // Image type text followed by key text, the same name the cache read builds.
        String name = retailerImageType + retailerEntityKey.toString();
        final byte[][] bytes = {null};
        if (ValtatixApplication.getAPIClient() != null) {
            try {
                // Blocks the calling thread until the API observable emits its first value.
                bytes[0] = (byte[]) ValtatixApplication.getAPIClient().getCloudpartnerImage(retailerImageType).blockingFirst();
                if (bytes[0] != null) {
                    Bitmap image = BitmapFactory.decodeByteArray(bytes[0], 0, bytes[0].length);
                    // Put replaces the key's whole entry, so bitmaps of other image types for this
                    // key are dropped.
                    retailerBitmaps.put(retailerEntityKey, new RetailerImagetypeBitmap(retailerImageType, image));
                }
                // When nothing was downloaded, this reads whatever an earlier call stored for the
                // key; any exception here ends in the catch with a null result.
                Bitmap image2 = retailerBitmaps.get(retailerEntityKey).getBitmap(retailerImageType);
                if (bytes[0] != null) {
                    FileUtils.storeFileData(context.getFilesDir(), name, bytes[0]);
                }
                return image2;
            } catch (Exception e) {
                LOG.trace("Failed fetching cloudpartner image: ", e);
                return null;
            }
        }
        return null;
    }

    public static void getCloudPartnerImageFromCache(MaybeEmitter<Bitmap> maybeSubscriber, Context context, RetailerImageType retailerImageType, RetailerEntityKey retailerEntityKey) {
        if (retailerEntityKey == null || retailerImageType == null || context == null) {
            maybeSubscriber.onComplete();
            return;
        }

        // A map hit signals success but still falls through to the file read; the emitter ignores
        // signals after its first success.
        if (retailerBitmaps.containsKey(retailerEntityKey)) {
            Bitmap cached = retailerBitmaps.get(retailerEntityKey).getBitmap(retailerImageType);
            if (cached != null) {
                maybeSubscriber.onSuccess(cached);
            }
        }

        // Else check from file if we have stored it previously
        String name = retailerImageType + retailerEntityKey.toString();
        byte[][] bytes = {FileUtils.getFileData(context.getFilesDir(), name)};
        // A missing file skips straight to completion with no value.
        if (bytes[0] != null) {
            Bitmap image = BitmapFactory.decodeByteArray(bytes[0], 0, bytes[0].length);
            if (image != null) {
                retailerBitmaps.put(retailerEntityKey, new RetailerImagetypeBitmap(retailerImageType, image));
                maybeSubscriber.onSuccess(image);
            } else {
                LOG.error("unable to BitmapFactory.decodeByteArray cloudpartner image from cache");
                maybeSubscriber.onComplete();
            }
        }

        // We have not been able to retrieve cloudpartner image
        maybeSubscriber.onComplete();
        return;
    }
}
