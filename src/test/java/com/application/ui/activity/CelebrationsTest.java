/*
 * Covers the award, birthday, event and congratulation screens in Robolectric, each test against a
 * freshly started BackendServer whose login also stores the modules. Detail screens are reached
 * the way a user would reach them: BroadcastListTest.tapInList opens a module list and taps a row,
 * ImageDetailTest.started returns the intent that tap started, and the test builds that screen
 * from it. Effects are checked on the server through statistics, which counts rows of its
 * statistics array under the state lock, and through its recorded requests. Where a test needs
 * different data, it edits the server state under the same lock before the screen is opened.
 */
package com.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.AppTestSupport;
import com.application.R;
import com.application.utils.AppPreferences;
import com.application.utils.ApplicationLoader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import stub.BackendServer;
import stub.State;
import unnamed.AwardActionsContract;
import unnamed.CelebrationsContract;
import unnamed.CursorFragment;
import unnamed.MessageFragment;

/** Awards, birthdays and events against the stand-in: an award opens, is congratulated and shows its wishes; today's birthdays, a wish and the message dialog; an event opens; a congratulation opens. */
@RunWith(RobolectricTestRunner.class)
public class CelebrationsTest {

    /**
     * setUp replaces it for each test, and tearDown stops it.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // storeModules needs the preferences that logIn returns, so the two calls run in this
        // order.
        AppPreferences preferences = AppTestSupport.logIn(server);
        AppTestSupport.storeModules(preferences);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop(server);
    }

    /** The list of a module with the item tapped: the intent of the detail screen it starts. */
    Intent openFromList(String moduleId, String title, String broadcastId, Class<?> screen) throws Exception {
        // Chains two helpers from other test classes: tapInList opens the list and taps the row,
        // and started returns the intent it launched for the given screen class.
        return ImageDetailTest.started(BroadcastListTest.tapInList(moduleId, title, broadcastId), screen);
    }

    AwardDetailActivity openAward() throws Exception {
        // Module 6, item 6001 is the award the award tests open.
        Intent intent = openFromList("6", "Awards", "6001", AwardDetailActivity.class);
        return Robolectric.buildActivity(AwardDetailActivity.class, intent).setup().get();
    }

    /** Statistics rows of the stand-in with these values. */
    int statistics(String employeeId, String moduleId, String broadcastId, String actionId) {
        // The scan holds the same lock the tests use while changing state, so it reads the array
        // as one consistent snapshot.
        synchronized (server.state) {
            int n = 0;
            for (JsonElement e : server.state.array("statistics")) {
                JsonObject s = e.getAsJsonObject();
                // A null moduleId matches any module, and every other field must be equal.
                // Example: statistics("1001", null, "1002", "1007") counts rows of employee 1001
                // for id 1002 with action 1007 in any module.
                if (State.str(s, "EmployeeID").equals(employeeId) && (moduleId == null || State.str(s, "ModuleID").equals(moduleId))
                        && State.str(s, "BroadcastID").equals(broadcastId) && State.str(s, "ActionID").equals(actionId)) n++;
            }
            return n;
        }
    }

    @Test
    public void anAwardOfTheStandInOpensFromItsList() throws Exception {
        // Opening the award goes through the list tap, so the intent carries what the list row
        // held.
        AwardDetailActivity award = openAward();

        assertEquals("Star performer of the quarter", award.titleView.getText().toString());
        assertEquals("Ravi Kumar", award.nameView.getText().toString());
        // The date is shown as day, short month name and year.
        assertEquals("10 May 2024", award.dateView.getText().toString());
        assertEquals("For closing the most key accounts in the western region.", award.descriptionView.getText().toString());
        assertEquals("Awards", award.toolbarTitle.getText().toString());
        // opening it is a read of the award on the stand-in
        AppTestSupport.await(() -> statistics("1001", "6", "6001", "1002") == 1);
    }

