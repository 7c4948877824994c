/*
 * The constructor keeps the shipped versions, focal point and tracking asset name, then applies
 * them. useDownloadedMap and useShippedTrackingData later switch the map and the lift and run
 * names between shipped and downloaded content.
 */
package com.dranoren.slandroidplatform.skiinfo;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * A resort's map and tracking data: the shipped ones, or the downloaded ones the deployment
 * manager promotes.
 */
public class SLResortData {

    /**
     * Where the map opens, as a zoom and a position that are rewritten in place rather than
     * replaced.
     */
    public static class Extents {
        public float defaultMapZoom;
        public final PointF defaultMapPos = new PointF();
    }

    public final Extents extents = new Extents();

    /** The downloaded map file in use, or null while the shipped map is. */
    public String downloadedMapPath = null;

    /**
     * TrackingDataParser swaps both lists whole when its input is valid.
     */
    public List<String> liftNames = new ArrayList<>();
    public List<String> runNames = new ArrayList<>();

    private final int shippedMapVersion;
    private final int shippedDataVersion;
    private final float shippedFocalX;
    private final float shippedFocalY;
    private final float shippedFocalZoom;
    private final String shippedTrackingDataAsset;

    SLResortData(int shippedMapVersion, int shippedDataVersion, float shippedFocalX, float shippedFocalY,
                 float shippedFocalZoom, String shippedTrackingDataAsset) {
        this.shippedMapVersion = shippedMapVersion;
        this.shippedDataVersion = shippedDataVersion;
        this.shippedFocalX = shippedFocalX;
        this.shippedFocalY = shippedFocalY;
        this.shippedFocalZoom = shippedFocalZoom;
        this.shippedTrackingDataAsset = shippedTrackingDataAsset;

        // The object starts on shipped content; an invalid shipped tracking asset throws here,
        // which makes loading SLResortList fail.
        useDownloadedMap(null);
        useShippedTrackingData();
    }

    public int getShippedMapVersion() {
        return shippedMapVersion;
    }

    public int getShippedDataVersion() {
        return shippedDataVersion;
    }

    /**
     * Uses the downloaded map at path, or for null the shipped map with its shipped focal point.
     */
    public void useDownloadedMap(String path) {
        downloadedMapPath = path;
        // A non-null path leaves the extents as they are, so a caller that switches to a
        // downloaded map sets its own focal point; the test expects 0.2, 0.3 and 0.9 from the
        // channel's android entry.
        if (path == null) {
            extents.defaultMapZoom = shippedFocalZoom;
            extents.defaultMapPos.set(shippedFocalX, shippedFocalY);
        }
    }

    public void useShippedTrackingData() {
        try {
            // A false result means the asset parsed as JSON but isn't tracking data. That case and
            // malformed JSON both become IllegalStateException, as a missing asset already does
            // inside readAssetJson.
            if (!TrackingDataParser.getInstance().parse(SLResortList.readAssetJson(shippedTrackingDataAsset), this)) {
                throw new IllegalStateException("Shipped tracking data is not valid: " + shippedTrackingDataAsset);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Shipped tracking data is not valid: " + shippedTrackingDataAsset, e);
        }
    }
}
