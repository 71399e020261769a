/*
 * Text field that turns "@" mentions of chat users into colored spans and accepts GIFs committed
 * by the soft keyboard. setupView must be called first: it installs the adapter and tokenizer and
 * loads a sorted list of chat users from the API client's cache. While the user types after an
 * "@", the tokenizer marks the token, mentionsFilter matches it against chat user titles, and
 * MentionsAdapter shows the matches in the drop-down. Picking one makes terminateToken replace the
 * token with "@title " carrying a MentionSpan, and getStylingDTOs later reads those spans back as
 * position and length records. GIFs from the keyboard go to the registered
 * KeyboardMediaEventListener.
 */
package se.valtatix.android.otg.shared.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v4.os.BuildCompat;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.chat.messages.attachment.KeyboardMediaEvent;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.shared.data.Comparators;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.ExtensionUtils;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.dto.ChatUserMentionDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.StylingDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

public class ValtatixMentionEditText extends AppCompatMultiAutoCompleteTextView {
    /**
     * Set by setupView; MentionsAdapter.getView inflates rows through it, so setupView must run
     * before any drop-down row is built.
     */
    private Activity mActivity;
    private ColleagueContract.GlideInterface mGlideInterface;
    private MentionsAdapter mAdapter;
    /**
     * Null means no listener; committed GIFs then have their read permission released at once.
     */
    KeyboardMediaEventListener mListener;

    public ValtatixMentionEditText(Context context) {
        super(context);
    }

    public ValtatixMentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<StylingDTO> getStylingDTOs() {
        MentionSpan[] spans = getText().getSpans(0, getText().length(), MentionSpan.class);
        List<StylingDTO> stylingDTOS = new ArrayList<>();

        for (MentionSpan span : spans) {
            int spanStart = getText().getSpanStart(span);
            int spanEnd = getText().getSpanEnd(span);

            StylingDTO stylingDTO = new StylingDTO();
            stylingDTO.setStartPosition(spanStart);
            stylingDTO.setLength(spanEnd - spanStart);

            ChatUserMentionDTO chatUserMentionDTO = new ChatUserMentionDTO();
            chatUserMentionDTO.setChatUser(span.getChatUserDTO());

            stylingDTO.setStylingReference(chatUserMentionDTO);
            stylingDTOS.add(stylingDTO);
        }
        return stylingDTOS;
    }

    /**
     * Can be called again: each call replaces the adapter and tokenizer and reloads the chat user
     * list from the cache.
     */
    public void setupView(Activity activity, ColleagueContract.GlideInterface glideInterface, int dropDownAnchorId) {
        mActivity = activity;
        mGlideInterface = glideInterface;
        mAdapter = new MentionsAdapter();
        setAdapter(mAdapter);
        setTokenizer(new MentionTokenizer());

        // A null result leaves chatUsers as it was, so a previous list is kept.
        List<ExtensionDTO> extensionDTOS = ExtensionUtils.getAllChatUsers(ValtatixApplication.getAPIClient().getCache().getExtensions());
        if (extensionDTOS != null) {
            chatUsers.clear();
            chatUsers.addAll(extensionDTOS);
            Comparators.SortMode mSortMode = Comparators.SortMode.EXTENSION_FIRSTNAME;
            // The filter walks chatUsers in order, so this sort also fixes the order of the
            // matches in the drop-down.
            Collections.sort(chatUsers, mSortMode.getComparator());
        }
        mAdapter.notifyDataSetChanged();

        setDropDownAnchor(dropDownAnchorId);
    }

    /**
     * Treats a mention token as the text from the nearest "@" before the cursor up to the next
     * space.
     */
    class MentionTokenizer implements MultiAutoCompleteTextView.Tokenizer {
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            while (i > 0 && text.charAt(i - 1) != '@') {
                i--;
            }
            // Reached the start of the text without finding "@".
            if (i < 1 || text.charAt(i - 1) != '@') {
                return cursor;
            }

            return i - 1;
        }

