/*
 * Fills the six @BindView fields of ChatSessionsFragment from the inflated layout and clears them
 * again. The fragment gets an instance from ButterKnife.bind in onCreateView and calls unbind in
 * onDestroyView.
 */
package se.valtatix.android.otg.features.chat.sessions;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixEmptyView;

public class ChatSessionsFragment_ViewBinding implements Unbinder {
  private ChatSessionsFragment target;

  @UiThread
  public ChatSessionsFragment_ViewBinding(ChatSessionsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.chat_sessions_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.valtatixEmptyView = Utils.findRequiredViewAsType(source, R.id.valtatix_empty_view, "field 'valtatixEmptyView'", ValtatixEmptyView.class);
    target.loadingChatView = Utils.findRequiredViewAsType(source, R.id.loading_chat_view, "field 'loadingChatView'", RelativeLayout.class);
    target.additionalOptions = Utils.findRequiredViewAsType(source, R.id.additional_options, "field 'additionalOptions'", LinearLayout.class);
    target.optionMessage = Utils.findRequiredViewAsType(source, R.id.option_message, "field 'optionMessage'", LinearLayout.class);
    target.optionMJoinPublic = Utils.findRequiredViewAsType(source, R.id.option_join_public, "field 'optionMJoinPublic'", LinearLayout.class);
  }

  /**
   * Can succeed only once; a second call finds target null and throws IllegalStateException.
   * Setting the fields to null releases the fragment's references to the destroyed views.
   */
  @Override
  @CallSuper
  public void unbind() {
    ChatSessionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.valtatixEmptyView = null;
    target.loadingChatView = null;
    target.additionalOptions = null;
    target.optionMessage = null;
    target.optionMJoinPublic = null;
  }
}
