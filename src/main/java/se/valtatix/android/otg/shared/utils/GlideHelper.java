/*
 * Builds Glide image requests for contact avatars and chat room images, and makes a scaled
 * placeholder from attachment preview bytes. The public methods add a circle crop or blur, then
 * pass to base builders. Those builders cache everything on disk, skip animation, set a
 * placeholder and choose what to load. Remote images go through a GlideUrl that sends the stored
 * session id as a Cookie header. Room image URLs carry a day number, so the URL and its cache key
 * change once per day.
 */
package se.valtatix.android.otg.shared.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.api.internal.dto.AttachmentDTO;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ContactDTO;

public class GlideHelper {
    private static final Logger LOG = LoggerFactory.getLogger(GlideHelper.class);

    /**
     * The session id is read when this method runs and is fixed into the header. A session stored
     * later reaches only GlideUrls built after it.
     */
    public static GlideUrl getGlideURLWithAuthorization(final String url) {
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Cookie", "JSESSIONID=" + Utils.getMultiProcessSharedPreferences(ValtatixApplication.getAppContext()).getString("tvx-session", null))
                .build());
    }

    /**
     * Loads the contact avatar blurred and hands it to backdrop through the listener. Returning
     * true from onResourceReady tells Glide the resource was consumed, so the target later passed
     * to into() does not receive it. The blur options are applied last, so their transformation
     * replaces one set by the caller's options.
     */
    public static RequestBuilder<Drawable> getBlurredAvatar(final Context context, RequestManager glide, @Nullable final ContactDTO contact, @Nullable RequestOptions options,
                                                            final View backdrop) {
        RequestOptions blurOptions = new RequestOptions()
                .transform(new BlurTransformation(100, 2));

        return GlideHelper.getAvatar(context, glide, contact, options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide carry on with its usual failure handling on
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // An ImageView shows the drawable as its content; any other view gets it
                        // as its background.
                        if (backdrop instanceof ImageView) {
                            ((ImageView) backdrop).setImageDrawable(resource);
                        } else {
                            backdrop.setBackground(resource);
                        }
                        return true;
                    }

                }).apply(blurOptions);
    }

    /**
     * A contact without an avatar resource gets a locally generated initials image. A null
     * contact, or one with a resource, is loaded from the avatar URL. Both paths get the circle
     * crop.
     */
    public static RequestBuilder getOvalAvatar(Context context, RequestManager glide, @Nullable ContactDTO contact, @Nullable RequestOptions options) {
        if (options != null) {
            options = options.transform(new CircleCrop());
        } else {
            options = new RequestOptions().transform(new CircleCrop());
        }
        if (contact != null && contact.getAvatarResource() == null) {
            return getAvatarWithInitials(context, glide, contact, options);
        }
        return getAvatar(context, glide, contact, options);
    }

    public static RequestBuilder<Drawable> getRoomImageWithCount(Context context, RequestManager glide,
                                                                 ChatSessionDTO chatRoom, RequestOptions options) {
        // Loads a locally generated room image rather than a remote one, and uses the same image
        // as placeholder when options are given. The signature keyed on the room key gives each
        // room its own cache entries. The caller's options are applied after the defaults, so
        // their settings win.
        RequestBuilder<Drawable> requestBuilder = glide.asDrawable();

        if (options != null) {
            requestBuilder = requestBuilder.apply(options.placeholder(ImageHelperUtils.getImageForChatRoomWithoutImage(context, chatRoom)));
        }

        return requestBuilder.apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .skipMemoryCache(false)
                .signature(new ObjectKey(chatRoom.getKey()))
        ).apply(options).load(ImageHelperUtils.getImageForChatRoomWithoutImage(context, chatRoom));
    }

    /**
     * Unlike getRoomImageWithCount, the caller's options come before the defaults here, so the
     * defaults win. The signature is the contact object itself, so cache entries follow ContactDTO
     * equality.
     */
    private static RequestBuilder<Drawable> getAvatarWithInitials(Context context, RequestManager glide, ContactDTO contact, RequestOptions options) {
        RequestBuilder<Drawable> requestBuilder = glide.asDrawable();

        if (options != null) {
            requestBuilder = requestBuilder.apply(options.placeholder(ImageHelperUtils.getImageForContactWithoutAvatarResource(context, contact)));
        }

        return requestBuilder.apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .skipMemoryCache(false)
                .signature(new ObjectKey(contact))
        ).load(ImageHelperUtils.getImageForContactWithoutAvatarResource(context, contact));
    }

    /**
     * The caller's options are applied first, so the default initials placeholder replaces any
     * placeholder they set. The image itself comes from the contact's avatar URL with the session
     * cookie.
     */
    private static RequestBuilder<Drawable> getAvatar(Context context, RequestManager glide, ContactDTO contact, RequestOptions options) {
        RequestBuilder<Drawable> requestBuilder = glide.asDrawable();

        if (options != null) {
            requestBuilder = requestBuilder.apply(options);
        }

        return requestBuilder.apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(ImageHelperUtils.getImageForContactWithoutAvatarResource(context, contact))
                .dontAnimate()
        ).load(getGlideURLWithAuthorization(ValtatixApplication.getAPIClient().getAvatarURL(contact)));

    }

    /**
     * A null room gives null. The background-colour placeholder is added only when the caller
     * passes no options and the room has no image resource. This path never restricts loading to
     * the cache.
     */
    public static RequestBuilder<Drawable> getBlurredRoomImage(Context context, RequestManager glide, @Nullable ChatSessionDTO chatRoom, @Nullable RequestOptions options) {
        if (chatRoom != null) {
            if (options != null) {
                options = options.transform(new BlurTransformation(100, 2));
            } else {
                options = new RequestOptions()
                        .transform(new BlurTransformation(100, 2));
                if (chatRoom.getRoomImageResource() == null) {
                    options = options.placeholder(R.color.app_background);
                }
            }


            return GlideHelper.getRoomImage(context, glide, chatRoom, options, false);
        }

        return null;
    }

    /**
     * Rooms without an image resource go to the local count image, and onlyFromCache is ignored
     * for them. For other rooms, imageView must be non-null.
     */
    public static RequestBuilder<Drawable> getOvalRoomImage(Context context, RequestManager glide, @Nullable ChatSessionDTO chatRoom, @Nullable RequestOptions options, ImageView imageView, boolean onlyFromCache) {
        if (chatRoom != null) {
            if (options != null) {
                options = options.transform(new CircleCrop());
            } else {
                options = new RequestOptions().transform(new CircleCrop());
            }

            if (chatRoom.getRoomImageResource() == null) {
                return getRoomImageWithCount(context, glide, chatRoom, options);
            }

            // The bitmap the view already shows becomes the placeholder, so reloading does not
            // flash blank. A recycled bitmap is skipped because drawing it throws.
            if (imageView.getDrawable() != null && imageView.getDrawable()
                    instanceof BitmapDrawable
                    && !((BitmapDrawable) imageView.getDrawable())
                    .getBitmap().isRecycled()) {
                options = options.placeholder(imageView.getDrawable());
            }

            return GlideHelper.getRoomImage(context, glide, chatRoom, options, onlyFromCache);
        }
        return null;
    }

    /**
     * With onlyFromCache the request fails instead of fetching when the image is not cached.
     */
    public static RequestBuilder<Drawable> getRoomImage(Context context, RequestManager glide, @Nullable ChatSessionDTO chatRoom, @Nullable RequestOptions options, boolean onlyFromCache) {

        if (options == null) {
            options = new RequestOptions();
        }

        options = onlyFromCache ? options.onlyRetrieveFromCache(true) : options;

        // Example: at 1,700,000,000,000 ms the integer division gives day 19675, and every load
        // until the next multiple of 86400000 uses that value.
        return glide.asDrawable()
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                ).apply(options)
                // The value of 86400000 is 24 hours, so the URL changes once a day and a new picture is fetched if available.
                .load(getGlideURLWithAuthorization(ValtatixApplication.getAPIClient().getRoomImageUrl(chatRoom, String.valueOf(System.currentTimeMillis()/86400000))));
    }

    public static Bitmap getScaledBitmap(int scaledWidth, int scaledHeight, Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }

    /**
     * Scales the preview so its longer side equals the screen width, keeping the aspect ratio.
     */
    public static RequestOptions getScaledPlaceHolder(Context context, AttachmentDTO attachment) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(attachment.getPreviewData(), 0, attachment.getPreviewData().length);
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;

        int scaledWidth;
        int scaledHeight;

        // Example with a 1080 px wide screen: a 300x600 preview becomes 540x1080, and a 400x300
        // preview takes the else branch and becomes 1080x810. Square previews also take the else
        // branch.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            scaledWidth = (int) (widthPixels * Double.valueOf(bitmap.getWidth()) / Double.valueOf(bitmap.getHeight()));
            scaledHeight = widthPixels;
        } else {
            scaledWidth = widthPixels;
            scaledHeight = (int) (widthPixels * Double.valueOf(bitmap.getHeight()) / Double.valueOf(bitmap.getWidth()));
        }

        return new RequestOptions().placeholder(new BitmapDrawable(context.getResources(), getScaledBitmap(scaledWidth, scaledHeight, bitmap)));
    }
}
