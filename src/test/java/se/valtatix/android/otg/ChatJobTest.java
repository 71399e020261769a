package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.features.agentchat.chatlist.AgentChatSessionsActivity;
import se.valtatix.android.otg.features.agentchat.chatlist.AgentChatSessionsFragment;
import se.valtatix.android.otg.features.chat.create.CreateChatActivity;
import se.valtatix.android.otg.features.chat.create.CreatePostActivity;
import se.valtatix.android.otg.features.chat.messages.ChatMessagesActivity;
import se.valtatix.android.otg.features.chat.messages.postdetail.PostDetailActivity;
import se.valtatix.android.otg.features.chat.rooms.CreatePublicRoomActivity;
import se.valtatix.android.otg.features.chat.rooms.PublicRoomsActivity;
import se.valtatix.android.otg.features.chat.settings.ChatSettingsActivity;
import se.valtatix.android.otg.features.chat.settings.adduser.AddUsersActivity;
import se.valtatix.android.otg.module.share.ShareActivity;
import se.valtatix.android.otg.shared.fragments.MainActivityFragment;
import se.valtatix.android.otg.shared.view.ValtatixBtnListItem;
import se.valtatix.android.otg.shared.view.ValtatixFab;
import se.valtatix.android.otg.shared.view.ValtatixSwitchListItem;
import se.valtatix.api.internal.dto.ChatPostDTO;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.entity.ChannelEntityKey;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobTest extends AppTestBase {

    @Test
    public void chatsFromTheChatTab() throws Exception {
        MainActivity main = login();
        ChatMessagesActivity chat = openChat(main, "Sales team");
        assertTrue(shown(main, "Support desk") != null);

        // a received file downloads, its row then shows its button, and a tap opens it in a viewer
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewerActivity");
        IntentFilter viewable = new IntentFilter(Intent.ACTION_VIEW, "application/pdf");
        viewable.addDataType("image/*");
        viewable.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(viewer, viewable);
        View file = (View) shown(chat, "agenda.pdf").getParent();
        assertFalse(file.findViewById(R.id.progress_bar).isShown());
        file.findViewById(R.id.download_button).performClick();
        waitFor(() -> !file.findViewById(R.id.progress_bar).isShown() && file.findViewById(R.id.download_button).isShown());
        file.performClick();
        assertTrue(viewed(chat).startsWith("%PDF"));

        // a chat's messages; an empty message is not sent, a typed one is, and its spinner clears
        // once the server answers
        chat.findViewById(R.id.chat_send).performClick();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("See you at ten");
        chat.findViewById(R.id.chat_send).performClick();
        waitFor(() -> sent(chat, "See you at ten"));
        String stored = stored("/chats/chatsession-601/messages");
        assertEquals(7, count(stored, "DTOSubtype"));
        assertEquals(1, count(stored, "See you at ten"));

        // a photo is uploaded and sent: the camera writes it to the content URI of the app's provider
        // that it is given, and answers OK
        chat.findViewById(R.id.action1).performClick();
        pick("Take a photo");
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("se.valtatix.android.otg.provider", photo.getAuthority());
        try (OutputStream out = chat.getContentResolver().openOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> shown(chat, "Added an image") != null);
        chat.findViewById(R.id.chat_send).performClick();
        waitFor(() -> stored("/chats/chatsession-601/messages").matches(".*\"fileName\":\"[^\"]*\\.jpg\".*"));
        RecyclerView messages = chat.findViewById(R.id.recycler_view);
        waitFor(() -> {
            View last = messages.getLayoutManager().findViewByPosition(messages.getAdapter().getItemCount() - 1);
            return last != null && last.findViewById(R.id.image_view) != null
                    && ((ImageView) last.findViewById(R.id.image_view)).getDrawable() != null;
        });
        // a picture chosen from the gallery is uploaded and sent with a caption
        chat.findViewById(R.id.action1).performClick();
        pick("Choose from gallery");
        File stand = new File(chat.getCacheDir(), "stand.png");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(stand));
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(stand)));
        waitFor(() -> shown(chat, "Added an image") != null);
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Our stand");
        chat.findViewById(R.id.chat_send).performClick();
        waitFor(() -> sent(chat, "Our stand"));
        // reopened, the chat shows it with its caption; downloaded, a tap opens it in a viewer
        shadowOf(main).clearNextStartedActivities();
        ChatMessagesActivity withStand = openChat(main, "Sales team", "Our stand");
        ImageView image = (ImageView) onCard(shown(withStand, "Our stand"), R.id.image_view);
        assertTrue(image.getDrawable() != null);
        onCard(image, R.id.download_button).performClick();
        waitFor(() -> !onCard(image, R.id.progress_bar).isShown());
        assertFalse(onCard(image, R.id.download_button).isShown());
        click(image);
        assertFalse(viewed(withStand).isEmpty());

        // a post in the chat, from the text already typed, which can be created as it stands
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Supplier meeting at ten");
        chat.findViewById(R.id.action2).performClick();
        CreatePostActivity post = next(chat, CreatePostActivity.class);
        assertTrue(post.findViewById(R.id.actionbar_edit_text).isEnabled());
        ((EditText) post.findViewById(R.id.title)).setText("Friday");
        post.findViewById(R.id.actionbar_edit_text).performClick();
        waitFor(post::isFinishing);
        ((EditText) chat.findViewById(R.id.chat_input)).setText("");
        waitFor(() -> shown(chat, "Supplier meeting at ten") != null);
        // liked and commented on (an empty comment is not sent), it shows both again when reopened;
        // unliked, its count is 0, on the server too
        PostDetailActivity detail = openPost(chat, "Supplier meeting at ten");
        String likes = "/chats/chatsession-601/messages/" + ((ChatPostDTO) detail.getIntent()
                .getSerializableExtra(PostDetailActivity.EXTRA_CHAT_POST_DTO)).getKey() + "/likes";
        detail.findViewById(R.id.image_thumb).performClick();
        waitFor(() -> stored(likes).contains("\"key\":\"chatuser-301\",\"extensionKey\":\"extension-101\""));
        detail.findViewById(R.id.chat_send).performClick();
        ((EditText) detail.findViewById(R.id.chat_input)).setText("Count me in");
        detail.findViewById(R.id.chat_send).performClick();
        waitFor(() -> shown(detail, "Count me in") != null);
        String comments = stored(likes.replace("likes", "chatcomments"));
        assertTrue(comments, comments.matches("\\[\\{\"message\":\"Count me in\",\"key\":\"chatcomment-\\d+\",\"from\":\\{\"key\":\"chatuser-301\".*\"sent\":\"2.*}]"));
        detail.onBackPressed();
        returnResult(chat, detail);
        PostDetailActivity reopened = openPost(chat, "Supplier meeting at ten");
        waitFor(() -> shown(reopened, "Count me in") != null);
        assertEquals("1", ((TextView) reopened.findViewById(R.id.likes)).getText().toString());
        reopened.findViewById(R.id.image_thumb).performClick();
        waitFor(() -> stored(likes).equals("[]"));
        assertEquals("0", ((TextView) reopened.findViewById(R.id.likes)).getText().toString());
        // the seeded post shows its like and comment
        reopened.onBackPressed();
        ((RecyclerView) chat.findViewById(R.id.recycler_view)).scrollToPosition(0);
        PostDetailActivity seeded = openPost(chat, "The new price list is out.");
        waitFor(() -> shown(seeded, "Thanks, Erik!") != null);
        assertEquals("1", ((TextView) seeded.findViewById(R.id.likes)).getText().toString());

        // settings of another room: mute it and add a member
        click(shown(main, "Support desk"));
        ChatMessagesActivity support = next(main, ChatMessagesActivity.class);
        support.findViewById(R.id.toolbar_right_icon).performClick();
        ChatSettingsActivity settings = next(support, ChatSettingsActivity.class);
        ((ValtatixSwitchListItem) settings.findViewById(R.id.chat_setting_mute_switch)).switchBtn.performClick();
        waitFor(() -> stored("/chats/chatsession-602").contains("chatMuted"));
        addMember(settings, "Sara Nilsson");
        assertTrue(stored("/chats/chatsession-602/members").contains("chatuser-303"));
        // rename it
        click(withText(settings.findViewById(R.id.chatsettings_title_view), "Support desk"));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) withText(rename.getWindow().getDecorView(), "Support desk")).setText("Support team");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> stored("/chats/chatsession-602").contains("\"name\":\"Support team\""));
        // after the chat list's next poll the room is still muted and keeps its members, the added one
        // named; unmuting clears it
        long polled = System.currentTimeMillis() + 6000;
        waitFor(() -> System.currentTimeMillis() > polled);
        assertTrue(stored("/chats/chatsession-602").contains("\"numberOfActiveMembers\":3"));
        support.findViewById(R.id.toolbar_right_icon).performClick();
        ChatSettingsActivity again = next(support, ChatSettingsActivity.class);
        waitFor(() -> shown(again, "Erik Lund") != null && shown(again, "Sara Nilsson") != null && shown(again, "Support team") != null);
        ValtatixSwitchListItem mute = again.findViewById(R.id.chat_setting_mute_switch);
        assertTrue(mute.switchBtn.isChecked());
        mute.switchBtn.performClick();
        waitFor(() -> !stored("/chats/chatsession-602").contains("chatMuted"));
        // every row shown has its title; an owned room has none to create a room or to leave
        assertTrue(shown(again, "Mute chat") != null && shown(again, "Public room") != null && shown(again, "Add users") != null);
        for (int row : new int[] {R.id.btn_create_as_room, R.id.btn_leave_room, R.id.btn_delete_room}) {
            assertFalse(again.findViewById(row).findViewById(R.id.button).isShown());
        }
        // a member made admin shows the Admin mark; removed as admin, the mark goes, on the server too
        memberOption(again, "Erik Lund", "Make admin");
        waitFor(() -> onCard(shown(again, "Erik Lund"), R.id.admin).isShown());
        assertTrue(stored("/chats/chatsession-602").contains("\"admins\":[\"chatuser-301\",\"chatuser-302\"]"));
        memberOption(again, "Erik Lund", "Remove as admin");
        waitFor(() -> !onCard(shown(again, "Erik Lund"), R.id.admin).isShown());
        assertTrue(stored("/chats/chatsession-602").contains("\"admins\":[\"chatuser-301\"]"));
        // a room picture from the gallery (red, sent as JPEG) shows when the settings are opened again
        shadowOf(again.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        again.findViewById(R.id.contact_avatar_change_backdrop).performClick();
        pickRedPicture(again);
        waitFor(() -> stored("/chats/chatsession-602").contains("roomImageResource"));
        support.findViewById(R.id.toolbar_right_icon).performClick();
        ImageView avatar = next(support, ChatSettingsActivity.class).findViewById(R.id.contact_avatar);
        waitFor(() -> showsRed(avatar));

        // a public room left is no longer in the chat tab; its settings offer to leave
        click(shown(main, "Coffee corner"));
        ChatMessagesActivity coffee = next(main, ChatMessagesActivity.class);
        coffee.findViewById(R.id.toolbar_right_icon).performClick();
        ChatSettingsActivity leave = next(coffee, ChatSettingsActivity.class);
        click(shown(leave, "Leave"));
        waitFor(leave::isFinishing);
        waitFor(() -> shown(main, "Coffee corner") == null);

        // a new chat with a colleague
        ((ValtatixFab) main.findViewById(R.id.valtatix_multi_fab)).getMainFAB().performClick();
        main.findViewById(R.id.option_message).performClick();
        CreateChatActivity create = next(main, CreateChatActivity.class);
        waitFor(() -> shown(create, "Erik Lund") != null);
        click(shown(create, "Erik Lund"));
        create.findViewById(R.id.actionbar_edit_text).performClick();
        waitFor(create::isFinishing);
        returnResult(main, create);
        ChatMessagesActivity erik = next(main, ChatMessagesActivity.class);
        assertTrue(stored("/chats").contains("\"roomType\":\"session\""));
        ((EditText) erik.findViewById(R.id.chat_input)).setText("Lunch?");
        erik.findViewById(R.id.chat_send).performClick();
        waitFor(() -> sent(erik, "Lunch?"));
        ChatSessionDTO created = (ChatSessionDTO) erik.getIntent().getSerializableExtra(ChatMessagesActivity.EXTRA_DATA);
        assertTrue(stored("/chats/" + created.getKey().getKey() + "/messages").matches("\\[.*Lunch\\?.*]"));
        // its settings offer to create a room from it
        erik.findViewById(R.id.toolbar_right_icon).performClick();
        assertTrue(shown(next(erik, ChatSettingsActivity.class), "Create group") != null);

        // a public room, created and listed; its creator is its admin, whose settings offer to add
        // users and to edit its name and description, not to leave; a colleague added is listed
        ((ValtatixFab) main.findViewById(R.id.valtatix_multi_fab)).getMainFAB().performClick();
        main.findViewById(R.id.option_join_public).performClick();
        PublicRoomsActivity rooms = next(main, PublicRoomsActivity.class);
        rooms.findViewById(R.id.create).performClick();
        CreatePublicRoomActivity room = next(rooms, CreatePublicRoomActivity.class);
        ((EditText) room.findViewById(R.id.room_name)).setText("Lunch club");
        ((EditText) room.findViewById(R.id.room_description)).setText("Fridays at noon");
        room.findViewById(R.id.create).performClick();
        waitFor(room::isFinishing);
        ChatMessagesActivity lunch = next(room, ChatMessagesActivity.class);
        String club = "/chats/" + ((ChatSessionDTO) lunch.getIntent().getSerializableExtra(ChatMessagesActivity.EXTRA_DATA)).getKey().getKey();
        String clubStored = stored(club);
        assertTrue(clubStored, clubStored.contains("\"admins\":[\"chatuser-301\"]"));
        lunch.findViewById(R.id.toolbar_right_icon).performClick();
        ChatSettingsActivity clubSettings = next(lunch, ChatSettingsActivity.class);
        waitFor(() -> shown(clubSettings, "Add users") != null);
        assertTrue(withText(clubSettings.findViewById(R.id.chatsettings_title_view), "Lunch club") != null);
        assertTrue(withText(clubSettings.findViewById(R.id.chatsettings_description_view_admin), "Fridays at noon") != null);
        assertFalse(clubSettings.findViewById(R.id.btn_leave_room).findViewById(R.id.button).isShown());
        returnResult(clubSettings, addMember(clubSettings, "Sara Nilsson"));
        waitFor(() -> shown(clubSettings, "Sara Nilsson") != null);
        PublicRoomsActivity roomsAgain = Robolectric.buildActivity(PublicRoomsActivity.class).setup().get();
        waitFor(() -> shown(roomsAgain, "Lunch club") != null);

        // text shared from another app into a chosen chat
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Agenda: prices");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        click(shown(share, "Sales team"));
        share.findViewById(R.id.actionbar_edit_text).performClick();
        share.findViewById(R.id.actionbar_edit_text).performClick();
        waitFor(share::isFinishing);
        waitFor(() -> stored("/chats/chatsession-601/messages").contains("Agenda: prices"));
        // it shows in that chat as the user's own
        shadowOf(main).clearNextStartedActivities();
        ChatMessagesActivity sales = openChat(main, "Sales team", "Agenda: prices");
        assertEquals("Me:", author(shown(sales, "Agenda: prices")));

        // a channel's new agent chats, listed while the cache holds no channel
        Intent agent = new Intent(main, AgentChatSessionsActivity.class).putExtra(AgentChatSessionsActivity.EXTRA_DATA, new ChannelEntityKey(7))
                .putExtra(AgentChatSessionsActivity.EXTRA_TYPE, AgentChatSessionsFragment.SESSIONS_TYPE_NEW);
        RecyclerView agentChats = Robolectric.buildActivity(AgentChatSessionsActivity.class, agent).setup().get().findViewById(R.id.chat_sessions_recycler_view);
        waitFor(() -> agentChats.getAdapter().getItemCount() == 1);
    }

    /** Opens the chat tab and in it the named chat, once its messages show. */
    static ChatMessagesActivity openChat(MainActivity main, String name) throws InterruptedException {
        return openChat(main, name, "I'll join you.");
    }

    /** Opens the chat tab and in it the named chat, once it shows the message, scrolled to its end. */
    static ChatMessagesActivity openChat(MainActivity main, String name, String message) throws InterruptedException {
        main.findViewById(R.id.navview2).findViewWithTag(MainActivityFragment.FragmentType.CHAT).performClick();
        waitFor(() -> shown(main, name) != null);
        click(shown(main, name));
        ChatMessagesActivity chat = next(main, ChatMessagesActivity.class);
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return shown(chat, message) != null;
        });
        return chat;
    }

    /** Taps the item of the popup menu that shows, once it shows. */
    private static void pick(String item) throws InterruptedException {
        waitFor(() -> popupItem(item) != null);
        View row = popupItem(item);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView menu = (ListView) row.getParent();
        menu.performItemClick(row, menu.getPositionForView(row), 0);
    }

    private static TextView popupItem(String item) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return withText(windows.get(windows.size() - 1), item);
    }

    /** Hands the finished activity's result to the one that started it. */
    private static void returnResult(Activity to, Activity from) {
        Intent started = shadowOf(to).peekNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Whether the chat shows the message with its sending spinner gone. */
    private static boolean sent(Activity chat, String message) {
        TextView shown = shown(chat, message);
        return shown != null && ((View) shown.getParent()).findViewById(R.id.sending_progress).getVisibility() == View.GONE;
    }

    /** The author shown on the chat card that holds the view. */
    private static String author(View view) {
        return ((TextView) onCard(view, R.id.author)).getText().toString();
    }

    /** The view with the id on the chat card that holds the view. */
    private static View onCard(View view, int id) {
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    /**
     * What the viewer that the activity starts next reads through the content URI it is given (past
     * the main screen's contacts permission prompt, which it shows four seconds after it resumes).
     */
    private static String viewed(Activity from) throws IOException, InterruptedException {
        Intent view;
        do {
            waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
            view = shadowOf(from).getNextStartedActivity();
        } while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(view.getAction()));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("se.valtatix.android.otg.provider", view.getData().getAuthority());
        return new String(from.getContentResolver().openInputStream(view.getData()).readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    /** Opens the post from its card in the chat. */
    private static PostDetailActivity openPost(ChatMessagesActivity chat, String message) throws InterruptedException {
        waitFor(() -> shown(chat, message) != null);
        click(shown(chat, message));
        return next(chat, PostDetailActivity.class);
    }

    /** Adds the colleague through the chat settings' "Add users" and answers the finished screen. */
    private static AddUsersActivity addMember(ChatSettingsActivity settings, String name) throws InterruptedException {
        ((ValtatixBtnListItem) settings.findViewById(R.id.btn_add_member)).btn.performClick();
        AddUsersActivity addUsers = next(settings, AddUsersActivity.class);
        waitFor(() -> shown(addUsers, name) != null);
        click(shown(addUsers, name));
        addUsers.findViewById(R.id.edit_press_area).performClick();
        waitFor(addUsers::isFinishing);
        return addUsers;
    }

    /** Taps the member in the chat settings, then the option of the member dialog. */
    private static void memberOption(ChatSettingsActivity settings, String member, String option) throws InterruptedException {
        click(shown(settings, member));
        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("chatmemberdialogue") != null);
        click(withText(((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("chatmemberdialogue")).getView(), option));
    }

    /**
     * Picks "Gallery" in the change-picture dialog that the screen shows, answers the gallery with a
     * red picture, as the phone's gallery app would, and confirms its upload.
     */
    static void pickRedPicture(FragmentActivity screen) throws Exception {
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("changeAvatarDialog") != null);
        click(((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("changeAvatarDialog"))
                .getView().findViewById(R.id.gallery).findViewById(R.id.title));
        File picture = new File(screen.getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        red.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Whether the image view shows the red picture (as JPEG, a shade off). */
    static boolean showsRed(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(40, 40) == 0xfffe0000;
    }

    static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    /** Clicks the view, or the nearest parent that takes clicks. */
    static void click(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static TextView shown(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text);
    }

    /** The shown text view under root whose text is the given one, or null. */
    private static TextView withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
