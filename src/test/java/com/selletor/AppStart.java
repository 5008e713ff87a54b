/*
 * Runs MainActivity once under Robolectric with this machine's own memory and disk figures and
 * reports what it shows. The single test reads MemTotal and MemAvailable from /proc/meminfo
 * through meminfoKb. It registers them on the shadowed ActivityManager and registers the working
 * directory's disk totals on StatFs, all before the activity is built. After idling the main
 * looper it prints the action bar title and, through printTexts, each non-empty text of the shown
 * views, then draws the decor view into a PNG.
 */
package com.selletor;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start: opens MainActivity on the host (Robolectric), lets the delayed and posted work run,
 * prints what the screen shows and writes target/screen.png. The host's part is only to give
 * ActivityManager and StatFs this machine's memory and disk figures, as a device gives its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // /proc/meminfo gives kB, so times 1024 gives bytes: 16303456 kB becomes 16694738944
        // bytes.
        memoryInfo.totalMem = meminfoKb("MemTotal:") * 1024;
        memoryInfo.availMem = meminfoKb("MemAvailable:") * 1024;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        File disk = new File(".");
        // StatFs takes block counts, so byte totals are divided by 4096 to get 4 kB blocks; the
        // int cast holds at most 2^31-1 blocks, about 8 TiB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (disk.getTotalSpace() / 4096),
                (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the looper's clock by one second, running the posted work and any delayed
        // messages due within it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        printTexts(activity.getWindow().getDecorView());

        View screen = activity.getWindow().getDecorView();
        // The qualifiers set a 360 by 640 dp screen at xhdpi, two pixels per dp, so the bitmap
        // takes the decor view's laid-out size in pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /**
     * Returns the number on the first line that starts with the field, or throws when no line
     * matches.
     */
    private static long meminfoKb(String field) throws Exception {
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith(field)) {
                // Deleting every non-digit joins all digit runs, which is right here only because
                // the labels hold no digits: "MemTotal:   16303456 kB" gives 16303456.
                return Long.parseLong(line.replaceAll("[^0-9]", ""));
            }
        }
        throw new IllegalStateException(field + " not in /proc/meminfo");
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
