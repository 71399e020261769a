/*
 * Renders the list built by PostDetailActivity: a post row and grouped comment rows, chosen by
 * view type. The adapter keeps the last known comment count. When a replacement list arrives with
 * a higher count, it calls the view's newMessages. addItem raises the count without that callback,
 * so a comment the user just sent is not reported as new. PostViewHolder delegates drawing to
 * ValtatixPostView. PostCommentsViewHolder rebuilds the author header and one message view per
 * grouped text.
 */
package se.valtatix.android.otg.features.chat.messages.postdetail;

import android.arch.lifecycle.LifecycleObserver;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.chat.messages.postdetail.author.AuthorView;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.ungrouped.UngroupedAdapter;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;

/**
 * An {@link UngroupedAdapter} that shows a chat post followed by its comments.
 */

public class PostDetailAdapter extends UngroupedAdapter implements LifecycleObserver {

  private static final Logger LOG = LoggerFactory.getLogger(PostDetailAdapter.class);

  private PostContract.View mView;
  private ChatSessionEntityKey entityKey;
  /**
   * The highest comment count reported so far. It changes only in addItem and in setList when the
   * count grows.
   */
  private int nbrComments;

  PostDetailAdapter(PostContract.View view, ChatSessionEntityKey entityKey, List<PresentableItem> items, int currentNbrComments) {
    super(view, items);
    mView = view;
    this.entityKey = entityKey;
    this.nbrComments = currentNbrComments;
  }

  /**
   * Appends to mItems without notifying. The caller must call notifyDataSetChanged.
   */
  public void addItem(PostCommentItem item, int currentNbrComments) {
    mItems.add(item);
    nbrComments = currentNbrComments;
  }

  /**
   * The list is always replaced, but the callback fires only on a strict increase. Starting from a
   * count of 4, a poll of 5 calls newMessages and stores 5. A later poll of 3 stays silent and
   * leaves 5 stored, so a following poll of 4 is silent too.
   */
  public synchronized void setList(List<PresentableItem> list, int currentNbrComments) {
    super.setItems(list);
    if (this.nbrComments < currentNbrComments) {
      LOG.debug("### adapter new items " + this.nbrComments + " " + currentNbrComments);
      nbrComments = currentNbrComments;
      mView.newMessages();
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    RecyclerView.ViewHolder holder;
    switch (viewType) {
      case PresentableItem.Types.CHAT_POST_COMMENT:
        View commentsView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_comment_view, viewGroup, false);
        holder = new PostCommentsViewHolder(commentsView);
        break;
      case PresentableItem.Types.CHAT_POST:
        View postView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_post_item_view, viewGroup, false);
        holder = new PostViewHolder(postView);
        break;
      default:
        holder = null;
        break;
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // The comment holder looks up its own item by position, while the post holder receives its
    // PostItem here.
    if (viewHolder instanceof PostCommentsViewHolder)
      ((PostCommentsViewHolder) viewHolder).renderView(position);
    else if (viewHolder instanceof PostViewHolder)
      ((PostViewHolder) viewHolder).renderView(((PostItem) mItems.get(position)));
  }

  class PostCommentsViewHolder extends RecyclerView.ViewHolder {
    ViewGroup itemView;
    AuthorView authorView;
    LinearLayout messagesHolder;

    PostCommentsViewHolder(View v) {
      super(v);
      itemView = (ViewGroup) v;
      authorView = v.findViewById(R.id.author_view);
      messagesHolder = v.findViewById(R.id.messages_holder);
    }

    void renderView(int position) {
      // Holders are recycled, so message views from an earlier bind are removed first.
      if (messagesHolder.getChildCount() > 0)
        messagesHolder.removeAllViews();
      PostCommentItem item = ((PostCommentItem) getItemFromPosition(position));
      authorView.setAuthorName(item.getUser());
      authorView.setDate(item.getDate(), item.getUser(), true);
      // getUserContact can return null when the sender is not cached, and that null is passed on
      // to setAvatar.
      authorView.setAvatar(mView.getActivity(), item.getUserContact(), mView);
      authorView.setVisibility(View.VISIBLE);
      List<String> messages = item.getMessages();
      int count = messages.size();
      for (int i = 0; i < count; i++) {
        final String message = messages.get(i);
        View commentMessageView = LayoutInflater.from(mView.getViewContext()).inflate(R.layout.chat_comment_message, messagesHolder, false);
        ValtatixTextView commentView = commentMessageView.findViewById(R.id.comment);
        commentView.setText(message);
        // Dividers separate messages within a group, so the last message has none. For example,
        // three messages show dividers under the first two only.
        if (i == (count - 1))
          commentMessageView.findViewById(R.id.divider).setVisibility(View.GONE);
        messagesHolder.addView(commentMessageView);
      }
    }
  }

  class PostViewHolder extends RecyclerView.ViewHolder {
    ValtatixPostView postView;

    PostViewHolder(View v) {
      super(v);
      postView = v.findViewById(R.id.post_view);
    }

    void renderView(PostItem item) {
      // Passes the logged-in user's key and this adapter's session key along with the post.
      postView.setContent(mView, item.getPostDTO(), ValtatixApplication.getLoggedInKey(), entityKey, false);
    }
  }
}
