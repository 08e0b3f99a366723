/*
 * Shows messages from MessageRepository under two tabs, scheduled and sent, in one RecyclerView
 * whose adapter is replaced every time a tab is clicked. Swiping a row hides it, queues its item
 * and posts a task on a shared Handler that deletes it four seconds later, unless that tab's undo
 * button cancels every pending task and reloads from the repository. Tab clicks double as refresh:
 * the delete tasks, the broadcast receiver and onResume all call performClick on a tab. The tab's
 * selected flag is the state that tells the receiver and the add-button animation which tab is
 * showing. onResume registers the refresh receiver and onPause unregisters it.
 */
package com.peltalor.smsplanning.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.peltalor.smsplanning.AdLoader;
import com.peltalor.smsplanning.MainActivity;
import com.peltalor.smsplanning.R;
import com.peltalor.smsplanning.SchedulerContext;
import com.peltalor.smsplanning.adapter.ScheduledAdapter;
import com.peltalor.smsplanning.db.DbItem;
import com.peltalor.smsplanning.db.MessageRepository;
import com.peltalor.smsplanning.util.ContactLoader;
import com.peltalor.smsplanning.util.SwipeDismissTouchListener;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    public static final String TAG = HomeFragment.class.getSimpleName();

    private View scheduledTab;
    private View sentTab;
    private View addButton;
    private View emptyScheduledContainer;
    private View emptySentContainer;
    private View contentContainer;

    /**
     * Kept so the swipe callbacks can find the row view at a swiped position.
     */
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ScheduledAdapter adapter;

    /**
     * Undo bar of the scheduled tab; while it is visible the ad container is hidden, and the two
     * are swapped back when the bar goes.
     */
    private View scheduledUndoContainer;

    private View sentUndoContainer;

    private View scheduledUndoButton;
    private View scheduledCancelButton;
    private View sentUndoButton;
    private View sentCancelButton;

    private ViewGroup adContainer;

    /**
     * Each swiped item waits in its tab's list until the task posted for it deletes it, oldest
     * first, or undo clears the list.
     */
    private List<DbItem> selectedScheduledItems = new ArrayList<>();
    private List<DbItem> selectedSentItems = new ArrayList<>();
    /**
     * One Handler for every swipe, so the undo buttons cancel all pending tasks of their tab.
     */
    private Handler handler = new Handler();
    private IntentFilter refreshFilter;
    private BroadcastReceiver refreshReceiver;

    /**
     * One listener per tab, built once and moved onto the recycler view by the tab click handlers.
     */
    private SwipeDismissTouchListener scheduledTouchListener;
    private SwipeDismissTouchListener sentTouchListener;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Both callbacks read the shared adapter field, so a swipe acts on whatever list the recycler
     * view shows at that moment.
     */
    private void setupSwipeListeners() {
        scheduledTouchListener =
                new SwipeDismissTouchListener(
                        recyclerView,
                        new SwipeDismissTouchListener.DismissCallbacks() {
                            @Override
                            public boolean canDismiss(int position) {
                                // Every row can be swiped.
                                return true;
                            }

                            @Override
                            public void onDismissed(RecyclerView listView, int[] reverseSortedPositions) {
                                // Each pass copies the list shown, which earlier swipes may have
                                // shortened, so the position picks the row that was swiped.
                                for (int position : reverseSortedPositions) {
                                    // This is a copy, so removing from it leaves the adapter's list
                                    // unchanged.
                                    List<DbItem> items = new ArrayList<>(adapter.getItems());
                                    scheduledUndoContainer.setVisibility(View.VISIBLE);
                                    adContainer.setVisibility(View.GONE);
                                    // This item is deleted from the repository by
                                    // deleteScheduledTask when the window ends, unless undo is
                                    // pressed first.
                                    selectedScheduledItems.add(items.get(position));

                                    // Each swipe posts its own task. Example: list A,B,C, B swiped
                                    // (position 1) at 0s gives pending [B] and list A,C; C swiped
                                    // (now position 1) at 1s gives pending [B,C]; at 4s the first
                                    // task removes B and at 5s the second removes C.
                                    handler.postDelayed(deleteScheduledTask, 4000);

                                    // The row is hidden at once, before the shortened adapter
                                    // replaces it below.
                                    layoutManager.findViewByPosition(position).setVisibility(View.GONE);

                                    // Swapping in an adapter over the shortened copy makes later
                                    // positions refer to the list without the swiped row.
                                    items.remove(position);
                                    adapter = new ScheduledAdapter(getActivity(), items);
                                    recyclerView.setAdapter(adapter);
                                }
                            }
                        });

        sentTouchListener = new SwipeDismissTouchListener(
                recyclerView,
                new SwipeDismissTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(int position) {
                        return true;
                    }

                    @Override
                    public void onDismissed(RecyclerView listView, int[] reverseSortedPositions) {
                        // Mirrors the scheduled callback, using the sent queue and deleteSentTask.
                        for (int position : reverseSortedPositions) {
                            List<DbItem> items = new ArrayList<>(adapter.getItems());
                            sentUndoContainer.setVisibility(View.VISIBLE);
                            adContainer.setVisibility(View.GONE);
                            selectedSentItems.add(items.get(position));

                            handler.postDelayed(deleteSentTask, 4000);

                            layoutManager.findViewByPosition(position).setVisibility(View.GONE);

                            items.remove(position);
                            adapter = new ScheduledAdapter(getActivity(), items);
                            recyclerView.setAdapter(adapter);
                        }
                    }
                });
    }

    private void setupTabListeners() {
        scheduledTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the scheduled tab installs the swipe listener's scroll listener;
                // setOnScrollListener holds a single listener apart from those added with
                // addOnScrollListener, so the add-button animator below stays attached.
                recyclerView.setOnTouchListener(scheduledTouchListener);
                recyclerView.setOnScrollListener(scheduledTouchListener.createScrollListener());
                scheduledTab.setSelected(true);
                sentTab.setSelected(false);
                addButton.setVisibility(View.VISIBLE);
                emptySentContainer.setVisibility(View.GONE);

                List<DbItem> items = MessageRepository.getInstance().getScheduled();
                // When empty, the content is hidden and the previous adapter is left in place
                // behind it.
                if (items.size() == 0) {
                    emptyScheduledContainer.setVisibility(View.VISIBLE);
                    contentContainer.setVisibility(View.GONE);
                } else {
                    emptyScheduledContainer.setVisibility(View.GONE);
                    contentContainer.setVisibility(View.VISIBLE);
                    adapter = new ScheduledAdapter(getActivity(), items);
                    recyclerView.setAdapter(adapter);
                }
            }
        });

        sentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.setOnTouchListener(sentTouchListener);
                // Clears the scroll listener that the scheduled tab installed.
                recyclerView.setOnScrollListener(null);
                scheduledTab.setSelected(false);
                sentTab.setSelected(true);
                addButton.setVisibility(View.GONE);

                List<DbItem> items = MessageRepository.getInstance().getSent();

                // Unlike the scheduled tab, the content stays visible and the adapter is replaced
                // even when the list is empty.
                emptyScheduledContainer.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);

                if (items.size() == 0) {
                    emptySentContainer.setVisibility(View.VISIBLE);
                }

                adapter = new ScheduledAdapter(getActivity(), items);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    private void setupUndoListeners() {
        scheduledUndoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read before the pending tasks are cancelled, while every swiped item
                // is still in the repository.
                List<DbItem> list = MessageRepository.getInstance().getScheduled();
                // Cancels every pending deletion of this tab. The items are still in the
                // repository, so reloading brings them back.
                handler.removeCallbacks(deleteScheduledTask);
                selectedScheduledItems.clear();

                scheduledUndoContainer.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);

                adapter = new ScheduledAdapter(getActivity(), list);
                recyclerView.setAdapter(adapter);
            }
        });

        sentUndoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<DbItem> list = MessageRepository.getInstance().getSent();
                // Same as the scheduled undo: cancels every pending sent deletion and reloads.
                handler.removeCallbacks(deleteSentTask);
                selectedSentItems.clear();

                sentUndoContainer.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);

                adapter = new ScheduledAdapter(getActivity(), list);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    /**
     * Cancel only hides the undo bar; the posted deletions still run when their four seconds are
     * up.
     */
    private void setupCancelListeners() {
        scheduledCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduledUndoContainer.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
            }
        });

        sentCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sentUndoContainer.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Every view is looked up through getView(), so this relies on onCreateView having inflated
     * the layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SchedulerContext app = ((SchedulerContext) getActivity().getApplication());
        app.initTracker(getResources().getString(R.string.tracking_id));
        app.trackScreen(getString(R.string.home_title) + " - " + getString(R.string.app_name));

        scheduledUndoContainer = getView().findViewById(R.id.fra_home_undo_container);
        scheduledUndoButton = getView().findViewById(R.id.fra_home_undo_btn);
        scheduledCancelButton = getView().findViewById(R.id.fra_home_cancelled_btn);

        sentUndoContainer = getView().findViewById(R.id.fra_home_undo_container2);
        sentUndoButton = getView().findViewById(R.id.fra_home_undo_btn2);
        sentCancelButton = getView().findViewById(R.id.fra_home_cancelled_btn2);

        setupCancelListeners();

        emptyScheduledContainer = getView().findViewById(R.id.fra_home_empty_container_scheduled);
        emptySentContainer = getView().findViewById(R.id.fra_home_empty_container_sent);
        contentContainer = getView().findViewById(R.id.fra_home_content);

        addButton = getView().findViewById(R.id.fra_home_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onAddClicked();
            }
        });

        scheduledTab = getView().findViewById(R.id.scheduled_tab);
        // The scheduled tab starts selected; onResume also clicks it, which loads its list.
        scheduledTab.setSelected(true);
        sentTab = getView().findViewById(R.id.sent_tab);

        recyclerView = (RecyclerView) getView().findViewById(R.id.fra_home_recycler_view);

        // set a LinearLayoutManager with default vertical orientation
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Hides the add button while the list scrolls and brings it back when scrolling stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling stops, the add button slides back in. It is made VISIBLE at
                    // the start because the scroll hide leaves it GONE, but not on the sent tab,
                    // which hides it.
                    addButton.animate().translationY(0).alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            if (scheduledTab.isSelected()) {
                                addButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only vertical movement counts; dx is ignored.
                if (dy > 0 || dy < 0) {
                    // Slides the button down by its own height while fading it out over 300 ms,
                    // then sets it GONE.
                    addButton.animate().translationY(addButton.getHeight()).alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            addButton.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        // The tab handlers read the touch listener fields when clicked, so the listeners are built
        // here before any tab click can occur.
        setupSwipeListeners();
        setupUndoListeners();
        setupTabListeners();

        // The ad container is found last; the swipe, undo and cancel handlers only use it once
        // they fire, which is after setup.
        adContainer = (RelativeLayout) getView().findViewById(R.id.AdContainer);
        AdLoader.load(getActivity().getApplicationContext(), adContainer, recyclerView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, as in the contacts screen.
        return inflater.inflate(R.layout.fra_home, null);
    }

    /**
     * Runs when the 4-second window ends without undo. It hides the bar, deletes the item swiped
     * first among those still waiting, and reloads the scheduled tab.
     */
    Runnable deleteScheduledTask = new Runnable() {
        @Override
        public void run() {
            scheduledUndoContainer.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
            // Tasks run in the order they were posted, so this is the item this task was posted for.
            MessageRepository.getInstance().delete(selectedScheduledItems.remove(0).getId());

            // Refreshes the recycler view
            scheduledTab.performClick();
        }
    };

    /**
     * Mirrors deleteScheduledTask for the sent tab: hides its bar, deletes the oldest waiting sent
     * item and reloads the sent tab.
     */
    Runnable deleteSentTask = new Runnable() {
        @Override
        public void run() {
            sentUndoContainer.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
            // remove(0) picks the earliest swipe, matching the order in which the tasks were
            // posted.
            MessageRepository.getInstance().delete(selectedSentItems.remove(0).getId());

            // Refreshes the recycler view
            sentTab.performClick();
        }
    };

    @Override
    public void onPause() {
        // Pairs with the registration in onResume; a new receiver is made on each resume, so each
        // one is unregistered once.
        super.onPause();

        // Unregister refresh listener
        getActivity().unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Empties the loader's selected-contacts collection each time this screen returns.
        ContactLoader.getInstance(getActivity()).getSelectedContacts().clear();

        ((MainActivity) getActivity()).onHomeScreenShown();

        // Register receiver for refresh broadcasts
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads whichever tab is marked selected, by the same click path the user takes.
                if (scheduledTab.isSelected()) {
                    scheduledTab.performClick(); // Fake click
                } else if (sentTab.isSelected()) {
                    sentTab.performClick(); // Fake click
                }
            }
        };
        // Only broadcasts with the action "action.refresh" reach the receiver.
        refreshFilter = new IntentFilter("action.refresh");
        getActivity().registerReceiver(refreshReceiver, refreshFilter);

        // Default to scheduled tab
        scheduledTab.performClick();
    }
}
