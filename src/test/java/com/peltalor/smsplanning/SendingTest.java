/*
 * Drives scheduled sending end to end under Robolectric. A message is scheduled through the
 * compose screen, or saved directly and passed to AlarmReceiver.schedule. The alarm shadow then
 * fires the earliest alarm, and the SMS shadow records what was sent. The tests check that the
 * alarm time equals the item's scheduled date, that a sent item is marked sent and listed under
 * the sent tab, that a repeating item gets a new entry one day later with its own alarm, and that
 * an item deleted before its alarm sends nothing.
 */
package com.peltalor.smsplanning;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.peltalor.smsplanning.db.DbItem;
import com.peltalor.smsplanning.db.MessageRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendingTest extends AppTest {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowSmsManager sms() {
        return shadowOf(android.telephony.SmsManager.getDefault());
    }

    /**
     * Fires the earliest pending alarm, then calls the inherited idle(100) before the caller reads
     * the results.
     */
    private void fireNextAlarm() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        alarms().fireAlarm(alarm);
        idle(100);
    }

    @Test
    public void messageIsSentAtItsTimeAndHomeRefreshes() throws Exception {
        start();
        click(R.id.fra_home_add);
        pick("Bob");
        pick("Carol");
        ((EditText) view(R.id.fra_compose_message)).setText("On my way");
        click(R.id.fra_compose_schedule);
        DbItem item = MessageRepository.getInstance().getScheduled().get(0);
        // The alarm must trigger at exactly the scheduled date of the stored item.
        assertEquals(item.getScheduledDate().getTime(), alarms().peekNextScheduledAlarm().triggerAtTime);

        fireNextAlarm();
        // Only the last sent message is read, so this checks the final send of the picked
        // contacts.
        assertEquals("555-0199", sms().getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("On my way", sms().getLastSentTextMessageParams().getText());
        assertTrue(MessageRepository.getInstance().get(item.getId()).isSent());
        // The scheduled list's empty view shows, because the only scheduled item has now been
        // sent.
        assertEquals(View.VISIBLE, view(R.id.fra_home_empty_container_scheduled).getVisibility());
        click(R.id.sent_tab);
        assertEquals(1, ((RecyclerView) view(R.id.fra_home_recycler_view)).getChildCount());
    }

    @Test
    public void repeatingMessageSchedulesItsNextOccurrence() throws Exception {
        start();
        // One day in milliseconds, 86,400,000.
        long day = 24 * 60 * 60 * 1000L;
        // Date 10 days, time 3,600,000 ms and repeat 1; the later assertions read these values
        // back through getDate, getTime and getRepeat.
        DbItem item = save("Bob Stone^555-0102", "Daily", 10 * day, 3600000L, 1, false);
        AlarmReceiver.schedule(activity, item);
        fireNextAlarm();

        List<DbItem> scheduled = MessageRepository.getInstance().getScheduled();
        // The fired item no longer counts as scheduled; the single entry is its next occurrence.
        assertEquals(1, scheduled.size());
        DbItem next = scheduled.get(0);
        // With repeat 1 the date moves forward by exactly one day, 10 days to 11, while the time,
        // repeat and message stay the same.
        assertEquals(11 * day, next.getDate());
        assertEquals(3600000L, next.getTime());
        assertEquals(1, next.getRepeat());
        assertEquals("Daily", next.getMessage());
        assertEquals(next.getScheduledDate().getTime(), alarms().peekNextScheduledAlarm().triggerAtTime);
        assertEquals(1, ((RecyclerView) view(R.id.fra_home_recycler_view)).getChildCount());
    }

    @Test
    public void deletedMessageSendsNothing() throws Exception {
        start();
        DbItem item = save("Bob Stone^555-0102", "Never", 0, 0, 0, false);
        AlarmReceiver.schedule(activity, item);
        // The alarm is left pending after the delete, so firing it must find no item and send
        // nothing.
        MessageRepository.getInstance().delete(item.getId());
        fireNextAlarm();
        assertNull(sms().getLastSentTextMessageParams());
        assertFalse(MessageRepository.getInstance().getSent().size() > 0);
    }
}
