/*
 * Handles a text or image received through ACTION_SEND and sends it as a chat message to the
 * sessions and colleagues picked in the inherited multi-select list. onCreate records the kind of
 * share, and createDataForAdapter fills the list with two groups: existing chat sessions, and chat
 * users who have no two-member session yet. The toolbar OK button works in two stages chosen by
 * the share view's visibility. The first press hides the list and shows a preview;
 * fixSelectedState then rewires the button to doShare. doShare creates a two-member session for
 * each picked colleague before sending into it, and closes the activity once every request has
 * been started.
 */
package se.valtatix.android.otg.module.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.chat.messages.attachment.AttachmentUtil;
import se.valtatix.android.otg.features.colleague.Extension;
import se.valtatix.android.otg.module.multiselect.MultiSelectActivity;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.android.otg.shared.data.Comparators;
import se.valtatix.android.otg.shared.utils.ExtensionUtils;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.StatisticsHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.view.ValtatixMentionEditText;
import se.valtatix.api.internal.dto.AttachmentDTO;
import se.valtatix.api.internal.dto.ChatMessageDTO;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.RoomType;
import se.valtatix.api.internal.dto.StylingDTO;
import se.valtatix.api.internal.entity.AccountClientEntityKey;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.entity.EntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

public class ShareActivity  extends MultiSelectActivity {

    /**
     * Passed to SubscriberErrorHandler from both network callbacks, and used when no client key is
     * stored.
     */
    private Logger LOG = LoggerFactory.getLogger(ShareActivity.class);

    @BindView(R.id.share_view)
    LinearLayout shareView;
    @BindView(R.id.share_image)
    ImageView imageViewShare;
    @BindView(R.id.share_text)
    ValtatixMentionEditText editTextShareText;
    @BindView(R.id.share_image_holder)
    LinearLayout shareImageHolder;

    /**
     * At most one of these flags is set, from the intent's MIME type in onCreate. When neither is
     * set, the labels and title keep their inherited values and the share view shows no preview.
     */
    private boolean shareText = false;
    private boolean shareImage = false;

    /**
     * Non-null whenever either flag is true, because both are set in the same branch of onCreate.
     */
    private Intent shareIntent = null;

    /**
     * Written by the attachment callback in doShare and then read for every receiver. It is null
     * when the fetch failed, so those messages go out with text only.
     */
    private AttachmentDTO attachmentDTO = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only an exact "text/plain" counts as text, so "text/html" sets neither flag. Any
        // "image/" subtype, such as "image/png", sets shareImage.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            shareIntent = intent;
            if ("text/plain".equals(type)) {
                shareText = true;
            } else if (type.startsWith("image/")) {
                shareImage = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The labels change only for a recognised share; otherwise the inherited search field
        // keeps its own texts.
        if (shareImage || shareText) {
            inviteLabel.setText(getString(R.string.share_to));
            invite.setHint(getString(R.string.list_search_item_hint));
        }

        editTextShareText.setupView(this, this, R.id.message_holder);

        invite.addTextChangedListener(inviteEditTextWatcher);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_share;
    }

    @Override
    protected void createDataForAdapter() {
        // The sessions are sorted in place. The group is added only when the list is non-empty, so
        // an empty cache adds no "open chats" header.
        List<ChatSessionDTO> allMyChatSessions = ValtatixApplication.getAPIClient().getCache().getChatSessionsWithoutAgentChatSessions();
        Collections.sort(allMyChatSessions, Comparators.SortMode.CHAT_SESSIONS.getComparator());
        if(allMyChatSessions.size() > 0) {
            RecyclerViewGroup group = new RecyclerViewGroup(getString(R.string.open_chats));
            group.setExpandable(false);
            mGroupOrder.add(group);
            ArrayList<PresentableItem> items = new ArrayList<PresentableItem>();
            for(ChatSessionDTO chatSessionDTO : allMyChatSessions) {
                items.add(new ChatSessionItem(chatSessionDTO));
            }
            mItems.put(group, items);
        }

        List<ExtensionDTO> allMyChatUsers = ExtensionUtils.getAllChatUsers(ValtatixApplication.getAPIClient().getCache().getExtensions());
        if (allMyChatUsers.size() > 0) {
            Collections.sort(allMyChatUsers, Comparators.SortMode.EXTENSION_FIRSTNAME.getComparator());
            // The filter runs only when sessions exist; otherwise every chat user is offered.
            // Example: users A, B and C, with sessions {me, A} and {me, A, B}. Only the two-member
            // session counts, so the new-chat group shows B and C.
            List<ExtensionDTO> allContacts = allMyChatSessions.size() > 0 ? getExtensionsListThatIsNotInTwoMemberChat(allMyChatUsers, allMyChatSessions) : allMyChatUsers;
            RecyclerViewGroup group = new RecyclerViewGroup(getString(R.string.start_new_chat));
            group.setExpandable(false);
            mGroupOrder.add(group);
            ArrayList<PresentableItem> items = new ArrayList<PresentableItem>();
            for (ExtensionDTO extensionDTO : allContacts) {
                items.add(new Extension(extensionDTO));
            }
            mItems.put(group, items);
        }
    }

