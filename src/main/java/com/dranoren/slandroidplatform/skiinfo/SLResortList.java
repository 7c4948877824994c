/*
 * On the first getInstance call, reads resorts.json through the Application's assets, so
 * SLAndroidPlatform.init must run first. Each item of its resorts array becomes an
 * SLResortListEntry. The entry's SLResortData is built from the shipped versions, the android
 * focal point and a tracking asset that is parsed at once.
 */
package com.dranoren.slandroidplatform.skiinfo;

import com.dranoren.slandroidplatform.SLAndroidPlatform;
import com.dranoren.slandroidplatform.datamgr.SLGuid;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's resorts, read on first use from the shipped asset resorts.json.
 */
public class SLResortList {

    private static SLResortList instance = null;

    private final List<SLResortListEntry> resorts = new ArrayList<>();

    private SLResortList() {
        try {
            // A missing key (guid, name, shippedMapVersion, shippedDataVersion, trackingData, or
            // x, y or zoom under android) throws JSONException, which becomes
            // IllegalStateException.
            JSONArray jsonResorts = readAssetJson("resorts.json").getJSONArray("resorts");
            for (int x = 0; x < jsonResorts.length(); x++) {
                JSONObject jsonResort = jsonResorts.getJSONObject(x);
                JSONObject jsonFocal = jsonResort.getJSONObject("android");
                // The JSON doubles are narrowed to float, so 0.45 becomes 0.45f.
                SLResortData resortData = new SLResortData(jsonResort.getInt("shippedMapVersion"),
                        jsonResort.getInt("shippedDataVersion"), (float) jsonFocal.getDouble("x"),
                        (float) jsonFocal.getDouble("y"), (float) jsonFocal.getDouble("zoom"),
                        jsonResort.getString("trackingData"));
                resorts.add(new SLResortListEntry(new SLGuid(jsonResort.getString("guid")), jsonResort.getString("name"), resortData));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Shipped resort list is not valid", e);
        }
    }

    public static SLResortList getInstance() {
        if (instance == null) {
            instance = new SLResortList();
        }

        return instance;
    }

    public List<SLResortListEntry> getListOfResorts() {
        // Returns the field itself, so callers see the same entries and can change them.
        return resorts;
    }

    /**
     * Guids are compared case-insensitively. Null for an unknown guid.
     */
    public SLResortListEntry getResortByGuid(String guid) {
        // Scans in file order and returns the first match; a null guid matches nothing and gives
        // null.
        for (SLResortListEntry resort : resorts) {
            if (resort.guid.guid.equalsIgnoreCase(guid)) {
                return resort;
            }
        }

        return null;
    }

    static JSONObject readAssetJson(String assetName) throws JSONException {
        try (InputStream in = SLAndroidPlatform.getApplication().getAssets().open(assetName)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException e) {
            throw new IllegalStateException("Missing shipped asset: " + assetName, e);
        }
    }
}
