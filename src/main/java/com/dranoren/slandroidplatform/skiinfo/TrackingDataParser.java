/*
 * Lazily created, stateless parser; parse checks both lists in full before it writes anything to
 * the resort.
 */
package com.dranoren.slandroidplatform.skiinfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads tracking data of the form {"lifts":[{"name":…}],"runs":[{"name":…}]} into a resort.
 */
public class TrackingDataParser {

    private static TrackingDataParser instance = null;

    public static TrackingDataParser getInstance() {
        if (instance == null) {
            instance = new TrackingDataParser();
        }

        return instance;
    }

    /**
     * Returns false, changing nothing, when the JSON isn't tracking data.
     */
    public boolean parse(JSONObject json, SLResortData resortData) {
        // Both arrays are required, so a missing lifts or runs key gives null here and the result
        // is false; empty arrays are valid and give empty lists.
        List<String> liftNames = names(json.optJSONArray("lifts"));
        List<String> runNames = names(json.optJSONArray("runs"));
        if (liftNames == null || runNames == null) {
            return false;
        }

        // Assigned only after both lists pass, so a bad runs array never leaves new lifts behind.
        resortData.liftNames = liftNames;
        resortData.runNames = runNames;
        return true;
    }

    private static List<String> names(JSONArray jsonItems) {
        if (jsonItems == null) {
            return null;
        }

        List<String> names = new ArrayList<>();
        for (int x = 0; x < jsonItems.length(); x++) {
            JSONObject jsonItem = jsonItems.optJSONObject(x);
            // optString returns "" for a missing name, so a missing name and an empty one both
            // reject the whole array; a non-string name such as 7 is turned into "7" and accepted.
            if (jsonItem == null || jsonItem.optString("name").isEmpty()) {
                return null;
            }
            names.add(jsonItem.optString("name"));
        }

        return names;
    }
}