        /**
         * Returns the index of the first space at or after the cursor, or the text length when
         * there is none.
         */
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            int len = text.length();
            while (i < len) {
                if (text.charAt(i) == ' ') {
                    return i;
                } else {
                    i++;
                }
            }
            return len;
        }

        /**
         * The framework passes the chosen drop-down item converted to text, which here is the key
         * string from MentionsAdapter.getItem. That key is parsed back so the extension can be
         * looked up in the cache and its title shown in place of the key.
         */
        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();
            while (i > 0 && text.charAt(i - 1) == ' ') {
                i--;
            }
            ExtensionEntityKey extensionEntityKey = ExtensionEntityKey.fromString(text.toString());

            ExtensionDTO extensionDTO = ValtatixApplication.getAPIClient().getCache().getExtension(extensionEntityKey);

            // Only the chat user key is copied; that is all getStylingDTOs later reports for the
            // mention.
            ChatUserDTO chatUserDTO = new ChatUserDTO();
            chatUserDTO.setKey(extensionDTO.getChatUserKey());

            String name = ContactHelper.getExtensionTitle(extensionDTO);
            name = "@" + name;
            // The span covers "@" plus the title but not the trailing space, and
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside it. For the title
            // "Anna" the result is "@Anna " with the span over 0..5.
            SpannableString sp = new SpannableString(name + " ");
            sp.setSpan(new MentionSpan(getContext().getResources().getColor(R.color.flow_blue), chatUserDTO), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return sp;
        }
    }

    /**
     * Colors the mention text and carries the mentioned chat user, so getStylingDTOs can recover
     * it from the text.
     */
    public static class MentionSpan extends CharacterStyle implements Serializable {
        private ChatUserDTO mChatUserDTO;
        private int mColor;

        private int start;
        private int end;
        private int flags;

        public MentionSpan(int color, ChatUserDTO chatUserDTO) {
            this.mColor = color;
            this.mChatUserDTO = chatUserDTO;
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            // Only the text color changes; the rest of the paint is left alone.
            textPaint.setColor(this.mColor);
        }

        public ChatUserDTO getChatUserDTO() {
            return mChatUserDTO;
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public int getFlags() {
            return flags;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }
    }

    /**
     * Current drop-down contents, replaced in publishResults and read by every MentionsAdapter
     * method.
     */
    private List<ExtensionDTO> filteredChatUsers = new ArrayList<>();

    private Filter mentionsFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<ExtensionDTO> tempList = new ArrayList<>();
            if (constraint != null) {
                // The constraint is the token from findTokenStart, which begins with "@"; dropping
                // that character and lowercasing turns "@An" into "an", which is then matched
                // case-insensitively anywhere in each title. A lone "@" gives "", which matches
                // every user that has a title.
                String correctedString = constraint.toString().substring(1).toLowerCase();
                for (ExtensionDTO chatUser : chatUsers) {
                    String extensionTitle = ContactHelper.getExtensionTitle(chatUser);
                    if (extensionTitle != null && extensionTitle.toLowerCase().contains(correctedString)) {
                        tempList.add(chatUser);
                    }
                }
            }

            synchronized (this) {
                filterResults.values = tempList;
                filterResults.count = tempList.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults filterResults) {
            // With no matches the previous list is left in place and observers are told the data
            // is invalid instead of being shown an empty list.
            if (filterResults != null && filterResults.count > 0) {
                filteredChatUsers.clear();
                // The cast holds because performFiltering always stores a List of ExtensionDTO in
                // values.
                filteredChatUsers.addAll((List<ExtensionDTO>) filterResults.values);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.notifyDataSetInvalidated();
            }
        }
    };

    /**
     * Full sorted chat user list filled by setupView; the filter searches it.
     */
    private List<ExtensionDTO> chatUsers = new ArrayList<>();

    class MentionsAdapter extends BaseAdapter implements Filterable {

        public MentionsAdapter() {
        }

        public int getCount() {
            return filteredChatUsers.size();
        }

        /**
         * This key string is what terminateToken receives, so it has to parse with
         * ExtensionEntityKey.fromString.
         */
        public String getItem(int position) {
            return filteredChatUsers.get(position).getKey().getKey();
        }

        public long getItemId(int position) {
            return filteredChatUsers.get(position).getKey().getId();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.mention_list_item, null);

            final ExtensionDTO chatUserDTO = filteredChatUsers.get(position);
            ImageView mImageView = convertView.findViewById(R.id.avatar);

            // Shows a placeholder icon first; the avatar load that follows targets the same
            // ImageView.
            mImageView.setImageResource(R.drawable.ic_account_circle_white_48dp);
            GlideHelper.getOvalAvatar(mActivity, mGlideInterface.getRequestManager(), chatUserDTO.getContact(), null).into(mImageView);

            TextView mTextView = convertView.findViewById(R.id.title);
            mTextView.setText(ContactHelper.getExtensionTitle(chatUserDTO));
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return mentionsFilter;
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        final InputConnection ic = super.onCreateInputConnection(editorInfo);
        editorInfo.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        editorInfo.imeOptions |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
        EditorInfoCompat.setContentMimeTypes(editorInfo, new String[]{"image/gif"});

        return InputConnectionCompat.createWrapper(ic, editorInfo, new InputConnectionCompat.OnCommitContentListener() {
            public boolean onCommitContent(InputContentInfoCompat gifInfo, int action, Bundle bundle) {
                // From API 25 the keyboard can pass a temporary read grant that has to be
                // requested before the URI is read; if the request throws, the content is refused
                // by returning false.
                if (BuildCompat.isAtLeastNMR1() && (action & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                    try {
                        gifInfo.requestPermission();
                    } catch (Exception e) {
                        return false;
                    }
                }

                // The grant stays held for the listener that receives the content; with no
                // listener it is released, yet the content is still reported as handled.
                if (mListener != null) {
                    mListener.onKeyboardMediaEvent(new KeyboardMediaEvent(gifInfo, "image/gif"));
                } else {
                    gifInfo.releasePermission();
                }
                return true;
            }
        });
    }

    public interface KeyboardMediaEventListener {
        void onKeyboardMediaEvent(KeyboardMediaEvent event);
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void addKeyboardMediaListener(KeyboardMediaEventListener listener) {
        this.mListener = listener;
    }

    public void removeKeyboardMediaListener() {
        mListener = null;
    }
}
