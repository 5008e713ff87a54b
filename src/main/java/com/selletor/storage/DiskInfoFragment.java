/*
 * Shows a storage dashboard: RAM, internal storage and, when a removable volume is found, SD card
 * figures as text and two-slice pie graphs, above a tab strip whose pages are StorageTabFragment
 * instances. onAttach stores the context, registers listeners with the hosting MainActivity and
 * checks which promoted apps are installed. onCreateView looks up every view, wires the store
 * links and the app-manager button, then posts a delayed task that fills in the stats and builds
 * the tabs. RAM figures come from /proc/meminfo and ActivityManager, storage figures from
 * StorageInfo, and the removable volume path from StorageManager through reflection.
 */
package com.selletor.storage;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selletor.MainActivity;
import com.selletor.apps.AndroidTaskManager;
import com.selletor.utils.AppUtils;
import com.selletor.utils.OnFlagListener;
import com.selletor.utils.OnToggleListener;
import com.selletor.utils.PieGraph;
import com.selletor.utils.ShapeState;
import com.selletor.utils.StoragePrefs;
import com.selletor.utils.StorageInfo;
import com.shapeyourapp.diskmemoryinfo.R;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the RAM, ROM and optional SD CARD pages as child fragments, so its own view must exist
 * before the delayed task builds the pager.
 */
public class DiskInfoFragment extends Fragment {

    /**
     * Set in onAttach and read by every stats method, click handler and the font loader, so none
     * of them may run before the fragment is attached.
     */
    Context context;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    StoragePrefs adPolicy;

    View progressBar,rootView;
    TextView ramFreeText, ramTotalText, ramUsedText, romFreeText, romTotalText, romUsedText, sdFreeText, sdTotalText, sdUsedText;
    PieGraph ramGraph, romGraph, sdGraph;
    View sdCardView, appManagerView;
    View adIndicatorView,otherAppsView;
    View photoInkView, photoInkButton;
    View unfollowersView, unfollowersButton;
    View statusSaverView, statusSaverButton;

    /**
     * Created in the delayed task; sdFragment is built even when no SD tab is added, and then it
     * is simply never shown.
     */
    private StorageTabFragment ramFragment, romFragment, sdFragment;
    /**
     * The no-argument constructor binds this Handler to the looper of the thread that constructs
     * the fragment, so posted work runs on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Stays null until the delayed task runs; a null or empty value means no removable volume,
     * which hides the SD card view and drops its tab.
     */
    String sdCardPath;
    private boolean statusSaverInstalled;
    private boolean photoInkInstalled;
    private boolean unfollowersInstalled;