    @Test
    public void aCongratulationShowsInTheWishesTabAndOnTheStandIn() throws Exception {
        AwardDetailActivity award = openAward();

        award.congratulateButton.performClick();
        assertTrue(award.isCongratulated);
        // The flag is set at once, but the server row arrives later, so it is awaited; exactly one
        // row must exist.
        AppTestSupport.await(() -> statistics("1001", "6", "6001", "1014") == 1);

        award.wishesButton.performClick();
        // The wishes button's intent is rebuilt into a new AwardWishesActivity.
        Intent intent = ImageDetailTest.started(award, AwardWishesActivity.class);
        AwardWishesActivity wishes = Robolectric.buildActivity(AwardWishesActivity.class, intent).setup().get();
        RecyclerView congratulations = wishes.findViewById(R.id.award_actions_list);
        // Waits for both the adapter count and a laid-out row before reading the row's name.
        AppTestSupport.await(() -> congratulations.getAdapter() != null && congratulations.getAdapter().getItemCount() == 1
                && congratulations.getChildCount() == 1);
        TextView name = congratulations.getChildAt(0).findViewById(R.id.award_action_name);
        assertEquals("Asha Rao", name.getText().toString());
        // The wishes screen must have fetched from this path for module 6, item 6001 and action
        // 1014.
        assertTrue(server.state.requestsTo("/api/statistics-detail/6/6001/1014").size() > 0);

        // on the messages tab, a change to the table reloads each list into its own tab
        CursorFragment[] tabs = new CursorFragment[2];
        // Slot 0 takes a CursorFragment that is not a MessageFragment and slot 1 the
        // MessageFragment; if there were more than one of a kind, the last one found would win.
        for (androidx.fragment.app.Fragment f : wishes.getSupportFragmentManager().getFragments()) {
            if (f instanceof CursorFragment) tabs[f instanceof MessageFragment ? 1 : 0] = (CursorFragment) f;
        }
        // Keeping the first tab's cursor lets the wait prove it was replaced, not merely present.
        android.database.Cursor before = tabs[0].cursor;
        ((androidx.viewpager.widget.ViewPager) wishes.findViewById(R.id.viewpager)).setCurrentItem(1);
        // A manual change notice on the award actions table starts the reload, and the messages
        // tab ends with an empty cursor.
        wishes.getContentResolver().notifyChange(AwardActionsContract.CONTENT_URI, null);
        AppTestSupport.await(() -> tabs[0].cursor != before && tabs[1].cursor != null);
        assertEquals(0, tabs[1].cursor.getCount());

        // leaving while the lists load closes the loading dialog
        org.robolectric.android.controller.ActivityController<AwardWishesActivity> again = Robolectric.buildActivity(AwardWishesActivity.class, intent).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        again.pause().stop().destroy();
        assertTrue(!loading.isShowing());
    }

    @Test
    public void aMessagePickedForAnAwardInItsListReachesTheStandIn() throws Exception {
        // the home screen keeps the award module's message texts from its meta
        Robolectric.buildActivity(MotherActivity.class).setup();
        // A non-null selected-tags value serves as the sign that the home screen's setup has run
        // before the list opens.
        AppTestSupport.await(() -> ApplicationLoader.getInstance().getPreferences().getSelectedTags() != null);
        BroadcastRecyclerActivity list = BroadcastListTest.tapInList("6", "Awards", "6001");

        // Row 0 is taken without looking up 6001's position, so this relies on the award being the
        // first row drawn.
        list.mRecyclerView.getChildAt(0).findViewById(R.id.broadcast_message).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView messages = dialog.findViewById(R.id.social_option_list);
        // Three message choices must be laid out; the first is picked and then sent.
        AppTestSupport.await(() -> messages.getChildCount() == 3);
        assertEquals("Congratulations on the award!", ((TextView) messages.getChildAt(0).findViewById(R.id.simple_item_text)).getText().toString());
        messages.getChildAt(0).performClick();
        dialog.findViewById(R.id.text_send).performClick();
        // The picked text is stored on the server as ActionValue, and its ActionID must be 1015.
        AppTestSupport.await(() -> server.state.find("statistics", "ActionValue", "Congratulations on the award!") != null);
        assertEquals("1015", State.str(server.state.find("statistics", "ActionValue", "Congratulations on the award!"), "ActionID"));
    }

