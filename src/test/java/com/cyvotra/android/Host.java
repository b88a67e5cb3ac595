/*
 * Test helpers that stand in for the device around the app under Robolectric: they drive the main
 * looper while real background threads finish, launch the activity another activity asked for,
 * collect an image-cache result and register a browser for http links. await is the base that
 * follow and load build on: every wait idles the main looper first, so work posted to it runs even
 * when the condition already holds.
 */
package com.cyvotra.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.cyvotra.android.event.ICallback;
import com.cyvotra.android.image.cache.ImageCache;
import com.cyvotra.android.image.cache.ImageCacheRef;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * What the device does between the app's steps: runs the main thread while background work goes
 * on, and starts the activity that an activity asked for.
 */
public final class Host {

    /** Runs the main looper until the condition holds, for at most the given time. */
    public static void await(BooleanSupplier condition, long millis) {
        // The deadline is checked only after a pass, so a zero or elapsed limit still idles the
        // looper once and checks the condition once; Host.await(() -> true, 0) is a single idle.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + millis + " ms");
            }
            try {
                // Real background threads need wall-clock time, so the loop pauses 20 ms between
                // passes instead of spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one, and starts it. */
    public static Activity follow(Activity from, long millis) throws Exception {
        // A one-slot array lets the lambda store the intent it found, since a captured local must
        // stay effectively final.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
        return start(next[0]);
    }

    /** Asks the image cache for an image and waits for the load's result code. */
    public static int load(ImageCache cache, String url) {
        // Stays 0 until onCompleteImmediate stores the code, which is the condition the wait below
        // uses; the other callbacks are left empty.
        int[] result = new int[1];
        cache.get(url, new ICallback<ImageCacheRef>() {
            public void onCompleteImmediate(ImageCacheRef ref, Integer code) {
                result[0] = code;
            }

            public void onCompleteUI(ImageCacheRef ref, Integer code) {
            }

            public void onError(Exception e, Integer code) {
            }

            public void onMessage(String msg) {
            }
        });
        // Waits at most 10 seconds; if no non-zero code arrives, await throws AssertionError.
        await(() -> result[0] != 0, 10000);
        return result[0];
    }

    /** Installs a browser that opens http links, as most devices have. */
    public static void installBrowser(Context context) throws Exception {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        // The activity is added only if absent, and the filter makes ACTION_VIEW http intents in
        // the default category resolve to it.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    /** Starts the activity that the intent names, as the system does. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        // The intent must name a component; its class name is loaded and cast to an Activity type.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the new activity through creation, start and resume, as a launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
