/*
 * Shows RAM, internal storage and removable-storage usage as text lines and two-slice pie graphs,
 * plus a panel promoting other apps and a button that opens the task manager screen. onAttach runs
 * first: it keeps the context, creates the preference reader, records which promoted packages are
 * installed and registers listeners on MainActivity. onCreateView then binds the views and hides
 * the promo rows for installed packages. It also posts a 500 ms delayed task that swaps the
 * progress bar for the content and fills in the three usage sections. Each refresh method formats
 * sizes with AppUtils.formatFileSize and adds a free slice and a used slice whose values sum to
 * 100.
 */
package com.selletor.storage;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.support.v4.app.Fragment;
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

public class StorageInfoFragment extends Fragment {

    /**
     * Set in onAttach; the refresh methods, the task manager click handler and the volume lookup
     * all read it, so they expect the fragment to be attached.
     */
    Context context;

    TextView ramTotalText, ramUsedText, ramFreeText;
    TextView romTotalText, romUsedText, romFreeText;
    TextView sdTotalText, sdUsedText, sdFreeText;

    PieGraph ramPie, romPie, sdPie;

    View rootLabel, progressBar, adIndicator;

    View otherAppsLayout;
    View photoInkView, statusSaverView, unfollowersView, appManagerView;
    View photoInkLink, statusSaverLink, unfollowersLink;
    View sdCardView;

    StoragePrefs adPolicy;

    /**
     * Filled in onAttach and read in onCreateView to choose which promo rows to show; onAttach
     * runs before onCreateView in the fragment lifecycle.
     */
    private boolean photoInkInstalled, unfollowersInstalled, statusSaverInstalled;

    /**
     * Assigned inside the delayed task just before refreshSdUsage reads it.
     */
    String sdCardPath;

    // Reads MemTotal (in kB) from the first line of /proc/meminfo
    public static long getTotalMemory() {
        String line;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            line = reader.readLine();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            line = null;
        }

