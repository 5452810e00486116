/*
 * Static helpers for the entry screens: they read a JSON settings asset, keep boolean flags in one
 * private preferences file, load and scale asset images, and start SDK classes named in the
 * settings by reflection. Apart from that preferences file, no state is kept between calls. The
 * asset and package readers print any failure and return null or 0 instead of throwing.
 */
package com.galralix.unity.entry;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers for UnityEntryActivity: settings, saved flags, the logo and the class_list start.
 */
public class UnityEntryHelper {
    /**
     * Name of the preferences file used by getDataByBoolean and saveBoolean; renaming it loses
     * every saved flag, such as accepted1.
     */
    private static final String PREFS_NAME = "unityentry";

    /**
     * The asset read as UTF-8 JSON; null when it is missing or not JSON.
     */
    public static JSONObject loadJSONFromAsset(Context context, String fileName) {
        try {
            InputStream is = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            is.close();
            // Decoding starts only after the whole asset is buffered, so a UTF-8 character split
            // across two chunks stays intact; text that is not a JSON object throws into the
            // catch.
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the versionCode of this app's own package; a failed lookup yields 0.
     */
    public static int packageCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean getDataByBoolean(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory values at once, so a read straight after sees the new value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The decoded asset; null for a null name or a missing file.
     */
    public static Bitmap getBitmap(Context context, String fileName) {
        if (fileName == null) {
            return null;
        }
        try {
            InputStream is = context.getAssets().open(fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    /**
     * Calls the public static init of each class named under key, handing each parameter by its
     * type: the ad container, the activity, its Application or its ApplicationInfo. A class that
     * fails is printed and the rest still run.
     */
    public static void initClassList(Activity activity, FrameLayout adContainer, JSONObject data, String key) {
        // A null data object, or a key that is missing or not an array, starts nothing.
        JSONArray classList = data == null ? null : data.optJSONArray(key);
        if (classList == null) {
            return;
        }
        // Each init parameter takes the first of these, in this order, that its type accepts.
        Object[] candidates = {adContainer, activity, activity.getApplication(), activity.getApplicationInfo()};
        for (int i = 0; i < classList.length(); i++) {
            try {
                Method init = null;
                // If a class has several public static init methods, the last one getMethods lists
                // wins; a missing class, or one with no init, fails inside this try and is
                // printed.
                for (Method m : Class.forName(classList.getString(i)).getMethods()) {
                    if (m.getName().equals("init") && Modifier.isStatic(m.getModifiers())) {
                        init = m;
                    }
                }
                Class<?>[] types = init.getParameterTypes();
                Object[] args = new Object[types.length];
                // Example: for init(Context, FrameLayout), the Context slot skips adContainer and
                // takes the activity, and the FrameLayout slot takes adContainer; a parameter that
                // none of the four fits is passed null.
                for (int j = 0; j < types.length; j++) {
                    for (Object candidate : candidates) {
                        if (args[j] == null && types[j].isInstance(candidate)) {
                            args[j] = candidate;
                        }
                    }
                }
                // The target is null because init is static; an exception inside init arrives
                // wrapped and is caught here, so the next class still runs.
                init.invoke(null, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
