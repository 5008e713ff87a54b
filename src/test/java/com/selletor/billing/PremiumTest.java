/*
 * Covers MainActivity's premium state, reached either through a premium SKU present at start or
 * through a purchase from the drawer. InAppHelper.grantedSkus is static, so tearDown clears it to
 * keep one test's grant from reaching the next. assertPremium holds the expected outcome: the
 * premium flag set, the ad container empty, and the purchase item retitled with the premium icon.
 */
package com.selletor.billing;

import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.selletor.Host;
import com.selletor.MainActivity;
import com.selletor.utils.StoragePrefs;
import com.shapeyourapp.diskmemoryinfo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The paid path: the store stand-in holds the premium item only when a test grants it. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @Before
    public void setUp() {
        Host.setFigures();
    }

    @After
    public void tearDown() {
        InAppHelper.grantedSkus.clear();
    }

    private static void assertPremium(MainActivity activity) {
        assertTrue(new StoragePrefs(activity).isPremiumUser());
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.layoutAd)).getChildCount());
        MenuItem purchase = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_purchase);
        assertEquals("Premium", purchase.getTitle().toString());
        assertEquals(R.drawable.ic_user_premium, shadowOf(purchase.getIcon()).getCreatedFromResId());
    }

    @Test
    public void premiumInInventoryAtStart() {
        // Granted before the start, so it is present when the activity checks the store at launch.
        InAppHelper.grantedSkus.add("premium");
        assertPremium(Host.start());
    }

    @Test
    public void paidPurchase() {
        MainActivity activity = Host.start();
        // Ads on makes the home page show the other-apps block, which the purchase must then hide.
        Host.setAdsEnabled(true);
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
        Host.idle();
        assertTrue(activity.findViewById(R.id.viewOtherApps).isShown());

        InAppHelper.grantedSkus.add("premium");
        navigationView.getMenu().performIdentifierAction(R.id.nav_purchase, 0);
        // The latest dialog is the one the purchase item opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPurchase).performClick();
        Host.idle();
        assertPremium(activity);
        assertTrue(!activity.findViewById(R.id.viewOtherApps).isShown());
    }
}
