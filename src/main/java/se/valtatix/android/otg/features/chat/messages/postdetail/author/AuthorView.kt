/*
 * Shows a chat post's author line: name, send time, and an oval avatar loaded with Glide. Avatar
 * taps are reported back to a caller. All three constructors inflate the same layout and wire the
 * avatar click listener the same way. setAvatar stores the callback and the contact that the
 * listener reads, so taps before that call do nothing. Name and date text are formatted by
 * ChatCardViewHelper.
 */
package se.valtatix.android.otg.features.chat.messages.postdetail.author

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.request.target.Target

import java.util.Date

import se.valtatix.android.otg.R
import se.valtatix.android.otg.features.chat.messages.ChatCardViewHelper
import se.valtatix.android.otg.shared.utils.GlideHelper
import se.valtatix.android.otg.shared.view.ValtatixTextView
import se.valtatix.api.internal.dto.ChatUserDTO
import se.valtatix.api.internal.dto.ContactDTO

class AuthorView : LinearLayout {


    private val authorName: ValtatixTextView
    private val dateSent: ValtatixTextView
    private val avatar: ImageView
    /**
     * Both stay null until setAvatar runs. The click listener calls avatarClicked, passing
     * mContactDTO, only when mInterface is set, and mContactDTO may still be null then.
     */
    private var mInterface: AuthorInterface? = null
    private var mContactDTO: ContactDTO? = null

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_author_view, this, true)
        authorName = this@AuthorView.findViewById(R.id.author) as ValtatixTextView
        dateSent = this@AuthorView.findViewById(R.id.time) as ValtatixTextView
        avatar = this@AuthorView.findViewById(R.id.avatar) as ImageView
        avatar.setOnClickListener({
            mInterface?.avatarClicked(mContactDTO)
        })
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_author_view, this, true)
        authorName = this@AuthorView.findViewById(R.id.author) as ValtatixTextView
        dateSent = this@AuthorView.findViewById(R.id.time) as ValtatixTextView
        avatar = this@AuthorView.findViewById(R.id.avatar) as ImageView
        avatar.setOnClickListener({
            mInterface?.avatarClicked(mContactDTO)
        })
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_author_view, this, true)
        authorName = this@AuthorView.findViewById(R.id.author) as ValtatixTextView
        dateSent = this@AuthorView.findViewById(R.id.time) as ValtatixTextView
        avatar = this@AuthorView.findViewById(R.id.avatar) as ImageView
        avatar.setOnClickListener({
            mInterface?.avatarClicked(mContactDTO)
        })
    }

    fun setAuthorName(author: ChatUserDTO) {
        ChatCardViewHelper.setAuthor(context, authorName, author)
    }


    /**
     * The caller decides isToday, which picks the helper. The author's extension key is passed to
     * it, or null when dto is null.
     */
    fun setDate(date: Date, dto: ChatUserDTO?, isToday: Boolean) {
        if (isToday)
            ChatCardViewHelper.setTimeForTodayAndShortDateForThisWeek(context, dateSent, date, dto?.extensionKey)
        else
            ChatCardViewHelper.setTime(context, dateSent, date, dto?.extensionKey)
    }

    /**
     * The callback and contact are stored before the load starts, so later avatar taps use them.
     * The request manager comes from access, and the Glide Target returned by into(avatar) is
     * handed back to the caller.
     */
    fun setAvatar(activity: Activity?, contactDTO: ContactDTO?, access: AuthorInterface?) : Target<Any> {
        mInterface = access
        mContactDTO = contactDTO
        return GlideHelper.getOvalAvatar(activity, access?.requestManager, mContactDTO, null)
                .into(avatar)
    }
}
