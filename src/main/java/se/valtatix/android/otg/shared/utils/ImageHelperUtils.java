/*
 * Builds, caches and edits avatar and photo bitmaps for contacts and chat sessions. Contact
 * avatars are served from an in-memory map, from local files, or from a blocking API download. A
 * persisted map of contact update dates decides whether a stored file is still current. When a
 * contact has no avatar, a coloured circle with initials or a member count is drawn instead. Other
 * helpers let the user pick a picture from the camera or gallery, scale it and correct its
 * orientation into JPEG bytes, and run a two-phase flip animation on an avatar view.
 */
package se.valtatix.android.otg.shared.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.contact.ContactManager;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.shared.data.CommonEnums;
import se.valtatix.android.otg.shared.data.Listable;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.entity.ContactEntityKey;

public abstract class ImageHelperUtils {
    /**
     * Name of the file under getFilesDir() that stores the serialized lastUpdatedContacts map.
     */
    public static final String CONTACT_LAST_UPDATED_FILE_NAME = "lastUpdatedContacts";
    /**
     * Request code passed to the gallery picker; handleImageSourceActivityResult accepts it
     * alongside the camera request code.
     */
    public static final int IMAGE_SELECT_ACTIVITY_REQUEST_CODE = 1212;
    /**
     * Last-known update date per contact whose avatar was fetched. It stays null until
     * isAvatarLatest loads it from disk, and the code synchronizes on this map when writing or
     * copying it.
     */
    public static Map<ContactEntityKey, Date> lastUpdatedContacts;
    private final static int MAX_IMAGE_DIMENSION = 400;
    private final static Logger LOG = LoggerFactory.getLogger(ImageHelperUtils.class);
    /**
     * In-memory caches of decoded avatars, keyed by entity key; entries are reused only while the
     * bitmap is not recycled.
     */
    public static HashMap<ContactEntityKey, Bitmap> contactBitmaps = new HashMap<>();
    public static HashMap<ChatSessionEntityKey, Bitmap> chatSessionBitmaps = new HashMap<>();
    /**
     * Both values are cached on the first call to getOvalColoredDrawableWithText; zero and null
     * mean not yet read.
     */
    private static int deviceResolution;
    private static DisplayMetrics displayMetrics;

    @Deprecated
    public static Bitmap getOvalBitmap(final Bitmap bitmap) {
        // Takes a centred square crop: for a 300x200 input, min is 200, left is 50 and top is 0,
        // so source columns 50..250 are drawn.
        int min = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight();
        int left = (bitmap.getWidth() - min) / 2;
        int top = (bitmap.getHeight() - min) / 2;
        Bitmap output = Bitmap.createBitmap(min, min, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, min, min);
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawOval(rectF, paint);

        // With SRC_IN, the bitmap is kept only where the oval was already painted, which clips it
        // to a circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, min + left, min + top), rect, paint);

        return output;
    }

