/*
 * Hosts FragmentMain once in R.id.content_frame_activity and lays one drawer screen at a time over
 * it, hiding rather than removing the main tabs. Playback is shared through the static
 * Constants.itemRadio, which play sets before starting PlayService, and through
 * PlayService.isPlaying, which onResume reads back into the button. open sets the title, and the
 * back-stack listener restores it once detail screens pushed by fragments are all popped.
 */
package com.rennetor.allnigeriaradio;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.rennetor.fragments.FragmentFavourite;
import com.rennetor.fragments.FragmentFeaturedRadio;
import com.rennetor.fragments.FragmentMain;
import com.rennetor.fragments.FragmentOnDemandCat;
import com.rennetor.item.ItemRadio;
import com.rennetor.utils.Constants;
import com.rennetor.utils.SharedPref;

/**
 * The launcher: the main tabs in R.id.content_frame_activity, a drawer with the other screens and
 * a now-playing bar whose button plays or stops the current radio through PlayService.
 */
public class BaseActivity extends AppCompatActivity {

    private TextView textNowPlaying;
    private Button buttonPlay;
    private DrawerLayout drawer;
    /**
     * Mirrors the service and picks the button's action and label; it can lag PlayService until
     * the next onResume.
     */
    private boolean playing;
    /**
     * fragmentMain is only shown or hidden after onCreate. fragmentScreen is the drawer screen on
     * top, or null while the tabs show.
     */
    private Fragment fragmentMain, fragmentScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SharedPref(this).getUserDetails();
        setContentView(R.layout.activity_base);

        textNowPlaying = findViewById(R.id.textView_now_playing);
        buttonPlay = findViewById(R.id.button_play);
        // Stops when playing, otherwise replays the last chosen radio. With none chosen yet, the
        // tap does nothing.
        buttonPlay.setOnClickListener(v -> {
            if (playing) {
                startService(new Intent(this, PlayService.class).setAction(PlayService.ACTION_STOP));
                setPlaying(false);
            } else if (Constants.itemRadio != null) {
                play(Constants.itemRadio);
            }
        });

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(item -> {
            // An item matching none of the three ids leaves screen null, which open treats as
            // going back to the main tabs.
            Fragment screen = null;
            if (item.getItemId() == R.id.nav_featured) {
                screen = new FragmentFeaturedRadio();
            } else if (item.getItemId() == R.id.nav_on_demand) {
                screen = new FragmentOnDemandCat();
            } else if (item.getItemId() == R.id.nav_favourite) {
                screen = new FragmentFavourite();
            }
            open(screen, item.getTitle().toString());
            drawer.closeDrawers();
            return true;
        });

        FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(() -> {
            // Only an empty stack restores the title, using the tag the drawer screen was added
            // under, which open sets to its title.
            if (fm.getBackStackEntryCount() == 0) {
                getSupportActionBar().setTitle(fragmentScreen == null ? getString(R.string.app_name) : fragmentScreen.getTag());
            }
        });
        fragmentMain = new FragmentMain();
        fm.beginTransaction().add(R.id.content_frame_activity, fragmentMain, getString(R.string.home)).commit();
        getSupportActionBar().setTitle(R.string.app_name);
    }

    /**
     * Shows a drawer screen under its title as tag, or the main tabs again when fragment is null.
     */
    void open(Fragment fragment, String title) {
        FragmentManager fm = getSupportFragmentManager();
        // Pops every entry at once, so detail screens opened inside the tabs are gone before this
        // transaction swaps the drawer screen.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction();
        if (fragmentScreen != null) {
            ft.remove(fragmentScreen);
        }
        fragmentScreen = fragment;
        if (fragment == null) {
            ft.show(fragmentMain);
            title = getString(R.string.app_name);
        } else {
            ft.hide(fragmentMain).add(R.id.content_frame_activity, fragment, title);
        }
        ft.commit();
        getSupportActionBar().setTitle(title);
    }

    /** Makes the radio or song the current one and shows its name in the now-playing bar. */
    public void changeText(ItemRadio itemRadio) {
        Constants.itemRadio = itemRadio;
        textNowPlaying.setText(itemRadio.getName());
    }

    /** Makes the radio current and has PlayService play it. */
    public void play(ItemRadio itemRadio) {
        // changeText must come first, because PlayService reads Constants.itemRadio when it
        // handles the intent. The button shows stop before sound has really begun.
        changeText(itemRadio);
        startService(new Intent(this, PlayService.class).setAction(PlayService.ACTION_PLAY));
        setPlaying(true);
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        buttonPlay.setText(playing ? R.string.stop : R.string.play);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up changes made while the activity was away, such as the service releasing the
        // player after an error.
        setPlaying(PlayService.isPlaying());
    }

    @Override
    public boolean onSupportNavigateUp() {
        drawer.openDrawer(findViewById(R.id.nav_view));
        return true;
    }
}
