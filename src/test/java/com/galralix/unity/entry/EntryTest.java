/*
 * Robolectric tests of the consent entry, the health notice and their hand-off to the Unity
 * player. The default and zh-rCN qualifiers select two flows. In English there is one accept
 * button and links open in a browser. In Chinese there is also a decline button, pages open in an
 * in-app WebView, and accept leads through the splash, permission request and Pangle start to the
 * health notice. Results are read from the shadow application's queue of started activities, the
 * Pangle stub's log, the saved accepted1 flag and the main looper clock, which the tests advance
 * by hand.
 */
package com.galralix.unity.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    /**
     * The Chinese privacy link loads this bundled page with the app name as a query parameter; the
     * agreement page is the same address with privacy replaced by agreement.
     */
    private static final String PRIVACY_PAGE = "file:///android_asset/html/app_privacy.html?name=Calderix Shooter";

    @Test
    public void englishConsentScreen() {
        UnityEntryActivity activity = Robolectric.setupActivity(UnityEntryActivity.class);
        assertEquals("Ready to play?", text(activity, R.id.titleTxt));
        assertTrue(text(activity, R.id.privacyTxt).startsWith("Welcome!"));
        assertEquals("View the \"Privacy Policy\" or \"Terms of Service\"", text(activity, R.id.buttonTxt));
        assertEquals("I accept", text(activity, R.id.acceptButton));
        assertEquals(View.GONE, activity.findViewById(R.id.notacceptButton).getVisibility());

        // +land applies to activities set up after it. The privacy panel is then three fifths of
        // the screen width, dividing first, so a width of 1283 expects 256 * 3 = 768, not 769.
        RuntimeEnvironment.setQualifiers("+land");
        activity = Robolectric.setupActivity(UnityEntryActivity.class);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width / 5 * 3, activity.findViewById(R.id.privacyContainer).getLayoutParams().width);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseConsentScreen() {
        UnityEntryActivity activity = Robolectric.setupActivity(UnityEntryActivity.class);
        assertTrue(text(activity, R.id.privacyTxt).startsWith("欢迎来到游戏"));
        assertEquals("请查看《隐私政策》、《用户协议》完整版", text(activity, R.id.buttonTxt));
        assertEquals("不同意", text(activity, R.id.notacceptButton));
        assertEquals("同意", text(activity, R.id.acceptButton));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notacceptButton).getVisibility());
    }

    @Test
    public void englishLinksOpenTheBrowser() throws Exception {
        UnityEntryActivity activity = Robolectric.setupActivity(UnityEntryActivity.class);
        Spanned line = (Spanned) ((TextView) activity.findViewById(R.id.buttonTxt)).getText();
        // In the English line, index 9 is the opening quote of "Privacy Policy", 25 is the space
        // after its closing quote and 29 is the opening quote of "Terms of Service". With no span
        // covering 25, the gap between the two titles is neither clickable nor coloured.
        assertEquals(0, line.getSpans(25, 26, ClickableSpan.class).length);
        assertEquals(0, line.getSpans(25, 26, ForegroundColorSpan.class).length);
        line.getSpans(9, 10, ClickableSpan.class)[0].onClick(null);
        assertEquals("https://privacy.example/", next().getDataString());
        line.getSpans(29, 30, ClickableSpan.class)[0].onClick(null);
        Intent terms = next();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://privacy.example/terms-of-service/", terms.getDataString());

        // Without the stock browser the link goes to the browser the device has.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        line.getSpans(9, 10, ClickableSpan.class)[0].onClick(null);
        Intent any = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The recorded intent names no component, so the system, not the app, picks the browser.
        assertNull(any.getComponent());
        assertEquals("https://privacy.example/", any.getDataString());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLinksShowPagesAndGoBack() {
        UnityEntryActivity activity = Robolectric.setupActivity(UnityEntryActivity.class);
        // Offset 3 is the opening 《 of 《隐私政策》 and offset 10 is the opening 《 of 《用户协议》 in the
        // Chinese line.
        link(activity, 3);
        assertEquals(PRIVACY_PAGE, shadowOf((WebView) activity.findViewById(R.id.entryWebView)).getLastLoadedUrl());
        activity.findViewById(R.id.backButton).performClick();
        link(activity, 10);
        WebView page = activity.findViewById(R.id.entryWebView);
        assertEquals(PRIVACY_PAGE.replace("privacy", "agreement"), shadowOf(page).getLastLoadedUrl());
        // While a page is open the back key is consumed: onKeyDown returns true and the activity
        // does not finish.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("同意", text(activity, R.id.acceptButton));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void englishAcceptOpensTheUnityPlayerNowAndOnLaterLaunches() {
        UnityEntryActivity activity = Robolectric.setupActivity(UnityEntryActivity.class);
        activity.findViewById(R.id.acceptButton).performClick();
        // Accept saves accepted1 before the player starts; the next launch reads it, forwards to
        // the player and finishes the entry screen.
        assertTrue(UnityEntryHelper.getDataByBoolean(activity, "accepted1"));
        assertEquals(UnityPlayerActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        activity = Robolectric.setupActivity(UnityEntryActivity.class);
        assertEquals(UnityPlayerActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseAcceptShowsSplashAsksPermissionsThenStartsAds() {
        UnityEntryActivity activity = Robolectric.setupActivity(UnityEntryActivity.class);
        activity.findViewById(R.id.acceptButton).performClick();
        ViewGroup logo = activity.findViewById(R.id.logoContainer);
        // The splash is a solid-colour container whose first child is the logo image.
        assertEquals(0xFF1E2A38, ((ColorDrawable) logo.getBackground()).getColor());
        assertTrue(logo.getChildAt(0) instanceof ImageView);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        // The Pangle stub has logged nothing yet, so the SDK start waits for the permission
        // result.
        assertTrue(ShadowLog.getLogsForTag("TTAdSdk").isEmpty());

        // new int[2] holds two zeros, PERMISSION_GRANTED, so both permissions count as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[2]);
        assertTrue(ShadowLog.getLogsForTag("TTAdSdk").get(0).msg.contains("appId=YOUR_PANGLE_APP_ID"));
        assertAdviceAfter(3000);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void setTimeoutBeforeTheTimerLengthensTheSplash() {
        UnityEntryActivity activity = Robolectric.setupActivity(UnityEntryActivity.class);
        activity.findViewById(R.id.acceptButton).performClick();
        // setTimeout is static and is called after the tap but before the permission result; it
        // still applies to this splash and moves the notice to 5000 ms.
        UnityEntryActivity.setTimeout(5000);
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertAdviceAfter(5000);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLaterLaunchStartsAdsWithoutAsking() {
        // A flag saved before setup plays the part of a later launch: there is no permission
        // request, one logo view and exactly one Pangle start.
        UnityEntryHelper.saveBoolean(RuntimeEnvironment.getApplication(), "accepted1", true);
        UnityEntryActivity activity = Robolectric.setupActivity(UnityEntryActivity.class);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.logoContainer)).getChildCount());
        assertEquals(1, ShadowLog.getLogsForTag("TTAdSdk").size());
        assertAdviceAfter(3000);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void declineClosesEverythingAndSavesNothing() {
        UnityEntryActivity activity = Robolectric.setupActivity(UnityEntryActivity.class);
        // Decline calls System.exit(0). This security manager turns the exit into an exception, so
        // the test JVM keeps running and the status can be checked, and it permits every other
        // check.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            activity.findViewById(R.id.notacceptButton).performClick();
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals("exit 0", exit);
        assertTrue(activity.isFinishing());
        assertFalse(UnityEntryHelper.getDataByBoolean(activity, "accepted1"));
    }

    @Test
    public void healthNoticeIgnoresBackThenOpensTheUnityPlayer() {
        Intent intent = new Intent().putExtra("copyright", "2026SR0123456");
        AdviceActivity activity = Robolectric.buildActivity(AdviceActivity.class, intent).setup().get();
        assertTrue(text(activity, R.id.adviceTxt).startsWith("健康游戏忠告\n"));
        assertEquals("游戏著作权人：示例数码工作室\n登记号：2026SR0123456", text(activity, R.id.copyrightTxt));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Nothing starts at 2900 ms and the player starts by 3000 ms, which bounds the notice's
        // delay between those two times.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(next());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(UnityPlayerActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void missingSettingsFallBackToEnglishWithoutSplash() {
        NoSettings activity = Robolectric.setupActivity(NoSettings.class);
        assertEquals("Ready to play?", text(activity, R.id.titleTxt));
        // Without settings, the privacy text is empty and the English title shows even under
        // zh-rCN; accept goes straight to the player, with no splash.
        assertEquals("", text(activity, R.id.privacyTxt));
        activity.findViewById(R.id.acceptButton).performClick();
        assertEquals(UnityPlayerActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * The entry on a device whose package holds no unityentrydata.json.
     */
    public static class NoSettings extends UnityEntryActivity {
        @Override
        public AssetManager getAssets() {
            // The system resources' asset manager lacks this app's assets, so opening the settings
            // file fails and loadJSONFromAsset gives null.
            return Resources.getSystem().getAssets();
        }
    }

    /**
     * Showing an activity moves the clock by a frame, hence the margin.
     */
    private static void assertAdviceAfter(long millis) {
        // For 3000, the clock moves 2900 ms with nothing started, then 100 ms more; after that,
        // the next started activity must be the health notice carrying the registration number.
        ShadowLooper.idleMainLooper(millis - 100, TimeUnit.MILLISECONDS);
        assertNull(next());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent advice = next();
        assertEquals(AdviceActivity.class.getName(), advice.getComponent().getClassName());
        assertEquals("2026SR0123456", advice.getStringExtra("copyright"));
    }

    private static void link(Activity activity, int offset) {
        Spanned line = (Spanned) ((TextView) activity.findViewById(R.id.buttonTxt)).getText();
        // Clicks the first clickable span covering the character at offset; an offset outside
        // every link throws an index exception.
        line.getSpans(offset, offset + 1, ClickableSpan.class)[0].onClick(null);
    }

    /**
     * The next activity started with a component, passing over the permission dialog.
     */
    private static Intent next() {
        Intent intent;
        // Intents without a component, such as browser links, are drained too; null means the
        // queue is empty.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