    /**
     * Does nothing until the map has been loaded, so calling it before any avatar check writes no
     * file.
     */
    public static void storeLastUpdatedContacts(final Context context) {
        if (lastUpdatedContacts != null) {
            final HashMap<ContactEntityKey, Date> tmp;
            // Copies under the lock so the file write works on a snapshot and does not hold the
            // lock during I/O.
            synchronized (lastUpdatedContacts) {
                tmp = new HashMap<>(lastUpdatedContacts);
            }
            final File storeFile = new File(context.getFilesDir(), CONTACT_LAST_UPDATED_FILE_NAME);
            try {
                FileUtils.writeObjectToFile(storeFile, tmp);
            } catch (IOException e) {
                LOG.trace(ImageHelperUtils.class.getCanonicalName(), e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<ContactEntityKey, Date> getLastUpdatedContacts(final Context context) {
        if (context != null) {
            final File storeFile = new File(context.getFilesDir(), CONTACT_LAST_UPDATED_FILE_NAME);
            Object tmp = null;
            try {
                tmp = FileUtils.readObjectFromFile(storeFile);
            } catch (FileNotFoundException e) {
                LOG.warn("Failed loading last updated contacts. File not found.");
            } catch (IOException e) {
                LOG.trace("Failed loading last updated contacts: ", e);
            } catch (ClassNotFoundException e) {
                LOG.trace("Failed loading last updated contacts: ", e);
            }
            if (tmp instanceof Map) {
                return (Map<ContactEntityKey, Date>) tmp;
            }
        }
        return new HashMap<>();
    }

    /**
     * Returns true when the avatar has no date. It returns false when the key is missing or mapped
     * to null. Otherwise it returns true when the stored date is not earlier than avatarDate:
     * stored 10:00 against an avatar at 09:00 gives true, and against 11:00 gives false. As a side
     * effect it leaves lastUpdatedContacts non-null.
     */
    private static boolean isAvatarLatest(final Context context, final Date avatarDate, final ContactEntityKey key) {
        if (lastUpdatedContacts == null) {
            lastUpdatedContacts = getLastUpdatedContacts(context);
        }

        if (avatarDate == null)
            return true;

        if (lastUpdatedContacts.containsKey(key)) {
            if (lastUpdatedContacts.get(key) == null)
                return false;
        } else
            return false;
        // The second lookup repeats the null check above; by this point the value is known to be
        // present and non-null.
        Date contact = lastUpdatedContacts.get(key);
        if (contact == null)
            return false;
        return !contact.before(avatarDate);
    }

    /**
     * Files are deleted only when the key was in the in-memory map, so a bitmap that was never
     * cached here leaves its files in place.
     */
    public static void clearChatSessionBitmap(final ChatSessionEntityKey key, final Context context) {
        if (chatSessionBitmaps.containsKey(key)) {
            chatSessionBitmaps.remove(key);
            FileUtils.deleteFiles(context, key.getKey());
        }
    }

    /**
     * Resolves a contact avatar in this order: a generated drawable if there is no avatar
     * resource, then the cached bitmap if it is current and not recycled. Without download
     * permission it tries local data only. With download permission it tries the stored file, but
     * only when current, and otherwise fetches from the API. Returns null when nothing decodes.
     */
    public static Drawable getOvalBitmapFromContact(final Context context, final ContactDTO contact, final boolean allowDownload) {
        if (contact == null)
            return null;

        if (contact.getAvatarResource() == null)
            return getImageForContactWithoutAvatarResource(context, contact);

        // This call also guarantees that lastUpdatedContacts is non-null, which the synchronized
        // block further down relies on.
        final boolean hasMostResentAvatar = isAvatarLatest(context, contact.getLastUpdate(), contact.getKey());
        if (contactBitmaps.containsKey(contact.getKey()) && hasMostResentAvatar && !contactBitmaps.get(contact.getKey()).isRecycled())
            return new BitmapDrawable(context.getResources(), contactBitmaps.get(contact.getKey()));
        else if (!allowDownload) {
            // Only use locally available avatar data
            byte[] raw = ContactManager.getAvatarFromContactKey(context, contact.getKey().getKey());
            // Local fallback order: the avatar held by ContactManager, then the file named after
            // the contact key. The currency check is not applied on this branch.
            if (raw == null)
                raw = FileUtils.getFileData(context.getFilesDir(), contact.getKey().getKey());

            if (raw != null) {
                final Bitmap bm = BitmapFactory.decodeByteArray(raw, 0, raw.length);
                if (bm == null)
                    return null;
                // Each successful decode replaces the cached entry, so later calls with a current
                // date take the fast path.
                contactBitmaps.put(contact.getKey(), bm);
                return new BitmapDrawable(context.getResources(), bm);
            }
        } else {
            // Download path: bm stays null unless the rotation step succeeds, in which case the
            // decode below is skipped.
            Bitmap bm = null;
            byte[] raw = null;

            //Avatar resource
            final String fileName = contact.getKey().getKey();

            if (hasMostResentAvatar)    // Do not try to fetch avatar from file unless we know it is the newest.
                raw = FileUtils.getFileData(context.getFilesDir(), fileName);

            if (raw == null) {
                try {
                    // blockingFirst waits on the calling thread for the first emitted value; an
                    // error surfaces as an exception caught below.
                    raw = ValtatixApplication.getAPIClient()
                            .getAvatarImage(contact.getKey())
                            .doOnError(throwable -> LOG.trace("Failed fetching image: ", throwable))
                            .blockingFirst();

                    // The update date is recorded as soon as the fetch returns, before raw is
                    // checked for null, and only when the contact carries a date.
                    if (contact.getLastUpdate() != null) {
                        synchronized (lastUpdatedContacts) {
                            lastUpdatedContacts.put(contact.getKey(), contact.getLastUpdate());
                        }
                    }

                    if (raw != null) {
                        // The bytes must be written to disk first, because the rotation step reads
                        // the EXIF orientation from this file.
                        final File imageFile = FileUtils.storeFileData(context.getFilesDir(), fileName, raw);
                        try {
                            bm = rotateBitmapProperlyAndWriteRotatedImage(imageFile, raw);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    LOG.trace("Failed fetching image: ", e);
                }
            }

            // If rotation failed or returned null, the original bytes are decoded without
            // rotation.
            if (raw != null) {
                if (bm == null)
                    bm = BitmapFactory.decodeByteArray(raw, 0, raw.length);

                if (bm != null) {
                    contactBitmaps.put(contact.getKey(), bm);
                    return new BitmapDrawable(context.getResources(), bm);
                }
                return null;
            }
        }

        return null;
    }

    /**
     * Precondition: imageFile already exists with readable EXIF data. It decodes imageData when
     * given, else the file itself, applies the EXIF orientation, and overwrites the file with a
     * quality-100 JPEG of the rotated pixels. Later plain decodes of the file, such as the
     * cached-file read in getOvalBitmapFromContact, therefore need no rotation.
     */
    public static Bitmap rotateBitmapProperlyAndWriteRotatedImage(File imageFile, byte[] imageData) throws IOException {
        final ExifInterface ei = new ExifInterface(imageFile.getAbsolutePath());
        final int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        //Rotate bitmap according to its EXIF orientation and write it back to the file.
        Bitmap bitmap = imageData == null ? BitmapFactory.decodeFile(imageFile.getAbsolutePath()) : BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        // rotateBitmap returns null on OutOfMemoryError; compress then throws, the catch below
        // logs it, and null is returned.
        bitmap = rotateBitmap(bitmap, orientation);

        FileOutputStream fos = null;
        try {
            final String imageFilePath = imageFile.getAbsolutePath();
            // Deletes the file before writing, so a failure during compress can leave the file
            // missing or partly written.
            imageFile.delete();
            fos = new FileOutputStream(imageFilePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return bitmap;
    }

    /**
     * Two initials are upper-cased, as with "anna" and "berg" giving "AB". A single initial keeps
     * its original case. The fallback order is first name, last name, then company name, and "?"
     * is returned when all are empty, so the result is never null.
     */
    public static String getInitials(final ContactDTO contact) {
        if (contact.getFirstName() != null && contact.getLastName() != null && !contact.getFirstName().isEmpty() && !contact.getLastName().isEmpty())
            return (contact.getFirstName().substring(0, 1) + contact.getLastName().substring(0, 1)).toUpperCase();
        else if (contact.getFirstName() != null && !contact.getFirstName().isEmpty())
            return contact.getFirstName().substring(0, 1);
        else if (contact.getLastName() != null && !contact.getLastName().isEmpty())
            return contact.getLastName().substring(0, 1);
        else if (contact.getCompanyName() != null && !contact.getCompanyName().isEmpty())
            return contact.getCompanyName().substring(0, 1);

        return "?";
    }

    public static Drawable getImageForContactByType(final Context context, final CommonEnums.COLLEAGUE_ITEM_TYPE type) {
        // Only Extension maps to the account icon; every other type, including Unknown, gets the
        // public icon.
        switch (type) {
            case Extension:
                return context.getResources().getDrawable(R.drawable.ic_account_circle_white_48dp);
            default:
                return context.getResources().getDrawable(R.drawable.ic_public_white_48dp);
        }
    }

    public static Drawable getImageForChatRoomWithoutImage(final Context context, final ChatSessionDTO chatSession) {
        // Label rule: a null or non-positive member count gives an empty circle, 1 to 99 shows the
        // number, and over 99 shows "...". The colour comes from the session key id.
        return getOvalColoredDrawableWithText(context, chatSession.getNumberOfActiveMembers() != null ? chatSession.getNumberOfActiveMembers() > 99 ? "..." : chatSession.getNumberOfActiveMembers() > 0 ? String.valueOf(chatSession.getNumberOfActiveMembers()) : "" : "", chatSession.getKey().getId());
    }

    /**
     * A null contact gets the Unknown-type icon. Personal contacts, or contacts with no type,
     * first try a phone-book photo matched by the fixed number, else by the mobile number, and
     * show it as a circle. All other cases get an initials circle coloured by the contact key id.
     */
    public static Drawable getImageForContactWithoutAvatarResource(Context context, ContactDTO contact) {
        final Drawable drawable;
        if (contact != null) {
            final String initials = getInitials(contact);
            // getInitials returns "?" rather than null, so with the code shown this branch is not
            // reached.
            if (initials == null)
                drawable = getImageForContactByType(context, CommonEnums.COLLEAGUE_ITEM_TYPE.Extension);
            else {
                if (contact.getType() == null || (contact.getType() == ContactDTO.ContactDTOType.personal && contact.getAvatarResource() == null)) {
                    Bitmap drawableBitMap = null;
                    if (contact.getFixed() != null && contact.getFixed().getNumber() != null && !contact.getFixed().getNumber().isEmpty()) {
                        drawableBitMap = ContactHelper.retrieveContactPhoto(context, contact.getFixed().getNumber());
                    } else if (contact.getMobile() != null && contact.getMobile().getNumber() != null && !contact.getMobile().getNumber().isEmpty()) {
                        drawableBitMap = ContactHelper.retrieveContactPhoto(context, contact.getMobile().getNumber());
                    }

                    // A recycled bitmap cannot be drawn, so it is treated the same as no photo.
                    if (drawableBitMap != null && !drawableBitMap.isRecycled()) {
                        // Round the image
                        RoundedBitmapDrawable roundedContactPhoto = RoundedBitmapDrawableFactory.create(context.getResources(), drawableBitMap);
                        roundedContactPhoto.setCircular(true);
                        drawable = roundedContactPhoto;
                    } else {
                        if (contact.getKey() != null)
                            drawable = getOvalColoredDrawableWithText(context, initials, contact.getKey().getId());
                        else
                            drawable = getOvalColoredDrawableWithText(context, initials, R.color.app_background);
                    }
                } else {
                    if (contact.getKey() != null)
                        drawable = getOvalColoredDrawableWithText(context, initials, contact.getKey().getId());
                    else
                        drawable = getOvalColoredDrawableWithText(context, initials, R.color.app_background);
                }
            }
        } else
            drawable = getImageForContactByType(context, CommonEnums.COLLEAGUE_ITEM_TYPE.Unknown);
        return drawable;
    }

    /**
     * Draws a filled circle with centred white text onto a square RGB_565 bitmap. A null
     * colorIndex uses mid grey; any other value is mapped through the ten-colour palette in
     * getColorFromInt.
     */
    private static Drawable getOvalColoredDrawableWithText(final Context context, final String text, final Integer colorIndex) {
        final int textSize;
        final int bitmapSize;
        final Typeface typeface;

        // Guess that everything over, or equal to 320 is large resolution.
        if (deviceResolution == 0)
            deviceResolution = context.getResources().getDisplayMetrics().densityDpi;

        // Screens at XHIGH (320 dpi) or above use 96dp and 32sp; lower densities use 192dp and
        // 64sp. For example, at 480 dpi (density 3.0), 96dp becomes 288 px; at 160 dpi, 192dp
        // stays 192 px.
        if (deviceResolution >= DisplayMetrics.DENSITY_XHIGH) {
            bitmapSize = 96;    //Multiplied with display metrixs
            textSize = 32;
        } else {
            bitmapSize = 192;    //Multiplied with display metrixs
            textSize = 64;
        }

        if (displayMetrics == null)
            displayMetrics = context.getResources().getDisplayMetrics();

        // displayMetrics is cached from the first context, so later calls reuse that context's
        // density.
        final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bitmapSize, displayMetrics);
        final Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

        if (colorIndex != null)
            paint.setColor(context.getResources().getColor(getColorFromInt(colorIndex)));
        else
            paint.setColor(ContextCompat.getColor(context, R.color.app_mid_grey));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Integer division puts the centre at px/2; for odd px the circle is half a pixel
        // off-centre.
        canvas.drawCircle(px / 2, px / 2, px / 2, paint); //center x, center y, radius, paint

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);

        typeface = ResourcesCompat.getFont(context, R.font.gothambook);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Subtracting half of (descent + ascent) moves the baseline so the glyphs are vertically
        // centred on the circle's middle rather than sitting on it.
        canvas.drawText(text, canvas.getWidth() / 2, (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2f)), textPaint);
        final RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCircular(true);
        return drawable;
    }

    /**
     * Maps an EXIF orientation code to the matrix that makes the image upright. Flip cases combine
     * a rotation with a horizontal mirror, ROTATE_270 is expressed as -90, and NORMAL, UNDEFINED
     * or unknown codes return the identity matrix.
     */
    private static Matrix getOrientationMatrix(int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return matrix;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                return matrix;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                return matrix;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                return matrix;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1f, 1f);
                return matrix;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                return matrix;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                return matrix;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                return matrix;
            default:
                return matrix;
        }
    }

    /**
     * Returns a new bitmap with the matrix applied and filtering on, or null when memory runs out;
     * the original bitmap is not recycled here.
     */
    public static Bitmap rotateBitmap(final Bitmap original, int orientation) {
        final Matrix matrix = getOrientationMatrix(orientation);

        try {
            return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Drawable getDrawableInColor(Context context, int id, int color) {
        Drawable d = context.getResources().getDrawable(id);
        // mutate gives this drawable its own state, so the colour filter does not tint other
        // drawables loaded from the same resource.
        d.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return d;
    }

    public static void setImageDrawableWithColor(ImageView view, int id, int color) {
        // The color argument is a colour resource id, resolved here; getDrawableInColor takes an
        // already resolved colour value.
        view.setImageDrawable(getDrawableInColor(view.getContext(), id, ContextCompat.getColor(view.getContext(), color)));
    }

    /**
     * Reads the rotation in degrees from the MediaStore ORIENTATION column of the URI. With no
     * cursor or no rows, it falls back to the EXIF tag of the file at the URI's path and returns
     * null if that read fails. A row with no column, or -1, yields a zero-degree matrix.
     */
    public static android.graphics.Matrix getOrientation(final Context context, final Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        if (null == cursor || cursor.getCount() < 1) {
            try {
                ExifInterface exifInterface = new ExifInterface(photoUri.getPath());
                return getOrientationMatrix(exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            } catch (Exception e) {
                LOG.trace("", e);
            }
            return null; // no orientation
        }

        cursor.moveToFirst();

        // The MediaStore value is used directly as degrees, for example 90, unlike the EXIF codes
        // handled by getOrientationMatrix.
        int orientation = -1;
        try {
            if (cursor.getColumnCount() > 0) {
                orientation = cursor.getInt(0);
            } else
                orientation = -1;
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        android.graphics.Matrix matrix = new android.graphics.Matrix();
        if (orientation == -1)
            matrix.setRotate(0);
        else
            matrix.setRotate(orientation);

        return matrix;
    }

    /**
     * Thin wrapper that decodes the re-encoded bytes back into a Bitmap; it returns null when
     * scaling yields nothing.
     */
    public static Bitmap scaleImage(Context byteArrayContext, Uri imageUri, int maxPx, int quallity) throws IOException {
        byte[] output = scaleImageToByteArray(byteArrayContext, imageUri, maxPx, quallity);
        if (output == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(output, 0, output.length);
    }

    /**
     * Uses two passes over the URI. The first reads only the dimensions; the second decodes with a
     * sample size, because the first stream is consumed. The result is then rotated and re-encoded
     * in a format chosen from the MIME type. Returns null for a null URI or an undecodable image.
     */
    public static byte[] scaleImageToByteArray(Context byteArrayContext, Uri imageUri, int maxPx, int quallity) throws FileNotFoundException, IOException {
        if (imageUri == null) {
            return null;
        }
        InputStream in = byteArrayContext.getContentResolver().openInputStream(imageUri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();

        android.graphics.Matrix matrixForRotation = getOrientation(byteArrayContext, imageUri);
        int imageSizeWidth = options.outWidth;
        int imageSizeHeight = options.outHeight;

        in = byteArrayContext.getContentResolver().openInputStream(imageUri);
        Bitmap scaledBitmap;
        // Sample size is the rounded larger ratio to maxPx. For 4000x3000 with maxPx 400, the
        // ratios are 10 and 7.5, so inSampleSize is 10. There is no exact resize afterwards, so
        // the output size depends on how the decoder applies that sample size.
        if (imageSizeWidth > maxPx || imageSizeHeight > maxPx) {
            float imageRatioWidth = imageSizeWidth / (float) maxPx;
            float imageRatioHeight = imageSizeHeight / (float) maxPx;
            float scaleBy = Math.max(imageRatioWidth, imageRatioHeight);
            options = new BitmapFactory.Options();
            options.inSampleSize = Math.round(scaleBy);

            scaledBitmap = BitmapFactory.decodeStream(in, null, options);
        } else {
            scaledBitmap = BitmapFactory.decodeStream(in);
        }

        in.close();
        if (scaledBitmap == null) {
            return null;
        }

        // Rotation is applied after subsampling, so the matrix works on the smaller bitmap.
        if (null != matrixForRotation)
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrixForRotation, true);


        String mimeType = byteArrayContext.getContentResolver().getType(imageUri);
        ByteArrayOutputStream scaledBitmapOutputStream = new ByteArrayOutputStream();
        // PNG sources stay PNG, where the quality value has no effect; JPEG, unknown and other
        // MIME types are all encoded as JPEG with the given quality.
        if (mimeType != null && (mimeType.equals("image/jpg") || mimeType.equals("image/jpeg"))) {
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quallity, scaledBitmapOutputStream);
        } else if (mimeType != null && mimeType.equals("image/png")) {
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, quallity, scaledBitmapOutputStream);
        } else {
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quallity, scaledBitmapOutputStream);
        }

        byte[] output = scaledBitmapOutputStream.toByteArray();
        scaledBitmapOutputStream.close();
        return output;
    }

    /**
     * Maps any int to one of ten colour resource ids by absolute value modulo ten: 23 and -23 both
     * give index 3, app_peach.
     */
    public static int getColorFromInt(final int idx) {
        int colorId;
        int[] colors = new int[]{
                R.color.app_light_blue,
                R.color.app_raspberry,
                R.color.app_sun,
                R.color.app_peach,
                R.color.app_chocolate,
                R.color.app_indigo,
                R.color.app_grape,
                R.color.app_mint,
                R.color.app_asphalt,
                R.color.app_apple
        };

        int absIndex = Math.abs(idx);
        colorId = colors[absIndex % colors.length];

        return colorId;
    }

    /**
     * Converts any drawable into a bitmap
     *
     * @param drawable any drawable
     * @return Bitmap
     */
    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        Bitmap bmp;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // Create an empty 1x1 bitmap if the drawable isn't detectable instead of crashing
            bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bmp);
        // The bounds cover the whole canvas, so the drawable is stretched to fill the 1x1 fallback
        // or drawn at its intrinsic size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bmp;
    }

    /**
     * Pads a bitmap with white space, centering the original and growing its width and height by the given amounts.
     *
     * @param bitmap       The bitmap to apply the padding
     * @param paddingLeft  The amount of horizontal padding
     * @param paddingAbove The amount of vertical padding
     * @return The result bitmap
     */
    public static Bitmap padBitmap(Bitmap bitmap, int paddingLeft, int paddingAbove) {
        if (bitmap == null) {
            return null;
        }
        Bitmap paddedBitmap = Bitmap.createBitmap(bitmap.getWidth() + paddingLeft, bitmap.getHeight() + paddingAbove,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(paddedBitmap);
        // Opaque white fill; the padding areas keep this colour after the bitmap is drawn over the
        // middle.
        canvas.drawARGB(0xFF, 0xFF, 0xFF, 0xFF); // this represents white color
        // Integer halving: with paddingLeft 21, the image starts at x 10, leaving 11 pixels on the
        // right. A 100x80 bitmap with padding 20 and 10 becomes 120x90, drawn at (10, 5).
        canvas.drawBitmap(bitmap, paddingLeft / 2, paddingAbove / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return paddedBitmap;
    }

    public static boolean hasCamera() {
        return Camera.getNumberOfCameras() > 0;
    }

    /**
     * Shows a list dialog of image sources. The result later reaches the activity's
     * onActivityResult, which is expected to pass it to handleImageSourceActivityResult with the
     * same request codes.
     */
    public static void showImageSourceDialog(final Activity activity, String title) {
        if (null == activity) return;

        if (hasCamera()) {
            final String[] scanSource = {activity.getString(R.string.camera), activity.getString(R.string.gallery)};

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title)
                    .setItems(scanSource, (dialog, which) -> {
                        // The index follows the order of scanSource: 0 is camera and 1 is gallery,
                        // while the no-camera dialog below has only gallery at index 0.
                        switch (which) {
                            case 0: /*Camera*/
                                CameraUtils.getImageFromCamera(activity);
                                break;
                            case 1:
                                getImageFromPhotoSelector(activity, IMAGE_SELECT_ACTIVITY_REQUEST_CODE);
                                break;
                        }
                        dialog.dismiss();
                    });
            builder.create().show();
        } else {
            final String[] scanSource = {activity.getString(R.string.gallery)};
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title)
                    .setItems(scanSource, (dialog, which) -> {
                        switch (which) {
                            case 0:
                                getImageFromPhotoSelector(activity, IMAGE_SELECT_ACTIVITY_REQUEST_CODE);
                                break;
                        }
                        dialog.dismiss();
                    });
            builder.create().show();
        }
    }

    /**
     * Starts a generic ACTION_PICK for any image type; the chosen URI comes back in the result
     * Intent's data.
     */
    private static void getImageFromPhotoSelector(Activity activity, int requestCode) {
        if (null == activity) return;
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        activity.startActivityForResult(pickIntent, requestCode);
    }

    /**
     * Accepts only the camera code or the gallery code with RESULT_OK. Tries a content URI
     * first, then a thumbnail bitmap in the "data" extra, then the camera's fixed output file;
     * returns JPEG bytes or null.
     */
    public static byte[] handleImageSourceActivityResult(Activity activity, int requestCode, int resultCode, int maxSize, Intent imageReturnedIntent) {
        if ((requestCode == CameraUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE || requestCode == IMAGE_SELECT_ACTIVITY_REQUEST_CODE) && resultCode == Activity.RESULT_OK) {
            if (imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
                try {
                    // Gallery or content-URI result: it is scaled to maxSize with quality 100,
                    // then re-encoded as JPEG 100 by saveAsByteData, so a PNG source ends up as
                    // JPEG here.
                    return saveAsByteData(scaleImage(activity, imageReturnedIntent.getData(), maxSize, 100));
                } catch (FileNotFoundException e) {
                    LOG.trace("Could not find room image", e);
                    return null;
                } catch (IOException e) {
                    LOG.trace("Could not read room image", e);
                    return null;
                }
            } else if (imageReturnedIntent != null && imageReturnedIntent.getExtras() != null) {
                try {
                    // Extras path: the bitmap in "data" is compressed as is, without the maxSize
                    // scaling or orientation handling used on the other two paths.
                    if (imageReturnedIntent.getExtras().containsKey("data"))
                        return saveAsByteData((Bitmap) imageReturnedIntent.getExtras().get("data"));
                } catch (Exception e) {
                    LOG.trace("onActivityResult error", e);
                }
            } else {
                // No data and no extras means the camera wrote to its fixed output file; it is
                // read through the app's FileProvider authority, packageName + ".provider".
                final File f = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), "valtatix.jpg");
                if (f.exists())
                    try {

                        final Uri capturedImageUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", f);

                        if (capturedImageUri != null) {
                            Bitmap bitmap = scaleImage(activity, capturedImageUri, maxSize, 100);
                            // The URI is handed to CameraUtils only after scaling has finished
                            // reading it.
                            CameraUtils.removePermissionForCameraActivity(activity, capturedImageUri);
                            return saveAsByteData(bitmap);
                        }
                    } catch (IOException e) {
                        LOG.trace("Error getting picture from disk", e);
                    }
            }
        }
        return null;
    }

    /**
     * Same as the overload above, with maxSize fixed at MAX_IMAGE_DIMENSION (400).
     */
    public static byte[] handleImageSourceActivityResult(Activity activity, int requestCode, int resultCode, Intent imageReturnedIntent) {
        return handleImageSourceActivityResult(activity, requestCode, resultCode, MAX_IMAGE_DIMENSION, imageReturnedIntent);
    }

    /**
     * Always encodes JPEG at quality 100; JPEG has no alpha channel, so any transparency is lost.
     */
    private static byte[] saveAsByteData(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream scaledBitmapOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, scaledBitmapOutputStream);
        return scaledBitmapOutputStream.toByteArray();
    }

