/*
 * Builds and fills the views of chat message cards: author and time labels coloured by whether the
 * logged-in user wrote them, message text with coloured and clickable mention ranges, link preview
 * cards built from cached Open Graph data, and attachment rows. Attachments follow a
 * download-then-open path. getFileView either wires a download button that hands the fetch to the
 * listener, or, when a stored copy exists, opens it. fetchAndViewAttachment writes the download
 * into the app's external "valtatix" folder and calls updateFile to switch the row to open mode,
 * and openAttachment and openImageAttachment launch a viewer through a FileProvider URI. Download,
 * lookup and open all derive the stored name from getStoredFileName with the same uuid and file
 * name. Network and disk work runs on the io scheduler and returns to the main thread before any
 * view is touched.
 */
package se.valtatix.android.otg.features.chat.messages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.GlideApp;
import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.chat.messages.attachment.AttachmentUtil;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.PermissionsHelper;
import se.valtatix.android.otg.shared.utils.StringsUtils;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.AttachmentDTO;
import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.dto.ChatUserMentionDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.OpenGraphDTO;
import se.valtatix.api.internal.dto.StylingDTO;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.entity.ChatUserEntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

/**
 * Holds only static helpers and a logger, so callers share no state through it beyond the views
 * they pass in.
 */
public class ChatCardViewHelper {

    private static final Logger LOG = LoggerFactory.getLogger(ChatCardViewHelper.class);

