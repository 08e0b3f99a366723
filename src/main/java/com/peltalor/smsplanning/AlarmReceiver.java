/*
 * Sends each scheduled message when its alarm fires. ComposeFragment saves a DbItem and then calls
 * schedule, which sets a wake-up broadcast that carries the item's id. When it fires, onReceive
 * reloads the item from MessageRepository and sends its text to every number. It then marks the
 * item sent and, for a repeating item, saves and schedules a copy one period later. schedule must
 * run after save, because the alarm is keyed by the id that save assigns. The refresh broadcast at
 * the end goes out whether or not the item was found.
 */
package com.peltalor.smsplanning;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.peltalor.smsplanning.db.DbItem;
import com.peltalor.smsplanning.db.MessageRepository;

import java.util.Calendar;

/**
 * Sends a scheduled message when its alarm goes off, marks it sent and, for a repeating message,
 * schedules the next one. The home screen is then told to refresh.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Key of the item id in the alarm intent; schedule writes it and onReceive reads it back.
     */
    private static final String EXTRA_ID = "id";

    /**
     * Calendar fields by the index of R.array.repeat_array: none, day, week, month, year.
     */
    private static final int[] REPEAT_FIELDS = {
            0, Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR
    };

    /**
     * Sets the alarm for the item's scheduled date. The item must be saved, so that it has its id.
     */
    public static void schedule(Context context, DbItem item) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(EXTRA_ID, item.getId());
        // One PendingIntent per item: the id as request code keeps their alarms apart.
        PendingIntent operation = PendingIntent.getBroadcast(context, item.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at the wall-clock millis of getScheduledDate and wakes the device.
        // Calling schedule again for the same id matches the same PendingIntent, so it replaces
        // the earlier alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, item.getScheduledDate().getTime(), operation);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MessageRepository repository = MessageRepository.getInstance();
        // A message deleted since it was scheduled is not there any more.
        DbItem item = repository.get(intent.getIntExtra(EXTRA_ID, -1));
        // An item without a valid number is neither sent nor marked sent, yet the refresh below
        // still goes out.
        if (item != null && item.hasValidNumber()) {
            SmsManager smsManager = SmsManager.getDefault();
            String message = item.getMessage();
            // A message longer than one SMS goes out in parts.
            boolean isLong = SmsMessage.calculateLength(message, false)[0] > 1;
            // The part count is worked out once for all recipients. For example, a 200-character
            // GSM-7 text counts as two parts, so each number gets divideMessage's pieces.
            for (String number : item.getNumberList()) {
                if (isLong) {
                    smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(message), null, null);
                } else {
                    smsManager.sendTextMessage(number, null, message, null, null);
                }
            }
            // Marked sent before any repeat is made, so this row moves to the sent list and the
            // copy becomes a new scheduled row.
            item.setSent(true);
            repository.save(item);

            if (item.getRepeat() != 0) {
                // The next one keeps the time of day; only the day moves on by the period.
                Calendar day = Calendar.getInstance();
                // getDate is the midnight of the day and getTime the offset into it, as
                // ComposeFragment.schedule splits them. For example, 5 March with repeat 1 becomes
                // 6 March.
                day.setTimeInMillis(item.getDate());
                // Repeat must be 1 to 4 here, so that it indexes a real Calendar field.
                day.add(REPEAT_FIELDS[item.getRepeat()], 1);

                // The copy is a new DbItem, so save inserts it as a new row and schedule then keys
                // its alarm by that new id.
                DbItem next = new DbItem();
                next.setNumbers(item.getNumbers());
                next.setMessage(item.getMessage());
                next.setRepeat(item.getRepeat());
                next.setDate(day.getTimeInMillis());
                next.setTime(item.getTime());
                repository.save(next);
                schedule(context, next);
            }
        }
        context.sendBroadcast(new Intent("action.refresh"));
    }
}