    @Test
    public void theBirthdayListShowsTheStandInsPeopleOfTheDayAndAWishReachesIt() throws Exception {
        // Birth dates and templates are changed before the screen opens, since it loads its data
        // during setup.
        synchronized (server.state) {
            // Ravi and Meera were born on this day of the year (32 years back keeps a 29 February)
            for (String id : new String[]{"1002", "1003"}) {
                server.state.user(id).addProperty("BirthDate", LocalDate.now().minusYears(32).toString());
            }
            // the module sets no message templates
            server.state.data.getAsJsonObject("birthdayConfiguration").remove("Templates");
        }
        Intent intent = new Intent(ApplicationLoader.getAppContext(), BirthdayActivity.class).putExtra("moduleId", "8");
        BirthdayActivity birthdays = Robolectric.buildActivity(BirthdayActivity.class, intent).setup().get();
        // Two rows are expected, one for each of the users given today's date.
        AppTestSupport.await(() -> birthdays.adapter != null && birthdays.recyclerView.getChildCount() == 2);

        TextView first = birthdays.recyclerView.getChildAt(0).findViewById(R.id.birthday_name);
        TextView second = birthdays.recyclerView.getChildAt(1).findViewById(R.id.birthday_name);
        assertEquals("Ravi Kumar", first.getText().toString());
        assertEquals("Meera Iyer", second.getText().toString());

        // Wishing the first person records a statistics row with action 1007 and that person's
        // employee id 1002 as BroadcastID.
        birthdays.recyclerView.getChildAt(0).findViewById(R.id.txt_wish).performClick();
        AppTestSupport.await(() -> statistics("1001", null, "1002", "1007") == 1);
        // the list comes back with Ravi wished
        AppTestSupport.await(() -> birthdays.recyclerView.getChildCount() == 2
                && "Wished".contentEquals(((TextView) birthdays.recyclerView.getChildAt(0).findViewById(R.id.txt_wish)).getText()));
        // a refresh from the send button replaces the rows instead of adding them again
        birthdays.sendButton.performClick();
        // settle and the looper idle let the refresh started by the send button finish before the
        // table is counted.
        AppTestSupport.settle(server);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Two rows after the refresh show that the old rows were replaced; appending them would
        // leave four.
        try (android.database.Cursor rows = birthdays.getContentResolver().query(CelebrationsContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(2, rows.getCount());
        }

        // the message button still opens its dialog, with no template to pick
        birthdays.recyclerView.getChildAt(1).findViewById(R.id.txt_message).performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        // With Templates removed, the wish type spinner has no entries.
        assertEquals(0, ((Spinner) message.findViewById(R.id.spinner_wish_types)).getCount());

        // the stand-in's birthday push: its notification opens the birthday GIF
        ServicesTest.deliver(stub.PushMessages.forItem(server.state, "8", "8001"));
        // The notification is looked up by id 8001, the item's id, and the saved intent of its
        // PendingIntent opens the GIF screen.
        Intent tap = shadowOf(shadowOf(ServicesTest.notifications()).getNotification(8001).contentIntent).getSavedIntent();
        GifDetailActivity gif = Robolectric.buildActivity(GifDetailActivity.class, tap).setup().get();
        // The title is read only after gifLoaded is set.
        AppTestSupport.await(() -> gif.gifLoaded);
        assertEquals("Happy birthday, Ravi!", gif.titleView.getText().toString());
    }

    @Test
    public void anEventItemOpensItsDetailScreen() throws Exception {
        // Module 3, item 3001 opens EventDetailActivity.
        Intent intent = openFromList("3", "Events", "3001", EventDetailActivity.class);
        EventDetailActivity event = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();

        assertEquals("Annual sports day", event.titleView.getText().toString());
        assertEquals("Races, relays and a tug of war for every team.", event.descriptionView.getText().toString());
        assertEquals("Events", event.toolbarTitle.getText().toString());
        // the list keeps the event's schedule and venue; the byline holds the date once
        assertEquals("Events Team | 2024-05-08 09:00", event.byView.getText().toString());
        assertEquals("14 Jun 2024, 10:00 - 14 Jun 2024, 17:00", event.scheduleView.getText().toString());
        assertEquals("Main ground", event.venueView.getText().toString());
        // Opening the event records action 1002 for module 3, as opening the award did for module
        // 6.
        AppTestSupport.await(() -> statistics("1001", "3", "3001", "1002") == 1);
    }

    @Test
    public void aCongratulationOpensFromItsListWithItsTextsAndCertificate() throws Exception {
        JsonObject item;
        synchronized (server.state) {
            // a congratulation among the announcements: a copy of the pdf item 1003, of Type "certificate"
            item = server.state.find("broadcasts", "BroadcastID", "1003").deepCopy();
            item.addProperty("BroadcastID", "1901");
            item.addProperty("Type", "certificate");
            item.addProperty("Title", "Well done, Asha");
            item.addProperty("Description", "You completed the safety course.");
            server.state.array("broadcasts").add(item);
        }
        // A certificate-type item opens CongratulationsActivity, and the list passes the module id
        // and description as extras.
        Intent intent = openFromList("1", "Announcements", "1901", CongratulationsActivity.class);
        assertEquals("1", intent.getStringExtra("moduleId"));
        assertEquals("You completed the safety course.", intent.getStringExtra("description"));
        CongratulationsActivity congratulation = Robolectric.buildActivity(CongratulationsActivity.class, intent).setup().get();
        assertEquals("Well done, Asha", congratulation.mTitle);
        assertEquals("You completed the safety course.", congratulation.mDescriptionText.getText().toString());
        // The file link must equal the RemoteURL of the copy's first FileInfo entry.
        assertEquals(State.str(item.getAsJsonArray("FileInfo").get(0).getAsJsonObject(), "RemoteURL"), congratulation.mFileLink);
    }
}
