/*
 * Renders one chat post as a card: a title, an author row, the message text, a likes and count
 * row, and an optional image or GIF attachment loaded with Glide. setContent is the entry point
 * and fills every child view from a ChatPostDTO. When the post has an attachment, setContent hands
 * it to setAttachmentImage, which starts a Glide request and returns its Target. The two listener
 * factories share the image, progress and download views with that request. On a failed load they
 * show a download button that retries the load, and on success they make the image open the
 * attachment when tapped.
 */
package se.valtatix.android.otg.features.chat.messages.postdetail

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import se.valtatix.android.otg.R
import se.valtatix.android.otg.ValtatixApplication
import se.valtatix.android.otg.features.chat.messages.ChatCardViewHelper
import se.valtatix.android.otg.features.chat.messages.attachment.AttachmentUtil
import se.valtatix.android.otg.features.chat.messages.postdetail.author.AuthorView
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem
import se.valtatix.android.otg.shared.utils.GlideHelper
import se.valtatix.android.otg.shared.utils.Utils
import se.valtatix.android.otg.shared.view.ValtatixTextView
import se.valtatix.api.internal.dto.AttachmentDTO
import se.valtatix.api.internal.dto.ChatPostDTO
import se.valtatix.api.internal.dto.ContactDTO
import se.valtatix.api.internal.entity.ChatSessionEntityKey
import se.valtatix.api.internal.entity.ChatUserEntityKey
import se.valtatix.api.internal.entity.ExtensionEntityKey

/**
 * All lateinit child views are bound in every constructor, so they are ready before setContent or
 * getTitle can run.
 */
class ValtatixPostView : ConstraintLayout, PresentableItem {
    /**
     * Host screen from the last setContent call; it may be null, and then no attachment is loaded.
     */
    private var mView: PostContract.View? = null
    private lateinit var title: ValtatixTextView
    private lateinit var authorView: AuthorView
    private lateinit var message: ValtatixTextView
    private lateinit var readMore: ValtatixTextView
    private lateinit var messages: LinearLayout
    private lateinit var likesAndCountView: LikesAndCountView
    private var chatPost: ChatPostDTO? = null
    /**
     * Kept internal so the listener objects below and other code in the module can reach the
     * image, download button and progress views.
     */
    internal lateinit var imageView: ImageView
    internal lateinit var downloadButton: ImageView
    internal lateinit var progressBar: ProgressBar

    /**
     * Returns the attachment's Glide Target so the caller can hold the in-flight request, or null
     * when there is no attachment, no host view, or the attachment is not an image.
     */
    fun setContent(
        mView: PostContract.View?,
        post: ChatPostDTO,
        loggedInUserEntityKey: ExtensionEntityKey,
        sessionEntityKey: ChatSessionEntityKey,
        myPost: Boolean
    ): Target<*>? {

        // Reset both indicators first because this view may be rebound; setAttachmentImage turns
        // the progress bar back on only for image attachments.
        downloadButton.visibility = View.GONE
        progressBar.visibility = View.GONE

        this.mView = mView
        chatPost = post
        title.text = chatPost?.title
        // Other users' posts get styled, clickable text, while the user's own post goes through
        // the helper together with the read-more view, and the sub container is hidden.
        if (myPost.not()) {
            message.text = ChatCardViewHelper.createSpannableForMessage(mView?.viewContext, post.message, chatPost?.stylings, object : ChatCardViewHelper.StylingListener {
                override fun onClickMention(userEntityKey: ChatUserEntityKey) {}
            })
            message.movementMethod = LinkMovementMethod.getInstance() // make link clickable

            message.visibility = View.VISIBLE
            readMore.visibility = View.GONE

        } else {
            ChatCardViewHelper.setPostMessageAndFixLines(message, readMore, post.message)
            messages.visibility = View.GONE
        }

        // The cache lookup can miss, so contact may be null when it reaches setAvatar.
        val contact: ContactDTO? = ValtatixApplication.getAPIClient().cache.getExtension(post.from.extensionKey)?.contact
        authorView.setAuthorName(post.from)
        authorView.setDate(post.sent, post.from, false)
        // mView is also the AuthorInterface for the avatar; a null mView passes through as null.
        authorView.setAvatar(mView?.activity, contact, mView)
        likesAndCountView.setContent(mView, chatPost, loggedInUserEntityKey, sessionEntityKey)
        // The likes view is registered with the host's lifecycle after its content is set; with a
        // null host this is skipped.
        mView?.addLifeCycleObserver(likesAndCountView)

        if (post.attachment != null) {
            return setAttachmentImage(mView, sessionEntityKey, post.attachment)
        }
        return null
    }

