/*
 * Binds PostDetailActivity's views and colours. The one-argument constructor uses the window's
 * decor view as the lookup root. The two-argument constructor fills recyclerView and chatComponent
 * by id and type through findRequiredViewAsType, then resolves both colour fields from the source
 * view's context. unbind clears the two view fields and forgets the target, so a second call
 * throws IllegalStateException.
 */
package se.valtatix.android.otg.features.chat.messages.postdetail;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.module.chatinput.ChatInputContract;

public class PostDetailActivity_ViewBinding implements Unbinder {
  private PostDetailActivity target;

  public PostDetailActivity_ViewBinding(PostDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PostDetailActivity_ViewBinding(PostDetailActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.chatComponent = Utils.findRequiredViewAsType(source, R.id.chatInputComponent, "field 'chatComponent'", ChatInputContract.Component.class);
    Context context = source.getContext();
    // Colours are resolved once at bind time as plain ints, and unbind does not clear them.
    target.color_mid_grey = ContextCompat.getColor(context, R.color.app_mid_grey);
    target.apptheme_base_color = ContextCompat.getColor(context, R.color.apptheme_base_color);
  }

  @Override
  public void unbind() {
    PostDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.chatComponent = null;
  }
}
