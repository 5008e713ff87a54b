package com.selletor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.text.Spanned;
import android.text.TextPaint;

import com.selletor.utils.CustomTypefaceSpan;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the figures the host gives, the start, and the colour of a styled title. */
public final class Host {
    public static final long GIB = 1L << 30;

    /** Free memory, and the data directory's size and free space in 4 kB blocks. */
    public static void setFigures(long availMem, int dataBlocks, int dataFreeBlocks) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = availMem;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), dataBlocks, dataFreeBlocks, dataFreeBlocks);
    }

    /** 1 GiB of memory free; 16 GiB of storage, 4 GiB free. */
    public static void setFigures() {
        setFigures(GIB, 4 << 20, 1 << 20);
    }

    /** Nothing in the app writes this preference; a test sets it as the app would read it. */
    public static void setAdsEnabled(boolean enabled) {
        RuntimeEnvironment.getApplication().getSharedPreferences("storagediskmemoryinfo_preferences", 0)
                .edit().putBoolean("isAdEnabledPref", enabled).commit();
    }

    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what is posted, the 500 ms delays of the screen and of its tab pages included. */
    public static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    public static int colorOf(CharSequence styled) {
        TextPaint paint = new TextPaint();
        ((Spanned) styled).getSpans(0, styled.length(), CustomTypefaceSpan.class)[0].updateDrawState(paint);
        return paint.getColor();
    }
}
