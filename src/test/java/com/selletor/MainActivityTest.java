/*
 * Checks MainActivity's drawer items, back handling, floating button and unpaid purchase under
 * Robolectric. Before each test, setUp registers Host's fixed figures and then starts the
 * activity, so the storage totals on the first screen are known. select triggers a drawer item as
 * a tap would and then idles the looper, so delayed fragment swaps and title changes have happened
 * before the asserts. nextStarted takes the next intent the activity launched.
 */
package com.selletor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.selletor.storage.DiskInfoFragment;
import com.selletor.storage.StorageInfoFragment;
import com.selletor.utils.StoragePrefs;
import com.shapeyourapp.diskmemoryinfo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        // Must come before the start: the 16 GB total asserted below is built from these
        // registered block counts.
        Host.setFigures();
        activity = Host.start();
    }

    private Menu drawerMenu() {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private void select(int itemId) {
        drawerMenu().performIdentifierAction(itemId, 0);
        // Without idling, the delayed fragment change and the new title would not be visible to
        // the asserts.
        Host.idle();
    }

    private Intent nextStarted() {
        // Each call removes the intent it returns, so successive calls walk the launches in order
        // and give null once none remain.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsDiskInfoWithBanner() {
        CharSequence title = activity.getSupportActionBar().getTitle();
        assertEquals("Home", title.toString());
        // Host.colorOf reads the colour of the first CustomTypefaceSpan on the title; the bar
        // title is white, the checked drawer item colorPrimary and the others black.
        assertEquals(Color.WHITE, Host.colorOf(title));
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), Host.colorOf(drawerMenu().findItem(R.id.nav_home).getTitle()));
        assertEquals(Color.BLACK, Host.colorOf(drawerMenu().findItem(R.id.nav_rate).getTitle()));
        assertEquals("Buy Premium", drawerMenu().findItem(R.id.nav_purchase).getTitle().toString());

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.llMain) instanceof DiskInfoFragment);
        // 4 << 20 blocks of 4096 bytes is 4194304 × 4096 = 16 GiB, shown as "Total - 16 GB".
        assertEquals("Total - 16 GB", ((TextView) activity.findViewById(R.id.tvRomTotal)).getText().toString());
        // RAM comes from the machine running the test, so only the label is checked.
        assertTrue(((TextView) activity.findViewById(R.id.tvRamTotal)).getText().toString().startsWith("Total - "));
        FrameLayout adContainer = activity.findViewById(R.id.layoutAd);
        // A user who is not premium gets exactly one child in the ad container, the banner AdView.
        assertEquals(1, adContainer.getChildCount());
        assertTrue(adContainer.getChildAt(0) instanceof AdView);
    }

    @Test
    public void drawerItems() {
        select(R.id.nav_wth);
        assertEquals("WTH", activity.getSupportActionBar().getTitle().toString());
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), Host.colorOf(drawerMenu().findItem(R.id.nav_wth).getTitle()));
        assertEquals(Color.BLACK, Host.colorOf(drawerMenu().findItem(R.id.nav_home).getTitle()));
        select(R.id.nav_bfh);
        assertEquals("BFH", activity.getSupportActionBar().getTitle().toString());
        select(R.id.nav_help);
        assertEquals("Help", activity.getSupportActionBar().getTitle().toString());

        // Choosing Home again swaps in StorageInfoFragment, not the DiskInfoFragment the start
        // shows.
        select(R.id.nav_home);
        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.llMain) instanceof StorageInfoFragment);

        select(R.id.nav_cc);
        assertEquals("https://developer.example", nextStarted().getDataString());
        // Items that open an outside link launch an intent but leave the check on Home.
        assertTrue(drawerMenu().findItem(R.id.nav_home).isChecked());
        select(R.id.nav_more);
        assertEquals("market://search?q=pub:ExampleDeveloper", nextStarted().getDataString());
        select(R.id.nav_share);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.shapeyourapp.diskmemoryinfo", share.getStringExtra(Intent.EXTRA_TEXT));
        // The rated flag stays false through the other items and turns true only with the rate
        // item, which opens the store page.
        assertFalse(new StoragePrefs(activity).isRated());
        select(R.id.nav_rate);
        assertEquals("market://details?id=com.shapeyourapp.diskmemoryinfo", nextStarted().getDataString());
        assertTrue(new StoragePrefs(activity).isRated());
    }

    /** Presses back with the rating dialog up and taps the given button. */
    private void answerRating(int buttonId) {
        // Back with the drawer closed and no rating recorded brings up the rating dialog.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        Host.idle();
    }

    @Test
    public void backClosesDrawerThenAsksForRating() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, the first back only closes it: no dialog appears and the activity
        // does not finish.
        activity.onBackPressed();
        Host.idle();
        drawer.computeScroll(); // the slide's last frame
        Host.idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        // "No" finishes the activity without opening the store and leaves the rated flag unset.
        answerRating(R.id.btnClearNo);
        assertTrue(activity.isFinishing());
        assertNull(nextStarted());
        assertFalse(new StoragePrefs(activity).isRated());

        // The previous activity is finishing, so a new one is started; preferences carry over
        // between starts.
        activity = Host.start();
        answerRating(R.id.btnClearYes);
        assertEquals("market://details?id=com.shapeyourapp.diskmemoryinfo", nextStarted().getDataString());
        assertTrue(new StoragePrefs(activity).isRated());
        assertTrue(activity.isFinishing());

        // Clears the flag so that the next back asks again.
        new StoragePrefs(activity).setRated(false);
        activity = Host.start();
        answerRating(R.id.btnClearAlready);
        assertTrue(new StoragePrefs(activity).isRated());
        assertTrue(activity.isFinishing());

        activity = Host.start();
        // Rated is now true, so back must finish at once without a new dialog; the latest dialog
        // is still the one from the previous round.
        Dialog rating = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(rating == ShadowDialog.getLatestDialog());
    }

    @Test
    public void fabShowsSnackbar() {
        activity.findViewById(R.id.fab).performClick();
        Host.idle();
        assertTrue(hasText(activity.getWindow().getDecorView(), "Replace with your own action"));
    }

    /**
     * True when any TextView with exactly this text is shown; a hidden match returns false to its
     * parent loop, which goes on to the next sibling.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void unpaidPurchaseIsCancelled() {
        select(R.id.nav_purchase);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString().startsWith("Upgrade to premium"));
        TextView button = dialog.findViewById(R.id.btnPurchase);
        assertEquals("UPGRADE NOW", button.getText().toString());

        // No premium SKU is granted here, so the purchase ends in the cancel toast and the title,
        // the premium flag and the banner all stay as they were.
        button.performClick();
        Host.idle();
        assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("Buy Premium", drawerMenu().findItem(R.id.nav_purchase).getTitle().toString());
        assertFalse(new StoragePrefs(activity).isPremiumUser());
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.layoutAd)).getChildCount());
    }
}