    /**
     * Starts a Glide load of the oval avatar into the view and returns Glide's Target for that
     * request; the load completes asynchronously.
     */
    public static Target setAvatarAsync(Context context, ColleagueContract.GlideInterface glideInterface, ContactDTO contactDTO, ImageView avatarImageView) {
        return GlideHelper.getOvalAvatar(context, glideInterface.getRequestManager(), contactDTO, null).into(avatarImageView);
    }

    /**
     * Runs startAnim on the avatar, then endAnim. The image is swapped when endAnim begins: the
     * Glide avatar with layoutToAnimate shown when setGlideImage is true, otherwise drawableId
     * with the layout hidden. When endAnim finishes, the selectable item's changed flag is
     * cleared.
     */
    public static void flipAnimateAvatarImageView(final Context context, final ColleagueContract.GlideInterface glideInterface, final ContactDTO contactDTO, final ImageView avatarImageView, final int drawableId, final View layoutToAnimate, final Animation startAnim, final Animation endAnim, final boolean setGlideImage, final Listable.SelectableListable selectable) {
        // Cancels any running animation on the view, so a repeated flip restarts from startAnim
        // instead of overlapping.
        avatarImageView.clearAnimation();
        startAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                avatarImageView.startAnimation(endAnim);
                endAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The view is hidden while its content is replaced and shown again
                        // afterwards, so the swap happens between the two halves of the flip.
                        avatarImageView.setVisibility(View.INVISIBLE);
                        if (setGlideImage) {
                            layoutToAnimate.setVisibility(View.VISIBLE);
                            setAvatarAsync(context, glideInterface, contactDTO, avatarImageView);
                        } else {
                            layoutToAnimate.setVisibility(View.INVISIBLE);
                            avatarImageView.setImageResource(drawableId);
                        }
                        avatarImageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // selectable is optional; when it is given, its changed flag is reset only
                        // after the whole flip has finished.
                        if (null != selectable)
                            selectable.setChanged(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        avatarImageView.startAnimation(startAnim);
    }
}
