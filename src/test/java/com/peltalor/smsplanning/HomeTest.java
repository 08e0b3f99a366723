/*
 * Drives the home screen: the scheduled and sent tabs with their empty states, the row content,
 * the delete menu, swipe-to-dismiss with its undo bar and delayed deletion, and the refresh
 * broadcast. Rows are saved through AppTest.save before start. Swipes are built from raw
 * MotionEvents, so the list's own touch handling decides whether a row is dismissed. Time-based
 * behaviour is reached by moving the looper clock with idle rather than by waiting.
 */
package com.peltalor.smsplanning;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.peltalor.smsplanning.db.DbItem;
import com.peltalor.smsplanning.db.MessageRepository;
import com.peltalor.smsplanning.stub.Analytics;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTest {

    private RecyclerView list() {
        return (RecyclerView) view(R.id.fra_home_recycler_view);
    }

    @Test
    public void opensOnScheduledTabWithEmptyStateAdAndTracking() {
        start();
        assertEquals("Messages", activity.getTitle().toString());
        assertTrue(view(R.id.scheduled_tab).isSelected());
        assertEquals(View.VISIBLE, view(R.id.fra_home_empty_container_scheduled).getVisibility());
        assertEquals(View.GONE, view(R.id.fra_home_content).getVisibility());
        // The ad container holds exactly one child view.
        assertEquals(1, ((android.view.ViewGroup) view(R.id.AdContainer)).getChildCount());
        // Only the last reported screen name is checked.
        assertEquals("Messages - SMS planning", Analytics.getScreens().get(Analytics.getScreens().size() - 1));
    }

    @Test
    public void scheduledTabListsMessage() {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2027, Calendar.MARCH, 5);
        // Repeat 2 is weekly, and the numbers string lists two recipients, so the row shows the
        // first name with "+1".
        save("Bob Stone^555-0102;Alice Reed^555-0101", "Happy birthday", day.getTimeInMillis(), (9 * 60 + 30) * 60000L, 2, false);
        start();

        View row = list().getChildAt(0);
        assertEquals(1, list().getChildCount());
        assertEquals("Bob Stone  +1", text(row, R.id.list_item_scheduled_name));
        // The row joins the day, shown with the month name, and the time from the offset, e.g.
        // 09:30 from 34,200,000 ms.
        assertEquals("05-March-2027 - 09:30", text(row, R.id.list_item_scheduled_date));
        assertEquals("Every week", text(row, R.id.list_item_scheduled_repeat));
        assertEquals("Happy birthday", text(row, R.id.list_item_scheduled_text));
    }

    @Test
    public void sentTabListsSentMessagesOrItsEmptyState() {
        // Sent rows appear only on the sent tab; a date and time of 0 are enough there.
        DbItem sent = save("Bob Stone^555-0102", "Sent one", 0, 0, 0, true);
        start();
        click(R.id.sent_tab);
        assertEquals(1, list().getChildCount());
        assertEquals("Sent one", text(list().getChildAt(0), R.id.list_item_scheduled_text));
        assertEquals(View.GONE, view(R.id.fra_home_empty_container_sent).getVisibility());
        // The add button is hidden on the sent tab.
        assertEquals(View.GONE, view(R.id.fra_home_add).getVisibility());

        // Deleted directly in the repository; clicking the tab again reloads from it.
        MessageRepository.getInstance().delete(sent.getId());
        click(R.id.sent_tab);
        assertEquals(View.VISIBLE, view(R.id.fra_home_empty_container_sent).getVisibility());
        assertEquals(View.GONE, view(R.id.fra_home_empty_container_scheduled).getVisibility());
    }

    @Test
    public void deleteFromMenuAsksFirst() {
        DbItem first = save("Bob Stone^555-0102", "First", 0, 0, 0, false);
        save("Alice Reed^555-0101", "Second", 0, 0, 0, false);
        start();

        // The menu asks before deleting: the negative button keeps both rows, and the positive one
        // below removes the first.
        list().getChildAt(0).findViewById(R.id.menu_items).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets any row animation finish before the children are counted.
        idle(1000);
        assertEquals(2, list().getChildCount());

        list().getChildAt(0).findViewById(R.id.menu_items).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertEquals(1, list().getChildCount());
        assertEquals("Second", text(list().getChildAt(0), R.id.list_item_scheduled_text));
        // get returns null once the row is deleted.
        assertNull(MessageRepository.getInstance().get(first.getId()));
    }

    /**
     * Drags the row by dx pixels in the given time, with the MotionEvents a finger would make.
     */
    private void swipe(View row, float dx, long millis) {
        // The touch starts 10 pixels in from the row's top-left corner on screen, so it lands
        // inside the row.
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        float x = at[0] + 10;
        float y = at[1] + 10;
        // All three events share the down time, and their event times spread over millis, which
        // sets the speed the list sees.
        long time = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // One move halfway, then the up at the full distance: a short time reads as a fling, a
        // long time as a slow drag.
        list().dispatchTouchEvent(MotionEvent.obtain(time, time + millis / 2, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(time, time + millis, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle(1000);
    }

    @Test
    public void swipedMessageIsDeletedAfterFourSeconds() {
        DbItem item = save("Bob Stone^555-0102", "Swipe me", 0, 0, 0, false);
        start();
        // Seventy percent of the list width in 300 ms counts as a dismissal.
        swipe(list().getChildAt(0), list().getWidth() * 0.7f, 300);

        // The swiped row is gone from the list but still stored, while the undo bar takes the ad's
        // place.
        assertEquals(View.VISIBLE, view(R.id.fra_home_undo_container).getVisibility());
        assertEquals(View.GONE, view(R.id.AdContainer).getVisibility());
        assertNotNull(MessageRepository.getInstance().get(item.getId()));

        // After four seconds the pending delete is committed, and the bar gives way to the ad
        // again.
        idle(4000);
        assertNull(MessageRepository.getInstance().get(item.getId()));
        assertEquals(View.GONE, view(R.id.fra_home_undo_container).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.AdContainer).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.fra_home_empty_container_scheduled).getVisibility());
    }

    @Test
    public void undoKeepsSwipedMessageAndCancelOnlyHidesTheBar() {
        save("Bob Stone^555-0102", "First", 0, 0, 0, false);
        save("Alice Reed^555-0101", "Second", 0, 0, 0, false);
        start();

        swipe(list().getChildAt(0), list().getWidth() * 0.7f, 300);
        // Undo brings the row back; the five-second idle shows that no delayed delete follows.
        click(R.id.fra_home_undo_btn);
        idle(5000);
        assertEquals(2, MessageRepository.getInstance().getScheduled().size());
        assertEquals(2, list().getChildCount());
        assertEquals(View.GONE, view(R.id.fra_home_undo_container).getVisibility());

        swipe(list().getChildAt(0), list().getWidth() * 0.7f, 300);
        // Cancel hides the bar at once, but the delete still happens when the delay runs out.
        click(R.id.fra_home_cancelled_btn);
        assertEquals(View.GONE, view(R.id.fra_home_undo_container).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.AdContainer).getVisibility());
        idle(4000);
        // Only the unswiped second message remains.
        assertEquals("Second", MessageRepository.getInstance().getScheduled().get(0).getMessage());
        assertEquals(1, list().getChildCount());
    }

    @Test
    public void twoQuickSwipesDeleteTheTwoSwipedMessages() {
        save("Bob Stone^555-0102", "First", 0, 0, 0, false);
        save("Alice Reed^555-0101", "Second", 0, 0, 0, false);
        save("Carol Diaz^555-0199", "Third", 0, 0, 0, false);
        start();

        swipe(list().getChildAt(0), list().getWidth() * 0.7f, 300);
        // After the first swipe the list has shifted, so index 1 is now the third message. Both
        // deletions must survive the second swipe starting a new delay.
        swipe(list().getChildAt(1), list().getWidth() * 0.7f, 300);
        idle(5000);
        assertEquals(1, MessageRepository.getInstance().getScheduled().size());
        assertEquals("Second", MessageRepository.getInstance().getScheduled().get(0).getMessage());
    }

    @Test
    public void undoAfterTwoQuickSwipesOnSentTabKeepsBoth() {
        save("Bob Stone^555-0102", "First", 0, 0, 0, true);
        save("Alice Reed^555-0101", "Second", 0, 0, 0, true);
        save("Carol Diaz^555-0199", "Third", 0, 0, 0, true);
        start();
        click(R.id.sent_tab);

        swipe(list().getChildAt(0), list().getWidth() * 0.7f, 300);
        swipe(list().getChildAt(1), list().getWidth() * 0.7f, 300);
        assertEquals(1, list().getChildCount());
        assertEquals("Second", text(list().getChildAt(0), R.id.list_item_scheduled_text));
        // On the sent tab the undo control is fra_home_undo_btn2; it restores both swiped rows.
        click(R.id.fra_home_undo_btn2);
        idle(5000);
        assertEquals(3, MessageRepository.getInstance().getSent().size());
        assertEquals(3, list().getChildCount());
    }

    @Test
    public void onlyAFarDragOrAFlingDismissesARow() {
        save("Bob Stone^555-0102", "Stay", 0, 0, 0, false);
        start();
        View row = list().getChildAt(0);

        // Thirty percent of the width over two seconds is a slow, short drag: the row snaps back
        // to translation 0 and nothing is dismissed.
        swipe(row, list().getWidth() * 0.3f, 2000);
        assertEquals(View.GONE, view(R.id.fra_home_undo_container).getVisibility());
        assertEquals(0f, row.getTranslationX(), 0f);

        // The same distance in 40 ms is fast enough to count as a fling.
        swipe(row, list().getWidth() * 0.3f, 40);
        assertEquals(View.VISIBLE, view(R.id.fra_home_undo_container).getVisibility());
    }

    @Test
    public void refreshBroadcastReloadsSelectedTab() {
        start();
        // Saved after start, so only the broadcast can make the row appear.
        save("Bob Stone^555-0102", "Later", 0, 0, 0, false);
        activity.sendBroadcast(new Intent("action.refresh"));
        idle(100);
        assertEquals(View.VISIBLE, view(R.id.fra_home_content).getVisibility());
        assertEquals(1, list().getChildCount());

        // The broadcast reloads whichever tab is selected, here the sent one.
        click(R.id.sent_tab);
        save("Bob Stone^555-0102", "Done", 0, 0, 0, true);
        activity.sendBroadcast(new Intent("action.refresh"));
        idle(100);
        assertEquals("Done", text(list().getChildAt(0), R.id.list_item_scheduled_text));
    }
}
