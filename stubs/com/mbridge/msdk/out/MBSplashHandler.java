package com.mbridge.msdk.out;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Mintegral ad SDK's splash handler: no ad server is reached. A unit id loads
 * at once, an empty one fails; a shown ad is a plain view with the word "AD" that closes on a tap.
 */
public class MBSplashHandler {
    public static final int REQUEST_TYPE = 1;
    public static final int DISMISS_TYPE_CLICK = 1;

    private final MBridgeIds ids;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private long loadTimeOut;
    private boolean ready;

    public MBSplashHandler(String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        showListener = listener;
    }

    /**
     * The timeout is only stored and never read here, so loading cannot time out, whereas the real
     * handler stops waiting after it.
     */
    public void setLoadTimeOut(long millis) {
        loadTimeOut = millis;
    }

    public void preLoad() {
        if (ids.getUnitId() == null || ids.getUnitId().isEmpty()) {
            loadListener.onLoadFailed(ids, "unit id is empty", REQUEST_TYPE);
            return;
        }
        ready = true;
        loadListener.onLoadSuccessed(ids, REQUEST_TYPE);
    }

    public boolean isReady() {
        return ready;
    }

    public void show(ViewGroup container) {
        if (!ready) {
            showListener.onShowFailed(ids, "no ad loaded");
            return;
        }
        ready = false;
        TextView ad = new TextView(container.getContext());
        ad.setText("AD");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.DKGRAY);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListener.onAdClicked(ids);
                showListener.onDismiss(ids, DISMISS_TYPE_CLICK);
            }
        });
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showListener.onShowSuccessed(ids);
    }
}
