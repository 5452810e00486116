/*
 * Robolectric tests of the Unity side. They cover the player activity making itself
 * UnityPlayer.currentActivity, the MTGSplashAD plugin driving the Mintegral splash stub inside
 * that activity, and the class_list start. The plugin's callbacks are read back from the Unity
 * stub's log, one line per message, so log order is callback order.
 */
package com.mintegral.msdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import com.galralix.unity.entry.UnityEntryHelper;
import com.galralix.unity.entry.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerTest {
    @Test
    public void unityPlayerBecomesTheActivityPluginsFind() {
        UnityPlayerActivity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The player is the first view under android.R.id.content, and building it sets
        // currentActivity, which getActivity returns.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, MintegralUnityPluginUtils.getActivity());
    }

    @Test
    public void splashAdLoadsShowsAndClosesOnATap() throws Exception {
        ViewGroup content = Robolectric.setupActivity(UnityPlayerActivity.class).findViewById(android.R.id.content);
        MTGSplashAD splash = new MTGSplashAD("placement-1", "unit-1");
        splash.setLoadTimeOut(5000);
        splash.preLoad();
        assertTrue(splash.isReady());
        splash.showSplashAD();
        // Showing adds a wrapper as the second child of content, above the player, with the AD
        // view as its first child; the tap's dismiss removes the wrapper, leaving only the player.
        assertEquals(2, content.getChildCount());
        ((ViewGroup) content.getChildAt(1)).getChildAt(0).performClick();
        assertEquals(1, content.getChildCount());

        List<String[]> messages = messages();
        // One tap yields both the click and the close message, because the stub reports click and
        // then dismiss from one listener.
        assertEquals(4, messages.size());
        assertEquals("onSplashADPreloadSuccess", messages.get(0)[0]);
        assertEquals("onSplashADShowSuccess", messages.get(1)[0]);
        assertEquals("onSplashADDidClick", messages.get(2)[0]);
        assertEquals("onSplashADDidClose", messages.get(3)[0]);
        JSONObject close = new JSONObject(messages.get(3)[1]);
        assertEquals("placement-1", close.getString("placementId"));
        assertEquals("unit-1", close.getString("unitId"));
        assertEquals("", close.getString("msg"));
    }

    @Test
    public void splashAdReportsLoadAndShowFailures() throws Exception {
        Robolectric.setupActivity(UnityPlayerActivity.class);
        // An empty unit id fails the stub's load, and showing an ad that was never loaded fails
        // too; each failure message carries a non-empty msg.
        new MTGSplashAD("placement-1", "").preLoad();
        new MTGSplashAD("placement-1", "unit-1").showSplashAD();
        List<String[]> messages = messages();
        assertEquals("onSplashADPreloadFail", messages.get(0)[0]);
        assertEquals("onSplashADShowFail", messages.get(1)[0]);
        assertNotEquals("", new JSONObject(messages.get(0)[1]).getString("msg"));
        assertNotEquals("", new JSONObject(messages.get(1)[1]).getString("msg"));
    }

    @Test
    public void splashAdWithoutAnActivityOnlyLogs() {
        // With no activity recorded, the plugin sends no Unity message, and three lines are
        // expected under the MTGSplashAD tag.
        UnityPlayer.currentActivity = null;
        MTGSplashAD splash = new MTGSplashAD("placement-1", "unit-1");
        splash.preLoad();
        splash.showSplashAD();
        assertFalse(splash.isReady());
        assertTrue(messages().isEmpty());
        assertEquals(3, ShadowLog.getLogsForTag("MTGSplashAD").size());
    }

    @Test
    public void classListStartsPanglePastAClassThatFails() throws Exception {
        UnityPlayerActivity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        // com.example.Missing fails Class.forName and is printed; the loop still reaches the
        // Pangle class, whose start shows in the TTAdSdk log.
        JSONObject data = new JSONObject("{\"class_list\": [\"com.example.Missing\", \"com.galralix.unity.pangle.InitManager\"]}");
        UnityEntryHelper.initClassList(activity, new FrameLayout(activity), data, "class_list");
        assertTrue(ShadowLog.getLogsForTag("TTAdSdk").get(0).msg.startsWith("init appId=YOUR_PANGLE_APP_ID"));
    }

    /**
     * Each message sent to MintegralManager as {method, JSON argument}, in order.
     */
    private static List<String[]> messages() {
        List<String[]> messages = new ArrayList<String[]>();
        // A line such as MintegralManager.onSplashADDidClose({"msg":""}) splits at the first '('
        // into the method name and the text between that '(' and the final character, which is
        // taken to be ')'. A line for another game object fails the assertion.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            assertTrue(item.msg.startsWith("MintegralManager."));
            int open = item.msg.indexOf('(');
            messages.add(new String[]{item.msg.substring("MintegralManager.".length(), open), item.msg.substring(open + 1, item.msg.length() - 1)});
        }
        return messages;
    }
}
