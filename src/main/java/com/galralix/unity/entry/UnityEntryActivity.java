package com.galralix.unity.entry;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityEntryActivity extends Activity {
    /**
     * Holds "en", "cn" or whatever the JSON gives; every check compares with "cn", so any other
     * value takes the English path.
     */
    private String language = "en";
    /**
     * Set in each onCreate and read by the click listeners and by the static setTimeout, which has
     * no instance of its own.
     */
    private static UnityEntryActivity _self;
    private Handler handler = null;

    /**
     * Milliseconds before the splash finishes. It is read when timeToDestroy() posts, so
     * setTimeout must run before that to have any effect.
     */
    private int timeout = 3000;
    private static boolean isSplashShowing = false;
    private String dataName;
    /**
     * 0 for the privacy page, 1 for the web view and 2 for the splash; only the value 1 changes
     * behavior, in onKeyDown.
     */
    private int uiType;
    private JSONObject jsonData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_privacy);
        // Android 9.0全屏模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android 9 and later, lets the layout extend into the display cutout on the short
            // edges and hides the status and navigation bars; immersive sticky lets them reappear
            // briefly on a swipe.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            // 设置您的 Activity，使其能够延伸到刘海区
            int flags = getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        jsonData = UnityEntryHelper.loadJSONFromAsset(this, "unityentrydata.json");

        if (jsonData != null) {
            try {
                // A missing or unreadable language key keeps the default "en".
                if (jsonData.has("language")) {
                    language = jsonData.getString("language");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // For "auto", the device locale's country decides: "CN" gives "cn", and anything else,
        // such as "TW" or an empty country, gives "en".
        if (language.contains("auto")) {
            language = Locale.getDefault().getCountry();
            if (language.contains("CN")) {
                language = "cn";
            } else {
                language = "en";
            }
        }
        _self = this;
        int curCode = UnityEntryHelper.packageCode(getApplicationContext());
        // The key carries the package code, e.g. code 12 gives "accepted12", so acceptance saved
        // under a different code is not read here and the privacy page shows again.
        dataName = "accepted" + curCode;

        // Already accepted: Chinese goes straight to the splash and ads without asking for
        // permissions again, while English leaves at once through finish().
        if (UnityEntryHelper.getDataByBoolean(this, dataName)) {
            if (language.equals("cn")) {
                // 内容区域我们直接加载启动画面
                showSplashView();
                startupAD();
            } else {
                finish();
            }
        } else {
            showPAView();
        }
    }

    /**
     * Builds the privacy page. It is also what the web view's back button and the back key return
     * to, so it re-reads the JSON and rebuilds all spans and listeners each time.
     */
    private void showPAView() {
        uiType = 0;

        //判断当前屏幕是横屏还是竖屏
        int ori = getResources().getConfiguration().orientation;

        setContentView(R.layout.entry_privacy);

        TextView titleTxt = findViewById(R.id.titleTxt);
        TextView privacyTxt = findViewById(R.id.privacyTxt);
        TextView buttonTxt = findViewById(R.id.buttonTxt);
        TextView notacceptButton = findViewById(R.id.notacceptButton);
        TextView acceptButton = findViewById(R.id.acceptButton);

        // 文本颜色填色
        titleTxt.setTextColor(Color.BLACK);
        privacyTxt.setTextColor(Color.GRAY);
        buttonTxt.setTextColor(Color.BLACK);

        // 修改透明区域的宽度
        LinearLayout privacyContainer = findViewById(R.id.privacyContainer);
        ViewGroup.LayoutParams params = privacyContainer.getLayoutParams();
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {  //横屏
            int width = getResources().getDisplayMetrics().widthPixels;
            // Integer math keeps three fifths of the screen width in landscape, e.g. 2340 px gives
            // 2340 / 5 = 468, then times 3 = 1404 px; portrait keeps the layout's own width.
            params.width = width / 5 * 3;
            privacyContainer.setLayoutParams(params);
        }

        // Stays empty when the JSON is null or has no key for the language, which leaves the
        // policy area blank.
        String privacyText = "";
        if (jsonData != null) {
            try {
                if (language.equals("cn")) {
                    if (jsonData.has("privacyCN")) {
                        privacyText = jsonData.getString("privacyCN");
                    }
                } else {
                    if (jsonData.has("privacyEN")) {
                        privacyText = jsonData.getString("privacyEN");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 填充文本说明
        privacyTxt.setText(Html.fromHtml(privacyText));

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Chinese opens a bundled HTML page in the in-app web view, while other languages open the
        // public policy page in a browser. The super call applies the link color, and the override
        // then drops the underline.
        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (language.equals("cn")) {
                    showWebView(language.equals("cn") ? "app_privacy" : "app_privacy_en");
                } else {
                    openURL("https://privacy.example/");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan clickableSpanAgreement = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (language.equals("cn")) {
                    showWebView(language.equals("cn") ? "app_agreement" : "app_agreement_en");
                } else {
                    openURL("https://privacy.example/terms-of-service/");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        if (language.equals("cn")) {
            notacceptButton.setText("不同意");
            acceptButton.setText("同意");

            builder.append("请查看《隐私政策》、《用户协议》完整版");
            // Offsets 3–9 and 10–16 cover the two bracketed titles in this exact string and leave
            // the separator at 9 unclickable; they must change with the wording.
            builder.setSpan(clickableSpanPrivacy, 3, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(clickableSpanAgreement, 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            buttonTxt.setText(builder);

            // The color spans are added after setText, which is why the builder is set on the view
            // again below, once both link and color spans are on it.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), 3, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            titleTxt.setText("Ready to play?");
            notacceptButton.setVisibility(View.GONE);

            acceptButton.setText("I accept");

            // Offsets 9–25 and 29–47 index into this exact string; recompute them if the wording
            // changes.
            builder.append("View the \"Privacy Policy\" or \"Terms of Service\"");
            builder.setSpan(clickableSpanPrivacy, 9, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(clickableSpanAgreement, 29, 47, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            buttonTxt.setText(builder);

            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), 9, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), 29, 47, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        buttonTxt.setMovementMethod(LinkMovementMethod.getInstance());
        buttonTxt.setText(builder);
        notacceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes this task's activities and ends the process, so the game never
                // starts.
                _self.finishAffinity();
                System.exit(0);
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before moving on, so the next launch skips this page. The splash layout
                // must be set before requestPermission, because startupAD looks up the ad
                // container in the current layout.
                UnityEntryHelper.saveBoolean(_self, dataName, true);

                if (language.equals("cn")) {
                    showSplashView();
                    requestPermission();
                } else {
                    finish();
                }
            }
        });
    }

    private void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Aims first at the stock Android browser component by name.
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No stock browser on this device: let the system pick the browser it has.
            intent.setComponent(null);
            startActivity(intent);
        }
    }

    /**
     * Shows one bundled page from assets/html, chosen by htmlPage, with the app name in the name
     * query parameter; uiType 1 makes the back key return to the privacy page.
     */
    private void showWebView(String htmlPage) {
        uiType = 1;
        setContentView(R.layout.entry_webview);
        WebView webView = findViewById(R.id.entryWebView);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        //设置WebView属性，能够执行Javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/html/" + htmlPage + ".html?name=" + UnityEntryHelper.getAppName(this));

        Button backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPAView();
            }
        });
    }

    /**
     * Splash color and logo come from the JSON; if neither key is present, the layout shows as
     * defined.
     */
    private void showSplashView() {
        uiType = 2;
        setContentView(R.layout.entry_splash);

        String logoName = null;
        String backColor = null;
        if (jsonData != null) {
            try {
                if (jsonData.has("logo_path")) {
                    logoName = jsonData.getString("logo_path");
                }

                if (jsonData.has("background_color")) {
                    backColor = jsonData.getString("background_color");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //我们的logo放到内容区域
        LinearLayout logoContainer = findViewById(R.id.logoContainer);

        if (backColor != null) {
            // The value goes through Color.parseColor, so it uses the form that method accepts,
            // e.g. "#FFFFFF".
            logoContainer.setBackgroundColor(Color.parseColor(backColor));
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // The logo is scaled by zoomImg against the full screen size and added only if getBitmap
        // returned an image; logoName may be null here.
        Bitmap target = UnityEntryHelper.getBitmap(this, logoName);
        if (target != null) {
            Bitmap newBM = UnityEntryHelper.zoomImg(target, width, height);
            ImageView logoView = new ImageView(this);
            logoView.setImageBitmap(newBM);
            logoContainer.addView(logoView);
        }
    }

    private void requestPermission() {
        // 扫描权限申请
        JSONArray perArray = null;
        if (jsonData != null) {
            try {
                if (jsonData.has("permission")) {
                    perArray = jsonData.getJSONArray("permission");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Below Android 6 there are no runtime requests, and without a permission list there is
        // nothing to ask for, so ads start at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || perArray == null) {
            //Android版本号小于23或未配置权限的情况
            startupAD();
            return;
        }

        List<String> listDenied = new ArrayList<String>();
        // Only permissions not yet granted are collected; an entry that cannot be read is skipped.
        for (int i = 0, n = perArray.length(); i < n; ++i) {
            try {
                String permission = perArray.getString(i);
                if (this.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    listDenied.add(permission);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // If anything is missing, ads wait for onRequestPermissionsResult; otherwise they start
        // here. The request code is the process uid and is not checked when the result arrives.
        if (listDenied.size() > 0) {
            //将List转为数组
            String[] deniedArray = new String[listDenied.size()];
            listDenied.toArray(deniedArray);

            // 请求权限，以当前uid作为请求码
            this.requestPermissions(deniedArray, android.os.Process.myUid());
        } else {
            startupAD();
        }
    }

    /**
     * Ads start whatever the player chose, so a denied permission does not hold back the game.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        startupAD();
    }

    /**
     * Both callers set the splash layout first, so the container lookup runs against it. The
     * helper gets the JSON and the class_list key, and then the timer that closes the splash
     * starts.
     */
    private void startupAD() {
        // 内容区域我们准备加载广告
        FrameLayout adContainer = findViewById(R.id.adContainer);
        UnityEntryHelper.initClassList(this, adContainer, jsonData, "class_list");
        timeToDestroy();
    }

    /**
     * 1 means the splash ad is showing; any other value means it is not.
     */
    public static void setIsSplashADShowing(int isShowing) {
        isSplashShowing = isShowing == 1;
    }

    /**
     * Static, so callers without an instance can reach it; it changes the activity stored most
     * recently in onCreate.
     */
    public static void setTimeout(int theTime) {
        _self.timeout = theTime;
    }

    private void timeToDestroy() {
        // 超时后关闭当前页面
        handler = new Handler();
        // Calls the overridden finish(), so the timeout leads to the next screen.
        handler.postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, timeout);
    }

    @Override
    public void finish() {
        String activityName = "com.galralix.unity.entry.UnityPlayerActivity";
        // Chinese goes through AdviceActivity first, which passes on to UnityPlayerActivity after
        // its own timer.
        if (language.equals("cn")) {
            activityName = "com.galralix.unity.entry.AdviceActivity";
        }

        String copyRight = "";
        if (jsonData != null) {
            try {
                if (jsonData.has("copyright")) {
                    copyRight = jsonData.getString("copyright");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.setClassName(this, activityName);
        intent.putExtra("copyright", copyRight);
        startActivity(intent);
        // Drops the pending timeout, so that if finish() is reached another way first, the timer
        // cannot run it again and start the next activity a second time.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        //关闭当前activity
        super.finish();
        //关闭当前activity时的转场效果
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    // 拦截返回键，网页视图时返回隐私协议页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: in the web view it returns to the privacy page, and elsewhere
        // it does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (uiType == 1) {
                showPAView();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void showTip(String str) {
        Toast.makeText(UnityEntryActivity.this, str, Toast.LENGTH_SHORT).show();
    }
}