    /**
     * Does nothing and returns null when view is null, so the request manager is only used while a
     * host screen is attached.
     */
    private fun setAttachmentImage(view: PostContract.View?, key: ChatSessionEntityKey, attachment: AttachmentDTO ): Target<*>? {
        if (view != null) {
            // Order matters: the GIF test runs first, so a file name that passes both tests loads
            // as an animated GifDrawable and not as a still image.
            when {
                AttachmentUtil.isGifImage(attachment.fileName) ->
                {
                    imageView.visibility = View.VISIBLE
                    progressBar.visibility = View.VISIBLE
                    downloadButton.visibility = View.GONE
                    // Off Wi-Fi, onlyRetrieveFromCache is true, so an attachment that was never
                    // cached fails at once and the listener shows the download button. For
                    // example, on mobile data a new GIF shows its preview plus the button, and
                    // only a tap fetches it from the network. DiskCacheStrategy.ALL stores both
                    // the source and the resized result for later cache-only loads.
                    return view.requestManager.asGif()
                        .apply(RequestOptions().onlyRetrieveFromCache(Utils.isOnWifi(context).not()).fitCenter())
                        .listener(getGifRequestListener(view, key, attachment))
                        .load(GlideHelper.getGlideURLWithAuthorization(ValtatixApplication.getAPIClient().getAttachmentURL(key, attachment)))
                        .apply(GlideHelper.getScaledPlaceHolder(context, attachment).diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(imageView)
                }
                AttachmentUtil.isImage(attachment.fileName) ->
                {
                    imageView.visibility = View.VISIBLE
                    progressBar.visibility = View.VISIBLE
                    downloadButton.visibility = View.GONE
                    // Same cache-only rule as the GIF branch; dontAnimate stops the crossfade from
                    // the placeholder to the loaded drawable.
                    return view.requestManager.asDrawable()
                        .apply(RequestOptions().onlyRetrieveFromCache(Utils.isOnWifi(context).not()).dontAnimate().fitCenter())
                        .listener(getDrawableRequestListener(view, key, attachment))
                        .load(GlideHelper.getGlideURLWithAuthorization(ValtatixApplication.getAPIClient().getAttachmentURL(key, attachment)))
                        .apply(GlideHelper.getScaledPlaceHolder(context, attachment).diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(imageView)
                }
                else -> {
                    // For non-image files, all three attachment views are hidden and no request
                    // starts.
                    imageView.visibility = View.GONE
                    progressBar.visibility = View.GONE
                    downloadButton.visibility = View.GONE
                }
            }
        }
        return null
    }

    /**
     * Inflating with attachToRoot true makes the layout's children part of this view, which lets
     * the following findViewById calls find them. The other two constructors repeat the same
     * binding.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.chat_post_view, this, true)
        imageView = findViewById(R.id.image_view)
        downloadButton = findViewById(R.id.download_button)
        progressBar = findViewById(R.id.progress_bar)
        title = findViewById(R.id.title)
        authorView = findViewById(R.id.author_view)
        message = findViewById(R.id.post_message)
        readMore = findViewById(R.id.read_more)
        messages = findViewById(R.id.sub_container)
        likesAndCountView = findViewById(R.id.likes_message_count)
    }

    /**
     * Reports the text currently in the title view, which is whatever the layout holds until
     * setContent sets it.
     */
    override fun getTitle(): String {
        return title.text.toString()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.chat_post_view, this, true)
        imageView = findViewById(R.id.image_view)
        downloadButton = findViewById(R.id.download_button)
        progressBar = findViewById(R.id.progress_bar)
        title = findViewById(R.id.title)
        authorView = findViewById(R.id.author_view)
        message = findViewById(R.id.post_message)
        readMore = findViewById(R.id.read_more)
        messages = findViewById(R.id.sub_container)
        likesAndCountView = findViewById(R.id.likes_message_count)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.chat_post_view, this, true)
        imageView = findViewById(R.id.image_view)
        downloadButton = findViewById(R.id.download_button)
        progressBar = findViewById(R.id.progress_bar)
        title = findViewById(R.id.title)
        authorView = findViewById(R.id.author_view)
        message = findViewById(R.id.post_message)
        readMore = findViewById(R.id.read_more)
        messages = findViewById(R.id.sub_container)
        likesAndCountView = findViewById(R.id.likes_message_count)
    }

