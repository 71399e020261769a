/*
 * Generated ButterKnife binder for AgentChatSessionsFragment. The constructor lets the superclass
 * bind its views first, then finds the empty view, loading view and recycler view in the source
 * view and stores them in the fragment's fields. unbind nulls those fields before delegating to
 * the superclass and throws if it is called a second time.
 */
package se.valtatix.android.otg.features.agentchat.chatlist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment_ViewBinding;
import se.valtatix.android.otg.shared.view.ValtatixEmptyView;

public class AgentChatSessionsFragment_ViewBinding extends ValtatixSecondPaneFragment_ViewBinding {
  private AgentChatSessionsFragment target;

  public AgentChatSessionsFragment_ViewBinding(AgentChatSessionsFragment target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if an id is missing from the layout or the view has another
    // type.
    target.valtatixEmptyView = Utils.findRequiredViewAsType(source, R.id.valtatix_empty_view, "field 'valtatixEmptyView'", ValtatixEmptyView.class);
    target.loadingChatView = Utils.findRequiredViewAsType(source, R.id.loading_chat_view, "field 'loadingChatView'", RelativeLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.chat_sessions_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AgentChatSessionsFragment target = this.target;
    // A second unbind fails here, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.valtatixEmptyView = null;
    target.loadingChatView = null;
    target.mRecyclerView = null;

    super.unbind();
  }
}
