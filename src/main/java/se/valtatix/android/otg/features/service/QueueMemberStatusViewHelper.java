/*
 * Sets the queue status icon and status line. setQueueMembersLoggedIn picks one state from
 * QueueInfo and sets the icon, tint, text and text color for it: the queue is open with the user
 * as the only logged-in member, open with nobody logged in, open with others logged in, closed, or
 * there is no info at all. When the user is a member, the icon is handed to
 * setQueueMemberIconForUser, which shows the user's avatar and dims it while that member is logged
 * out.
 */
package se.valtatix.android.otg.features.service;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.QueueInfo;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.QueueMemberDTO;

public class QueueMemberStatusViewHelper {
    private static final Logger LOG = LoggerFactory.getLogger(QueueMemberStatusViewHelper.class);


    /**
     * Does nothing for a null member. The image comes from the logged-in extension's contact, not
     * from the member, so the member only controls the alpha.
     */
    public static void setQueueMemberIconForUser(ImageView imageView, QueueMemberDTO queueMember) {
        if (queueMember != null) {
            ContactDTO me = ValtatixApplication.getLoggedInExtension().getContact();
            if (me != null) {
                Drawable imageDrawable = null;
                // Only a contact with an avatar resource gets an oval bitmap; otherwise, or when
                // that bitmap is null, the generic account icon is used.
                if (me.getAvatarResource() != null) {
                    imageDrawable = ImageHelperUtils.getOvalBitmapFromContact(imageView.getContext(), me, false);
                }

                if (imageDrawable != null) {
                    imageView.setImageDrawable(imageDrawable);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    //add default icon of person
                    imageView.setImageResource(R.drawable.ic_account_circle_white_48dp);
                    imageView.setVisibility(View.VISIBLE);
                }
            } else {
                //add default icon of "me"
                imageView.setImageResource(R.drawable.ic_account_circle_white_48dp);
                imageView.setVisibility(View.VISIBLE);
            }
            //if we're using the member icon but we are logged out:
            //semitransparent icon for marking the member as logged out
            if (queueMember.getLoggedIn()) {
                imageView.setImageAlpha(255);
            } else {
                imageView.setImageAlpha(128);
            }
        }
    }

    public static void setQueueMembersLoggedIn(QueueInfo queueInfo, ImageView queueStatusIcon, TextView queueStatusText) {
        Context context = queueStatusIcon.getContext();
        // Alpha is reset here because setQueueMemberIconForUser may have left this view at 128 on
        // an earlier call; no other path in this method sets it.
        queueStatusIcon.setImageAlpha(255);

        if (queueInfo != null) {
            if (queueInfo.isQueueOpen()) {
                // This is checked before the zero case: the user being logged in with a count of
                // one means the user is the only logged-in member, shown with a blue check.
                if (queueInfo.getUserIsLoggedIn() && queueInfo.getNumberOfLoggedInUsers() == 1) {
                    queueStatusIcon.setImageResource(R.drawable.ic_check_circle_white_24dp);
                    queueStatusIcon.setColorFilter(ContextCompat.getColor(context, R.color.flow_blue));
                    queueStatusIcon.setVisibility(View.VISIBLE);

                    queueStatusText.setText(context.getString(R.string.queue_only_logged_in_member).toUpperCase());
                    queueStatusText.setTextColor(ContextCompat.getColor(context, R.color.flow_blue));
                    queueStatusText.setVisibility(View.VISIBLE);

                } else if (queueInfo.getNumberOfLoggedInUsers() == 0) {
                    queueStatusIcon.setColorFilter(ContextCompat.getColor(context, R.color.app_red));
                    queueStatusIcon.setImageResource(R.drawable.ic_error_white_24dp);
                    queueStatusIcon.setVisibility(View.VISIBLE);

                    queueStatusText.setText(context.getString(R.string.queue_none_logged_in).toUpperCase());
                    queueStatusText.setTextColor(ContextCompat.getColor(context, R.color.app_red));
                    queueStatusText.setVisibility(View.VISIBLE);

                } else if (queueInfo.getNumberOfLoggedInUsers() >= 0) {
                    if (queueInfo.getMyQueueMember() != null) {
                        //Logged in queue member status icon
                        setQueueMemberIconForUser(queueStatusIcon, queueInfo.getMyQueueMember());
                        // Clears any tint left from another state so the avatar shows in its own
                        // colors.
                        queueStatusIcon.setColorFilter(null);  //set no color if we display image
                    } else {
                        //queue open icon
                        if (queueInfo.getNumberOfLoggedInUsers() > 0) {
                            //someone else logged in
                            queueStatusIcon.setColorFilter(ContextCompat.getColor(context, R.color.flow_blue));
                            queueStatusIcon.setImageResource(R.drawable.ic_headset_mic_white_24dp);
                        } else {
                            //No one logged in and not me either
                            queueStatusIcon.setColorFilter(ContextCompat.getColor(context, R.color.app_light_grey));
                            queueStatusIcon.setImageResource(R.drawable.ic_headset_mic_white_24dp);
                        }
                        queueStatusIcon.setVisibility(View.VISIBLE);
                    }

                    queueStatusText.setTextColor(ContextCompat.getColor(context, R.color.app_light_grey));
                    // Example: for a title X and 3 users the text is "X: 3". The span starts one
                    // character past the first colon, so " 3" is mid grey and the rest light grey.
                    // If the title itself contains a colon, the span starts there instead.
                    String simpleStatusText = context.getString(R.string.queue_member_logged_in_title).toUpperCase() + ": " + queueInfo.getNumberOfLoggedInUsers();
                    Spannable spanText = new SpannableString(simpleStatusText);
                    spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.app_mid_grey)), simpleStatusText.indexOf(":") + 1, simpleStatusText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    queueStatusText.setText(spanText);
                    queueStatusText.setVisibility(View.VISIBLE);
                }
            } else {
                //queue closed icon
                if (queueInfo.getMyQueueMember() != null) {
                    //Logged out queue member status icon
                    queueStatusIcon.setColorFilter(null);  //set no color if we display image
                    setQueueMemberIconForUser(queueStatusIcon, queueInfo.getMyQueueMember());
                    queueStatusIcon.setVisibility(View.VISIBLE);
                } else {
                    //queue closed icon
                    queueStatusIcon.setColorFilter(ContextCompat.getColor(context, R.color.app_light_grey));
                    queueStatusIcon.setImageResource(R.drawable.ic_headset_mic_white_24dp);
                    queueStatusIcon.setVisibility(View.VISIBLE);
                }

                //queue closed status text
                queueStatusText.setTextColor(ContextCompat.getColor(context, R.color.app_light_grey));
                String simpleStatusText = context.getString(R.string.queue_member_logged_in_title).toUpperCase() + ": " + queueInfo.getNumberOfLoggedInUsers();
                Spannable spanText = new SpannableString(simpleStatusText);
                spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.app_mid_grey)), simpleStatusText.indexOf(":") + 1, simpleStatusText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                queueStatusText.setText(spanText);
                queueStatusText.setVisibility(View.VISIBLE);
            }
        } else {
            //no queue info available
            queueStatusIcon.setColorFilter(null);
            queueStatusIcon.setVisibility(View.INVISIBLE);
            queueStatusText.setVisibility(View.INVISIBLE);
        }

    }
}
