/*
 * Wraps a Mintegral splash ad handler for a Unity game: the caller creates it with a placement and
 * unit id, may set a load timeout, preloads, checks isReady and then shows. Every step except
 * isReady runs on the UI thread of the activity taken from MintegralUnityPluginUtils when the
 * object is built, and exceptions inside those steps are printed and dropped. Load, show, click
 * and close events are forwarded to the Unity object MintegralManager as JSON holding placementId,
 * unitId and msg. Showing adds a full-screen container to the activity, and the dismiss callback
 * removes it before Unity hears of the close.
 */
package com.mintegral.msdk.unity;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mintegral.msdk.unity.utils.MTGUtils;
import com.unity3d.player.UnityPlayer;

public class MTGSplashAD {

    private static final String TAG = "MTGSplashAD";
    /**
     * Read once when the object is built; if it is null, the constructor and each public method
     * except isReady log and return.
     */
    private Activity mActivity = MintegralUnityPluginUtils.getActivity();
    /**
     * Set inside the constructor's UI-thread block, so it is null until that block has run;
     * isReady reports false meanwhile.
     */
    private MBSplashHandler mbSplashHandler;
    /**
     * Container of the ad currently shown, or null when none is on screen.
     */
    private FrameLayout adContainer;

    public MTGSplashAD(String placementId, String unitId) {
        if (mActivity == null) {
            Log.e(TAG, " mActivity is null");
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mbSplashHandler = new MBSplashHandler(placementId, unitId);
                    //添加开屏监听
                    mbSplashHandler.setSplashLoadListener(new MBSplashLoadListener() {
                        @Override
                        public void onLoadSuccessed(MBridgeIds ids, int reqType) {
                            // Success messages carry an empty msg, while failures pass on the
                            // SDK's message.
                            UnityPlayer.UnitySendMessage("MintegralManager", "onSplashADPreloadSuccess", MTGUtils.idsToJSONStr(ids.getPlacementId(),ids.getUnitId(),""));
                        }

                        @Override
                        public void onLoadFailed(MBridgeIds ids, String message, int reqType) {
                            UnityPlayer.UnitySendMessage("MintegralManager", "onSplashADPreloadFail", MTGUtils.idsToJSONStr(ids.getPlacementId(),ids.getUnitId(),message));
                        }

                        // Zoom-out support, ticks and zoom-out playback are ignored and never
                        // reach Unity.
                        @Override
                        public void isSupportZoomOut(MBridgeIds ids, boolean support) {

                        }
                    });
                    mbSplashHandler.setSplashShowListener(new MBSplashShowListener() {
                        @Override
                        public void onShowSuccessed(MBridgeIds ids) {
                            UnityPlayer.UnitySendMessage("MintegralManager", "onSplashADShowSuccess", MTGUtils.idsToJSONStr(ids.getPlacementId(),ids.getUnitId(),""));

                        }

                        @Override
                        public void onShowFailed(MBridgeIds ids, String message) {
                            UnityPlayer.UnitySendMessage("MintegralManager", "onSplashADShowFail", MTGUtils.idsToJSONStr(ids.getPlacementId(),ids.getUnitId(),message));

                        }

                        @Override
                        public void onAdClicked(MBridgeIds ids) {
                            UnityPlayer.UnitySendMessage("MintegralManager", "onSplashADDidClick", MTGUtils.idsToJSONStr(ids.getPlacementId(),ids.getUnitId(),""));

                        }

                        @Override
                        public void onDismiss(MBridgeIds ids, int type) {
                            // Removes the container first, then tells Unity the ad closed.
                            dismiss();
                            UnityPlayer.UnitySendMessage("MintegralManager", "onSplashADDidClose", MTGUtils.idsToJSONStr(ids.getPlacementId(),ids.getUnitId(),""));

                        }

                        @Override
                        public void onAdTick(MBridgeIds ids, long millis) {

                        }

                        @Override
                        public void onZoomOutPlayFinish(MBridgeIds ids) {

                        }

                        @Override
                        public void onZoomOutPlayStart(MBridgeIds ids) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 设置超时时间
    public void setLoadTimeOut(final long millis) {
        if (mActivity == null) {
            Log.e(TAG, " mActivity is null");
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mbSplashHandler.setLoadTimeOut(millis);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void preLoad() {
        if (mActivity == null) {
            Log.e(TAG, " mActivity is null");
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mbSplashHandler.preLoad();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the calling thread, not the UI thread, and gives false until the handler has been
     * created.
     */
    public boolean isReady() {
        if (mbSplashHandler != null) {
            return mbSplashHandler.isReady();
        }
        return false;
    }

    public void showSplashAD() {
        if (mActivity == null) {
            Log.e(TAG, " mActivity is null");
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each show adds a new full-screen container over the current content; dismiss()
                    // takes it off again on dismiss.
                    adContainer = new FrameLayout(mActivity);
                    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    mActivity.addContentView(adContainer, fl);
                    // The SDK draws the ad into the container just added.
                    mbSplashHandler.show(adContainer);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void dismiss() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adContainer != null) {
                        // The parent is the activity content view the container was added to in
                        // showSplashAD.
                        ViewGroup parent = (ViewGroup) adContainer.getParent();
                        parent.removeView(adContainer);
                    }
                    // Cleared so that a second dismiss finds nothing left to remove.
                    adContainer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }
}