    /**
     * Returns the extensions from allMyExtensions that are not a member of any private (2-member) chat session.
     */
    private ArrayList<ExtensionDTO> getExtensionsListThatIsNotInTwoMemberChat(List<ExtensionDTO> allMyExtensions, List<ChatSessionDTO> allMyChatSessions){
        ArrayList<ExtensionDTO> extensions = new ArrayList<>();
        for (ExtensionDTO extensionDTO : allMyExtensions) {
            // Set once a two-member session containing this extension is found; sessions with any
            // other member count are ignored.
            boolean duplicate = false;
            for (ChatSessionDTO chatSessionDTO : allMyChatSessions) {
                if (extensionDTO != null
                        && chatSessionDTO != null
                        && chatSessionDTO.getMembers() != null
                        && chatSessionDTO.getMembers().size() == 2) {
                    // chatSession is a 2-member chat so check if current extension is one of its members
                    for (ChatUserDTO chatUserDTO : chatSessionDTO.getMembers()) {
                        // The conditional binds looser than &&. When both extension keys are
                        // present, they alone decide the match. Otherwise the chat-user keys are
                        // compared, and a null on either side means no match.
                        if (chatUserDTO.getExtensionKey() != null && extensionDTO.getKey() != null
                                ? chatUserDTO.getExtensionKey().equals(extensionDTO.getKey())
                                : chatUserDTO.getKey() != null && extensionDTO.getChatUserKey() != null
                                && chatUserDTO.getKey().equals(extensionDTO.getChatUserKey())) {
                            // current chatSession is 2-member chat with ExtensionDTO so don't display ExtensionDTO in new chat list
                            duplicate = true;
                            // One match is enough. This exits the member loop, and the check below
                            // exits the session loop.
                            break;
                        }
                    }
                    if (duplicate) {
                        break;
                    }
                }
            }
            // Extensions matched by no session are kept in their sorted input order.
            if (!duplicate) {
                extensions.add(extensionDTO);
            }
        }
        return extensions;
    }

    @Override
    protected void setToolbarTitle() {
        // If neither flag is set, the toolbar text is left as it is.
        if (shareImage) {
            ((TextView) findViewById(R.id.actionbar_lvl2_text)).setText(getString(R.string.share_image));
        } else if (shareText) {
            ((TextView) findViewById(R.id.actionbar_lvl2_text)).setText(getString(R.string.share_text));
        }
    }

    /**
     * Runs on each selection change and again at the end of showShareView. With nothing selected,
     * the button is dimmed and disabled. Otherwise the share view's visibility picks the stage:
     * hidden means OK opens the preview, visible means OK sends.
     */
    @Override
    protected void fixSelectedState() {
        // check state & update button
        if (selected.isEmpty()) {
            if (abOK != null) {
                abOK.setTextColor(ContextCompat.getColor(this, R.color.white_50));
                abOK.setEnabled(false);
            }
        } else {
            if (abOK != null) {
                abOK.setTextColor(ContextCompat.getColor(this, R.color.white));
                abOK.setEnabled(true);
            }
            if (shareView.getVisibility() != View.VISIBLE) {
                if (abOK != null) {
                    abOK.setText(getString(R.string.ok));
                    abOK.setOnClickListener(view -> showShareView(shareIntent));
                }
            } else {
                if (abOK != null) {
                    // The URI is read now, but the lambda below reads the selection and the edited
                    // text only when the button is clicked. Later edits in the preview are
                    // therefore included.
                    Uri imageUri = shareImage ? shareIntent.<Uri>getParcelableExtra(Intent.EXTRA_STREAM) : null;
                    abOK.setOnClickListener(view -> doShare(selected, imageUri, editTextShareText.getText().toString(), editTextShareText.getStylingDTOs()));
                }
            }
        }
    }

