package se.valtatix.android.otg.features.chat.settings;

import android.content.Context;
import android.util.AttributeSet;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.view.ValtatixCollapsingAvatar;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;

/**
 * Collapsing header of the chat settings showing the room image. Its element is the chat session's
 * key, and the activity set up as its host must be the AvatarInterface that saves a new image.
 */
public class ChatSettingsAvatar extends ValtatixCollapsingAvatar {

    public ChatSettingsAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The session is read from the cache on each call, so a changed room image is picked up.
     */
    @Override
    protected void setImage() {
        // The room's images are loaded after the base class has set its images, so these loads are
        // the last to target the two views.
        super.setImage();
        ChatSessionDTO chatSession = getChatSession();
        // A session that is not in the cache loads no room image.
        if (chatSession != null) {
            GlideHelper.getOvalRoomImage(mContext, mRequestManager, chatSession, null, contactAvatar, false).into(contactAvatar);
            GlideHelper.getBlurredRoomImage(mContext, mRequestManager, chatSession, null).into(image_backdrop);
        }
    }

    @Override
    public void update(Object chatSessionEntityKey) {
        // The element must be a ChatSessionEntityKey, because getChatSession casts it.
        mElement = chatSessionEntityKey;
        setImage();
    }

    /**
     * Null bytes mean the image is to be removed.
     */
    @Override
    protected void saveAvatar(byte[] imageByteArray) {
        ((AvatarInterface) mActivity).saveAvatar(imageByteArray);
    }

    /**
     * Shows the room as it looks without an image, after the image has been removed.
     */
    public void clearAvatar() {
        // Pending loads are cancelled first, so a load still running cannot put the old image back
        // over the placeholder.
        mRequestManager.clear(contactAvatar);
        mRequestManager.clear(image_backdrop);
        ChatSessionDTO chatSession = getChatSession();
        if (chatSession != null) {
            contactAvatar.setImageDrawable(ImageHelperUtils.getImageForChatRoomWithoutImage(mContext, chatSession));
        }
        // The backdrop is reset even when the session is not in the cache.
        image_backdrop.setImageResource(R.color.app_background);
    }

    private ChatSessionDTO getChatSession() {
        // Null when the cache holds no session for the key.
        return ValtatixApplication.getAPIClient().getCache().getChatSession((ChatSessionEntityKey) mElement);
    }
}
