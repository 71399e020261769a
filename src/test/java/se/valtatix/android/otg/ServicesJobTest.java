/*
 * Runs one long scenario across the Services tab: queue login, members, call strategy, opening
 * hours, events, welcoming sounds, recording, waiting sound, statistics and the conference room.
 * Server state is set up through request() and checked through stored(), and waitFor polls both
 * until the background work has landed. Each screen is reached with open(), which starts a real
 * activity from the intent the caller fired; returnResult() then hands a finished screen's result
 * back to the caller. Screens opened earlier, such as info, welcoming and closed, stay alive and
 * are used again later, so the order of the steps matters. text() flattens the visible texts with
 * "|" after each one, and find() and tap() locate views by the text they show.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.features.conference.ConferenceActivity;
import se.valtatix.android.otg.features.queue.main.QueueMainActivity;
import se.valtatix.android.otg.features.queue.openhours.QueueOpenHoursActivity;
import se.valtatix.android.otg.features.queue.openhours.event.QueueEditCalenderEvent;
import se.valtatix.android.otg.features.queue.openhours.event.QueueEventEdit;
import se.valtatix.android.otg.features.queue.openhours.event.QueueEvents;
import se.valtatix.android.otg.features.queue.overview.QueueMemberRecyclerView;
import se.valtatix.android.otg.features.queue.overview.QueueOverviewActivity;
import se.valtatix.android.otg.features.queue.overview.SelectUserActivity;
import se.valtatix.android.otg.features.queue.overview.info.QueueInfoActivity;
import se.valtatix.android.otg.features.queue.overview.info.strategy.QueueCallStrategyActivity;
import se.valtatix.android.otg.features.queue.statistics.QueueStatisticsActivity;
import se.valtatix.android.otg.features.queue.welcoming.QueueSoundManager;
import se.valtatix.android.otg.features.queue.welcoming.QueueWelcomingActivity;
import se.valtatix.android.otg.features.queue.welcoming.SoundPlayerActivity;
import se.valtatix.android.otg.features.queue.welcoming.profilenotavailable.QueueWelcomingProfileNotAvaliableActivity;
import se.valtatix.android.otg.features.queue.welcoming.profilenotavailable.numberpicker.NumberPickerActivity;
import se.valtatix.android.otg.features.queue.welcoming.recorder.SoundRecorderActivity;
import se.valtatix.android.otg.features.settings.PremiumWebview;
import se.valtatix.android.otg.module.songpicker.SongPickerActivity;
import se.valtatix.android.otg.module.stringpicker.StringPickerActivity;
import se.valtatix.android.otg.shared.fragments.MainActivityFragment;
import se.valtatix.api.internal.dto.SoundDTO;

public class ServicesJobTest extends AppTestBase {

    @Test
    public void queuesAndConferenceRoomFromTheServicesTab() throws Exception {
        // The PBX offers the customer a premium upgrade, and the customer has no shared voicemail.
        assertEquals(200, request("PUT", "/purchases/available/purchasable-701", "{\"purchasableType\":\"premium_quotation\"}").getResponseCode());
        // The 204 confirms the delete; it comes before login so that the app's first fetch already
        // sees no shared voicemail.
        assertEquals(204, request("DELETE", "/voicemails/voicemail-501", null).getResponseCode());
        MainActivity main = login();
        // The bottom navigation items are found by their tag, which must equal the FragmentType
        // constant; child() throws an AssertionError if no item has it.
        tap(child(main.findViewById(R.id.navview2), MainActivityFragment.FragmentType.SERVICES));
        // Waiting for the last service to load makes sure the list is complete before it is
        // searched for "Support".
        waitFor(() -> text(main.findViewById(R.id.service_recyclerview)).contains("Weekly meeting"));
        View services = main.findViewById(R.id.service_recyclerview);
        assertTrue(text(services).contains("Support"));

        // The upgrade banner shows its word and opens the premium page with the user's company.
        View banner = main.findViewById(R.id.upgradebanner);
        waitFor(banner::isShown);
        // The trailing bar is what text() adds after each text view, so the banner shows exactly
        // one text.
        assertEquals("Upgrade licence|", text(banner));
        // The URL comes from the parcelled copy of the intent; the "+" is the form encoding of the
        // space in the company name.
        assertTrue(open(main, banner, PremiumWebview.class).getIntent().getStringExtra("URL")
                .endsWith("&companyName=Example+AB&customerEntityKey=customer-1"));

        // Log out of the queue and in again; the server gets each state.
        QueueMainActivity queue = open(main, find(services, "Support"), QueueMainActivity.class);
        CompoundButton login = queue.findViewById(R.id.queue_login_switch);
        // The switch starts checked because the member is logged in; checking it first also keeps
        // the clicks below from running before the state has loaded.
        waitFor(login::isChecked);
        // Each click flips the switch and sends the new state, and the stored member record shows
        // the result.
        login.performClick();
        waitFor(() -> stored("/queues/queue-401/queueMembers/queuemember-501").contains("\"loggedIn\":false"));
        login.performClick();
        waitFor(() -> stored("/queues/queue-401/queueMembers/queuemember-501").contains("\"loggedIn\":true"));

        QueueOverviewActivity overview = open(queue, queue.findViewById(R.id.queue_calls_header), QueueOverviewActivity.class);
        QueueInfoActivity info = open(overview, overview.findViewById(R.id.edit_press_area), QueueInfoActivity.class);
        // Sara, taken out of the queue on the server, is added again as a colleague.
        assertEquals(204, request("DELETE", "/queues/queue-401/queueMembers/queuemember-503", null).getResponseCode());
        QueueMemberRecyclerView members = open(info, info.findViewById(R.id.members_item), QueueMemberRecyclerView.class);
        RecyclerView memberList = members.findViewById(R.id.activity_queue_members_list);
        // The count of 2 rules out a stale third row for the member that was removed.
        waitFor(() -> text(memberList).contains("Anna Berg|Logged in") && text(memberList).contains("Erik Lund|Logged in")
                && memberList.getAdapter().getItemCount() == 2);
        SelectUserActivity select = open(members, members.findViewById(R.id.floating_add_button), SelectUserActivity.class);
        waitFor(() -> find(select.getWindow().getDecorView(), "Sara Nilsson") != null);
        tap(find(select.getWindow().getDecorView(), "Sara Nilsson"));
        // The action bar text acts as the confirm button, which finishes the selection screen with
        // its result.
        select.findViewById(R.id.actionbar_edit_text).performClick();
        returnResult(select, members);
        // Once the result is returned, the members screen posts the new member; both the stored
        // list and the adapter's count of 3 have to agree.
        waitFor(() -> stored("/queues/queue-401/queueMembers").contains("\"extensionKey\":\"extension-103\"") && memberList.getAdapter().getItemCount() == 3);
        // The third row is scrolled into view so that it gets bound and its texts can be read.
        memberList.scrollToPosition(2);
        // "||" means the text view after the name is empty, so no logged-in state shows for the
        // new member.
        waitFor(() -> text(memberList).contains("Sara Nilsson||"));

        // Call strategy: the second one the picker offers.
        QueueCallStrategyActivity strategy = open(info, info.findViewById(R.id.callstrategy_item), QueueCallStrategyActivity.class);
        StringPickerActivity picker = open(strategy, strategy.findViewById(R.id.call_strategy_option), StringPickerActivity.class);
        // The second row of the picker list; the test relies on the order the picker offers.
        TextView roundRobin = ((AdapterView<?>) picker.findViewById(R.id.listView)).getChildAt(1).findViewById(R.id.key);
        tap(roundRobin);
        returnResult(picker, strategy);
        waitFor(() -> stored("/queues/queue-401").contains("\"queueCallStrategy\":\"roundrobin\""));
        // Reading the label back from the strategy screen shows the picked text was taken over,
        // not only stored.
        waitFor(() -> text(strategy.findViewById(R.id.call_strategy_option)).contains(roundRobin.getText()));

        // Open hours: a start after the end is refused, an earlier one reaches the server.
        QueueOpenHoursActivity openHours = open(info, info.findViewById(R.id.openhours_item), QueueOpenHoursActivity.class);
        waitFor(() -> text(openHours.findViewById(R.id.listView)).contains("08:00 - 17:00"));
        QueueEditCalenderEvent day = open(openHours, find(openHours.findViewById(R.id.listView), "08:00 - 17:00"), QueueEditCalenderEvent.class);
        // 18:00 is after the 17:00 end, so the screen has to refuse it.
        pickTime(day, R.id.from_time, 18);
        waitFor(() -> text(day.getWindow().getDecorView()).contains(day.getString(R.string.queue_opening_hours_invalid_time)));
        // Checked at once, because the refusal must not have sent anything: the stored start is
        // still 08:00.
        assertTrue(stored("/queues/queue-401/calendar/openingHours").contains("\"start\":\"2024-05-06T08:00:00.000+0000\""));
        // 09:00 is before the end, so this time the change reaches the server.
        pickTime(day, R.id.from_time, 9);
        waitFor(() -> stored("/queues/queue-401/calendar/openingHours").contains("T09:00"));
        // Back finishes the edit screen, which returnResult() requires.
        day.onBackPressed();
        returnResult(day, openHours);
        waitFor(() -> text(openHours.findViewById(R.id.listView)).contains("09:00 - 17:00"));

        // A calendar event added (with the queue's first profile) shows in the list.
        QueueEvents events = open(openHours, openHours.findViewById(R.id.irregularEvents), QueueEvents.class);
        assertTrue(text(events.findViewById(R.id.recyclerView)).contains("Closed"));
        QueueEventEdit event = open(events, events.findViewById(R.id.floating_add_button), QueueEventEdit.class);
        // Saves the new event with the queue's first profile, which the edit screen fills in by
        // itself.
        event.findViewById(R.id.edit_press_area).performClick();
        returnResult(event, events);
        waitFor(() -> text(events.findViewById(R.id.recyclerView)).contains("Open"));

        // A welcoming sound is played and picked.
        QueueWelcomingActivity welcoming = open(info, info.findViewById(R.id.welcomingmessage_item), QueueWelcomingActivity.class);
        SongPickerActivity songs = open(welcoming, find(welcoming.findViewById(R.id.activity_queue_welcoming_list), "Open"), SongPickerActivity.class);
        waitFor(() -> text(songs.findViewById(R.id.listView)).contains("Welcome to support"));
        // ShadowMediaPlayer only plays sources it has media info for, so a 4000 ms clip is
        // registered for exactly the URI and header map the player passes; any other URI or
        // headers would find nothing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("https://www1.voiceapp.example/sounds/usersound-1101.wav"), Collections.singletonMap("Cookie", "JSESSIONID=null")),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        // The row holding the sound's text; the arrow in it starts playback.
        View row = row(find(songs.findViewById(R.id.listView), "Welcome to support"));
        row.findViewById(R.id.right_arrow).performClick();
        // The row is looked up again, since the list may rebind its rows; the arrow's drawable
        // switches to the pause icon while the sound plays.
        waitFor(() -> shadowOf(((ImageView) row(find(songs.findViewById(R.id.listView), "Welcome to support")).findViewById(R.id.right_arrow)).getDrawable())
                .getCreatedFromResId() == R.drawable.ic_pause_circle_outline_black_24dp);
        // A tap on the row picks the sound, and the picker finishes with it as its result.
        tap(songs.findViewById(R.id.listView), "Welcome to support");
        returnResult(songs, welcoming);
        waitFor(() -> stored("/queues/queue-401").contains("\"name\":\"Welcome to support\""));
        waitFor(() -> text(welcoming.findViewById(R.id.activity_queue_welcoming_list)).contains("Welcome to support"));

        // The Closed profile forwards to a colleague's number picked for it.
        QueueWelcomingProfileNotAvaliableActivity closed = open(welcoming, find(welcoming.findViewById(R.id.activity_queue_welcoming_list), "Closed"),
                QueueWelcomingProfileNotAvaliableActivity.class);
        NumberPickerActivity numbers = open(closed, closed.findViewById(R.id.activity_queue_welcoming_profile_not_avaliable_song_or_number_layout),
                NumberPickerActivity.class);
        View colleagues = numbers.findViewById(R.id.activity_number_expandable_list);
        // "Sales" is a group in the expandable list, and its loading marks the list as filled.
        waitFor(() -> text(colleagues).contains("Sales"));
        // Back on the screen (paused and resumed), it lists each colleague once.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(numbers);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(numbers);
        // One second of real time lets that refresh land before the group is expanded.
        long refreshed = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > refreshed);
        // Expanding the group shows its colleagues.
        tap(colleagues, "Sales");
        waitFor(() -> text(colleagues).contains("Erik Lund"));
        // split with limit -1 keeps empty trailing parts, so the number of parts minus one is the
        // number of times the name occurs; for "Erik Lund|Other|" that gives 2 - 1 = 1.
        assertEquals(1, text(colleagues).split("Erik Lund", -1).length - 1);
        tap(colleagues, "Erik Lund");
        returnResult(numbers, closed);
        // The colleague's work number is stored on the Closed profile.
        waitFor(() -> stored("/queues/queue-401/profiles/profile-42").contains("\"number\":\"+46812345602\""));
        assertTrue(text(closed.getWindow().getDecorView()).contains("+46812345602"));

        // A sound is recorded and saved, not without a name; the server has it with its PIN and bytes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        QueueSoundManager manager = sounds(welcoming);
        SoundRecorderActivity recorder = open(manager, manager.findViewById(R.id.floating_add_button), SoundRecorderActivity.class);
        // The first tap starts recording.
        recorder.findViewById(R.id.record_circle).performClick();
        // The clip that the phone's recorder writes at the path the screen gave it.
        Files.write(Paths.get(recorder.getCacheDir() + "recording.tmp"), "clip".getBytes());
        // The second tap stops it.
        recorder.findViewById(R.id.record_circle).performClick();
        // Saving opens the name prompt that name() fills in.
        recorder.findViewById(R.id.edit_press_area).performClick();
        // An empty name is refused with the no_name message, and the recorder stays open.
        name("");
        waitFor(() -> text(recorder.getWindow().getDecorView()).contains(recorder.getString(R.string.no_name)));
        recorder.findViewById(R.id.edit_press_area).performClick();
        // With a name the save goes through, and the recorder finishes.
        name("Opening soon");
        waitFor(recorder::isFinishing);
        // The manager is opened again so that its list is fetched with the new sound in it.
        manager = sounds(welcoming);
        // The new sound's playback URL is not known in advance, so the provider gives a 4000 ms
        // clip for any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        SoundPlayerActivity player = open(manager, find(manager.findViewById(R.id.listView), "Opening soon"), SoundPlayerActivity.class);
        // The sound as the player screen received it, with its key, PIN and playback URL.
        SoundDTO sound = (SoundDTO) player.getIntent().getSerializableExtra(SoundPlayerActivity.DATA_SOUND_DTO);
        assertTrue(stored("/sounds/" + sound.getKey().getKey()).contains("\"recordingPIN\":\"" + sound.getRecordingPIN() + "\""));
        // The stored bytes are the ones written to the recording file.
        assertEquals("clip", stored("/" + sound.getPlaybackURL()));

        // Renamed, the sound is played and hung up on by the Closed profile, also when opened again.
        player.findViewById(R.id.activity_queue_info_name_edit_button).performClick();
        name("Closed now");
        // Saving the new name finishes the player.
        player.findViewById(R.id.edit_press_area).performClick();
        waitFor(player::isFinishing);
        assertTrue(stored("/sounds/" + sound.getKey().getKey()).contains("\"name\":\"Closed now\""));
        SongPickerActivity closedSongs = open(closed, closed.findViewById(R.id.activity_queue_welcoming_profile_not_avaliable_play_container),
                SongPickerActivity.class);
        waitFor(() -> text(closedSongs.findViewById(R.id.listView)).contains("Closed now"));
        tap(closedSongs.findViewById(R.id.listView), "Closed now");
        returnResult(closedSongs, closed);
        // The profile's number is a fixed prefix followed by the sound's recording PIN.
        waitFor(() -> stored("/queues/queue-401/profiles/profile-42").contains("\"number\":\"0046000000000" + sound.getRecordingPIN() + "\""));
        closed.onBackPressed();
        // The welcoming screen gets the result only after the Closed screen has finished.
        returnResult(closed, welcoming);
        // the list shows the method once the screen has the queue again from the server
        waitFor(() -> text(welcoming.findViewById(R.id.activity_queue_welcoming_list)).contains("Play a sound and hang up"));
        QueueWelcomingProfileNotAvaliableActivity closedAgain = open(welcoming, find(welcoming.findViewById(R.id.activity_queue_welcoming_list), "Closed"),
                QueueWelcomingProfileNotAvaliableActivity.class);
        // Both the method and the sound name show, each followed by the "|" that text() adds.
        waitFor(() -> text(closedAgain.getWindow().getDecorView()).matches(".*Play a sound and hang up\\|.*Closed now\\|.*"));

        // Deleted, the sound leaves the server and the list.
        manager = sounds(welcoming);
        player = open(manager, find(manager.findViewById(R.id.listView), "Closed now"), SoundPlayerActivity.class);
        // Deleting the sound finishes the player.
        player.findViewById(R.id.delete_button).performClick();
        waitFor(player::isFinishing);
        // stored() answers an empty string once the sound is gone from the server.
        assertEquals("", stored("/sounds/" + sound.getKey().getKey()));
        // A freshly opened manager fetches its list again, without the deleted sound.
        assertFalse(text(sounds(welcoming).findViewById(R.id.listView)).contains("Closed now"));

        // A waiting sound from the queue's settings is picked.
        SongPickerActivity waiting = open(info, info.findViewById(R.id.waitingsound_item), SongPickerActivity.class);
        waitFor(() -> text(waiting.findViewById(R.id.listView)).contains("Classical"));
        tap(waiting.findViewById(R.id.listView), "Classical");
        returnResult(waiting, info);
        // The queue's waiting sound is stored under the key of the picked sound.
        waitFor(() -> stored("/queues/queue-401/waitingSound").contains("usersound-1202"));
        waitFor(() -> text(info.findViewById(R.id.waitingsound_item)).contains("Classical"));

        // Statistics, opened from the queue screen's widget.
        waitFor(() -> queue.findViewById(R.id.ic_launch).getVisibility() == View.VISIBLE);
        QueueStatisticsActivity statistics = open(queue, queue.findViewById(R.id.left_holder), QueueStatisticsActivity.class);
        // Moves the main looper's clock on two seconds, so work posted with a delay runs before
        // the bars are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Each bar sits in a card; the same bar id is used in every card, so the card has to be
        // found first.
        assertEquals(80, progress(statistics, R.id.answer_ratio, R.id.day_progress));
        assertEquals(84, progress(statistics, R.id.answer_ratio, R.id.month_progress));
        assertEquals(60, progress(statistics, R.id.servicelevel_1, R.id.day_progress));
        assertEquals(63, progress(statistics, R.id.servicelevel_1, R.id.week_progress));
        assertEquals(73, progress(statistics, R.id.servicelevel_2, R.id.day_progress));

        // The conference room is opened from the Services list of the main screen, which is still
        // alive.
        ConferenceActivity conference = open(main, find(services, "Weekly meeting"), ConferenceActivity.class);
        RecyclerView conferenceMembers = conference.findViewById(R.id.conference_members);
        waitFor(() -> text(conferenceMembers).contains("Erik Lund"));
        // A contacts refresh that lands after the extensions leaves the colleague named.
        ValtatixApplication.getAPIClient().getContacts().blockingGet();
        // Rebinding the rows with the new contacts is what could lose the name.
        conferenceMembers.getAdapter().notifyDataSetChanged();
        // Runs the rebind and the layout before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The message argument shows the list's texts if the name is missing.
        assertTrue(text(conferenceMembers), text(conferenceMembers).contains("Erik Lund"));

        // The invite icon offers the ways to invite.
        assertTrue(conference.findViewById(R.id.toolbar_right_icon).isShown());
        conference.findViewById(R.id.toolbar_right_icon).performClick();
        // The choices of the latest alert dialog, in the order it lists them.
        assertEquals("[SMS, E-mail, Calendar, Chat]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
    }

    /**
     * Taps the view and answers the screen it starts, given its intent as Android hands it on:
     * parcelled, so that its extras are copies.
     */
    private static <T extends Activity> T open(Activity from, View view, Class<T> type) throws InterruptedException {
        tap(view);
        // The tap may start the screen from background work, so the test polls; peek leaves the
        // intent in place.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Taking the intent removes it, so the next open() waits for the next start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the tap opened a different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Writing and reading the intent back gives copies of its extras, so changes the new
        // screen makes do not reach the caller's objects.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel; without it createFromParcel would start reading at the end of what
        // was written.
        parcel.setDataPosition(0);
        // setup() runs the screen through create, start and resume, so its views exist when it is
        // returned.
        return Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    /** Hands what the finished screen set as its result to the screen that asked for it. */
    private static void returnResult(Activity finished, Activity caller) {
        // Fails if the screen has not finished, so no result can be handed over before the screen
        // has set it.
        assertTrue(finished.isFinishing());
        // The result code and result intent are passed to the caller's onActivityResult, with the
        // finished screen's intent standing for the request.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Opens the sound manager from the welcoming screen and answers it once it lists the sounds. */
    private static QueueSoundManager sounds(Activity welcoming) throws InterruptedException {
        QueueSoundManager manager = open(welcoming, welcoming.findViewById(R.id.manage_sound_button), QueueSoundManager.class);
        // "Summer hours" is one of the listed sounds; seeing it means the list has loaded.
        waitFor(() -> text(manager.findViewById(R.id.listView)).contains("Summer hours"));
        return manager;
    }

    /** Types the name into the name prompt that shows and presses OK. */
    private static void name(String name) {
        // The name prompt is the latest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_name_text)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK button posted on the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the time picker from the given row and confirms the given hour with minute 0;
     * pickTime(day, R.id.from_time, 9) sets 09:00.
     */
    private static void pickTime(Activity activity, int row, int hour) throws InterruptedException {
        activity.findViewById(row).performClick();
        // Both checks are needed: the latest dialog may still be an earlier one, or a picker that
        // is not shown yet.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the screen handle the picked time before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a progress bar inside a card; for example the day bar of the answer ratio card gives
     * 80.
     */
    private static int progress(Activity activity, int card, int bar) {
        return ((ProgressBar) activity.findViewById(card).findViewById(bar)).getProgress();
    }

    /**
     * Taps the first view, depth first, whose text contains the given text.
     */
    private static void tap(View list, String text) {
        tap(find(list, text));
    }

    /** Clicks the view, or in a list the row holding it, or else the first view inside that listens. */
    private static void tap(View view) {
        View row = row(view);
        // List rows do not react to performClick, so the click goes through the list's item
        // listener with the row's position and id.
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else if (!row.hasOnClickListeners() && row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                tap(((ViewGroup) row).getChildAt(i));
            }
        } else {
            // Clicks the view itself, with or without a listener.
            row.performClick();
        }
    }

    /** The list row holding the view, or the view itself outside a list. */
    private static View row(View view) {
        // Climbs the parents and stops at the first view whose parent is a list; for a text view
        // in a row layout inside a ListView, that gives the row layout.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView || v.getParent() instanceof RecyclerView) {
                return v;
            }
        }
        // Outside any list, the view itself is returned.
        return view;
    }

    /**
     * Finds a direct child of the group by its tag, using the tag's own equals.
     */
    private static View child(ViewGroup group, Object tag) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (tag.equals(group.getChildAt(i).getTag())) {
                return group.getChildAt(i);
            }
        }
        // Failing here names the missing tag, rather than leaving a null for the caller.
        throw new AssertionError("no " + tag);
    }

    /** The first text view that shows the text. */
    private static View find(View view, String text) {
        // Matches by contains, not equals, so "Support" also finds a longer text that holds it.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        // Hidden groups are skipped with all their children; a text view is matched whatever its
        // own visibility.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no text view under the view holds the text.
        return null;
    }

    /** The texts a view shows. */
    private static String text(View view) {
        if (view instanceof TextView) {
            // Each text is followed by "|", so a row "Anna Berg" with the status "Logged in" gives
            // "Anna Berg|Logged in|".
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        // A group that is not visible adds nothing; a view that is neither a text view nor a group
        // also gives an empty string.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