    /**
     * Hides the list and disables the search field, so the selection can no longer change while
     * the preview is shown.
     */
    private void showShareView(Intent intent) {
        Utils.hideKeyboard(this);
        recyclerView.setVisibility(View.GONE);
        invite.setEnabled(false);

        shareView.setVisibility(View.VISIBLE);

        if (shareImage) {
            shareImageHolder.setVisibility(View.VISIBLE);
            Uri imageURI = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            try {
                // Any failure while scaling or decoding falls back to loading the URI straight
                // into the view, so a preview is still attempted.
                byte[] imageAsBytes = ImageHelperUtils.scaleImageToByteArray(this, imageURI, 800, 100);
                Bitmap bmp=BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                imageViewShare.setImageBitmap(bmp);
            } catch (Exception e) {
                e.printStackTrace();
                imageViewShare.setImageURI(imageURI);
            }
        } else if (shareText) {
            shareImageHolder.setVisibility(View.GONE);
            // The shared text is put into the editable field, where the user can change it before
            // sending.
            editTextShareText.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
        } else {
            shareImageHolder.setVisibility(View.GONE);
        }

        // The final fixSelectedState call sees the share view as visible, so it points the OK
        // listener at doShare.
        abOK.setText(getString(R.string.share));

        fixSelectedState();
    }

    /**
     * Picked keys are either ExtensionEntityKey, meaning a colleague with no session yet, or
     * ChatSessionEntityKey, meaning an existing session. Keys of any other type are skipped.
     */
    private void doShare(List<EntityKey> receivers, Uri imageUri, String text, List<StylingDTO> stylingDTOs) {
        if (imageUri != null) {
            List<EntityKey> members = receivers;
            // The image must become an AttachmentDTO before any message is built, so the sends
            // wait for this callback.
            AttachmentUtil.addAttachment(this, imageUri, new AttachmentUtil.AttachmentListener() {
                @Override
                public void startFetchingAttachment() {
                    // no action needed
                }
                @Override
                public void finishedFetchingAttachment(boolean success, AttachmentDTO attachmentDTOImage) {
                    // When fetching fails, messages are still sent with text only, not dropped.
                    if(success){
                        ShareActivity.this.attachmentDTO = attachmentDTOImage;
                    }else{
                        ShareActivity.this.attachmentDTO = null;
                    }
                    // The same attachment object is attached to the message for every receiver.
                    for(EntityKey entityKey : members) {
                        if (entityKey instanceof ExtensionEntityKey) {
                            // We need to create the 2 member chatsession first before we can add the chatmessage
                            createChatThenShare((ExtensionEntityKey) entityKey, text, ShareActivity.this.attachmentDTO, stylingDTOs);
                        } else if (entityKey instanceof ChatSessionEntityKey) {

                            // Just add the chat message to the existing chat
                            ChatSessionEntityKey chatSessionEntityKey = (ChatSessionEntityKey) entityKey;
                            sendChatMessage(chatSessionEntityKey, text, ShareActivity.this.attachmentDTO, stylingDTOs);
                        }
                    }
                    // Called after the requests have been started, not after they finish, since
                    // each one runs asynchronously.
                    finish();
                }
            });
        } else {
            for(EntityKey entityKey : receivers) {
                if (entityKey instanceof ExtensionEntityKey) {
                    // We need to create the 2 member chatsession first before we can add the chatmessage
                    createChatThenShare((ExtensionEntityKey)entityKey, text, null, stylingDTOs);
                } else if (entityKey instanceof ChatSessionEntityKey) {

                    // Just add the chat message to the existing chat
                    ChatSessionEntityKey chatSessionEntityKey = (ChatSessionEntityKey)entityKey;
                    sendChatMessage(chatSessionEntityKey, text, null, stylingDTOs);
                }
            }
            // The activity closes right away because there is no attachment to wait for.
            finish();
        }

    }