    /**
     * Builds a listener bound to one attachment; each retry asks for a new listener from here, so
     * a second failure shows the download button again.
     */
    internal fun getGifRequestListener(view: PostContract.View?, key: ChatSessionEntityKey, attachment: AttachmentDTO): RequestListener<GifDrawable> {
        return object : RequestListener<GifDrawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any,
                target: Target<GifDrawable>,
                isFirstResource: Boolean
            ): Boolean {
                // Shows the attachment's embedded preview bytes in place of the GIF; BitmapFactory
                // returns null for bytes it cannot decode, which leaves the image empty.
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(attachment.previewData, 0, attachment.previewData.size))
                progressBar.visibility = View.GONE
                downloadButton.visibility = View.VISIBLE
                downloadButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(clickedView: View) {
                        if (view != null) {
                            progressBar.visibility = View.VISIBLE
                            downloadButton.visibility = View.GONE
                            // This retry leaves out onlyRetrieveFromCache and the disk strategy,
                            // so Glide falls back to its defaults and may fetch from the network.
                            view.requestManager.asGif()
                                .listener(getGifRequestListener(view, key, attachment))
                                .load(GlideHelper.getGlideURLWithAuthorization(ValtatixApplication.getAPIClient().getAttachmentURL(key, attachment)))
                                .apply(GlideHelper.getScaledPlaceHolder(context, attachment).fitCenter())
                                .into(imageView)
                        }
                    }
                })
                // Returning true tells Glide the failure is handled, so the target does not
                // replace the preview bitmap that was just set.
                return true
            }

            override fun onResourceReady(resource: GifDrawable, model: Any, target: Target<GifDrawable>, dataSource: DataSource,
                                         isFirstResource: Boolean): Boolean {
                progressBar.visibility = View.GONE
                downloadButton.visibility = View.GONE
                // The click opens the attachment through the helper, using the context of the
                // tapped view.
                imageView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        ChatCardViewHelper.openImageAttachment(view.context, attachment, key)
                    }
                })
                // Returning false lets Glide's target put the GIF into the image view as usual.
                return false
            }
        }
    }

    /**
     * Works like the GIF listener for still images, but it has no preview-bitmap fallback.
     */
    internal fun getDrawableRequestListener(view: PostContract.View?, key: ChatSessionEntityKey, attachment: AttachmentDTO): RequestListener<Drawable> {
        return object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                progressBar.visibility = View.GONE
                downloadButton.visibility = View.VISIBLE
                // The retry request applies dontAnimate and fitCenter again but leaves out the
                // cache-only flag, so a tap can load over any network.
                downloadButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(clickedView: View) {
                        progressBar.visibility = View.VISIBLE
                        downloadButton.visibility = View.GONE
                        if (view != null) {
                            view.requestManager
                                .asDrawable()
                                .listener(getDrawableRequestListener(view, key, attachment))
                                .load(GlideHelper.getGlideURLWithAuthorization(ValtatixApplication.getAPIClient().getAttachmentURL(key, attachment)))
                                .apply(GlideHelper.getScaledPlaceHolder(context, attachment).dontAnimate().fitCenter())
                                .into(imageView)
                        }
                    }
                })
                // Returning false lets the target run its own failure handling, such as showing
                // any error drawable in the request options.
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource,
                                         isFirstResource: Boolean): Boolean {
                progressBar.visibility = View.GONE
                downloadButton.visibility = View.GONE
                // Uses the post view's own context to open the attachment in the viewer.
                imageView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        ChatCardViewHelper.openImageAttachment(context, attachment, key)
                    }
                })
                // False hands the drawable to the target, which displays it in the image view.
                return false
            }
        }
    }
}
