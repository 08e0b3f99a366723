/*
 * Base class for the UI tests. Before each test it resets ContactLoader and registers a fresh
 * contacts provider with three entries; after each test it destroys the image loader. Tests call
 * start to build MainActivity, then act through click, pick and the view lookups. Each of these
 * advances the paused main looper with idle, so posted work runs before the assertions. save
 * writes a DbItem straight through MessageRepository, so data must be saved before start for the
 * first list to show it.
 */
package com.peltalor.smsplanning;

import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltalor.smsplanning.db.DbItem;
import com.peltalor.smsplanning.db.MessageRepository;
import com.peltalor.smsplanning.stub.ContactsProvider;
import com.peltalor.smsplanning.util.ContactLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would: three phone contacts in the stand-in provider, then MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Set by start; view, click and the screen lookups all read it, so they need start first.
     */
    protected MainActivity activity;

    @Before
    public void addContacts() {
        // The loader reads the contacts once per process; each test has a new provider.
        ContactLoader.instance = null;
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        contacts.insert(ContactsContract.Data.CONTENT_URI, ContactsProvider.phone(1, "Bob Stone", "555-0102"));
        contacts.insert(ContactsContract.Data.CONTENT_URI, ContactsProvider.phone(2, "Carol Diaz", "555-0199"));
        contacts.insert(ContactsContract.Data.CONTENT_URI, ContactsProvider.phone(3, "Alice Reed", "555-0101"));
    }

    @After
    public void stopImageLoader() {
        // The loader is a process-wide singleton; the next test's application initialises it again.
        ImageLoader.getInstance().destroy();
    }

    protected MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the tasks posted during setup run before the test looks at the views.
        idle(100);
        return activity;
    }

    protected void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task due by then. Delayed
        // work, such as the four-second delete, is therefore reached without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * date and time follow the split that ComposeFragment uses, midnight millis plus an offset
     * into the day. numbers is "name^number" entries joined by ";".
     */
    protected static DbItem save(String numbers, String message, long date, long time, int repeat, boolean sent) {
        DbItem item = new DbItem();
        item.setNumbers(numbers);
        item.setMessage(message);
        item.setDate(date);
        item.setTime(time);
        item.setRepeat(repeat);
        item.setSent(sent);
        // After save the item carries its id, which the tests pass to get and delete.
        MessageRepository.getInstance().save(item);
        return item;
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected void click(int id) {
        // performClick calls the click listener directly, without any touch events.
        view(id).performClick();
        idle(100);
    }

    protected GridView grid() {
        return (GridView) view(R.id.fra_compose_grid);
    }

    protected RecyclerView contacts() {
        return (RecyclerView) view(R.id.fra_contacts_recycler);
    }

    /**
     * Opens the contacts screen from the grid's add control and taps the contact with this name.
     */
    protected void pick(String name) {
        // The first cell either holds a separate add control or, when the grid is empty, acts as
        // the control itself; the one that is visible gets clicked.
        View add = grid().getChildAt(0).findViewById(R.id.grid_item_add);
        (add.getVisibility() == View.VISIBLE ? add : grid().getChildAt(0)).performClick();
        idle(100);
        // Rows are matched by prefix because each row's text is the name, then a newline, then the
        // number.
        for (int i = 0; i < contacts().getChildCount(); i++) {
            if (text(contacts().getChildAt(i), R.id.list_item_contact_name).startsWith(name)) {
                contacts().getChildAt(i).performClick();
            }
        }
        idle(100);
    }
}
