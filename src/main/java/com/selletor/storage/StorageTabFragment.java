/*
 * Shows one of three memory summaries (RAM, internal storage or removable SD card) as Total, Used
 * and Free labels plus a two-slice pie chart, and a row promoting other apps. The type passed to
 * newInstance travels through the fragment arguments and saved state into storageType, which
 * decides which section stays visible. onAttach stores the context, builds the preference object,
 * checks which promoted apps are installed and registers listeners on MainActivity. onCreateView
 * then binds the views, sets the promotion visibility from those flags, and after a 500 ms delay
 * fills every chart and hides the sections that were not chosen.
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
import com.selletor.utils.StorageInfo;
import com.selletor.utils.StoragePrefs;
import com.shapeyourapp.diskmemoryinfo.R;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageTabFragment extends Fragment {

    View rootText;
    /**
     * Each section has three labels, and each label gets a formatted byte count after a Total,
     * Used or Free prefix.
     */
    TextView ramFreeText, ramTotalText, ramUsedText, romFreeText, romTotalText, romUsedText, sdFreeText, sdTotalText, sdUsedText;
    /**
     * Built in onAttach. Its premium and ad flags, together with storageType, decide whether the
     * promotion row shows.
     */
    StoragePrefs adPolicy;
    View ramPager, romPager, sdCardView, appManagerView, progressBar, adIndicatorView;
    View otherAppsView;
    View photoInkView, unfollowersView, statusSaverView;
    View photoInkLabel, unfollowersLabel, statusSaverLabel;
    PieGraph ramGraph, romGraph, sdGraph;
    /**
     * Set in onCreate from the arguments or the saved state, and read by the delayed runnable in
     * onCreateView to pick the visible section.
     */
    private int storageType;
    /**
     * Host context stored in onAttach. Every update method and the app-manager click depend on it,
     * so they must run after attachment.
     */
    Context context;
    /**
     * Path of the first removable volume, or null. It is filled only inside the delayed runnable,
     * just before updateSdInfo reads it.
     */
    String sdCardPath;
    /**
     * These three flags are set in onAttach, which the fragment lifecycle runs before
     * onCreateView, where each one hides its matching promotion entry.
     */
    private boolean photoInkInstalled;
    private boolean unfollowersInstalled;
    private boolean statusSaverInstalled;


    /**
     * Reads available memory from ActivityManager and the total from readTotalMemory, then shows
     * both as a pie percentage and as byte labels.
     */
    private void updateRamInfo() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Both operands are brought to megabytes before dividing, with integer division at each
        // step. Example: availMem 2147483648 bytes gives 2048, a total of 4194304 kB gives 4096,
        // so 2048 * 100 / 4096 = 50. Truncation means the free share rounds down.
        long percentAvail = mi.availMem / 1048576L * 100 / (readTotalMemory() / 1024);

        // This is the available share: it goes to the free slice, and 100 minus it to the used one.
        int percentage = (int) (percentAvail);

        // The free slice uses the transparent primary colour and the used slice the solid one.
        // Their values are percentage and 100 minus it, so they always sum to 100.
        ShapeState free = new ShapeState();
        free.setValue((float) percentage);
        free.setColor(this.context.getResources().getColor(R.color.colorPrimaryTransparent));

        ShapeState used = new ShapeState();
        used.setValue((float) (100 - percentage));
        used.setColor(this.context.getResources().getColor(R.color.colorPrimary));

        this.ramGraph.addSlice(free);
        this.ramGraph.addSlice(used);

        // readTotalMemory returns kB, so multiplying by 1024 gives bytes for formatFileSize. Each call
        // reads the file again.
        this.ramTotalText.setText("Total - " + AppUtils.formatFileSize(readTotalMemory() * 1024));
        // Used RAM is derived as the total in bytes minus the available bytes, not read directly.
        this.ramUsedText.setText("Used - " + AppUtils.formatFileSize((readTotalMemory() * 1024) - mi.availMem));
        this.ramFreeText.setText("Free - " + AppUtils.formatFileSize(mi.availMem));
    }

    /**
     * Follows the same layout as updateRamInfo, but for internal storage. The StorageInfo sizes
     * come in megabytes and are multiplied by 1048576L into bytes; the long literal keeps the
     * product in long arithmetic.
     */
    private void updateRomInfo() {
        this.romTotalText.setText("Total - " + AppUtils.formatFileSize(StorageInfo.getTotalMegabytes() * 1048576L));
        this.romUsedText.setText("Used - " + AppUtils.formatFileSize(StorageInfo.getUsedMegabytes() * 1048576L));
        this.romFreeText.setText("Free - " + AppUtils.formatFileSize(StorageInfo.getAvailableMegabytes() * 1048576L));

        // Example: 3000 MB available of 12000 MB gives 3000 * 100 / 12000 = 25, so the free slice
        // is 25 and the used slice 75.
        int percentage = (int) ((StorageInfo.getAvailableMegabytes() * 100L) / StorageInfo.getTotalMegabytes());

        ShapeState free = new ShapeState();
        free.setValue((float) percentage);
        free.setColor(this.context.getResources().getColor(R.color.colorPrimaryTransparent));

        ShapeState used = new ShapeState();
        used.setValue((float) (100 - percentage));
        used.setColor(this.context.getResources().getColor(R.color.colorPrimary));

        this.romGraph.addSlice(free);
        this.romGraph.addSlice(used);
    }

    /**
     * Mirrors updateRomInfo using the StorageInfo overloads that take sdCardPath. It must run only
     * once that path is non-null and non-empty, which the delayed runnable checks first.
     */
    private void updateSdInfo() {
        this.sdTotalText.setText("Total - " + AppUtils.formatFileSize(StorageInfo.getTotalMegabytes(this.sdCardPath) * 1048576L));
        this.sdUsedText.setText("Used - " + AppUtils.formatFileSize(StorageInfo.getUsedMegabytes(this.sdCardPath) * 1048576L));
        this.sdFreeText.setText("Free - " + AppUtils.formatFileSize(StorageInfo.getAvailableMegabytes(this.sdCardPath) * 1048576L));

        long sdTotal = StorageInfo.getTotalMegabytes(this.sdCardPath);
        // A zero total yields 0 here, which draws a fully used chart instead of dividing by zero.
        // Example: 8000 MB available of 32000 MB gives 25.
        int percentage = sdTotal > 0 ? (int) ((StorageInfo.getAvailableMegabytes(this.sdCardPath) * 100L) / sdTotal) : 0;

        ShapeState free = new ShapeState();
        free.setValue((float) percentage);
        free.setColor(this.context.getResources().getColor(R.color.colorPrimaryTransparent));

        ShapeState used = new ShapeState();
        used.setValue((float) (100 - percentage));
        used.setColor(this.context.getResources().getColor(R.color.colorPrimary));

        this.sdGraph.addSlice(free);
        this.sdGraph.addSlice(used);
    }

    /**
     * Lists the storage volumes through reflection on StorageManager.getVolumeList and
     * StorageVolume.getPath and isRemovable. Returns the path of the first volume whose removable
     * flag equals getRemovable. Returns null when no volume matches or any step throws, since
     * every exception is caught and printed.
     */
    private static String getVolumePath(Context mContext, boolean getRemovable) {
        try {
            StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            try {
                Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
                Method getPath = storageVolumeClazz.getMethod("getPath");
                Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
                Object result = getVolumeList.invoke(mStorageManager);
                for (int i = 0; i < Array.getLength(result); i++) {
                    Object storageVolumeElement = Array.get(result, i);
                    String path = (String) getPath.invoke(storageVolumeElement);
                    boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                    // The order of the volume list decides which match wins when several volumes
                    // share the same flag.
                    if (getRemovable == removable) {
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
        return null;
    }


    /**
     * @return Total amount of memory in kb
     */

    public static long readTotalMemory() {

        RandomAccessFile reader = null;
        String load = null;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The first line of /proc/meminfo has the form "MemTotal:  <n> kB". Splitting on runs of
        // spaces puts the number at index 1 whatever the padding.
        String[] parts = load.split(" +");
        // parseLong throws NumberFormatException if the second token is not numeric, and nothing
        // in this method catches it.
        return Long.parseLong(parts[1]);
    }

    /**
     * Stores the type under "type", which onCreate reads back. Type 0 shows RAM, 1 shows internal
     * storage, 2 shows the SD card, and any other value hides all three sections.
     */
    public static StorageTabFragment newInstance(int type) {
        Bundle data = new Bundle();
        StorageTabFragment fragment = new StorageTabFragment();
        data.putInt("type", type);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the host to include this fragment in the options-menu callbacks.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // A value saved under "type" by onSaveInstanceState is read afterwards, so it overrides the one
            // taken from getArguments().
            storageType = getArguments().getInt("type", 0);
        }
        if (savedInstanceState != null) {
            storageType = savedInstanceState.getInt("type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment manager adds the returned
        // view itself.
        View v = inflater.inflate(R.layout.fragment_root, container, false);

        this.progressBar = v.findViewById(R.id.pbarRoot);
        this.rootText = v.findViewById(R.id.tvRoot);
        // The progress bar stays visible and the content text hidden until the delayed runnable
        // swaps them.
        this.rootText.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);

        this.otherAppsView = v.findViewById(R.id.viewOtherApps);

        this.photoInkView = v.findViewById(R.id.viewAppPhotoInk);
        this.statusSaverView = v.findViewById(R.id.viewAppStatusSaver);
        this.unfollowersView = v.findViewById(R.id.viewAppUnfollowers);

        this.photoInkLabel = v.findViewById(R.id.tvAppPhotoInk);
        this.statusSaverLabel = v.findViewById(R.id.tvAppStatusSaver);
        this.unfollowersLabel = v.findViewById(R.id.tvAppUnfollowers);

        // Each promotion label opens the store listing for its app. If no activity handles the
        // URI, the ActivityNotFoundException is printed and the click has no other effect.
        this.photoInkLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=example.photoink"));
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        this.statusSaverLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=example.app.statussaver"));
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        this.unfollowersLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=example.unfollowfor.unfollowers"));
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        this.adIndicatorView = v.findViewById(R.id.viewAdIndicator);

        this.ramFreeText = (TextView) v.findViewById(R.id.tvRamFree);
        this.ramTotalText = (TextView) v.findViewById(R.id.tvRamTotal);
        this.ramUsedText = (TextView) v.findViewById(R.id.tvRamUsed);

        this.romFreeText = (TextView) v.findViewById(R.id.tvRomFree);
        this.romTotalText = (TextView) v.findViewById(R.id.tvRomTotal);
        this.romUsedText = (TextView) v.findViewById(R.id.tvRomUsed);

        this.sdFreeText = (TextView) v.findViewById(R.id.tvSDFree);
        this.sdTotalText = (TextView) v.findViewById(R.id.tvSDTotal);
        this.sdUsedText = (TextView) v.findViewById(R.id.tvSDUsed);

        this.ramGraph = (PieGraph) v.findViewById(R.id.pieRam);
        this.romGraph = (PieGraph) v.findViewById(R.id.pieRom);
        this.sdGraph = (PieGraph) v.findViewById(R.id.pieSD);

        this.ramPager = v.findViewById(R.id.viewPagerRAM);
        this.romPager = v.findViewById(R.id.viewPagerROM);
        this.sdCardView = v.findViewById(R.id.viewSDCard);
        this.appManagerView = v.findViewById(R.id.viewAppManager);


        this.appManagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the context stored in onAttach as the source of the intent.
                startActivity(new Intent(context, AndroidTaskManager.class));
            }
        });
        // An installed app's entry is hidden. One missing app is enough to keep the whole row
        // eligible in the check below.
        if (this.photoInkInstalled) {
            this.photoInkView.setVisibility(View.GONE);
        } else {
            this.photoInkView.setVisibility(View.VISIBLE);
        }

        if (this.unfollowersInstalled) {
            this.unfollowersView.setVisibility(View.GONE);
        } else {
            this.unfollowersView.setVisibility(View.VISIBLE);
        }

        if (this.statusSaverInstalled) {
            this.statusSaverView.setVisibility(View.GONE);
        } else {
            this.statusSaverView.setVisibility(View.VISIBLE);
        }

        // The promotion row appears only if at least one promoted app is missing, ads are enabled,
        // the user is not premium, and the RAM tab (type 0) is shown. It relies on the install
        // flags set in onAttach.
        if (!(this.statusSaverView.getVisibility() == View.GONE && this.unfollowersView.getVisibility() == View.GONE && this.photoInkView.getVisibility() == View.GONE)) {
            if (!this.adPolicy.isPremiumUser() && this.adPolicy.isAdEnabled() && this.storageType == 0) {
                this.otherAppsView.setVisibility(View.VISIBLE);
            } else {
                this.otherAppsView.setVisibility(View.GONE);
            }
        } else {
            this.otherAppsView.setVisibility(View.GONE);
        }

        // The Handler is created on the thread running onCreateView, so this runnable runs on that
        // thread's looper after 500 ms. It reads the views bound above and the context from
        // onAttach.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                rootText.setVisibility(View.VISIBLE);

                // RAM and internal storage are filled for every type, even when their section ends
                // up hidden.
                updateRamInfo();
                updateRomInfo();

                // Passing true asks for the first removable volume.
                sdCardPath = getVolumePath(context, true);

                if (sdCardPath != null && sdCardPath.length() > 0) {
                    updateSdInfo();
                } else {
                    sdCardView.setVisibility(View.GONE);
                }
                // For type 2 the SD section is shown only when a removable path was found.
                if (storageType == 0) {
                    sdCardView.setVisibility(View.GONE);
                    romPager.setVisibility(View.GONE);
                    ramPager.setVisibility(View.VISIBLE);
                } else {
                    if (storageType == 1) {
                        sdCardView.setVisibility(View.GONE);
                        romPager.setVisibility(View.VISIBLE);
                    } else {
                        if (storageType == 2 && sdCardPath != null && sdCardPath.length() > 0) {
                            sdCardView.setVisibility(View.VISIBLE);
                        } else {
                            sdCardView.setVisibility(View.GONE);
                        }
                        romPager.setVisibility(View.GONE);
                    }
                    // Reached for every type other than 0.
                    ramPager.setVisibility(View.GONE);
                }
            }
        }, 500);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same "type" key that onCreate reads from the saved state.
        outState.putInt("type", storageType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.adPolicy = new StoragePrefs(this.context);
        if (this.context instanceof MainActivity) {
            ((MainActivity) this.context).setOnToggleListener(new OnToggleListener() {
                @Override
                public void onStateChanged(boolean flag) {
                    adIndicatorView.setVisibility(View.GONE);
                }
            });
        }
        // Package checks happen only here, once per attachment. An install or removal afterwards
        // shows up only when the fragment attaches again.
        this.photoInkInstalled = AppUtils.isPackageInstalled("example.photoink", this.context);
        this.unfollowersInstalled = AppUtils.isPackageInstalled("example.unfollowfor.unfollowers", this.context);
        this.statusSaverInstalled = AppUtils.isPackageInstalled("example.app.statussaver", this.context);

        if (this.context instanceof MainActivity) {
            ((MainActivity) this.context).setOnFlagListener(new OnFlagListener() {
                @Override
                public void onStateChanged(boolean flag) {
                    if (flag) {
                        otherAppsView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