    /**
     * The grey colour is set first on every call, so a TextView reused for another message does
     * not keep the theme colour from a message the user wrote earlier. A null authorKey always
     * leaves the text grey.
     */
    public static void setTime(Context context, TextView textView, Date dateTime, ExtensionEntityKey authorKey) {
        textView.setTextColor(ContextCompat.getColor(context, R.color.app_light_grey));

        if (authorKey != null && authorKey.equals(ValtatixApplication.getLoggedInKey())) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.apptheme_base_color));
        }

        textView.setText(DateFormatHelper.formatDateToHHMM(dateTime));
    }

    /**
     * Uses the same colouring rule as setTime, but the text comes from DateFormatHelper's
     * today/this-week formatting, which also needs the context.
     */
    public static void setTimeForTodayAndShortDateForThisWeek(Context context, TextView textView, Date dateTime, ExtensionEntityKey authorKey) {
        textView.setTextColor(ContextCompat.getColor(context, R.color.app_light_grey));

        if (authorKey != null && authorKey.equals(ValtatixApplication.getLoggedInKey())) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.apptheme_base_color));
        }

        textView.setText(DateFormatHelper.getTimeForTodayAndShortDateForThisWeek(context, dateTime));
    }

    /**
     * For the logged-in user it shows the "me" string in the theme colour. For anyone else the
     * contact attached to the chat user is preferred, with the contact of the API client's cached
     * extension as the fallback. A null user or a null extension key shows "-".
     */
    public static void setAuthor(Context context, TextView textView, ChatUserDTO chatUserDTO) {
        textView.setTextColor(ContextCompat.getColor(context, R.color.app_light_grey));

        if (chatUserDTO != null && chatUserDTO.getExtensionKey() != null) {
            if (chatUserDTO.getExtensionKey().equals(ValtatixApplication.getLoggedInKey())) {
                textView.setText(context.getString(R.string.chat_me));
                textView.setTextColor(ContextCompat.getColor(context, R.color.apptheme_base_color));
            } else {
                ContactDTO contactDTO = null;
                if (chatUserDTO.getContact() == null) {
                    ExtensionDTO extension = ValtatixApplication.getAPIClient().getCache().getExtension(chatUserDTO.getExtensionKey());
                    if (extension != null && extension.getContact() != null) {
                        contactDTO = extension.getContact();
                    }
                } else {
                    contactDTO = chatUserDTO.getContact();
                }
                // When no contact is found either way, setText is never called, so the view keeps
                // whatever text and colour it had before apart from the grey reset above.
                if (contactDTO != null) {
                    // The name joins only the non-empty parts and always ends in a colon. First
                    // "A" and last "B" give "A B:", a last name alone gives " B:", and neither
                    // gives ":".
                    String authorName = "";

                    if (contactDTO.getFirstName() != null && !contactDTO.getFirstName().isEmpty()) {
                        authorName += contactDTO.getFirstName();
                    }

                    if (contactDTO.getLastName() != null && !contactDTO.getLastName().isEmpty()) {
                        authorName += " " + contactDTO.getLastName();
                    }

                    authorName += ":";

                    textView.setText(authorName);
                }
            }
        } else {
            textView.setText("-");
        }
    }

    /**
     * Each styling entry that has both a start and a length colours its range in flow_blue. When
     * the entry references a ChatUserMentionDTO whose chat user has a key, the same range also
     * becomes clickable. A null styling list returns the plain message as a span.
     */
    public static Spannable createSpannableForMessage(final Context context, String message, List<StylingDTO> stylingList, final StylingListener listener) {
        Spannable wordToSpan = new SpannableString(message);

        if (stylingList != null) {
            for (final StylingDTO styling : stylingList) {
                if (styling.getStartPosition() != null && styling.getLength() != null) {
                    // Entries reaching past the text are skipped rather than throwing. With a
                    // message of length 10, start 6 and length 4 end at 10 and pass, start 7 and
                    // length 4 end at 11 and are skipped, and a start of 10 is skipped too.
                    if (styling.getStartPosition() < message.length() && styling.getStartPosition() + styling.getLength() <= message.length()) {

                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range
                        // outside the colour.
                        wordToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.flow_blue)), styling.getStartPosition(), styling.getStartPosition() + styling.getLength(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        if (styling.getStylingReference() instanceof ChatUserMentionDTO) {
                            final ChatUserMentionDTO chatUserMentionDTO = (ChatUserMentionDTO) styling.getStylingReference();
                            if (chatUserMentionDTO.getChatUser() != null && chatUserMentionDTO.getChatUser().getKey() != null) {
                                // The listener is only read when the span is tapped, so it must be
                                // non-null whenever a message has mentions that can be clicked.
                                wordToSpan.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View view) {
                                        listener.onClickMention(chatUserMentionDTO.getChatUser().getKey());
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        super.updateDrawState(ds);
                                        // Removes the underline a ClickableSpan draws by default,
                                        // so a mention looks like the other coloured ranges.
                                        ds.setUnderlineText(false);
                                    }
                                }, styling.getStartPosition(), styling.getStartPosition() + styling.getLength(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
            }
        }

        return wordToSpan;
    }

    /**
     * URLs are tried in the order they appear, and the first one whose cached Open Graph data
     * passes the display rule decides the result. No data is fetched here. The result is null when
     * no URL qualifies, and also when getOpenGraphView returns null for that first URL, without
     * trying later URLs.
     */
    public static View getOpenGraphViewFromMessage(ViewGroup parentView, String message) {
        List<String> urlStrings = StringsUtils.findURLsInString(message);
        if (!urlStrings.isEmpty()) {
            for (String url : urlStrings) {
                OpenGraphDTO openGraphDTO = ValtatixApplication.getAPIClient().getCache().getOpenGraphDTO(url);
                if (openGraphDataMeetsRequirementForDisplay(openGraphDTO)) {
                    return getOpenGraphView(parentView, openGraphDTO);
                }
            }
        }
        return null;
    }

    public static boolean openGraphDataMeetsRequirementForDisplay(OpenGraphDTO openGraphDTO) {
        // An image alone is enough. Without one, both title and description are needed, so a title
        // with no description and no image gives false.
        return openGraphDTO != null && ((openGraphDTO.getImage() != null) || (openGraphDTO.getTitle() != null && openGraphDTO.getDescription() != null));
    }

    private static View getOpenGraphView(ViewGroup parentView, OpenGraphDTO openGraphDTO) {
        // The URL string is used as the view tag, so a parent that already contains a preview for
        // this URL gets null instead of a second copy.
        if (parentView.findViewWithTag(openGraphDTO.getUrlString()) == null) {
            final View ogView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.chat_session_card_open_graph, parentView, false);
            ogView.setTag(openGraphDTO.getUrlString());

            if (openGraphDTO.getImage() != null) {
                // The image content is decoded on the io scheduler and set on the main thread. If
                // decoding fails or yields no bitmap, the Single reports an error and the image
                // slot is hidden.
                Single.fromCallable(() -> BitmapFactory.decodeStream((InputStream) openGraphDTO.getImage().getContent())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new DisposableSingleObserver<Bitmap>() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            SubscriberErrorHandler.okRequest(parentView.getContext());
                            try {
                                ((ImageView) ogView.findViewById(R.id.image)).setImageBitmap(bitmap);
                                ogView.findViewById(R.id.image).setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                ogView.findViewById(R.id.image).setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LOG.error("Failed to fetch graphDTO Image");
                            ogView.findViewById(R.id.image).setVisibility(View.GONE);
                        }
                    });
            } else {
                ogView.findViewById(R.id.image).setVisibility(View.GONE);
            }

            if (openGraphDTO.getTitle() != null) {
                ogView.findViewById(R.id.title).setVisibility(View.VISIBLE);
                ((TextView) ogView.findViewById(R.id.title)).setText(openGraphDTO.getTitle());
            } else {
                ogView.findViewById(R.id.title).setVisibility(View.GONE);
            }

            if (openGraphDTO.getDescription() != null) {
                ogView.findViewById(R.id.description).setVisibility(View.VISIBLE);
                ((TextView) ogView.findViewById(R.id.description)).setText(openGraphDTO.getDescription());
            } else {
                ogView.findViewById(R.id.description).setVisibility(View.GONE);
            }

            // Tapping the card opens the preview's URL with ACTION_VIEW from the parent's context.
            ogView.setOnClickListener(v -> {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(openGraphDTO.getUrlString()));
                parentView.getContext().startActivity(i);
            });
            return ogView;
        }
        return null;
    }

    /**
     * The choice rests on the file name alone. Image names get the bare image layout, returned
     * with no content set here, and every other name gets a file row.
     */
    public static View getAttachmentView(AttachmentDTO attachment, LinearLayout messageBubbleLayout, final ChatCardAdapter.ChatCardListener listener) {
        if (AttachmentUtil.isImage(attachment.getFileName())) {
            return getImageView(messageBubbleLayout);
        } else {
            return getFileView(attachment, messageBubbleLayout, listener);
        }
    }

    private static View getImageView(LinearLayout messageBubbleLayout) {
        return LayoutInflater.from(messageBubbleLayout.getContext()).inflate(R.layout.chat_session_card_image, messageBubbleLayout, false);
    }

    /**
     * The row is tagged with the attachment uuid so that updateFile can later confirm the row
     * still shows this attachment. A stored copy is only looked up when read permission is
     * granted, so without the permission the file is treated as not downloaded.
     */
    private static View getFileView(AttachmentDTO attachment, LinearLayout messageBubbleLayout, final ChatCardAdapter.ChatCardListener listener) {
        final View fileView = LayoutInflater.from(messageBubbleLayout.getContext()).inflate(R.layout.chat_session_card_file, messageBubbleLayout, false);
        ((TextView) fileView.findViewById(R.id.file_name)).setText(attachment.getFileName());

        final ImageView downloadButton = fileView.findViewById(R.id.download_button);
        final ProgressBar progressBar = fileView.findViewById(R.id.progress_bar);

        fileView.setTag(attachment.getUuid());

        File storedDownloadedFile = null;
        if (PermissionsHelper.isPermissionGranted(messageBubbleLayout.getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            storedDownloadedFile = AttachmentUtil.getStoredDownloadedFile(messageBubbleLayout.getContext(), messageBubbleLayout.getContext().getExternalFilesDir(null), "valtatix", getStoredFileName(attachment.getUuid(), attachment.getFileName()));
        }

        if (storedDownloadedFile == null) {
            // The tap swaps the button for the progress bar and passes the bar and the row to the
            // listener, so the fetch can report progress and update this same row.
            downloadButton.setOnClickListener(v -> {
                progressBar.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                if (listener != null) {
                    listener.fetchAttachment(attachment, progressBar, fileView);
                }
            });
        } else {
            // With a stored copy, the button shows the launch icon and a tap on the row opens the
            // file. The tap does nothing when listener is null, even though openAttachment itself
            // does not use the listener.
            progressBar.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setImageResource(R.drawable.ic_launch_white_24dp);
            fileView.setOnClickListener(v -> {
                if (listener != null) {
                    openAttachment(v.getContext(), attachment);
                }
            });
        }
        return fileView;
    }

    /**
     * This runs after a download and acts only while the row's tag still equals the attachment's
     * uuid, so a row already reused for another attachment is left alone. The old click listener
     * is cleared before a new one is set.
     */
    public static void updateFile(AttachmentDTO attachment, View fileView, File storedDownloadedFile, final ChatCardAdapter.ChatCardListener listener) {
        if (attachment != null && attachment.getUuid() != null) {
            if (fileView.getTag() != null && attachment.getUuid().equals(fileView.getTag())) {
                if (storedDownloadedFile != null) {
                    fileView.setOnClickListener(null);

                    Uri uri = FileProvider.getUriForFile(fileView.getContext(), fileView.getContext().getPackageName() + ".provider", storedDownloadedFile);
                    // If no URI comes back, a tap restarts the download through the listener.
                    // Otherwise the row shows the launch icon and opens the file.
                    if (uri == null) {
                        fileView.setOnClickListener(v -> {
                            fileView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                            fileView.findViewById(R.id.download_button).setVisibility(View.GONE);
                            if (listener != null) {
                                listener.fetchAttachment(attachment, fileView.findViewById(R.id.progress_bar), fileView);
                            }
                        });
                    } else {
                        fileView.findViewById(R.id.download_button).setVisibility(View.VISIBLE);
                        ((ImageView) fileView.findViewById(R.id.download_button)).setImageResource(R.drawable.ic_launch_white_24dp);
                        fileView.setOnClickListener(v -> openAttachment(fileView.getContext(), attachment));
                    }
                }
            }
        }
    }

    /**
     * Glide downloads the attachment as a file from the authorised URL. The listener copies it to
     * the stored name and opens a viewer. The context must be an Activity because of the cast. The
     * returned FutureTarget comes from submit and belongs to the caller.
     */
    public static FutureTarget openImageAttachment(final Context context, final AttachmentDTO attachmentDTO, ChatSessionEntityKey sessionEntityKey) {
        return GlideApp.with((Activity) context).asFile().listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                // Returning false lets the failure go on to the target as usual, and nothing is
                // shown to the user here.
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                final String originalFileName = attachmentDTO.getFileName();
                final String uuid = attachmentDTO.getUuid();


                FileInputStream fis = null;
                File file = null;
                try {
                    fis = new FileInputStream(resource);
                    // The cached Glide file is copied to the app's own "valtatix" folder under the
                    // same name openAttachment looks up, so later opens find it.
                    file = AttachmentUtil.storeInputStreamToFile(context, fis, context.getExternalFilesDir(null), "valtatix", getStoredFileName(uuid, originalFileName), null);
                } catch (FileNotFoundException e) {
                    // If Glide's file cannot be opened, file stays null and no viewer is started.
                    e.printStackTrace();
                }

                // Only the extension is needed for the MIME type lookup
                String modFileName = originalFileName;
                // "Report.Final.PDF" becomes "a.PDF", which is lowercased to "a.pdf" and yields
                // the extension "pdf". The short name avoids characters that
                // getFileExtensionFromUrl rejects, such as spaces, which make it return an empty
                // string. A name without a dot is used whole.
                if (modFileName != null && modFileName.contains(".")) {
                    modFileName = "a" + modFileName.substring(modFileName.lastIndexOf("."));
                }

                if (file != null) {
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);

                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    // The read grant lets the chosen viewer app read the FileProvider content URI.
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    i.setDataAndTypeAndNormalize(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(modFileName.toLowerCase())));
                    // Starting only when some activity resolves the intent avoids launching with
                    // no handler, and the toast tells the user the type is unsupported.
                    if (i.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(i);
                    } else {
                        Toast.makeText(context, R.string.error_could_not_handle_filetype, Toast.LENGTH_LONG).show();
                    }
                }

                // Returning true tells Glide the resource was handled, so the target is not given
                // it.
                return true;
            }
        }).load(GlideHelper.getGlideURLWithAuthorization(ValtatixApplication.getAPIClient().getAttachmentURL(sessionEntityKey, attachmentDTO))).submit();
    }

    /**
     * Assumes the file is already stored under the name from getStoredFileName, as after
     * fetchAndViewAttachment, openImageAttachment or a stored copy found by getFileView. A null
     * attachment does nothing.
     */
    public static void openAttachment(final Context context, final AttachmentDTO attachmentDTO) {
        if (attachmentDTO != null) {
            final String originalFileName = attachmentDTO.getFileName();
            final String uuid = attachmentDTO.getUuid();

            File storedDownloadedFile = AttachmentUtil.getStoredDownloadedFile(context, context.getExternalFilesDir(null), "valtatix", getStoredFileName(uuid, originalFileName));

            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", storedDownloadedFile);
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Only the extension is needed for the MIME type lookup
            String modFileName = originalFileName;
            if (modFileName != null && modFileName.contains(".")) {
                modFileName = "a" + modFileName.substring(modFileName.lastIndexOf("."));
            }

            i.setDataAndTypeAndNormalize(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(modFileName.toLowerCase())));
            if (i.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(i);
            } else {
                Toast.makeText(context, R.string.error_could_not_handle_filetype, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The text is capped at five lines first, so the line count can only reach 5 and any value
     * above 4 means more than four lines. A seven-line text counts 5, is cut to four lines and
     * shows read-more, while a three-line text hides it. Before layout the count can be 0, so the
     * same check runs again once in a global layout listener.
     */
    public static void setPostMessageAndFixLines(final TextView message, final TextView readMore, String post_message) {
        message.setMaxLines(5);
        message.setText(post_message);

        if (message.getLineCount() > 4) {
            message.setMaxLines(4);
            readMore.setVisibility(View.VISIBLE);
        } else {
            readMore.setVisibility(View.GONE);
        }

        message.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    if (message.getLineCount() > 4) {
                        message.setMaxLines(4);
                        readMore.setVisibility(View.VISIBLE);
                    } else {
                        readMore.setVisibility(View.GONE);
                    }

                    // The listener removes itself after the first layout, so the check runs once
                    // per call. removeOnGlobalLayoutListener exists only from API 16, and older
                    // versions use the earlier method name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        message.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
    }

    /**
     * Receives the key of the mentioned chat user when a mention span built by
     * createSpannableForMessage is tapped.
     */
    public interface StylingListener {
        void onClickMention(ChatUserEntityKey key);
    }

    /**
     * Every store, lookup and open path derives its name here, so any change to this format stops
     * earlier downloads from being found. A null part becomes the text "null" through string
     * concatenation.
     */
    private static String getStoredFileName(String uuid, String fileName) {
        // Slashes in either part become '_' so the name stays one path segment under the "valtatix"
        // folder, e.g. uuid "u1" + "a/b.pdf" gives "u1a_b.pdf". A bare "." or ".." (only possible
        // when both parts join to it) becomes "_" or "__" so the name cannot point at the current
        // or parent directory.
        String name = (uuid + fileName).replace('/', '_').replace('\\', '_');
        if (".".equals(name) || "..".equals(name)) {
            name = name.replace('.', '_');
        }
        return name;
    }

    /**
     * The attachment stream is fetched and written to the stored name on the io scheduler. Then,
     * on the main thread, the progress bar is hidden and, for non-image files, updateFile switches
     * the row to open mode. The returned Disposable is for the caller to dispose, and the result
     * is null when attachmentDTO is null.
     */
    public static Disposable fetchAndViewAttachment(final Context context, final ChatSessionEntityKey chatSessionEntityKey, final AttachmentDTO attachmentDTO, final ProgressBar progressBar, final View messageView, final ChatCardAdapter chatCardAdapter) {
        Single<File> fetchFileSingle = null;

        if (attachmentDTO != null) {
            fetchFileSingle = ValtatixApplication.getAPIClient().getAttachment(chatSessionEntityKey, attachmentDTO).subscribeOn(Schedulers.io()).map(new Function<InputStream, File>() {
                @Override
                public File apply(InputStream inputStream) throws Exception {

                    final String originalFileName = attachmentDTO.getFileName();
                    final String uuid = attachmentDTO.getUuid();

                    // Progress is reported from the thread writing the file, so each update is
                    // posted to the main looper before it touches the bar, and bytesFetched is
                    // passed to the bar as the progress value.
                    AttachmentUtil.ProgressListener progressListener = bytesFetched -> new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) {
                                progressBar.setProgress(bytesFetched);
                            }
                        }
                    });

                    return AttachmentUtil.storeInputStreamToFile(context, inputStream, context.getExternalFilesDir(null), "valtatix", getStoredFileName(uuid, originalFileName), progressListener);
                }
            }).doOnError(throwable -> {
                throwable.printStackTrace();
                SubscriberErrorHandler.handleThrowable(context, LOG, throwable);
            });
        }

        return fetchFileSingle != null ? fetchFileSingle.observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<File>() {
            @Override
            public void onSuccess(File storedDownloadedFile) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                try {
                    // Image attachments are skipped because their views are not file rows. Any
                    // exception here, including one from the adapter or its listener, is only
                    // logged at trace level, and okRequest still runs.
                    if (storedDownloadedFile != null && storedDownloadedFile.exists() && !AttachmentUtil.isImage(attachmentDTO.getFileName())) {
                        ChatCardViewHelper.updateFile(attachmentDTO, messageView, storedDownloadedFile, chatCardAdapter.getmListener());
                    }
                } catch (Exception e) {
                    LOG.trace("fetchAttachment error", e);
                }
                SubscriberErrorHandler.okRequest(context);
            }

            @Override
            public void onError(Throwable throwable) {
                SubscriberErrorHandler.handleThrowable(context, LOG, throwable);
            }
        }) : null;
    }
}
