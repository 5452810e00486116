/*
 * Builds the JSON string sent with each splash event to Unity, holding the given placementId,
 * unitId and msg under keys of those names.
 */
package com.mintegral.msdk.unity.utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MTGUtils {
    public static String idsToJSONStr(String placementId, String unitId,String msg) {
        Map<String, String> mediaMap = new HashMap<String, String>();
        mediaMap.put("placementId", placementId);
        mediaMap.put("unitId", unitId);
        mediaMap.put("msg", msg);
        JSONObject jsonObject = new JSONObject(mediaMap);
        return jsonObject.toString();
    }

}
