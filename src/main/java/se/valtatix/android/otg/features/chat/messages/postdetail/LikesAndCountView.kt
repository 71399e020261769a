/*
 * Shows a chat post's like and comment counts and lets the logged-in user like or unlike the post
 * by tapping the thumb icon. setContent must run first. It stores the session key, works out
 * whether the user already likes the post, and installs the tap handler. A tap updates the count
 * and icon colour at once. likeStatusChanged then sends the matching like or unlike request off
 * the main thread. On the result, the view either stores the server's likedBy list in the post or
 * restores the earlier state.
 */
package se.valtatix.android.otg.features.chat.messages.postdetail

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import se.valtatix.android.otg.R
import se.valtatix.android.otg.ValtatixApplication
import se.valtatix.android.otg.shared.view.ValtatixLifecycleView
import se.valtatix.android.otg.shared.view.ValtatixTextView
import se.valtatix.api.internal.dto.ChatPostDTO
import se.valtatix.api.internal.entity.ChatSessionEntityKey
import se.valtatix.api.internal.entity.ExtensionEntityKey

class LikesAndCountView(context: Context?, attrs: AttributeSet?) : ValtatixLifecycleView(context, attrs) {

    private var countText: ValtatixTextView
    private var likesText: ValtatixTextView
    private val likesIcon: ImageView
    private val countMessagesIcon: ImageView
    /**
     * Whether the logged-in user likes the post, as far as this view knows; it sets the thumb
     * colour and decides which request a tap sends.
     */
    private var isLikedByUser: Boolean = false
    private var mView: PostContract.View? = null
    /**
     * Set by setContent, which also installs the click handler, so it is always assigned before
     * likeStatusChanged reads it.
     */
    private lateinit var mChatSessionEntityKey: ChatSessionEntityKey

    init {
        val view = LayoutInflater.from(this.context).inflate(R.layout.chat_like_comments_view, this, true)
        likesIcon = view.findViewById(R.id.image_thumb) as ImageView
        countMessagesIcon = view.findViewById(R.id.image_messages) as ImageView
        likesText = view.findViewById(R.id.likes) as ValtatixTextView
        countText = view.findViewById(R.id.messages) as ValtatixTextView

        // The messages icon never changes state, so it is tinted once here; SRC_ATOP paints the
        // colour over the icon's opaque pixels only.
        countMessagesIcon.setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(this.context,
                R.color.app_mid_grey), PorterDuff.Mode.SRC_ATOP))
    }

    fun setContent(view: PostContract.View?, post: ChatPostDTO?, loggedInExtensionKey: ExtensionEntityKey, chatSessionEntityKey: ChatSessionEntityKey) {
        mView = view
        mChatSessionEntityKey = chatSessionEntityKey
        val likedByList = post?.likedBy
        val likedByUser = likedByList?.filter { it.extensionKey?.id == loggedInExtensionKey.id }
        // If the post or its likedBy list is null, likedByUser is null and isLikedByUser keeps
        // whatever value it already held.
        if (likedByUser != null) {
            isLikedByUser = likedByUser.isNotEmpty()
        }
        colorLikeIcon()

        // The request is chosen from the state before the toggle, so a tap while not liked sends a
        // like. The shown count is the likedBy size plus or minus one. For example, with 3 likes
        // and no like from the user yet, a tap shows 4 until the server replies.
        likesIcon.setOnClickListener {
            likeStatusChanged(post, isLikedByUser)
            isLikedByUser = !isLikedByUser
            var likesCount: Int = post?.likedBy?.size ?: 0
            likesCount = if (isLikedByUser) likesCount + 1 else likesCount - 1
            likesText.text = "$likesCount"
            colorLikeIcon()
        }

        val size = post?.likedBy?.size ?: 0
        val comments = post?.commentCount ?: 0
        likesText.text = "$size"
        countText.text = "$comments"
    }

    private fun colorLikeIcon() {
        if (isLikedByUser) {
            likesIcon.setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(context,
                    R.color.apptheme_base_color), PorterDuff.Mode.SRC_ATOP))
        } else {
            likesIcon.setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(context,
                    R.color.app_mid_grey), PorterDuff.Mode.SRC_ATOP))
        }
    }

    /**
     * liked is the state before the tap. On success, the post's likedBy becomes the server's list,
     * so later taps count from it. On error, the flag, the count text and the colour all go back
     * to the stored list and the earlier state.
     */
    private fun likeStatusChanged(dto: ChatPostDTO?, liked: Boolean) {
        if (dto == null) return
        if (!liked) {
            dto.let {
                val subscription = ValtatixApplication.getAPIClient().updateLikePost(mChatSessionEntityKey, it.key)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ likedBy ->
                            dto.likedBy = likedBy
                            println("Post liked")
                        }, { error ->
                            isLikedByUser = liked
                            likesText.text = "${dto.likedBy?.size ?: 0}"
                            colorLikeIcon()
                            println("Post like failed: ${error.message}")
                        })
                handleSubscription(subscription)
            }
        } else {
            dto.let {
                val subscription = ValtatixApplication.getAPIClient().updateUnlikePost(mChatSessionEntityKey, it.key)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ likedBy ->
                            dto.likedBy = likedBy
                            println("Post unliked")
                        }, { error ->
                            isLikedByUser = liked
                            likesText.text = "${dto.likedBy?.size ?: 0}"
                            colorLikeIcon()
                            println("Post unlike failed: ${error.message}")
                        })
                handleSubscription(subscription)
            }

        }
    }
}
