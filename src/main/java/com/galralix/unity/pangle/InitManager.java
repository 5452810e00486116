/*
 * Starts the Pangle ad SDK with a fixed app id, SurfaceView video playback, debug logging off and
 * single-process mode, handing it a callback whose handlers are empty.
 */
package com.galralix.unity.pangle;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class InitManager {

    /**
     * pangle-sdk 初始化
     */
    public static void init(Application application, ApplicationInfo info) {
        // TTAdSdk初始化
        TTAdSdk.init(application, new TTAdConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID")
                .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .debug(false) //打开debug模式，方便在logcat中查看日志，发布时将debug(Boolean)删除或debug(false)即可
                .supportMultiProcess(false)
                .build(), new TTAdSdk.InitCallback() {
            // Invoked when SDK initialization succeeds; no follow-up work runs here.
            @Override
            public void success() {

            }

            // Invoked with the SDK's error code and message on failed initialization; nothing is
            // done with them.
            @Override
            public void fail(int code, String msg) {

            }
        });
    }


}
