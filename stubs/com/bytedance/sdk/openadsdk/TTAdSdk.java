package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Pangle ad SDK's start: no ad server is reached. It logs the settings it was
 * given and answers fail for an empty app id, else success.
 */
public class TTAdSdk {
    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        Log.i("TTAdSdk", "init appId=" + config.appId + " textureView=" + config.useTextureView
                + " debug=" + config.debug + " multiProcess=" + config.supportMultiProcess);
        if (config.appId == null || config.appId.isEmpty()) {
            callback.fail(40000, "app id is empty");
        } else {
            callback.success();
        }
    }
}