    /**
     * Walks the TabLayout's first child, the strip holding one view per tab, and sets the asset
     * typeface on each TextView inside every tab view; it finds nothing to style unless
     * setupWithViewPager has already created the tabs.
     */
    private void applyFonts() {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/p_reg.ttf");
                    ((TextView) tabViewChild).setTypeface(font);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = layoutInflater.inflate(R.layout.fragment_root_home, viewGroup, false);
        progressBar = v.findViewById(R.id.pbarRoot);
        rootView = v.findViewById(R.id.tvRoot);
        // The spinner shows and the content stays invisible but laid out until the delayed task
        // swaps the two.
        rootView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        otherAppsView = v.findViewById(R.id.viewOtherApps);
        photoInkView = v.findViewById(R.id.viewAppPhotoInk);
        statusSaverView = v.findViewById(R.id.viewAppStatusSaver);
        unfollowersView = v.findViewById(R.id.viewAppUnfollowers);

        photoInkButton = v.findViewById(R.id.tvAppPhotoInk);
        statusSaverButton = v.findViewById(R.id.tvAppStatusSaver);
        unfollowersButton = v.findViewById(R.id.tvAppUnfollowers);

        // Each of the three promo buttons opens a store details page through a market: URI; if no
        // installed app handles that scheme, the ActivityNotFoundException is logged and the click
        // does nothing.
        photoInkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=selletor.photoink"));
                    startActivity(i);
                } catch (ActivityNotFoundException exception) {
                    exception.printStackTrace();
                }
            }
        });
        statusSaverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=samplecoder.app.statussaver"));
                    startActivity(i);
                } catch (ActivityNotFoundException exception) {
                    exception.printStackTrace();
                }
            }
        });
        unfollowersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=samplecoder.unfollowfor.unfollowers"));
                    startActivity(i);
                } catch (ActivityNotFoundException exception) {
                    exception.printStackTrace();
                }
            }
        });
        adIndicatorView = v.findViewById(R.id.viewAdIndicator);
        ramFreeText = (TextView) v.findViewById(R.id.tvRamFree);
        ramTotalText = (TextView) v.findViewById(R.id.tvRamTotal);
        ramUsedText = (TextView) v.findViewById(R.id.tvRamUsed);
        romFreeText = (TextView) v.findViewById(R.id.tvRomFree);
        romTotalText = (TextView) v.findViewById(R.id.tvRomTotal);
        romUsedText = (TextView) v.findViewById(R.id.tvRomUsed);
        sdFreeText = (TextView) v.findViewById(R.id.tvSDFree);
        sdTotalText = (TextView) v.findViewById(R.id.tvSDTotal);
        sdUsedText = (TextView) v.findViewById(R.id.tvSDUsed);
        ramGraph = (PieGraph) v.findViewById(R.id.pieRam);
        romGraph = (PieGraph) v.findViewById(R.id.pieRom);
        sdGraph = (PieGraph) v.findViewById(R.id.pieSD);
        sdCardView = v.findViewById(R.id.viewSDCard);
        appManagerView = v.findViewById(R.id.viewAppManager);
        appManagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, AndroidTaskManager.class));
            }
        });
        // Hidden here on every view creation; the flag listener set in onAttach can also hide it,
        // but nothing shown makes it visible again.
        otherAppsView.setVisibility(View.GONE);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        // The view is returned with the spinner showing. Stats, tabs and pager are built half a
        // second later on the thread that created this Handler, unless the view is destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                rootView.setVisibility(View.VISIBLE);
                updateRamStats();
                updateRomStats();
                // Passing true asks for the first removable volume rather than the first built-in
                // one.
                sdCardPath = getVolumePath(context, true);
                if (sdCardPath != null && sdCardPath.length() > 0) {
                    updateSdStats();
                } else {
                    sdCardView.setVisibility(View.GONE);
                }
                // The child fragment manager is used because the pages live inside this fragment,
                // not directly in the activity.
                TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
                ramFragment = StorageTabFragment.newInstance(0);
                romFragment = StorageTabFragment.newInstance(1);
                sdFragment = StorageTabFragment.newInstance(2);

                adapter.addFragment(ramFragment, "RAM");
                adapter.addFragment(romFragment, "ROM");
                // The tab count is therefore two or three, and TabPagerAdapter reports whatever
                // was added here.
                if (sdCardPath != null && sdCardPath.length() > 0) {
                    adapter.addFragment(sdFragment, "SD CARD");
                }
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(0);
                // A limit of two keeps every page alive, since from any of at most three pages the
                // other two are within two positions.
                viewPager.setOffscreenPageLimit(2);
                // The listener is added after setCurrentItem(0), so that initial selection does
                // not trigger an interstitial; only later swipes or tab taps do.
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        ((MainActivity) context).showInterstitialIfNeeded();
                    }
                });
                // Tabs and their titles come from the adapter's getPageTitle here, which is why
                // applyFonts must run after this call.
                tabLayout.setupWithViewPager(viewPager);
                applyFonts();
            }
        }, 500);
        return v;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending callback and message on this handler, which includes
        // the delayed stats task, so it cannot touch views that no longer exist.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        adPolicy = new StoragePrefs(context);
        if (this.context instanceof MainActivity) {
            ((MainActivity) this.context).setOnToggleListener(new OnToggleListener() {
                @Override
                public void onStateChanged(boolean state) {
                    adIndicatorView.setVisibility(View.GONE);
                }
            });
        }
        // Checked once per attach, so an app installed while the fragment stays attached is not
        // noticed until the next attach.
        photoInkInstalled = AppUtils.isPackageInstalled("selletor.photoink", context);
        unfollowersInstalled = AppUtils.isPackageInstalled("samplecoder.unfollowfor.unfollowers", context);
        statusSaverInstalled = AppUtils.isPackageInstalled("samplecoder.app.statussaver", context);
        if (this.context instanceof MainActivity) {
            ((MainActivity) this.context).setOnFlagListener(new OnFlagListener() {
                @Override
                public void onStateChanged(boolean isOthers) {
                    if (isOthers)
                        otherAppsView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Builds the free and used slices as percentages, so the two always add up to 100, and appends
     * them to ramGraph.
     */
    private void updateRamStats() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        // Both sides are in MiB: availMem bytes divided by 0x100000, and the meminfo kB total
        // divided by 1024. For example, 1,610,612,736 bytes free gives 1536 and 3,145,728 kB total
        // gives 3072, so 1536 * 100 / 3072 = 50; integer division truncates any fraction.
        int value = (int) ((mi.availMem / 0x100000L * 100) / (readTotalMemory() / 1024));
        ShapeState sliceFree = new ShapeState();
        sliceFree.setValue((float) value);
        sliceFree.setColor(context.getResources().getColor(R.color.colorPrimaryTransparent));
        ShapeState sliceUsed = new ShapeState();
        sliceUsed.setValue((float) (100 - value));
        sliceUsed.setColor(context.getResources().getColor(R.color.colorPrimary));
        ramGraph.addSlice(sliceFree);
        ramGraph.addSlice(sliceUsed);
        // readTotalMemory returns kB, so multiplying by 1024 gives bytes to match availMem; Used
        // is the byte total minus availMem.
        ramTotalText.setText("Total - " + AppUtils.formatFileSize((readTotalMemory() * 1024)));
        ramUsedText.setText("Used - " + AppUtils.formatFileSize((readTotalMemory() * 1024) - mi.availMem));
        ramFreeText.setText("Free - " + AppUtils.formatFileSize(mi.availMem));
    }

    private void updateRomStats() {
        // The 1024L factor makes the megabytes-to-bytes product long arithmetic, so 32,000 MB
        // becomes 33,554,432,000 bytes.
        romTotalText.setText("Total - " + AppUtils.formatFileSize((StorageInfo.getTotalMegabytes() * 1024L * 1024)));
        romUsedText.setText("Used - " + AppUtils.formatFileSize(((StorageInfo.getUsedMegabytes() * 1024L * 1024))));
        romFreeText.setText("Free - " + AppUtils.formatFileSize((StorageInfo.getAvailableMegabytes() * 1024L * 1024)));
        // Free share of internal storage as a whole percent: 12,000 MB available out of 32,000
        // gives 1,200,000 / 32,000 = 37, leaving 63 for the used slice.
        int value = (int) ((StorageInfo.getAvailableMegabytes() * 100L) / StorageInfo.getTotalMegabytes());
        ShapeState sliceFree = new ShapeState();
        sliceFree.setValue((float) value);
        sliceFree.setColor(context.getResources().getColor(R.color.colorPrimaryTransparent));
        ShapeState sliceUsed = new ShapeState();
        sliceUsed.setValue((float) (100 - value));
        sliceUsed.setColor(context.getResources().getColor(R.color.colorPrimary));
        romGraph.addSlice(sliceFree);
        romGraph.addSlice(sliceUsed);
    }

    private void updateSdStats() {
        sdTotalText.setText("Total - " + AppUtils.formatFileSize((StorageInfo.getTotalMegabytes(sdCardPath) * 1024L * 1024)));
        sdUsedText.setText("Used - " + AppUtils.formatFileSize(((StorageInfo.getUsedMegabytes(sdCardPath) * 1024L * 1024))));
        sdFreeText.setText("Free - " + AppUtils.formatFileSize((StorageInfo.getAvailableMegabytes(sdCardPath) * 1024L * 1024)));
        long sdTotalMegabytes = StorageInfo.getTotalMegabytes(sdCardPath);
        // When the SD total reads as zero, the free share becomes 0, so the graph shows a single
        // full used slice instead of dividing by zero.
        int value = sdTotalMegabytes > 0 ? (int) ((StorageInfo.getAvailableMegabytes(sdCardPath) * 100L) / sdTotalMegabytes) : 0;
        ShapeState sliceFree = new ShapeState();
        sliceFree.setValue((float) value);
        sliceFree.setColor(context.getResources().getColor(R.color.colorPrimaryTransparent));
        ShapeState sliceUsed = new ShapeState();
        sliceUsed.setValue((float) (100 - value));
        sliceUsed.setColor(context.getResources().getColor(R.color.colorPrimary));
        sdGraph.addSlice(sliceFree);
        sdGraph.addSlice(sliceUsed);
    }

    // Returns the path of the first storage volume whose removable flag matches, or null.
    private static String getVolumePath(Context context, boolean removable) {
        try {
            // The outer try catches anything the inner handlers do not, such as a failed cast of a
            // reflective result, and also returns null.
            StorageManager storageManager=(StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
            try {
                Class storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                // getVolumeList, getPath and isRemovable are looked up by name at runtime; the
                // array is read through java.lang.reflect.Array because its element type is known
                // only through storageVolumeClazz.
                Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
                Method getPath = storageVolumeClazz.getMethod("getPath");
                Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
                Object result = getVolumeList.invoke(storageManager);
                int length = Array.getLength(result);
                for (int i = 0; i < length; i++) {
                    Object storageVolumeElement = Array.get(result, i);
                    String path = (String) getPath.invoke(storageVolumeElement);
                    // Volumes are checked in the order getVolumeList returns them, and the first
                    // whose flag matches wins.
                    if (removable == ((Boolean) isRemovable.invoke(storageVolumeElement)).booleanValue()) {
                        return path;
                    }
                }
                return null;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return null;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Reads the total memory in kB from the first line of /proc/meminfo.
    public static long readTotalMemory() {
        String line = null;
        try {
            // Only the first line is read, and the reader is closed right after it.
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            line = reader.readLine();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The first line of /proc/meminfo pads the number with a run of spaces; splitting on
        // runs of spaces puts the number at index 1 whatever the padding.
        String[] totalMem = line.split(" +");
        return Long.parseLong(totalMem[1]);
    }
    /**
     * A FragmentPagerAdapter backed by two lists kept in step: index i of fragments and of titles
     * describes the same page.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Calls must come before the adapter is given to the ViewPager, because nothing here calls
         * notifyDataSetChanged to report a changed count.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            // The fragment list's size gives the page count, and with it the number of tabs
            // setupWithViewPager builds.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
