/*
 * Exercises the compose path end to end. It covers the home add button, the contacts screen and
 * its search, picking and removing recipients in the grid, and scheduling through the picker
 * dialogs. Each test starts MainActivity through AppTest and acts by clicks and typed text. It
 * then checks the title, the grid, the latest toast or the rows that MessageRepository returns.
 */
package com.peltalor.smsplanning;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.peltalor.smsplanning.db.DbItem;
import com.peltalor.smsplanning.db.MessageRepository;
import com.peltalor.smsplanning.stub.Analytics;
import com.peltalor.smsplanning.util.ContactLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ComposeTest extends AppTest {

    /**
     * Home must show first, since only its add button opens compose.
     */
    private void openCompose() {
        start();
        click(R.id.fra_home_add);
    }

    private void search(String query) throws InterruptedException {
        // The item count before the query is the signal: the loop below waits until it changes.
        int before = contacts().getAdapter().getItemCount();
        ((EditText) view(R.id.fra_contacts_search)).setText(query);
        // The filter runs on its own thread and publishes on the main one.
        for (int i = 0; i < 100 && contacts().getAdapter().getItemCount() == before; i++) {
            // The real sleep lets the background filter thread run, and idle then delivers the
            // result it posted to the main looper. The loop gives up after 100 rounds, about two
            // seconds.
            Thread.sleep(20);
            idle(10);
        }
        // Each search in these tests changes the count, for example from 3 to 1 for "rEEd", so the
        // wait ends early.
        idle(100);
    }

    @Test
    public void addButtonOpensComposeAndSlidesAwayWhileTheListScrolls() {
        // Ten rows give the list room to scroll.
        for (int i = 0; i < 10; i++) {
            save("Bob Stone^555-0102", "Message " + i, 0, 0, 0, false);
        }
        start();
        ((RecyclerView) view(R.id.fra_home_recycler_view)).scrollBy(0, 100);
        // The add button slides away with an animation, so the looper is moved past it before the
        // check.
        idle(400);
        assertEquals(View.GONE, view(R.id.fra_home_add).getVisibility());
        ((RecyclerView) view(R.id.fra_home_recycler_view)).smoothScrollBy(0, -100);
        // smoothScrollBy animates, hence the longer idle.
        idle(1000);
        assertEquals(View.VISIBLE, view(R.id.fra_home_add).getVisibility());

        click(R.id.fra_home_add);
        assertEquals("New message", activity.getTitle().toString());
        // An empty selection shows two placeholder cells.
        assertEquals(2, grid().getChildCount());
        activity.onBackPressed();
        idle(100);
        assertEquals("Messages", activity.getTitle().toString());
    }

    @Test
    public void contactsScreenListsPhoneContactsByName() {
        openCompose();
        // With nothing picked, the whole first cell opens the contacts screen.
        grid().getChildAt(0).performClick();
        idle(100);

        assertEquals("Choose a contact", activity.getTitle().toString());
        assertEquals("Choose a contact - SMS planning", Analytics.getScreens().get(Analytics.getScreens().size() - 1));
        // All three provider entries show, sorted by name rather than by insertion order.
        assertEquals(3, contacts().getChildCount());
        assertEquals("Alice Reed\n555-0101", text(contacts().getChildAt(0), R.id.list_item_contact_name));
        assertEquals("Bob Stone\n555-0102", text(contacts().getChildAt(1), R.id.list_item_contact_name));
        assertEquals("Carol Diaz\n555-0199", text(contacts().getChildAt(2), R.id.list_item_contact_name));
        // Universal Image Loader puts the placeholder in for a contact without a photo.
        assertNotNull(((ImageView) contacts().getChildAt(0).findViewById(R.id.list_item_contact_image)).getDrawable());
    }

    @Test
    public void searchFiltersByNameOrNumberIgnoringCase() throws InterruptedException {
        openCompose();
        grid().getChildAt(0).performClick();
        idle(100);

        // Mixed case checks that matching ignores case; "0199" below matches on a number only.
        search("rEEd");
        assertEquals(1, contacts().getChildCount());
        assertTrue(text(contacts().getChildAt(0), R.id.list_item_contact_name).startsWith("Alice Reed"));
        search("");
        assertEquals(3, contacts().getChildCount());
        search("0199");
        assertEquals(1, contacts().getChildCount());
        assertTrue(text(contacts().getChildAt(0), R.id.list_item_contact_name).startsWith("Carol Diaz"));
    }

    @Test
    public void pickedContactShowsInGridUntilRemoved() {
        openCompose();
        pick("Bob");

        assertEquals("New message", activity.getTitle().toString());
        assertEquals(1, ContactLoader.getInstance(activity).getSelectedContacts().size());
        // One real contact replaces the two placeholders.
        assertEquals(1, grid().getChildCount());
        assertEquals("Bob Stone", text(grid().getChildAt(0), R.id.grid_item_compose_name));

        // The cancel control removes the contact, and MainActivity.onContactRemoved then rebuilds
        // the grid.
        grid().getChildAt(0).findViewById(R.id.grid_item_compose_cancel).performClick();
        idle(100);
        assertTrue(ContactLoader.getInstance(activity).getSelectedContacts().isEmpty());
        assertEquals(2, grid().getChildCount());
        // Placeholder cells hide their info container.
        assertEquals(View.GONE, grid().getChildAt(0).findViewById(R.id.grid_item_info_container).getVisibility());
    }

    @Test
    public void scheduleSavesTheMessageAndHomeListsIt() {
        openCompose();
        // Picked in this order, which becomes the order of entries in the stored numbers string.
        pick("Alice");
        pick("Bob");
        ((EditText) view(R.id.fra_compose_message)).setText("See you");
        ((Spinner) view(R.id.fra_compose_repeat)).setSelection(1);
        click(R.id.fra_compose_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate followed by the positive button calls the listener the way a user's OK would.
        date.updateDate(2027, Calendar.MARCH, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(R.id.fra_compose_time);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(R.id.fra_compose_schedule);

        List<DbItem> scheduled = MessageRepository.getInstance().getScheduled();
        assertEquals(1, scheduled.size());
        DbItem item = scheduled.get(0);
        Calendar day = Calendar.getInstance();
        // clear() zeroes every field, so day is local midnight of 5 March 2027, the value the
        // fragment stores as the date.
        day.clear();
        day.set(2027, Calendar.MARCH, 5);
        assertEquals("Alice Reed^555-0101;Bob Stone^555-0102", item.getNumbers());
        assertEquals("See you", item.getMessage());
        assertEquals(day.getTimeInMillis(), item.getDate());
        // (9*60+30)*60000 = 34,200,000 ms after midnight.
        assertEquals((9 * 60 + 30) * 60000L, item.getTime());
        // Repeat 1 is the spinner position that AlarmReceiver maps to a daily step.
        assertEquals(1, item.getRepeat());
        assertFalse(item.isSent());

        assertEquals("Messages", activity.getTitle().toString());
        RecyclerView list = (RecyclerView) view(R.id.fra_home_recycler_view);
        // The home row shows the first recipient and "+1" for the one other.
        assertEquals("Alice Reed  +1", text(list.getChildAt(0), R.id.list_item_scheduled_name));
    }

    @Test
    public void scheduleWithoutContactOrMessageSavesNothing() {
        openCompose();
        ((EditText) view(R.id.fra_compose_message)).setText("Hello");
        // No contact yet: the contacts check runs first and stops before the message is checked.
        click(R.id.fra_compose_schedule);
        assertEquals("Choose at least one contact", ShadowToast.getTextOfLatestToast());

        pick("Bob");
        ((EditText) view(R.id.fra_compose_message)).setText("");
        // Now there is a contact but the text is empty, so the message toast shows.
        click(R.id.fra_compose_schedule);
        assertEquals("Write a message", ShadowToast.getTextOfLatestToast());
        // Neither attempt saved a row, and the screen stays on compose.
        assertTrue(MessageRepository.getInstance().getScheduled().isEmpty());
        assertEquals("New message", activity.getTitle().toString());
    }
}