        // Splitting on runs of spaces gives "MemTotal:", the value and "kB", whatever the
        // padding width.
        String[] parts = line.split(" +");
        // parts[1] is the number: a line like "MemTotal:     3882340 kB" splits into "MemTotal:",
        // "3882340" and "kB", giving 3882340 kB.
        return Long.parseLong(parts[1]);
    }

    // Returns the path of the first storage volume whose removable flag matches, using the hidden StorageVolume API
    private static String findVolumePath(Context context, boolean removable) {
        try {
            StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Class<?> storageVolumeClazz = null;
            try {
                storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                // getVolumeList and StorageVolume's getPath and isRemovable are looked up by
                // reflection, so any member that cannot be found or invoked ends in a caught
                // exception and the method returns null.
                Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
                Method getPath = storageVolumeClazz.getMethod("getPath");
                Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
                Object result = getVolumeList.invoke(mStorageManager);
                // getVolumeList returns an array, and java.lang.reflect.Array reads its length and
                // elements without needing the element type at compile time.
                int length = Array.getLength(result);
                for (int i = 0; i < length; i++) {
                    Object storageVolumeElement = Array.get(result, i);
                    String path = (String) getPath.invoke(storageVolumeElement);
                    boolean removable_ = (Boolean) isRemovable.invoke(storageVolumeElement);
                    // The first match in volume-list order wins; with removable set to true this
                    // skips non-removable volumes and returns the first removable one.
                    if (removable == removable_) {
                        return path;
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no volume matches or reflection fails; the caller treats null or an empty
        // path as having no removable storage.
        return null;
    }


    /**
     * Shows free RAM as a percentage of MemTotal. For example, availMem of 1073741824 bytes is
     * 1024 MB, and MemTotal of 4194304 kB is 4096 MB, so 1024 * 100 / 4096 gives a free slice of
     * 25 and a used slice of 75.
     */
    private void refreshRamUsage() {
        //ram
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availableMegs = mi.availMem / 1048576L;

        // Both operands are in megabytes, and the long division truncates to a whole percent
        // before the cast.
        int availPercent = (int) (availableMegs * 100L / (getTotalMemory() / 1024L));

        // The free slice uses the transparent primary colour and the used slice the solid primary
        // colour; the ROM and SD sections use the same scheme.
        ShapeState shapeState = new ShapeState();
        shapeState.setValue((float) availPercent);
        shapeState.setColor(context.getResources().getColor(R.color.colorPrimaryTransparent));

        ShapeState shapeState1 = new ShapeState();
        shapeState1.setValue((float) (100 - availPercent));
        shapeState1.setColor(context.getResources().getColor(R.color.colorPrimary));

        // Slices are appended to the graph, free first and then used.
        ramPie.addSlice(shapeState);
        ramPie.addSlice(shapeState1);

        // MemTotal is in kB, so multiplying by 1024 converts it to bytes to match mi.availMem.
        // Used is total minus available.
        ramTotalText.setText("Total - " + AppUtils.formatFileSize(getTotalMemory() * 1024L));
        ramUsedText.setText("Used - " + AppUtils.formatFileSize(getTotalMemory() * 1024L - mi.availMem));
        ramFreeText.setText("Free - " + AppUtils.formatFileSize(mi.availMem));
    }

    /**
     * Uses the StorageInfo overloads without a path for internal storage. Megabyte counts are
     * multiplied by 1024 * 1024 to get bytes, so the shown sizes are accurate only to whole
     * megabytes.
     */
    private void refreshRomUsage() {
        // rom
        romTotalText.setText("Total - " + AppUtils.formatFileSize(StorageInfo.getTotalMegabytes() * 1024L * 1024L));
        romUsedText.setText("Used - " + AppUtils.formatFileSize(StorageInfo.getUsedMegabytes() * 1024L * 1024L));
        romFreeText.setText("Free - " + AppUtils.formatFileSize(StorageInfo.getAvailableMegabytes() * 1024L * 1024L));
        // For example, 8000 MB available out of 32000 MB total gives 8000 * 100 / 32000 = 25
        // percent free.
        int availPercent = (int) (StorageInfo.getAvailableMegabytes() * 100L / StorageInfo.getTotalMegabytes());

        ShapeState shapeState = new ShapeState();
        shapeState.setValue((float) availPercent);
        shapeState.setColor(context.getResources().getColor(R.color.colorPrimaryTransparent));

        ShapeState shapeState1 = new ShapeState();
        shapeState1.setValue((float) (100 - availPercent));
        shapeState1.setColor(context.getResources().getColor(R.color.colorPrimary));
        romPie.addSlice(shapeState);
        romPie.addSlice(shapeState1);
    }


    /**
     * Same layout as the internal-storage section, but each StorageInfo call takes sdCardPath,
     * which must already be set.
     */
    private void refreshSdUsage() {
        //storage
        sdTotalText.setText("Total - " + AppUtils.formatFileSize(StorageInfo.getTotalMegabytes(sdCardPath) * 1024L * 1024L));
        sdUsedText.setText("Used - " + AppUtils.formatFileSize(StorageInfo.getUsedMegabytes(sdCardPath) * 1024L * 1024L));
        sdFreeText.setText("Free - " + AppUtils.formatFileSize(StorageInfo.getAvailableMegabytes(sdCardPath) * 1024L * 1024L));

        long sdTotal = StorageInfo.getTotalMegabytes(sdCardPath);
        // When the total is zero the free percent becomes 0 instead of dividing by zero, so the
        // pie shows one full used slice.
        int availPercent = sdTotal > 0 ? (int) (StorageInfo.getAvailableMegabytes(sdCardPath) * 100L / sdTotal) : 0;

        ShapeState shapeState = new ShapeState();
        shapeState.setValue((float) availPercent);
        shapeState.setColor(context.getResources().getColor(R.color.colorPrimaryTransparent));

        ShapeState shapeState1 = new ShapeState();
        shapeState1.setValue((float) (100 - availPercent));
        shapeState1.setColor(context.getResources().getColor(R.color.colorPrimary));


        sdPie.addSlice(shapeState);
        sdPie.addSlice(shapeState1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The progress bar stays visible and the content label invisible until the delayed task
        // below swaps them.
        View v = inflater.inflate(R.layout.fragment_root, container, false);
        progressBar = v.findViewById(R.id.pbarRoot);
        rootLabel = v.findViewById(R.id.tvRoot);
        rootLabel.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        otherAppsLayout = v.findViewById(R.id.viewOtherApps);

        photoInkView = v.findViewById(R.id.viewAppPhotoInk);
        statusSaverView = v.findViewById(R.id.viewAppStatusSaver);
        unfollowersView = v.findViewById(R.id.viewAppUnfollowers);

        photoInkLink = v.findViewById(R.id.tvAppPhotoInk);
        statusSaverLink = v.findViewById(R.id.tvAppStatusSaver);
        unfollowersLink = v.findViewById(R.id.tvAppUnfollowers);

        photoInkLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=examplestudio.photoink"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        statusSaverLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=sampledev.app.statussaver"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        unfollowersLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=sampledev.unfollowfor.unfollowers"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        adIndicator = v.findViewById(R.id.viewAdIndicator);

        ramFreeText = (TextView) v.findViewById(R.id.tvRamFree);
        ramTotalText = (TextView) v.findViewById(R.id.tvRamTotal);
        ramUsedText = (TextView) v.findViewById(R.id.tvRamUsed);

        romFreeText = (TextView) v.findViewById(R.id.tvRomFree);
        romTotalText = (TextView) v.findViewById(R.id.tvRomTotal);
        romUsedText = (TextView) v.findViewById(R.id.tvRomUsed);

        sdFreeText = (TextView) v.findViewById(R.id.tvSDFree);
        sdTotalText = (TextView) v.findViewById(R.id.tvSDTotal);
        sdUsedText = (TextView) v.findViewById(R.id.tvSDUsed);

        ramPie = (PieGraph) v.findViewById(R.id.pieRam);
        romPie = (PieGraph) v.findViewById(R.id.pieRom);
        sdPie = (PieGraph) v.findViewById(R.id.pieSD);

        sdCardView = v.findViewById(R.id.viewSDCard);

        appManagerView = v.findViewById(R.id.viewAppManager);
        appManagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the task manager activity with the context stored in onAttach.
                startActivity(new Intent(context, AndroidTaskManager.class));
            }
        });

        // A promo row is hidden when its package is already installed and shown otherwise.
        if (photoInkInstalled) {
            photoInkView.setVisibility(View.GONE);
        } else {
            photoInkView.setVisibility(View.VISIBLE);
        }
        if (unfollowersInstalled) {
            unfollowersView.setVisibility(View.GONE);
        } else {
            unfollowersView.setVisibility(View.VISIBLE);
        }
        if (statusSaverInstalled) {
            statusSaverView.setVisibility(View.GONE);
        } else {
            statusSaverView.setVisibility(View.VISIBLE);
        }

        // Because && binds tighter than ||, the panel is hidden when all three promo rows are
        // gone, when the user is premium, or when ads are disabled; in every other case it is
        // shown.
        if ((statusSaverView.getVisibility() == View.GONE) &&
                (unfollowersView.getVisibility() == View.GONE) &&
                (photoInkView.getVisibility() == View.GONE) ||
                adPolicy.isPremiumUser() ||
                !adPolicy.isAdEnabled()) {
            otherAppsLayout.setVisibility(View.GONE);
        } else {
            otherAppsLayout.setVisibility(View.VISIBLE);
        }

        // The Handler is created on the thread running onCreateView, the main thread, so run
        // executes there after 500 ms and can touch the views bound above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                rootLabel.setVisibility(View.VISIBLE);

                refreshRamUsage();
                refreshRomUsage();
                // The volume lookup happens here, so sdCardPath is set before refreshSdUsage reads
                // it; without a removable path the whole SD section is hidden.
                sdCardPath = findVolumePath(context, true);
                if (sdCardPath != null && sdCardPath.length() > 0) {
                    refreshSdUsage();
                } else {
                    sdCardView.setVisibility(View.GONE);
                }
            }
        }, 500L);


        return v;
    }

    /**
     * Stores the context and reads the installed-package state before onCreateView uses it. When
     * the host is MainActivity, it also registers two callbacks that change views later.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        adPolicy = new StoragePrefs(this.context);
        if (this.context instanceof MainActivity) {
            ((MainActivity) this.context).setOnToggleListener(new OnToggleListener() {
                @Override
                public void onStateChanged(boolean enabled) {
                    // Hides the ad indicator whatever value is passed; adIndicator is bound in
                    // onCreateView.
                    adIndicator.setVisibility(View.GONE);
                }
            });
        }
        // Each package check runs once per attach, and onCreateView reads the results when it
        // decides which promo rows to show.
        photoInkInstalled = AppUtils.isPackageInstalled("examplestudio.photoink", this.context);
        unfollowersInstalled = AppUtils.isPackageInstalled("sampledev.unfollowfor.unfollowers", this.context);
        statusSaverInstalled = AppUtils.isPackageInstalled("sampledev.app.statussaver", this.context);

        if (this.context instanceof MainActivity) {
            ((MainActivity) this.context).setOnFlagListener(new OnFlagListener() {
                @Override
                public void onStateChanged(boolean enabled) {
                    // Only a true flag hides the promo panel; false leaves the visibility that
                    // onCreateView set.
                    if (enabled) {
                        otherAppsLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
