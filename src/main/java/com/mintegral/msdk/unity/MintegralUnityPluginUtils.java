package com.mintegral.msdk.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class MintegralUnityPluginUtils {
    /**
     * The activity the Unity player runs in.
     */
    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }
}
