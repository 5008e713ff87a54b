/*
 * Exercises AndroidTaskManager's list of running apps with fake installed packages and a fake
 * process table. setUp reads this JVM's process name and fills the shared processes list through
 * run and install. It registers the list on the shadowed ActivityManager and only then builds the
 * activity. loadedList waits until the loading thread's broadcast swaps in a new list adapter, and
 * openMenu clicks a row to get its dialog of task actions. Tests that end a process remove it from
 * processes and register the list again before acting.
 */
package com.selletor.apps;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.shapeyourapp.diskmemoryinfo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidTaskManagerTest {

    private Context context;
    private ActivityController<AndroidTaskManager> controller;
    /** The name of this JVM's process, so that one listed app has memory to show. */
    private String jvmProcess;

    private final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // cmdline holds the arguments separated by NUL bytes; the text before the first NUL is the
        // process name.
        String cmdline = new String(Files.readAllBytes(Paths.get("/proc/self/cmdline")), "UTF-8");
        jvmProcess = cmdline.substring(0, cmdline.indexOf('\0'));
        run(context.getPackageName());
        // The notes app runs under the JVM's own process name, so its memory lookup finds a real
        // process and gives a size in K.
        install("com.example.notes", jvmProcess, "Another App", "Main");
        // Multi App has two activities plus an ACTION_MAIN resolve that points at Start, so
        // switching to it launches Start.
        install("com.example.multi", "com.example.multi", "Multi App", "Settings", "Start");
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = "com.example.multi";
        main.activityInfo.name = "com.example.multi.Start";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).setPackage("com.example.multi"), main);
        // Bare App has activities but no main resolve, so switching to it is expected to fail with
        // a toast.
        install("com.example.bare", "com.example.bare", "Bare App", "One", "Two");
        // With no activity names, activities stays null, and the sync process is expected to be
        // left out of the list.
        install("com.example.sync", "com.example.sync", "Sync Service");
        // Neither "com.example.gone" nor "system" has an installed package, and neither is
        // expected in the list.
        run("com.example.gone");
        run("system");
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        controller = Robolectric.buildActivity(AndroidTaskManager.class).setup();
    }

    @After
    public void tearDown() {
        // Drives the activity through the rest of its lifecycle so each test ends with it
        // destroyed.
        controller.pause().stop().destroy();
    }

    private void run(String processName) {
        // Process ids follow position: the app itself gets 1000 and the notes process 1001, so
        // processes.remove(1) ends the notes app.
        processes.add(new ActivityManager.RunningAppProcessInfo(processName, 1000 + processes.size(), null));
    }

    private void install(String packageName, String processName, String label, String... activityNames) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.processName = processName;
        info.applicationInfo.nonLocalizedLabel = label;
        if (activityNames.length > 0) {
            info.activities = new ActivityInfo[activityNames.length];
            for (int i = 0; i < activityNames.length; i++) {
                info.activities[i] = new ActivityInfo();
                info.activities[i].packageName = packageName;
                // Activity names are package plus "." plus the name, for example
                // "com.example.notes.Main".
                info.activities[i].name = packageName + "." + activityNames[i];
                info.activities[i].applicationInfo = info.applicationInfo;
            }
        }
        shadowOf(context.getPackageManager()).installPackage(info);
        run(processName);
    }

    /** Waits for the loading thread's broadcast to fill the list. */
    private ListView loadedList() throws InterruptedException {
        ListView list = controller.get().findViewById(R.id.listbody);
        ListAdapter before = list.getAdapter();
        // Polls up to 200 times 20 ms, four seconds, idling the main looper each time so the
        // broadcast is delivered; on timeout the old list is returned and the count asserts fail.
        for (int i = 0; i < 200 && list.getAdapter() == before; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        return list;
    }

    private AlertDialog openMenu(ListView list, int position) {
        // Builds a fresh row view and clicks it; the click opens the task menu, taken as the
        // latest alert dialog.
        list.getAdapter().getView(position, null, list).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent nextStarted() {
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void listsRunningLaunchableAppsByLabel() throws Exception {
        ListView list = loadedList();
        ListAdapter adapter = list.getAdapter();
        // Four of the seven processes are listed, sorted by label; sync, gone and system are left
        // out.
        assertEquals(4, adapter.getCount());
        String[] labels = {"Another App", "Bare App", "Disk & Memory Info", "Multi App"};
        for (int i = 0; i < labels.length; i++) {
            View row = adapter.getView(i, null, list);
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.list_name)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.list_icon)).getDrawable());
        }
        String size = ((TextView) adapter.getView(0, null, list).findViewById(R.id.list_size)).getText().toString();
        // Only the notes row, whose process is the JVM, has a real size such as "52340K"; the
        // app's own row at position 2 shows "unknown".
        assertTrue(size, size.matches("[1-9][0-9]*K"));
        assertEquals("unknown", ((TextView) adapter.getView(2, null, list).findViewById(R.id.list_size)).getText().toString());
    }

    @Test
    public void taskMenuOperations() throws Exception {
        ListView list = loadedList();
        AlertDialog menu = openMenu(list, 0);
        assertEquals("Another App", shadowOf(menu).getTitle().toString());
        // The four actions are, by index, switch, kill, app details and uninstall.
        assertEquals(4, shadowOf(menu).getItems().length);

        shadowOf(menu).clickOnItem(0);
        assertEquals("com.example.notes.Main", nextStarted().getComponent().getClassName());

        shadowOf(openMenu(list, 0)).clickOnItem(2);
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.notes", details.getDataString());

        shadowOf(openMenu(list, 0)).clickOnItem(3);
        Intent uninstall = nextStarted();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());

        menu = openMenu(list, 0);
        processes.remove(1); // the kill ends it
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(processes);
        // Kill passes the package to the ActivityManager, then the reload drops the ended process
        // and leaves three rows.
        shadowOf(menu).clickOnItem(1);
        assertEquals("com.example.notes", shadowOf(activityManager).getBackgroundPackage());
        assertEquals(3, loadedList().getAdapter().getCount());
    }

    @Test
    public void switchFindsTheMainActivityOrSaysItCant() throws Exception {
        ListView list = loadedList();
        // By label order, position 3 is Multi App and position 1 is Bare App.
        shadowOf(openMenu(list, 3)).clickOnItem(0);
        assertEquals("com.example.multi.Start", nextStarted().getComponent().getClassName());

        shadowOf(openMenu(list, 1)).clickOnItem(0);
        // No main activity resolves for Bare App, so nothing starts and the failure message is
        // toasted.
        assertNull(nextStarted());
        assertEquals(context.getString(R.string.message_switch_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReloadRunsOnceAndAClickMeansTheTaskShown() throws Exception {
        ListView list = loadedList();
        processes.remove(1); // "Another App", listed first, ends
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        List<Intent> finished = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        finished.clear();
        // Two reloads in a row; the poll waits up to 50 times 20 ms for a second broadcast, and
        // exactly one must arrive, so the second call must not start another load.
        controller.get().refreshTasks();
        controller.get().refreshTasks();
        for (int i = 0; i < 50 && finished.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, finished.size());
        // The looper has not run, so the list still shows the old rows and position 0 is still
        // "Another App" in the menu.
        list.performItemClick(null, 0, 0); // the reload is done, but not yet shown
        assertEquals("Another App", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(3, loadedList().getAdapter().getCount());
    }
}
