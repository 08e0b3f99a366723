/*
 * Shows the contact list from ContactLoader in a RecyclerView and narrows it as the user types in
 * a search field, passing the full search text to the adapter's filter on every change. The layout
 * is inflated in onCreateView, and onActivityCreated then finds its views through getView(), so
 * the view must exist by then. The keyboard is opened for the search field when the screen is
 * built and closed again in onPause, and onResume tells MainActivity that this screen is showing.
 */
package com.peltalor.smsplanning.screens;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.peltalor.smsplanning.MainActivity;
import com.peltalor.smsplanning.R;
import com.peltalor.smsplanning.SchedulerContext;
import com.peltalor.smsplanning.adapter.ContactAdapter;
import com.peltalor.smsplanning.util.ContactLoader;

public class ContactsFragment extends Fragment {

    public static final String TAG = ContactsFragment.class.getSimpleName();

    private EditText searchInput;
    private ContactAdapter adapter;
    private RecyclerView recyclerView;

    public static ContactsFragment newInstance() {
        return new ContactsFragment();
    }

    /**
     * findFocus on the EditText returns the field only while it holds focus, so if focus has moved
     * elsewhere the keyboard is left as it is.
     */
    private void hideKeyboard() {
        Context context = getActivity().getBaseContext();
        View focus = searchInput.findFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SchedulerContext app = ((SchedulerContext) getActivity().getApplication());
        app.initTracker(getResources().getString(R.string.tracking_id));
        app.trackScreen(getString(R.string.compose_choose_contact) + " - " + getString(R.string.app_name));

        recyclerView = (RecyclerView) getView().findViewById(R.id.fra_contacts_recycler);

        // set a LinearLayoutManager with default vertical orientation
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        searchInput = (EditText) getView().findViewById(R.id.fra_contacts_search);
        // Focus is taken before the keyboard is requested so that the soft input below attaches to
        // the search field.
        searchInput.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);

        // The watcher reads the adapter field on each change, so it always filters whichever
        // adapter is current.
        searchInput.addTextChangedListener(new SearchWatcher());

        // The adapter is built from the loader's full contact list; filtering narrows what it
        // shows.
        adapter = new ContactAdapter(ContactLoader.getInstance(getActivity()).getContacts(), getActivity());

        // set the adapter
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the root's layout_ attributes are not applied from a
        // parent.
        return inflater.inflate(R.layout.fra_contacts, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).onContactsScreenShown();
    }

    private class SearchWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change passes the whole current text, not just the edited range; Filter.filter
            // does the matching off the UI thread and publishes the result back on it.
            adapter.getFilter().filter(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
