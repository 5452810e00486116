/*
 * Plays one launch through to the game under Robolectric and prints each screen's visible text
 * instead of asserting. It opens the launcher activity, taps accept and grants whatever was
 * requested. It then advances the main looper in half-second steps, building every started
 * activity until the Unity player comes up. On the player it shows a Mintegral splash, taps the ad
 * and prints the Unity messages that followed.
 */
package com.galralix.unity.entry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.Locale;

import com.mintegral.msdk.unity.MTGSplashAD;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a device would and plays the host's part: the launcher, the user's taps, the
 * system's answer to a permission request and the clock. Run: mvn -q test -Dtest=AppStart
 * (-Dcountry=CN for the Chinese flow).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        // Only the country is set, with an empty language; without the property the country is US.
        Locale.setDefault(new Locale("", System.getProperty("country", "US")));
        // Uses the launcher's own intent, so the run starts at whatever activity the manifest
        // marks as the entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = start(launch);
        screen.findViewById(R.id.acceptButton).performClick();
        String[] asked = shadowOf(screen).getLastRequestedPermission() == null ? null
                : shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // asked is null when the tap requested nothing, and the splash printing is then skipped.
        if (asked != null) {
            System.out.println("permission request: " + String.join(", ", asked));
            // Java fills int arrays with 0, which is PackageManager.PERMISSION_GRANTED, so each
            // permission reads as granted; the shadow grants make later permission checks agree.
            int[] granted = new int[asked.length];
            for (String permission : asked) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            }
            screen.onRequestPermissionsResult(0, asked, granted);
            View logo = screen.findViewById(R.id.logoContainer);
            // The background must be a plain colour; masking with 0xFFFFFF drops the alpha, so
            // 0xFF1E2A38 prints as #1E2A38.
            int colour = ((ColorDrawable) logo.getBackground()).getColor();
            System.out.printf("== splash, background #%06X, logo views %d%n", colour & 0xFFFFFF, ((ViewGroup) logo).getChildCount());
            printLog("TTAdSdk");
        }
        Activity player = null;
        while (player == null) {
            // Each 500 ms step lets delayed posts, such as the splash timer, fire before the queue
            // of started activities is read.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component, such as the permission dialog's or a browser link, are
            // passed over.
            if (next != null && next.getComponent() != null) {
                screen = start(next);
                player = screen.getClass() == UnityPlayerActivity.class ? screen : null;
            }
        }
        MTGSplashAD splash = new MTGSplashAD("placement-1", "unit-1");
        splash.setLoadTimeOut(5000);
        splash.preLoad();
        System.out.println("MTGSplashAD ready: " + splash.isReady());
        splash.showSplashAD();
        // The stub ad is a TextView reading AD; tapping it sends the click and dismiss callbacks.
        View ad = find((ViewGroup) player.getWindow().getDecorView(), "AD");
        ad.performClick();
        ShadowLooper.idleMainLooper();
        printLog("Unity");
    }

    private static void printLog(String tag) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            System.out.println(tag + ": " + item.msg);
        }
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume and makes the window visible; the intent is passed
        // so its extras reach the activity.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        print(type.getSimpleName(), activity);
        return activity;
    }

    private static void print(String name, Activity activity) {
        System.out.println("== " + name);
        find((ViewGroup) activity.getWindow().getDecorView(), null);
    }

    /**
     * Prints every shown text when word is null; else returns the view showing that word.
     */
    private static View find(ViewGroup group, String word) {
        // Searches depth first. With word null it visits every view, prints each visible non-empty
        // text and returns null; otherwise it returns the first visible TextView whose whole text
        // equals word.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                String text = ((TextView) child).getText().toString();
                if (word == null && !text.isEmpty()) {
                    System.out.println("  " + text.replace("\n", "\n  "));
                } else if (text.equals(word)) {
                    return child;
                }
            } else if (child instanceof ViewGroup) {
                View found = find((ViewGroup) child, word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
