/*
 * Hosts every screen in R.id.main_container. onCreate adds the home fragment only on first
 * creation, because after a restore the fragment manager brings back the existing fragments.
 * Fragments call back into the public on...Clicked methods to open the compose or contacts screen,
 * and into the on...Shown methods to set the title. onContactRemoved reaches the compose fragment
 * through its tag.
 */
package com.peltalor.smsplanning;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.peltalor.smsplanning.screens.ComposeFragment;
import com.peltalor.smsplanning.screens.ContactsFragment;
import com.peltalor.smsplanning.screens.HomeFragment;

/**
 * The only activity. Every screen is a support fragment in one container; home is the root and the
 * others go on the back stack, so that Back and popBackStack return to the screen before.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, HomeFragment.newInstance(), HomeFragment.TAG)
                    .commit();
        }
    }

    /**
     * Replaces the current screen and records the step under the tag, so Back undoes just this
     * step. The same tag is what findFragmentByTag looks up later.
     */
    private void showScreen(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    public void onAddClicked() {
        showScreen(ComposeFragment.newInstance(), ComposeFragment.TAG);
    }

    public void onAddContactClicked() {
        showScreen(ContactsFragment.newInstance(), ContactsFragment.TAG);
    }

    /**
     * A recipient was removed from the compose grid, which is rebuilt to show the new selection.
     */
    public void onContactRemoved() {
        ComposeFragment compose = (ComposeFragment) getSupportFragmentManager().findFragmentByTag(ComposeFragment.TAG);
        // Null when the compose screen was never opened or has already been popped.
        if (compose != null) {
            compose.refreshGrid();
        }
    }

    public void onHomeScreenShown() {
        setTitle(R.string.home_title);
    }

    public void onComposeScreenShown() {
        setTitle(R.string.compose_title);
    }

    public void onContactsScreenShown() {
        setTitle(R.string.compose_choose_contact);
    }
}
