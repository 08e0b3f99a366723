/*
 * Collects the recipients, the text, the moment and the repeat period, then stores them as a
 * DbItem and sets its alarm. The recipients live in ContactLoader's selection, which the contacts
 * screen shares. The moment lives in the scheduled Calendar, which the two picker dialogs edit and
 * showScheduled prints on the buttons. schedule checks the input, splits the moment into a
 * midnight date and a millisecond offset, saves, arms AlarmReceiver and pops back to home.
 */
package com.peltalor.smsplanning.screens;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixlevia.widget.FloatingEditText;
import com.peltalor.smsplanning.AlarmReceiver;
import com.peltalor.smsplanning.MainActivity;
import com.peltalor.smsplanning.R;
import com.peltalor.smsplanning.SchedulerContext;
import com.peltalor.smsplanning.adapter.ComposeGridAdapter;
import com.peltalor.smsplanning.db.DbItem;
import com.peltalor.smsplanning.db.MessageRepository;
import com.peltalor.smsplanning.model.Contact;
import com.peltalor.smsplanning.util.ContactLoader;
import com.peltalor.smsplanning.widget.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Compose screen: the recipients picked so far, the message, when to send it and how often.
 */
public class ComposeFragment extends Fragment {

    /**
     * Serves both as the back-stack name and as the tag that MainActivity.onContactRemoved looks
     * up.
     */
    public static final String TAG = ComposeFragment.class.getSimpleName();

    private ExpandableHeightGridView grid;
    private FloatingEditText messageInput;
    private Button dateButton;
    private Button timeButton;
    private Spinner repeatSpinner;
    /**
     * The chosen moment, starting from now. It lives as long as the fragment, so it outlasts the
     * view while the contacts screen is shown.
     */
    private final Calendar scheduled = Calendar.getInstance();

    public static ComposeFragment newInstance() {
        return new ComposeFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SchedulerContext app = ((SchedulerContext) getActivity().getApplication());
        app.initTracker(getResources().getString(R.string.tracking_id));
        // Reported as the title, " - " and the app name; the tests read this exact text from
        // Analytics.
        app.trackScreen(getString(R.string.compose_title) + " - " + getString(R.string.app_name));

        // Views are looked up here, after onCreateView, so every field is rebound whenever the
        // view is rebuilt after Back.
        grid = (ExpandableHeightGridView) getView().findViewById(R.id.fra_compose_grid);
        // The grid sits in a ScrollView, so it shows all its rows instead of scrolling itself.
        grid.setExpanded(true);
        messageInput = (FloatingEditText) getView().findViewById(R.id.fra_compose_message);
        repeatSpinner = (Spinner) getView().findViewById(R.id.fra_compose_repeat);

        dateButton = (Button) getView().findViewById(R.id.fra_compose_date);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The three-field set keeps the hour and minute already chosen. The month
                        // is zero-based, as DatePicker passes it.
                        scheduled.set(year, month, dayOfMonth);
                        showScheduled();
                    }
                }, scheduled.get(Calendar.YEAR), scheduled.get(Calendar.MONTH),
                        scheduled.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        timeButton = (Button) getView().findViewById(R.id.fra_compose_time);
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Seconds and milliseconds are cleared below, so the stored offset is a
                        // whole number of minutes. For example, 18:05 gives 65,100,000 ms.
                        scheduled.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        scheduled.set(Calendar.MINUTE, minute);
                        scheduled.set(Calendar.SECOND, 0);
                        scheduled.set(Calendar.MILLISECOND, 0);
                        showScheduled();
                    }
                }, scheduled.get(Calendar.HOUR_OF_DAY), scheduled.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(getActivity())).show();
            }
        });
        // Runs once so the buttons show the starting moment before any dialog is used.
        showScheduled();

        getView().findViewById(R.id.fra_compose_schedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                schedule();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_ attributes on the root are ignored.
        return inflater.inflate(R.layout.fra_compose, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).onComposeScreenShown();
        // A contact may have been picked on the contacts screen.
        refreshGrid();
    }

    /**
     * Shows the picked contacts, or two placeholders (id -1) when there are none: the adapter then
     * makes the whole first cell open the contacts screen.
     */
    public void refreshGrid() {
        // Copied into a new list, so the placeholders added below never enter the loader's
        // selection.
        List<Contact> contacts = new ArrayList<>(ContactLoader.getInstance(getActivity()).getSelectedContacts());
        if (contacts.isEmpty()) {
            contacts.add(new Contact(-1));
            contacts.add(new Contact(-1));
        }
        // A new adapter each time, so the grid is rebuilt from scratch after every pick or
        // removal.
        grid.setAdapter(new ComposeGridAdapter(getActivity(), R.layout.grid_item_compose, contacts));
    }

    private void showScheduled() {
        // Both formats follow the device's locale and its 12- or 24-hour setting.
        dateButton.setText(DateFormat.getDateFormat(getActivity()).format(scheduled.getTime()));
        timeButton.setText(DateFormat.getTimeFormat(getActivity()).format(scheduled.getTime()));
    }

    /**
     * Saves the message as DbItem stores it and sets its alarm, then goes back to the home screen.
     */
    private void schedule() {
        // Read from the loader rather than the grid, so placeholder cells never count as
        // recipients.
        List<Contact> contacts = ContactLoader.getInstance(getActivity()).getSelectedContacts();
        String message = messageInput.getText().toString();
        // The checks run in this order, so when both contacts and text are missing only the
        // contacts toast shows.
        if (contacts.isEmpty()) {
            Toast.makeText(getActivity(), R.string.compose_no_contact, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(getActivity(), R.string.compose_no_message, Toast.LENGTH_SHORT).show();
            return;
        }

        // Entries "name^number" joined by ";", as getNumbersSummary and getNumberList read them.
        StringBuilder numbers = new StringBuilder();
        for (Contact contact : contacts) {
            // The separator goes only between entries, so two contacts give "a^1;b^2" with no
            // trailing ";".
            if (numbers.length() > 0) {
                numbers.append(";");
            }
            numbers.append(contact.getName()).append("^").append(contact.getNumber());
        }

        // Cloned because zeroing the time fields would otherwise change the moment that the
        // buttons show.
        Calendar day = (Calendar) scheduled.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);

        DbItem item = new DbItem();
        item.setNumbers(numbers.toString());
        item.setMessage(message);
        item.setDate(day.getTimeInMillis());
        // For example, 5 March at 9:30 gives date = midnight of 5 March and time = (9*60+30)*60000
        // = 34,200,000 ms.
        item.setTime(scheduled.getTimeInMillis() - day.getTimeInMillis());
        // The spinner position is stored as is and indexes AlarmReceiver.REPEAT_FIELDS, so
        // R.array.repeat_array must keep the order none, day, week, month, year.
        item.setRepeat(repeatSpinner.getSelectedItemPosition());
        item.setSent(false);
        // Saved first, because AlarmReceiver.schedule uses the id that save assigns as the alarm's
        // request code.
        MessageRepository.getInstance().save(item);
        AlarmReceiver.schedule(getActivity(), item);

        // Pops the compose entry off the back stack, which shows the home screen again.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
