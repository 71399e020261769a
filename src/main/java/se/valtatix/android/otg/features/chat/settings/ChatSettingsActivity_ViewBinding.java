package se.valtatix.android.otg.features.chat.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

/**
 * Binds the chat settings header avatar; unbind clears it again.
 */
public class ChatSettingsActivity_ViewBinding implements Unbinder {
  private ChatSettingsActivity target;

  @UiThread
  public ChatSettingsActivity_ViewBinding(ChatSettingsActivity target) {
    // Binds against the window's decor view, so the id is searched in the whole activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatSettingsActivity_ViewBinding(ChatSettingsActivity target, View source) {
    this.target = target;

    // Throws when the layout has no such view or it is of another type; the quoted field name goes
    // into that message.
    target.chatSettingsAvatar = Utils.findRequiredViewAsType(source, R.id.chat_settings_avatar, "field 'chatSettingsAvatar'", ChatSettingsAvatar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatSettingsActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field, so the binding keeps no reference to the activity afterwards.
    this.target = null;

    target.chatSettingsAvatar = null;
  }
}
