/*
 * Binds ChatMessagesFragment's view fields to views found by id under the given root view, and
 * resolves two colour resources into int fields. Each lookup uses findRequiredViewAsType, which
 * fails with the named field when the id is missing or the view has a different type. unbind
 * clears the view references and then delegates to the parent binding.
 */
package se.valtatix.android.otg.features.chat.messages;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.module.chatinput.ChatInputContract;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment_ViewBinding;

public class ChatMessagesFragment_ViewBinding extends ValtatixSecondPaneFragment_ViewBinding {
    private ChatMessagesFragment target;

    public ChatMessagesFragment_ViewBinding(ChatMessagesFragment target, View source) {
        super(target, source);

        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mSnackbarHolder = Utils.findRequiredViewAsType(source, R.id.snackbar_holder, "field 'mSnackbarHolder'", CoordinatorLayout.class);
        target.progressBarNewMessage = Utils.findRequiredViewAsType(source, R.id.progressbar_new_message_container, "field 'progressBarNewMessage'", FrameLayout.class);
        target.chatInputComponent = Utils.findRequiredViewAsType(source, R.id.chatInputComponent, "field 'chatInputComponent'", ChatInputContract.Component.class);

        // Colours are resolved with the source view's context; they are plain ints, so unbind
        // leaves them untouched.
        Context context = source.getContext();
        target.color_mid_grey = ContextCompat.getColor(context, R.color.app_mid_grey);
        target.apptheme_base_color = ContextCompat.getColor(context, R.color.apptheme_base_color);
    }

    @Override
    public void unbind() {
        ChatMessagesFragment target = this.target;
        // target is nulled before the fields, so a second unbind always throws instead of clearing
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.mSnackbarHolder = null;
        target.progressBarNewMessage = null;
        target.chatInputComponent = null;

        super.unbind();
    }
}
