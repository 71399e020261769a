package se.valtatix.android.otg.features.chat.sessions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class ChatSessionsAdapter$ColleagueViewHolder_ViewBinding implements Unbinder {
  private ChatSessionsAdapter.ColleagueViewHolder target;

  public ChatSessionsAdapter$ColleagueViewHolder_ViewBinding(
      ChatSessionsAdapter.ColleagueViewHolder target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'mSubtitle'", TextView.class);
    target.mLeftIcon = Utils.findRequiredViewAsType(source, R.id.left_icon, "field 'mLeftIcon'", ImageView.class);
    target.mIconStatus = Utils.findRequiredViewAsType(source, R.id.iconstatus, "field 'mIconStatus'", ImageView.class);
    target.mIconDotLayout = Utils.findRequiredView(source, R.id.status_dot_layout, "field 'mIconDotLayout'");
    target.addIcon = Utils.findRequiredViewAsType(source, R.id.icon_add, "field 'addIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ChatSessionsAdapter.ColleagueViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mSubtitle = null;
    target.mLeftIcon = null;
    target.mIconStatus = null;
    target.mIconDotLayout = null;
    target.addIcon = null;
  }
}