    /**
     * The new session holds exactly two members, the picked colleague and the logged-in user. Each
     * member carries both a chat-user key and an extension key, the same pair that the list filter
     * compares.
     */
    private void createChatThenShare(ExtensionEntityKey entityKey, String text, AttachmentDTO image, List<StylingDTO> stylingDTOs) {
        ChatSessionDTO chatSessionDTO = new ChatSessionDTO();
        chatSessionDTO.setRoomType(RoomType.SESSION);
        List<ChatUserDTO> members = new ArrayList<ChatUserDTO>();

        ExtensionDTO extensionDTO = ValtatixApplication.getAPIClient().getCache().getExtension(entityKey);
        ChatUserDTO chatUserDTO = new ChatUserDTO();
        chatUserDTO.setKey(extensionDTO.getChatUserKey());
        chatUserDTO.setExtensionKey(extensionDTO.getKey());
        members.add(chatUserDTO);

        ChatUserDTO loggedInUserDTO = new ChatUserDTO();
        ExtensionDTO loggedInExtDTO = ValtatixApplication.getLoggedInExtension();
        loggedInUserDTO.setExtensionKey(loggedInExtDTO.getKey());
        loggedInUserDTO.setKey(loggedInExtDTO.getChatUserKey());

        members.add(loggedInUserDTO);
        chatSessionDTO.setMembers(members);

        if (chatSessionDTO.getMembers() != null && !chatSessionDTO.getMembers().isEmpty()) {
            // The session is created on the io scheduler and the result comes back on the main
            // thread. The message is sent only from onSuccess, because it needs the new session's
            // key.
            ValtatixApplication.getAPIClient().newChatSession(chatSessionDTO)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<ChatSessionDTO>() {
                        @Override
                        public void onError(Throwable e) {
                            SubscriberErrorHandler.handleThrowable(ShareActivity.this, LOG, e);
                        }

                        @Override
                        public void onSuccess(ChatSessionDTO newChatSessionDTO) {
                            // When no session comes back, nothing is sent and no error is
                            // reported.
                            if (newChatSessionDTO != null) {
                                sendChatMessage(newChatSessionDTO.getKey(), text, image, stylingDTOs);
                            }
                        }
                    });
        }
    }

    private void sendChatMessage(ChatSessionEntityKey key, String text, AttachmentDTO image, List<StylingDTO> stylingDTOs) {
        ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
        chatMessageDTO.setMessage(text);
        chatMessageDTO.setAttachment(image);
        chatMessageDTO.setStylings(stylingDTOs);

        // The statistic records whether the message carries an attachment.
        StatisticsHelper.logSendChatMessage(image != null);

        AccountClientEntityKey clientEntityKey = null;
        // The client key comes from a stored preference. If it is missing, the error is logged and
        // the message is still sent with a null client key.
        String tmp = Utils.getPreferenceString(getApplicationContext(), "GCM_PROPERTY_CLIENT_KEY", null);
        if (tmp != null) {
            clientEntityKey = AccountClientEntityKey.fromString(tmp);
        } else {
            LOG.error("Could't find client key when sending chat message");
        }
        // Each message is its own request, so one receiver's failure does not stop the others.
        // Errors and successes are both reported through SubscriberErrorHandler.
        ValtatixApplication.getAPIClient().newChatMessage(key, clientEntityKey, chatMessageDTO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<ChatMessageDTO>() {
                    @Override
                    public void onError(Throwable e) {
                        SubscriberErrorHandler.handleThrowable(ShareActivity.this, LOG, e);
                    }

                    @Override
                    public void onSuccess(ChatMessageDTO newChatMessageDTO) {
                        SubscriberErrorHandler.okRequest(ShareActivity.this);
                    }
                });
    }
}
