/*
 * Checks the storage screens: DiskInfoFragment's figures, pies and tabs, the tab pages, the home
 * page with its app promotion, and the interstitial ad rules on tab changes. setUp registers
 * Host's default figures, so ROM numbers are fixed while RAM totals come from this machine's
 * /proc/meminfo. Helpers read text and visibility by id, take slice values from PieGraph's private
 * slices list by reflection, and reach the pager's pages through its adapter. Most tests start
 * MainActivity through Host.start, which idles past the delayed loads before any assert.
 */
package com.selletor.storage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.selletor.Host;
import com.selletor.MainActivity;
import com.selletor.apps.AndroidTaskManager;
import com.selletor.utils.AppUtils;
import com.selletor.utils.PieGraph;
import com.selletor.utils.ShapeState;
import com.selletor.utils.StoragePrefs;
import com.shapeyourapp.diskmemoryinfo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorageScreensTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Host.setFigures();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shown(View root, int id) {
        // Checks only the view's own flag, unlike isShown, which also needs every ancestor
        // visible.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @SuppressWarnings("unchecked")
    private static float[] slices(View root, int pieId) throws Exception {
        // Reads the private field by name, so renaming it in PieGraph breaks this helper.
        Field field = PieGraph.class.getDeclaredField("slices");
        field.setAccessible(true);
        List<ShapeState> slices = (List<ShapeState>) field.get(root.findViewById(pieId));
        float[] values = new float[slices.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = slices.get(i).getValue();
        }
        return values;
    }

    private static DiskInfoFragment diskInfo(MainActivity activity) {
        return (DiskInfoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.llMain);
    }

    private static View page(MainActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        return ((DiskInfoFragment.TabPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    @Test
    public void diskInfoShowsFiguresAndPies() throws Exception {
        DiskInfoFragment diskInfo = diskInfo(Host.start());
        View root = diskInfo.getView();
        // Loading is done: the progress bar is hidden and the figures are shown.
        assertFalse(shown(root, R.id.pbarRoot));
        assertTrue(shown(root, R.id.tvRoot));
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
        long totalKb = Long.parseLong(memTotal.replaceAll("[^0-9]", ""));
        // The first line of /proc/meminfo is MemTotal; readTotalMemory is expected to give the
        // same kB figure.
        assertEquals(totalKb, DiskInfoFragment.readTotalMemory());
        assertEquals("Total - " + AppUtils.formatFileSize(totalKb * 1024), text(root, R.id.tvRamTotal));
        // Used is the total in bytes minus the 1 GiB registered as free.
        assertEquals("Used - " + AppUtils.formatFileSize(totalKb * 1024 - Host.GIB), text(root, R.id.tvRamUsed));
        assertEquals("Free - 1 GB", text(root, R.id.tvRamFree));
        // Integer percent of free MiB over total MiB: a 16303456 kB total is 15921 MiB, and 1024 ×
        // 100 / 15921 gives 6, leaving 94 for the used slice.
        int ramFree = (int) (1024 * 100 / (totalKb / 1024));
        assertEquals(ramFree, slices(root, R.id.pieRam)[0], 0);
        assertEquals(100 - ramFree, slices(root, R.id.pieRam)[1], 0);

        assertEquals("Total - 16 GB", text(root, R.id.tvRomTotal));
        assertEquals("Used - 12 GB", text(root, R.id.tvRomUsed));
        assertEquals("Free - 4 GB", text(root, R.id.tvRomFree));
        // 4 GiB free of 16 GiB is 25 percent, so the used slice is 75.
        assertEquals(25, slices(root, R.id.pieRom)[0], 0);
        assertEquals(75, slices(root, R.id.pieRom)[1], 0);

        assertFalse(shown(root, R.id.viewSDCard));
        TabLayout tabs = root.findViewById(R.id.tabs);
        // With no removable volume there are only two tabs.
        assertEquals(2, tabs.getTabCount());
        assertEquals("RAM", tabs.getTabAt(0).getText().toString());
        assertEquals("ROM", tabs.getTabAt(1).getText().toString());
        // Walks into TabLayout's tab strip, then the second tab's view and its second child, so it
        // depends on the support library's tab layout.
        TextView tabText = (TextView) ((ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(1)).getChildAt(1);
        assertEquals("ROM", tabText.getText().toString());
        assertEquals("fonts/p_reg.ttf", shadowOf(tabText.getTypeface()).getFontDescription().getFamilyName());

        root.findViewById(R.id.viewAppManager).performClick();
        assertEquals(AndroidTaskManager.class.getName(),
                shadowOf(diskInfo.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheFiguresLoadIsNoCrash() {
        // The activity is destroyed before the looper runs, so the delayed loads fire after
        // destroy; the test passes if nothing throws.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        Host.idle();
    }

    @Test
    public void sdCardOnlyWithRemovableVolume() throws Exception {
        File card = new File(RuntimeEnvironment.getApplication().getFilesDir(), "card");
        card.mkdirs();
        // A mounted, removable volume makes the SD card section appear.
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("card", card, "SD card", UserHandle.CURRENT, Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // 2 << 20 blocks is 2097152 × 4 kB = 8 GiB total and 1 << 19 is 524288 × 4 kB = 2 GiB
        // free, so the free slice is 25.
        ShadowStatFs.registerStats(card, 2 << 20, 1 << 19, 1 << 19);
        MainActivity activity = Host.start();
        View root = diskInfo(activity).getView();
        assertTrue(shown(root, R.id.viewSDCard));
        assertEquals("Total - 8 GB", text(root, R.id.tvSDTotal));
        assertEquals("Free - 2 GB", text(root, R.id.tvSDFree));
        assertEquals(25, slices(root, R.id.pieSD)[0], 0);
        TabLayout tabs = root.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("SD CARD", tabs.getTabAt(2).getText().toString());
        View sdPage = page(activity, 2);
        assertTrue(shown(sdPage, R.id.viewSDCard));
        assertFalse(shown(sdPage, R.id.viewPagerRAM));
    }

    @Test
    public void tabPagesShowTheirSection() {
        // Ads on makes the RAM page show the other-apps block.
        Host.setAdsEnabled(true);
        MainActivity activity = Host.start();
        View ramPage = page(activity, 0);
        assertTrue(shown(ramPage, R.id.viewPagerRAM));
        assertFalse(shown(ramPage, R.id.viewPagerROM));
        assertFalse(shown(ramPage, R.id.viewSDCard));
        assertTrue(shown(ramPage, R.id.viewOtherApps));
        View romPage = page(activity, 1);
        assertTrue(shown(romPage, R.id.viewPagerROM));
        assertFalse(shown(romPage, R.id.viewPagerRAM));
        assertFalse(shown(romPage, R.id.viewOtherApps));

        // A StorageTabFragment for position 1 is put in a plain activity that is then recreated;
        // the restored fragment must still show the ROM section.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, StorageTabFragment.newInstance(1)).commitNow();
        host.recreate();
        Host.idle();
        Fragment restored = host.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown(restored.getView(), R.id.viewPagerROM));
        assertFalse(shown(restored.getView(), R.id.viewPagerRAM));
    }

    private static InterstitialAd interstitial(MainActivity activity) throws Exception {
        // Reads the activity's private interstitialAd field by name.
        Field field = MainActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        return (InterstitialAd) field.get(activity);
    }

    @Test
    public void tabChangeShowsInterstitialOnceNeverToPremiumOrOffline() throws Exception {
        MainActivity activity = Host.start();
        StoragePrefs prefs = new StoragePrefs(activity);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // For a premium user a tab change must leave the ad loaded, meaning it was not shown.
        prefs.setPremiumUser(true);
        pager.setCurrentItem(1);
        assertTrue(interstitial(activity).isLoaded());
        prefs.setPremiumUser(false);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network means offline: again no show, and the preference read below stays
        // false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pager.setCurrentItem(0);
        assertTrue(interstitial(activity).isLoaded());
        activity = Host.start();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertFalse(prefs.isLoggedIn());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity = Host.start();
        pager = activity.findViewById(R.id.viewPager);
        // Online and not premium, the first tab change shows the ad: it is no longer loaded and
        // isLoggedIn turns true.
        pager.setCurrentItem(1);
        assertFalse(interstitial(activity).isLoaded());
        assertTrue(prefs.isLoggedIn());
        // A freshly loaded ad stays loaded on the next change, so the ad is shown once only.
        activity.loadInterstitial();
        Host.idle();
        pager.setCurrentItem(0);
        assertTrue(interstitial(activity).isLoaded());
    }

    @Test
    public void adIndicatorHidesWhenInterstitialLoads() {
        MainActivity activity = Host.start();
        View romPage = page(activity, 1);
        // The ad indicator on the ROM page stays visible until an interstitial has loaded.
        assertTrue(shown(romPage, R.id.viewAdIndicator));
        activity.loadInterstitial();
        Host.idle();
        assertFalse(shown(romPage, R.id.viewAdIndicator));
    }

    @Test
    public void homeItemShowsStatsAndPromotion() throws Exception {
        Host.setAdsEnabled(true);
        MainActivity activity = Host.start();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        Host.idle();
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.llMain).getView();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.llMain) instanceof StorageInfoFragment);
        assertEquals("Free - 1 GB", text(root, R.id.tvRamFree));
        assertEquals("Used - 12 GB", text(root, R.id.tvRomUsed));
        assertEquals(75, slices(root, R.id.pieRom)[1], 0);
        assertFalse(shown(root, R.id.viewSDCard));
        assertTrue(shown(root, R.id.viewOtherApps));
    }

    private View hostHome() {
        // commitNow adds the fragment at once, so its view exists when it is returned.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment home = new StorageInfoFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        return home.getView();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A PackageInfo with just a package name is enough to count as installed.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void promotionRules() {
        Host.setAdsEnabled(true);
        // An installed promoted app loses its own entry while the block and the other entries
        // stay.
        install("examplestudio.photoink");
        View root = hostHome();
        assertTrue(shown(root, R.id.viewOtherApps));
        assertFalse(shown(root, R.id.viewAppPhotoInk));
        assertTrue(shown(root, R.id.viewAppStatusSaver));
        root.findViewById(R.id.tvAppStatusSaver).performClick();
        assertEquals("market://details?id=sampledev.app.statussaver",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // Premium hides the whole block.
        new StoragePrefs(context).setPremiumUser(true);
        assertFalse(shown(hostHome(), R.id.viewOtherApps));
        new StoragePrefs(context).setPremiumUser(false);
        // With both of these apps also installed, the test expects the block to be hidden.
        install("sampledev.app.statussaver");
        install("sampledev.unfollowfor.unfollowers");
        assertFalse(shown(hostHome(), R.id.viewOtherApps));
        // With ads off the block stays hidden even after the status saver is removed again.
        Host.setAdsEnabled(false);
        shadowOf(context.getPackageManager()).deletePackage("sampledev.app.statussaver");
        assertFalse(shown(hostHome(), R.id.viewOtherApps));
    }
}
