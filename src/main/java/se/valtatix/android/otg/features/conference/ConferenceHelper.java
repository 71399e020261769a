/*
 * Offers the ways to share a conference's number and PIN. A dialog lists SMS, e-mail, calendar
 * and, when the logged-in user has chat, a chat option. Each option uses the same invite text,
 * built from two string resources, the number and the PIN. The chat path lets the user pick a
 * chat-capable extension. It then opens an existing private session with that user, or first
 * creates one through the API, and starts the chat screen with the invite as the message. Every
 * choice except the calendar is logged to statistics.
 */
package se.valtatix.android.otg.features.conference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.chat.messages.ChatMessagesActivity;
import se.valtatix.android.otg.shared.data.Listable;
import se.valtatix.android.otg.shared.dialog.SelectUserDialog;
import se.valtatix.android.otg.shared.utils.ChatSessionUtils;
import se.valtatix.android.otg.shared.utils.ExtensionUtils;
import se.valtatix.android.otg.shared.utils.StatisticsHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.entity.ChatUserEntityKey;

public class ConferenceHelper {
    private static final Logger LOG = LoggerFactory.getLogger(ConferenceHelper.class);

    public static void inviteToConference(String conferenceTelephoneNumber, String conferencePin, Activity activity, FragmentManager fm){

        final String OPTIONS [] = new String[]{
                activity.getString(R.string.sms),
                activity.getString(R.string.e_mail),
                activity.getString(R.string.calendar),
                activity.getString(R.string.chat)};


        // Chat is last in the list, so removing it for users without chat keeps indexes 0 to 2
        // matching the switch cases below.
        String conferenceOptions [] = !ChatSessionUtils.getLoggedinUserHasChat()
                ? new String[]{activity.getString(R.string.sms), activity.getString(R.string.e_mail), activity.getString(R.string.calendar)}
                : OPTIONS;

        final String finalTelephoneNumber = conferenceTelephoneNumber;
        final String finalPin = conferencePin;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(activity.getString(R.string.conference_send_invite))
                .setItems(conferenceOptions, new DialogInterface.OnClickListener(){

                    public void onClick(DialogInterface dialog, int which) {
                        // The case numbers depend on the array order above; index 3 exists only
                        // when chat is offered.
                        switch (which) {

                            case 0: //SMS
                                ConferenceHelper.sendInviteSMS(finalTelephoneNumber, finalPin, activity);
                                StatisticsHelper.logInviteConferenceWithMethod("Sms");
                                break;
                            case 1: //EMAIL
                                ConferenceHelper.sendInviteEmail(finalTelephoneNumber, finalPin, activity);
                                StatisticsHelper.logInviteConferenceWithMethod("Email");
                                break;
                            case 2: //CALENDER
                                ConferenceHelper.createCalendarEvent(finalTelephoneNumber, finalPin, activity);
                                break;
                            case 3: //CHAT USER
                                ConferenceHelper.sendInviteChat(finalTelephoneNumber, finalPin, activity, fm);
                                StatisticsHelper.logInviteConferenceWithMethod("Chat");
                        }
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static String createInviteBodyText(String tel, String pin, Activity activity) {
        // For number N and PIN P this gives the main text, a space, N, the PIN text, a space and
        // P. No space is added between N and the PIN text, so any spacing has to come from the
        // resources.
        return activity.getString(R.string.conference_send_invite_text_main) + " " + tel + activity.getString(R.string.conference_send_invite_text_with_pin) + " " + pin;
    }
    private static void sendInviteSMS(String finalTelephoneNumber, String finalPin, Activity activity) {
        // The recipient is left empty so the user chooses it in the SMS app; the e-mail path does
        // the same.
        Utils.startSmsClient(activity, "", createInviteBodyText(finalTelephoneNumber, finalPin, activity));
    }

    private static void createCalendarEvent(String finalTelephoneNumber, String finalPin, Activity activity) {
        Utils.startCalendarEvent(activity, activity.getString(R.string.conference_send_invite_text_subject), createInviteBodyText(finalTelephoneNumber, finalPin, activity));
    }

    private static void sendInviteEmail(String finalTelephoneNumber, String finalPin, Activity activity) {
        Utils.startEmailClient(activity, "", activity.getString(R.string.conference_send_invite_text_subject), createInviteBodyText(finalTelephoneNumber, finalPin, activity));

    }

    private static void sendInviteChat(String finalTelephoneNumber, String finalPin, Activity activity, FragmentManager fm) {
        showSelectChatUser(createInviteBodyText(finalTelephoneNumber, finalPin, activity), fm, activity);
    }

    public static void showSelectChatUser(final String message, FragmentManager fm, final Activity activity) {

        final SelectUserDialog selectUserDialog = new SelectUserDialog();
        Bundle args = new Bundle();
        String title = activity.getString(R.string.chat_select_user);
        args.putString(SelectUserDialog.DIALOG_TITLE, title);
        selectUserDialog.setArguments(args);
        // Offers only the extensions that getAllChatUsers picks from the cached extensions,
        // wrapped as Listables for the dialog.
        List<ExtensionDTO> list = ExtensionUtils.getAllChatUsers(ValtatixApplication.getAPIClient().getCache().getExtensions());

        List<Listable> listableList = new LinkedList<>();
        for (ExtensionDTO extensionDTO : list) {
            listableList.add(new Listable.ExtensionListable(extensionDTO));
        }
        selectUserDialog.addListables(listableList);
        selectUserDialog.show(fm, title);
        // The listener is added after show, so it has to be in place before the user picks an
        // entry.
        selectUserDialog.addListener(new SelectUserDialog.SelectUserListener<Listable.ExtensionListable>() {
            @Override
            public void selectedUser(Listable.ExtensionListable listable) {
                // A null selection just closes the dialog.
                if (listable != null) {
                    sendInviteToChat(listable.getExtension().getChatUserKey(), message, activity);
                }
                selectUserDialog.dismiss();
            }
        });
    }

    private static void sendInviteToChat(ChatUserEntityKey chatUserKey, String inviteText, Activity activity) {
        // With no API client, or no logged-in extension with a chat key, there is no sender and
        // the invite is dropped without notice.
        if (ValtatixApplication.getAPIClient() == null) {
            return;
        }
        ExtensionDTO ownExtension = ValtatixApplication.getLoggedInExtension();
        if (ownExtension == null || ownExtension.getChatUserKey() == null) {
            return;
        }

        // Reusing a cached private session avoids creating a second session with the same user.
        ChatSessionDTO session = ChatSessionUtils.getCachedPrivateChatSession(chatUserKey);
        if (session != null) {
            //the session is already existing, just go and open it
            openChatSession(session, inviteText, activity);
        } else {
            // The session is built with the user's own chat key as one participant and the
            // selected user as the other.
            ChatSessionDTO newChatSession = ChatSessionUtils.getNewChatsession(ownExtension.getChatUserKey(), chatUserKey);
            ValtatixApplication.getAPIClient().newChatSession(newChatSession)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<ChatSessionDTO>() {

                        @Override
                        public void onSuccess(ChatSessionDTO chatSession) {
                            if (chatSession != null) {
                                openChatSession(chatSession, inviteText, activity);
                            } else {
                                // A success with no session shows a toast but is still reported to
                                // the error handler as a good request.
                                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.chat_create_session_error), Toast.LENGTH_SHORT).show();
                            }
                            SubscriberErrorHandler.okRequest(activity);
                        }

                        @Override
                        public void onError(Throwable e) {
                            SubscriberErrorHandler.handleThrowable(activity, LOG, e);
                        }
                    });
        }
    }

    public static void openChatSession(ChatSessionDTO session, String message, Activity activity) {
        Intent chatIntent = new Intent(activity, ChatMessagesActivity.class);
        // The keys are literal strings, so they must match the names ChatMessagesActivity reads.
        chatIntent.putExtra("EXTRA_DATA", session);
        chatIntent.putExtra("EXTRA_MESSAGE", message);
        activity.startActivityForResult(chatIntent, 1);
    }
}
