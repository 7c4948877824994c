/*
 * Keeps each resort's map and tracking data in step with the selected deployment channel (dev,
 * beta or prod), falling back to the content shipped with the app. A server listing reaches
 * processJson, or a single channel reaches registerChannel. Each map and data version named there
 * becomes an entry, shared by resort and version. An entry either matches shipped content or is
 * marked pending and downloaded through SLServerComm, whose map and data queries call back into
 * this singleton. A resort's pending channel is promoted once both its entries are active:
 * promotion swaps the resort's map and tracking data, deletes unreferenced files and saves the
 * channel to preferences, which the constructor reads back on the next launch.
 */
package com.dranoren.slandroidplatform.skiinfo;

import com.dranoren.slandroidplatform.SLAndroidPlatform;
import com.dranoren.slandroidplatform.SLAppPrefs;
import com.dranoren.slandroidplatform.SLLog;
import com.dranoren.slandroidplatform.SLMessageEvents;
import com.dranoren.slandroidplatform.datamgr.SLDataMgr;
import com.dranoren.slandroidplatform.datamgr.SLGroup;
import com.dranoren.slandroidplatform.servercomm.SLDeploymentDataQuery;
import com.dranoren.slandroidplatform.servercomm.SLDeploymentMapQuery;
import com.dranoren.slandroidplatform.servercomm.SLServerComm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that handles both map and data query results, so download outcomes for every resort
 * land in the four lists below.
 */
public class SLResortDeploymentMgr implements SLDeploymentMapQuery.SLDeploymentMapQueryHandler, SLDeploymentDataQuery.SLDeploymentDataQueryHandler {

    private static SLResortDeploymentMgr instance = null;

    /**
     * Selected channel, one of the eResortDeploymentChannelType values, kept in the
     * SL_DEPLOYMENT_CHANNEL_TYPE preference; Prod when nothing is saved.
     */
    private int deploymentChannelType = SLResortDeploymentMgr.eResortDeploymentChannelType.eResortDeploymentChannelTypeProd;

    /**
     * Channels whose content is applied to their resort; promoteChannel removes any entry for the
     * same resort before adding, so there is at most one per resort.
     */
    private List<SLResortChannel> activeChannels = new ArrayList<SLResortChannel>();
    /**
     * Channels waiting on a download; findPendingChannel reuses a resort's entry, so a newer
     * listing re-points it rather than adding a second one.
     */
    private List<SLResortChannel> pendingChannels = new ArrayList<SLResortChannel>();
    /**
     * Map entries keyed by resort and version and shared between channels; only
     * setDeploymentChannelType drops them, and their local filenames decide which files
     * cleanUnusedFiles keeps.
     */
    private List<SLResortChannelMap> channelMaps = new ArrayList<SLResortChannelMap>();
    /**
     * Data entries, kept under the same rules as channelMaps.
     */
    private List<SLResortChannelData> channelDatas = new ArrayList<SLResortChannelData>();


    /**
     * Registers this object as handler of both server queries so download results come back here,
     * then rebuilds what promoteChannel last saved. The first loop restores at most one map and
     * one data entry per resort; the second links them into a channel and promotes it.
     */
    private SLResortDeploymentMgr() {
        getPrivateDocsDir();
        SLServerComm.getInstance().deploymentMapQuery.handler = this;
        SLServerComm.getInstance().deploymentDataQuery.handler = this;

        // Read before the server check, so getDeploymentChannelType reports the saved type even
        // when the platform runs without a server.
        deploymentChannelType = SLAppPrefs.getInstance().loadPreferenceNumber("SL_DEPLOYMENT_CHANNEL_TYPE", SLResortDeploymentMgr.eResortDeploymentChannelType.eResortDeploymentChannelTypeProd);

        if (SLAndroidPlatform.getInstance().isRunWithoutServer()) {
            return;
        }

        List<SLResortListEntry> resorts = SLResortList.getInstance().getListOfResorts();
        for(SLResortListEntry resortListEntry : resorts) {
            SLResortChannelMap savedMap = null;

            // A saved version of 0, the default and what resetChannelPrefs writes, means no map
            // was promoted for this resort, so no map entry is rebuilt.
            String key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_MAP_VERSION";
            int version = SLAppPrefs.getInstance().loadPreferenceNumber(key, 0);
            if (version > 0) {
                key = resortListEntry.guid.guid;
                key = key + "_PREF_CHANNEL_MAP_URL";
                String mapURL = SLAppPrefs.getInstance().loadPreferenceString(key, "");

                key = resortListEntry.guid.guid;
                key = key + "_PREF_CHANNEL_MAP_LOCAL_FILENAME";
                String localFilename = SLAppPrefs.getInstance().loadPreferenceString(key, "");

                key = resortListEntry.guid.guid;
                key = key + "_PREF_CHANNEL_MAP_CHECKSUM";
                String checksum = SLAppPrefs.getInstance().loadPreferenceString(key, "");

                key = resortListEntry.guid.guid;
                key = key + "_PREF_CHANNEL_MAP_FOCAL_X";
                // Focal values fall back to 0.5, the same defaults SLResortChannelMap uses.
                float mapFocalX = SLAppPrefs.getInstance().loadPreferenceNumber(key, 0.5f);

                key = resortListEntry.guid.guid;
                key = key + "_PREF_CHANNEL_MAP_FOCAL_Y";
                float mapFocalY = SLAppPrefs.getInstance().loadPreferenceNumber(key, 0.5f);

                key = resortListEntry.guid.guid;
                key = key + "_PREF_CHANNEL_MAP_FOCAL_ZOOM";
                float mapFocalZoom = SLAppPrefs.getInstance().loadPreferenceNumber(key, 0.5f);

                savedMap = new SLResortChannelMap();
                savedMap.resortGuid = resortListEntry.guid.guid;
                savedMap.mapSameAsShipped = false;
                // A restored entry is marked Active straight away; whether its map file still
                // exists is only checked when promoteChannel applies it.
                savedMap.mapStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive;
                savedMap.mapVersionNumber = version;
                savedMap.mapURL = mapURL;
                savedMap.mapLocalFilename = localFilename;
                savedMap.mapChecksum = checksum;

                savedMap.mapFocalX = mapFocalX;
                savedMap.mapFocalY = mapFocalY;
                savedMap.mapFocalZoom = mapFocalZoom;
            }

            SLResortChannelData savedData = null;

            key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_DATA_VERSION";
            // Data entries are restored the same way; a version of 0 again means nothing was
            // saved.
            version = SLAppPrefs.getInstance().loadPreferenceNumber(key, 0);
            if (version > 0) {
                key = resortListEntry.guid.guid;
                key = key + "_PREF_CHANNEL_DATA_URL";
                String dataURL = SLAppPrefs.getInstance().loadPreferenceString(key, "");

                key = resortListEntry.guid.guid;
                key = key + "_PREF_CHANNEL_DATA_LOCAL_FILENAME";
                String localFilename = SLAppPrefs.getInstance().loadPreferenceString(key, "");

                key = resortListEntry.guid.guid;
                key = key + "_PREF_CHANNEL_DATA_CHECKSUM";
                String checksum = SLAppPrefs.getInstance().loadPreferenceString(key, "");

                savedData = new SLResortChannelData();
                savedData.resortGuid = resortListEntry.guid.guid;
                savedData.dataSameAsShipped = false;
                savedData.dataStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive;
                savedData.dataVersionNumber = version;
                savedData.dataURL = dataURL;
                savedData.dataLocalFilename = localFilename;
                savedData.dataChecksum = checksum;
            }

            // Shipped content that is as new or newer on both sides wins. For example, shipped map
            // 5 and data 7 against saved map 4 and data 7 marks both as same-as-shipped, and no
            // saved file is read.
            if (savedMap != null && savedData != null && resortListEntry.resortData.getShippedMapVersion() >= savedMap.mapVersionNumber && resortListEntry.resortData.getShippedDataVersion() >= savedData.dataVersionNumber) {
                savedMap.mapSameAsShipped = true;
                channelMaps.add(savedMap);

                savedData.dataSameAsShipped = true;
                channelDatas.add(savedData);
            } else {
                // Otherwise each side is judged alone. With shipped map 5 and data 7 and saved map
                // 6 and data 7, the map is kept as a downloaded file and the data is marked
                // shipped. A map entry is added either way.
                if (savedMap != null && resortListEntry.resortData.getShippedMapVersion() == savedMap.mapVersionNumber) {
                    savedMap.mapSameAsShipped = true;
                    channelMaps.add(savedMap);
                } else if (savedMap != null) {
                    channelMaps.add(savedMap);
                }

                if (savedData != null && resortListEntry.resortData.getShippedDataVersion() == savedData.dataVersionNumber) {
                    savedData.dataSameAsShipped = true;
                    channelDatas.add(savedData);
                } else if (savedData != null && loadTrackingData(savedData)) {
                    channelDatas.add(savedData);
                }
            }
        }

        // Check for active channels
        for(SLResortListEntry resortListEntry : resorts) {
            // promoteChannel always saves an Active status and resetChannelPrefs writes Invalid
            // (0), which skips the resort.
            String key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_STATUS";
            int status = SLAppPrefs.getInstance().loadPreferenceNumber(key, eResortDeploymentChannelStatus.eResortDeploymentChannelStatusInvalid);

            if (status > 0) {
                key = resortListEntry.guid.guid;
                key = key + "_PREF_CHANNEL_VERSION_FOR_MAP";
                int mapVersion = SLAppPrefs.getInstance().loadPreferenceNumber(key, 0);

                key = resortListEntry.guid.guid;
                key = key + "_PREF_CHANNEL_VERSION_FOR_DATA";
                int dataVersion = SLAppPrefs.getInstance().loadPreferenceNumber(key, 0);

                // A channel is rebuilt only when both saved versions match an entry restored
                // above; if the data file failed to load, findDataChannel returns null and no
                // channel is restored.
                SLResortChannelMap channelMap = findMapChannel(resortListEntry.guid.guid, mapVersion);
                SLResortChannelData channelData = findDataChannel(resortListEntry.guid.guid, dataVersion);

                if (channelMap != null && channelData != null) {
                    SLResortChannel channel = new SLResortChannel();
                    channel.resortGuid = resortListEntry.guid.guid;
                    channel.mapChannel = channelMap;
                    channel.dataChannel = channelData;
                    channel.channelStatus = status;

                    // promoteChannel applies the content and writes the same preferences back.
                    promoteChannel(channel);
                }
            }
        }
    }

    /**
     * Matches only active channels, with a case-insensitive guid and exact map and data versions;
     * callers treat a hit as a listing already in effect and skip it.
     */
    private SLResortChannel findChannel(String resortGuid, int mapVersion, int dataVersion) {
        for (SLResortChannel resortChannel : activeChannels) {
            if (resortChannel.resortGuid.equalsIgnoreCase(resortGuid)) {
                if (resortChannel.mapChannel != null && resortChannel.mapChannel.mapVersionNumber == mapVersion) {
                    if (resortChannel.dataChannel != null && resortChannel.dataChannel.dataVersionNumber == dataVersion) {
                        return resortChannel;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the first entry for the resort with this version, whatever its status, so an entry
     * that earlier became Invalid is reused rather than recreated.
     */
    private SLResortChannelMap findMapChannel(String resortGuid, int version) {
        for (SLResortChannelMap channelMap : channelMaps) {
            if (channelMap.mapVersionNumber == version && channelMap.resortGuid.equalsIgnoreCase(resortGuid) ) {
                return channelMap;
            }
        }

        return null;
    }

    /**
     * Lazily creates the singleton. That first call runs the constructor, which registers the
     * query handlers and restores saved channels from preferences.
     */
    public static SLResortDeploymentMgr getInstance() {
        if ( instance == null ) {
            instance = new SLResortDeploymentMgr ();
        }

        return instance;
    }

    /**
     * Returns the path even when the directory could not be created; that failure is only logged.
     * The constructor calls this so the directory exists before any download.
     */
    public static String getPrivateDocsDir() {

        String docsDir = SLAndroidPlatform.getApplication().getFilesDir().getAbsolutePath() + File.separator + "DeploymentData";

        File folder = new File(docsDir);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                SLLog.error("Unable to create deployment content path: " + docsDir);
            }
        }

        return docsDir;
    }

    public void beginRegisteringChannels() {
        SLLog.debug("DeploymentMgr processing channels: " + channelTypeName(deploymentChannelType));
    }

    /**
     * Marks the data entry Invalid. A pending channel that uses it stays in pendingChannels,
     * because the success handlers only promote channels whose entries are both Active.
     */
    @Override
    public void deploymentDataQueryFailure(SLResortChannelData data) {
        data.dataStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusInvalid;
        SLLog.error("Deployment data failure: " + data.resortGuid + ": " + data.dataVersionNumber);

        EventBus.getDefault().post(new SLMessageEvents.SL_EVENT_DEPLOYMENT_CHANGE());
    }

    /**
     * Unlike the map handler, this one counts data as ready only once the downloaded file parses
     * as JSON. On failure loadTrackingData has already set the entry Invalid, and no change event
     * is posted.
     */
    @Override
    public void deploymentDataQuerySuccess(String localFilename, SLResortChannelData data) {
        if (SLAndroidPlatform.getInstance().isRunWithoutServer()) {
            return;
        }

        data.dataLocalFilename = localFilename;
        if (!loadTrackingData(data)) {
            return;
        }
        SLLog.debug("Deployment data downloaded: " + data.resortGuid + ": " + data.dataVersionNumber);

        // Ready channels are gathered first and promoted afterwards, because promoteChannel
        // removes from pendingChannels, which would break the iteration. Every pending channel is
        // checked, so one that promoteChannel held back earlier because its resort was the current
        // group gets another try here.
        ArrayList<SLResortChannel> readyChannels = new ArrayList<SLResortChannel>();

        for(SLResortChannel channel : pendingChannels) {
            if (channel.mapChannel.mapStatus == eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive &&
                    channel.dataChannel.dataStatus == eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive) {
                readyChannels.add(channel);
            }
        }

        for(SLResortChannel channel : readyChannels) {
            promoteChannel(channel);
        }

        EventBus.getDefault().post(new SLMessageEvents.SL_EVENT_DEPLOYMENT_CHANGE());
    }

    @Override
    public void deploymentMapQueryConnectionFailure(SLResortChannelMap map) {

    }

    @Override
    public void deploymentMapQueryFailure(SLResortChannelMap map) {
        // Marks the map entry Invalid; pending channels using it are left where they are.
        map.mapStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusInvalid;
        SLLog.error("Deployment map failure: " + map.resortGuid + ": " + map.mapVersionNumber);

        EventBus.getDefault().post(new SLMessageEvents.SL_EVENT_DEPLOYMENT_CHANGE());
    }

    @Override
    public void deploymentDataQueryConnectionFailure(SLResortChannelData data) {

    }

    @Override
    public void deploymentMapQuerySuccess(String localFilename, SLResortChannelMap map) {
        if (SLAndroidPlatform.getInstance().isRunWithoutServer()) {
            return;
        }

        // The map is marked Active without reading the file; promoteChannel later only checks that
        // the file exists.
        map.mapLocalFilename = localFilename;
        map.mapStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive;
        SLLog.debug("Deployment map downloaded: " + map.resortGuid + ": " + map.mapVersionNumber);

        // Same two-step promotion as in deploymentDataQuerySuccess.
        ArrayList<SLResortChannel> readyChannels = new ArrayList<SLResortChannel>();

        for(SLResortChannel channel : pendingChannels) {
            if (channel.mapChannel.mapStatus == eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive &&
                    channel.dataChannel.dataStatus == eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive) {
                readyChannels.add(channel);
            }
        }

        for(SLResortChannel channel : readyChannels) {
            promoteChannel(channel);
        }

        EventBus.getDefault().post(new SLMessageEvents.SL_EVENT_DEPLOYMENT_CHANGE());
    }

    /**
     * Starts a download for each Pending map and data entry; this method does not change their
     * status itself.
     */
    public void finishedRegisteringChannels() {
        if (SLAndroidPlatform.getInstance().isRunWithoutServer()) {
            return;
        }

        for(SLResortChannelMap map : channelMaps) {
            if (map.mapStatus == eResortDeploymentChannelStatus.eResortDeploymentChannelStatusPending) {
                SLServerComm.getInstance().deploymentMapQuery.doQuery(map);
            }
        }

        for(SLResortChannelData data : channelDatas) {
            if (data.dataStatus == eResortDeploymentChannelStatus.eResortDeploymentChannelStatusPending) {
                SLServerComm.getInstance().deploymentDataQuery.doQuery(data);
            }
        }

        EventBus.getDefault().post(new SLMessageEvents.SL_EVENT_DEPLOYMENT_CHANGE());
    }

    /**
     * First active channel for the resort, compared case-insensitively, or null when there is
     * none. Callers pass the result to activeChannels.remove, where null matches no entry.
     */
    public SLResortChannel getActiveChannel(String resortGuid) {
        for(SLResortChannel channel : activeChannels) {
            if (channel.resortGuid.equalsIgnoreCase(resortGuid)) {
                return channel;
            }
        }

        return null;
    }

    /**
     * An active channel wins over a pending one for the same resort.
     */
    public SLResortChannel getActiveOrPendingChannel(String resortGuid) {
        for(SLResortChannel channel : activeChannels) {
            if (channel.resortGuid.equalsIgnoreCase(resortGuid)) {
                return channel;
            }
        }

        for(SLResortChannel channel : pendingChannels) {
            if (channel.resortGuid.equalsIgnoreCase(resortGuid)) {
                return channel;
            }
        }

        return null;
    }

    public int getDeploymentChannelType() {
        return deploymentChannelType;
    }

    /**
     * Expects an array of objects shaped like {resort_guid, channels: {dev|beta|prod: {data: {ver,
     * url, checksum}, map: {ver, url, checksum, android: {x, y, zoom}}}}}, and reads only the key
     * for the selected type. Entries that are not objects, lack a guid, name an unknown resort or
     * have no channels are skipped. With the Shipped type, or any other value, no branch matches
     * and resorts are left untouched, though downloads for entries that are already pending still
     * start.
     */
    public void processJson(JSONArray jsonResortChannelDefinitions) {

        if (SLAndroidPlatform.getInstance().isRunWithoutServer()) {
            return;
        }

        SLLog.info("DeploymentMgr processing channels: " + channelTypeName(deploymentChannelType));

        for (int x = 0; x < jsonResortChannelDefinitions.length(); x++) {
            JSONObject jsonResortChannelDefinition = jsonResortChannelDefinitions.optJSONObject(x);
            if (jsonResortChannelDefinition == null) {
                continue;
            }

            String guid = jsonResortChannelDefinition.optString("resort_guid" );
            if (guid == null || guid.isEmpty()) {
                SLLog.error("Missing resort guid in resort deployment");
                continue;
            }

            SLResortListEntry resortListEntry = SLResortList.getInstance().getResortByGuid(guid);
            if (resortListEntry == null) {
                continue;
            }

            JSONObject jsonChannels = jsonResortChannelDefinition.optJSONObject( "channels" );
            // An empty channels object is treated like a missing one.
            if (jsonChannels == null || jsonChannels.length() == 0) {
                SLLog.error("Missing channels in resort deployment: " + guid);
                continue;
            }

            if (deploymentChannelType == eResortDeploymentChannelType.eResortDeploymentChannelTypeDev) {
                JSONObject jsonChannelDefinition = jsonChannels.optJSONObject( "dev" );

                if (jsonChannelDefinition != null) {
                    if (!processChannelJson(jsonChannelDefinition, guid)) {
                        SLLog.error("Invalid dev channel in resort deployment: " + guid);
                    }
                } else {
                    // A resort whose definition lacks the selected channel goes back to shipped
                    // content and drops its active channel, so a later listing promotes it again.
                    resortListEntry.resortData.useDownloadedMap(null);
                    resortListEntry.resortData.useShippedTrackingData();
                    activeChannels.remove(getActiveChannel(guid));
                    SLLog.error("Missing dev channel in resort deployment. Reverting to shipping content: " + guid);
                }
            } else if (deploymentChannelType == eResortDeploymentChannelType.eResortDeploymentChannelTypeBeta) {
                JSONObject jsonChannelDefinition = jsonChannels.optJSONObject( "beta" );

                if (jsonChannelDefinition != null) {
                    if (!processChannelJson(jsonChannelDefinition, guid)) {
                        SLLog.error("Invalid beta channel in resort deployment: " + guid);
                    }
                } else {
                    resortListEntry.resortData.useDownloadedMap(null);
                    resortListEntry.resortData.useShippedTrackingData();
                    activeChannels.remove(getActiveChannel(guid));
                    SLLog.error("Missing beta channel in resort deployment. Reverting to shipping content: " + guid);
                }
            } else if (deploymentChannelType == eResortDeploymentChannelType.eResortDeploymentChannelTypeProd) {
                JSONObject jsonChannelDefinition = jsonChannels.optJSONObject( "prod" );

                if (jsonChannelDefinition != null) {
                    if (!processChannelJson(jsonChannelDefinition, guid)) {
                        SLLog.error("Invalid prod channel in resort deployment: " + guid);
                    }
                } else {
                    resortListEntry.resortData.useDownloadedMap(null);
                    resortListEntry.resortData.useShippedTrackingData();
                    activeChannels.remove(getActiveChannel(guid));
                    SLLog.error("Missing prod channel in resort deployment. Reverting to shipping content: " + guid);
                }
            }
        }

        // Downloads start only after the whole listing is read; entries that the shipped check
        // made Active are not requested.
        for(SLResortChannelMap map : channelMaps) {
            if (map.mapStatus == eResortDeploymentChannelStatus.eResortDeploymentChannelStatusPending) {
                SLServerComm.getInstance().deploymentMapQuery.doQuery(map);
            }
        }

        for(SLResortChannelData data : channelDatas) {
            if (data.dataStatus == eResortDeploymentChannelStatus.eResortDeploymentChannelStatusPending) {
                SLServerComm.getInstance().deploymentDataQuery.doQuery(data);
            }
        }

        EventBus.getDefault().post(new SLMessageEvents.SL_EVENT_DEPLOYMENT_CHANGE());
    }

    /**
     * Follows the same steps as processChannelJson, but versions, URLs, checksums and focal values
     * come from a channel object the caller built. A null channel reverts the resort to shipped
     * content and drops its active channel. A non-null channel must have both mapChannel and
     * dataChannel set, since they are read without checks.
     */
    public void registerChannel(String resortGuid, SLResortChannel channel) {
        if (SLAndroidPlatform.getInstance().isRunWithoutServer()) {
            return;
        }

        SLResortListEntry resortListEntry = SLResortList.getInstance().getResortByGuid(resortGuid);
        if (resortListEntry == null) {
            return;
        }

        // If no channel info then just revert to shipping content
        if (channel == null) {
            resortListEntry.resortData.useDownloadedMap(null);
            resortListEntry.resortData.useShippedTrackingData();
            activeChannels.remove(getActiveChannel(resortGuid));
            return;
        }

        // If we already have this map/data active then no need to do anything
        if (findChannel(resortGuid, channel.mapChannel.mapVersionNumber, channel.dataChannel.dataVersionNumber) != null) {
            return;
        }

        // See if we're using the same data as an existing channel
        SLResortChannelData pendingData = findDataChannel(resortGuid, channel.dataChannel.dataVersionNumber);

        // Create new map/data channel info
        if (pendingData == null) {
            pendingData = new SLResortChannelData();
            pendingData.resortGuid = resortGuid;
            pendingData.dataStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusPending;
            pendingData.dataVersionNumber = channel.dataChannel.dataVersionNumber;
            pendingData.dataURL = channel.dataChannel.dataURL;
            pendingData.dataChecksum = channel.dataChannel.dataChecksum;
            // An entry is only added when both its URL and checksum are non-empty; a missing one
            // ends registration here, before any map entry or pending channel exists.
            if (pendingData.dataURL.isEmpty() || pendingData.dataChecksum.isEmpty()) {
                SLLog.error("Missing channel data url or checksum: " + resortGuid);
                return;
            }

            channelDatas.add(pendingData);
        }

        // See if we're using the same map as an existing channel
        SLResortChannelMap pendingMap = findMapChannel(resortGuid, channel.mapChannel.mapVersionNumber);

        // Create new map/data channel info
        if (pendingMap == null) {
            pendingMap = new SLResortChannelMap();
            pendingMap.resortGuid = resortGuid;
            pendingMap.mapStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusPending;
            pendingMap.mapVersionNumber = channel.mapChannel.mapVersionNumber;
            pendingMap.mapURL = channel.mapChannel.mapURL;
            pendingMap.mapChecksum = channel.mapChannel.mapChecksum;

            pendingMap.mapFocalX = channel.mapChannel.mapFocalX;
            pendingMap.mapFocalY = channel.mapChannel.mapFocalY;
            pendingMap.mapFocalZoom = channel.mapChannel.mapFocalZoom;
            // Ending here leaves the data entry added above in channelDatas.
            if (pendingMap.mapURL.isEmpty() || pendingMap.mapChecksum.isEmpty()) {
                SLLog.error("Missing channel map url or checksum: " + resortGuid);
                return;
            }

            channelMaps.add(pendingMap);
        }

        // Uses the same shipped comparison as the constructor. Shipped map 5 and data 7 against a
        // channel with map 5 and data 9 marks only the map as shipped, leaving the data Pending
        // for download. Against map 3 and data 6, both sides count as shipped and nothing is
        // downloaded.
        if (resortListEntry.resortData.getShippedMapVersion() >= pendingMap.mapVersionNumber && resortListEntry.resortData.getShippedDataVersion() >= pendingData.dataVersionNumber) {
            pendingMap.mapSameAsShipped = true;
            pendingMap.mapStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive;
            pendingData.dataSameAsShipped = true;
            pendingData.dataStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive;
        } else {
            if (resortListEntry.resortData.getShippedMapVersion() == pendingMap.mapVersionNumber) {
                pendingMap.mapSameAsShipped = true;
                pendingMap.mapStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive;
            }

            if (resortListEntry.resortData.getShippedDataVersion() == pendingData.dataVersionNumber) {
                pendingData.dataSameAsShipped = true;
                pendingData.dataStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive;
            }
        }

        // See if we need to set up a pending channel
        SLResortChannel pendingChannel = findPendingChannel(resortGuid);
        if (pendingChannel == null) {
            pendingChannel = new SLResortChannel();
            pendingChannel.resortGuid = resortGuid;
            pendingChannels.add(pendingChannel);
        }

        // The pending channel is re-pointed at these entries, so a resort waiting on an older
        // listing now waits on this one.
        pendingChannel.channelStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusPending;
        pendingChannel.dataChannel = pendingData;
        pendingChannel.mapChannel = pendingMap;

        // Promotes at once when no download is needed, such as when both sides are shipped or both
        // entries were already downloaded; otherwise the download callbacks promote it later.
        if (pendingData.dataStatus == eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive && pendingMap.mapStatus == eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive) {
            promoteChannel(pendingChannel);
        } else {
            SLLog.debug("Processed " + channelTypeName(deploymentChannelType) + " resort channel: " + resortListEntry.name + ": Map: " + pendingMap.mapVersionNumber + " Data: " + pendingData.dataVersionNumber);
        }
    }

    /**
     * Switching type drops every in-memory channel and entry, so the cleanUnusedFiles call below
     * finds no filename to keep and deletes every file in the deployment directory. Every resort
     * goes back to shipped content, and resetChannelPrefs stops the constructor from restoring
     * anything. New content only arrives through a later processJson or registerChannel call.
     */
    public void setDeploymentChannelType(int type) {
        if (SLAndroidPlatform.getInstance().isRunWithoutServer()) {
            return;
        }

        deploymentChannelType = type;

        SLAppPrefs.getInstance().savePreferenceNumber("SL_DEPLOYMENT_CHANNEL_TYPE", deploymentChannelType);

        activeChannels = new ArrayList<>();
        pendingChannels = new ArrayList<>();
        channelMaps = new ArrayList<>();
        channelDatas = new ArrayList<>();

        List<SLResortListEntry> resorts = SLResortList.getInstance().getListOfResorts();
        for(SLResortListEntry resortListEntry : resorts) {
            resortListEntry.resortData.useDownloadedMap(null);
            resortListEntry.resortData.useShippedTrackingData();
        }

        cleanUnusedFiles();
        resetChannelPrefs();

        EventBus.getDefault().post(new SLMessageEvents.SL_EVENT_APP_TO_FOREGROUND());
        EventBus.getDefault().post(new SLMessageEvents.SL_EVENT_DEPLOYMENT_CHANGE());
    }

    /**
     * First pending channel for the resort; there is at most one, because both registration paths
     * reuse the entry through this lookup.
     */
    private SLResortChannel findPendingChannel(String resortGuid) {
        for (SLResortChannel resortChannel : pendingChannels) {
            if (resortChannel.resortGuid.equalsIgnoreCase(resortGuid)) {
                return resortChannel;
            }
        }

        return null;
    }

    /**
     * Keeps a file when its name equals, ignoring case, the local filename of any map or data
     * entry in memory, whatever that entry's status; entries with a null filename keep nothing. A
     * file from an earlier run whose entry the constructor did not restore is therefore deleted.
     * When listFiles returns null, as for a missing directory, nothing happens.
     */
    private void cleanUnusedFiles() {
        String privateDocsDir = getPrivateDocsDir();
        File f = new File(privateDocsDir);
        File[] files = f.listFiles();
        if (files == null) {
            return;
        }

        for (File inFile : files) {
            boolean usedFile = false;

            for(SLResortChannelMap channelMap : channelMaps) {
                if (inFile.getName().equalsIgnoreCase(channelMap.mapLocalFilename)) {
                    usedFile = true;
                    break;
                }
            }

            for(SLResortChannelData channelData : channelDatas) {
                if (inFile.getName().equalsIgnoreCase(channelData.dataLocalFilename)) {
                    usedFile = true;
                    break;
                }
            }

            if (!usedFile) {
                if (!inFile.delete()) {
                    SLLog.error("Unable to delete file: " + inFile.getName());
                } else {
                    SLLog.debug("Deleted old deployment file: " + inFile.getName());
                }
            }
        }
    }

    /**
     * Data counterpart of findMapChannel: the first entry with this resort and version, in any
     * status.
     */
    private SLResortChannelData findDataChannel(String resortGuid, int version) {
        for (SLResortChannelData channelData : channelDatas) {
            if (channelData.dataVersionNumber == version && channelData.resortGuid.equalsIgnoreCase(resortGuid)) {
                return channelData;
            }
        }

        return null;
    }

    /**
     * Requires both entries to be Active. When the resort is the current tracking group, promotion
     * is put off and the channel keeps its place: a pending channel stays pending, and one built
     * by the constructor is not kept. Otherwise the channel replaces any active one for the resort
     * and its content is applied. On success the channel is saved to preferences.
     */
    private void promoteChannel(SLResortChannel channel) {
        if (SLAndroidPlatform.getInstance().isRunWithoutServer()) {
            return;
        }

        if (channel.mapChannel.mapStatus != eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive ||
            channel.dataChannel.dataStatus != eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive) {

            SLLog.error("Channel not active for promotion: " + channel.resortGuid);
            return;
        }

        SLGroup currentGroup = SLDataMgr.getInstance().getCurGroup();
        if (currentGroup != null && currentGroup.guid.guid.equalsIgnoreCase(channel.resortGuid)) {
            SLLog.debug("Channel being used for active tracking: " + channel.resortGuid);
            return;
        }

        // Status is set before the list changes and before saving, so the stored channel status is
        // always Active.
        channel.channelStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive;

        // Each loop removes one match and breaks at once, which also stops the removal from
        // disturbing the iteration.
        for (SLResortChannel resortChannel : pendingChannels) {
            if (channel.resortGuid.equalsIgnoreCase(resortChannel.resortGuid)) {
                pendingChannels.remove(resortChannel);
                break;
            }
        }

        for (SLResortChannel resortChannel : activeChannels) {
            if (channel.resortGuid.equalsIgnoreCase(resortChannel.resortGuid)) {
                activeChannels.remove(resortChannel);
                break;
            }
        }

        activeChannels.add(channel);

        SLResortListEntry resortListEntry = SLResortList.getInstance().getResortByGuid(channel.resortGuid);

        boolean revertShipping = false;

        if (resortListEntry != null) {

            if (channel.mapChannel.mapSameAsShipped == true) {
                // Passing null to useDownloadedMap is the same call the revert paths use for
                // shipped content.
                resortListEntry.resortData.useDownloadedMap(null);
                SLLog.debug("Promoted map using shipped: " + resortListEntry.name + ": " + resortListEntry.resortData.getShippedMapVersion());
            } else {
                // Downloaded maps sit in the deployment directory under the filename the query
                // reported. The entry's focal point and zoom become the resort's default view only
                // when that file is present.
                String mapLocalFile = getPrivateDocsDir() + File.separator + channel.mapChannel.mapLocalFilename;

                File f = new File(mapLocalFile);
                if(f.exists()) {
                    resortListEntry.resortData.useDownloadedMap(mapLocalFile);

                    resortListEntry.resortData.extents.defaultMapZoom = channel.mapChannel.mapFocalZoom;
                    resortListEntry.resortData.extents.defaultMapPos.x = channel.mapChannel.mapFocalX;
                    resortListEntry.resortData.extents.defaultMapPos.y = channel.mapChannel.mapFocalY;

                    SLLog.debug("Promoted map: " + resortListEntry.name + ": " + channel.mapChannel.mapVersionNumber);
                } else {
                    SLLog.error("Resort map does not exist. Reverting to shipping content: " + resortListEntry.name );
                    revertShipping = true;
                }
            }

            if (channel.dataChannel.dataSameAsShipped == true) {
                resortListEntry.resortData.useShippedTrackingData();
                SLLog.debug("Promoted tracking data using shipped: " + resortListEntry.name + ": " + resortListEntry.resortData.getShippedDataVersion());
            } else {
                // Downloaded data is applied from the JSON that loadTrackingData kept on the
                // entry, not re-read from disk.
                if (TrackingDataParser.getInstance().parse( channel.dataChannel.trackingData, resortListEntry.resortData) ) {
                    channel.dataChannel.dataSameAsShipped = false;
                    SLLog.debug("Promoted tracking data: " + resortListEntry.name + ": " + channel.dataChannel.dataVersionNumber);
                } else {
                    SLLog.error("Tracking data failed to parse. Reverting to shipping content: " + resortListEntry.name );
                    revertShipping = true;
                }
            }

            // A missing map or unparsable data puts the whole resort back on shipped content. This
            // return comes before cleanup and saving, so the channel stays in activeChannels as
            // Active while preferences still hold whatever was promoted before.
            if (revertShipping) {
                resortListEntry.resortData.useDownloadedMap(null);
                resortListEntry.resortData.useShippedTrackingData();

                EventBus.getDefault().post(new SLMessageEvents.SL_EVENT_DEPLOYMENT_COMPLETE());

                return;
            }

            // Cleanup runs before saving; files named by any in-memory entry survive, including
            // older versions still held in the lists.
            cleanUnusedFiles();

            // Each value is stored under the resort guid plus a fixed suffix, the same keys the
            // constructor reads. The map and data versions are written twice: once to rebuild the
            // entries and once, under VERSION_FOR_MAP and VERSION_FOR_DATA, to link the channel to
            // them.
            String key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_MAP_VERSION";
            SLAppPrefs.getInstance().savePreferenceNumber(key, channel.mapChannel.mapVersionNumber );

            key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_MAP_URL";
            SLAppPrefs.getInstance().savePreferenceString(key, channel.mapChannel.mapURL );

            key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_MAP_LOCAL_FILENAME";
            SLAppPrefs.getInstance().savePreferenceString(key, channel.mapChannel.mapLocalFilename );

            key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_MAP_CHECKSUM";
            SLAppPrefs.getInstance().savePreferenceString(key, channel.mapChannel.mapChecksum );

            key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_MAP_FOCAL_X";
            SLAppPrefs.getInstance().savePreferenceNumber(key, channel.mapChannel.mapFocalX );

            key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_MAP_FOCAL_Y";
            SLAppPrefs.getInstance().savePreferenceNumber(key, channel.mapChannel.mapFocalY );

            key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_MAP_FOCAL_ZOOM";
            SLAppPrefs.getInstance().savePreferenceNumber(key, channel.mapChannel.mapFocalZoom );

            key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_DATA_VERSION";
            SLAppPrefs.getInstance().savePreferenceNumber(key, channel.dataChannel.dataVersionNumber );

            key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_DATA_URL";
            SLAppPrefs.getInstance().savePreferenceString(key, channel.dataChannel.dataURL );

            key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_DATA_LOCAL_FILENAME";
            SLAppPrefs.getInstance().savePreferenceString(key, channel.dataChannel.dataLocalFilename );

            key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_DATA_CHECKSUM";
            SLAppPrefs.getInstance().savePreferenceString(key, channel.dataChannel.dataChecksum );

            key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_STATUS";
            SLAppPrefs.getInstance().savePreferenceNumber(key, channel.channelStatus );

            key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_VERSION_FOR_MAP";
            SLAppPrefs.getInstance().savePreferenceNumber(key, channel.mapChannel.mapVersionNumber );

            key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_VERSION_FOR_DATA";
            SLAppPrefs.getInstance().savePreferenceNumber(key, channel.dataChannel.dataVersionNumber );


            SLLog.info("Promoted resort channel: " + resortListEntry.name + ": Map: " + channel.mapChannel.mapVersionNumber + " Data: " + channel.dataChannel.dataVersionNumber);

        } else {
            // Without a resort entry the channel is still active in memory, but nothing is applied
            // or saved, and the complete event is posted anyway.
            SLLog.error("Deployment map cannot find ResortListEntry: " + channel.resortGuid);
        }

        EventBus.getDefault().post(new SLMessageEvents.SL_EVENT_DEPLOYMENT_COMPLETE());
    }

    /**
     * Reads a file in the deployment directory by bare name. A null name makes the File
     * constructor throw NullPointerException, which the catch in loadTrackingData turns into an
     * Invalid entry.
     */
    private static String readFileText(String filename) throws IOException{
        String mapPrivateDocsDir = getPrivateDocsDir();

        File file = new File( mapPrivateDocsDir, filename );
        FileInputStream in = new FileInputStream(file);
        String contents = readStream(in);
        in.close();

        return contents;
    }

    /**
     * Only versions and status are reset. URL, filename, checksum and focal keys remain, but the
     * constructor ignores them once the version reads 0 and the status reads Invalid.
     */
    private void resetChannelPrefs() {
        List<SLResortListEntry> resorts = SLResortList.getInstance().getListOfResorts();
        for(SLResortListEntry resortListEntry : resorts) {
            String key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_MAP_VERSION";
            SLAppPrefs.getInstance().savePreferenceNumber(key, 0 );

            key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_DATA_VERSION";
            SLAppPrefs.getInstance().savePreferenceNumber(key, 0 );

            key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_STATUS";
            SLAppPrefs.getInstance().savePreferenceNumber(key, eResortDeploymentChannelStatus.eResortDeploymentChannelStatusInvalid );

            key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_VERSION_FOR_MAP";
            SLAppPrefs.getInstance().savePreferenceNumber(key, 0 );

            key = resortListEntry.guid.guid;
            key = key + "_PREF_CHANNEL_VERSION_FOR_DATA";
            SLAppPrefs.getInstance().savePreferenceNumber(key, 0 );
        }
    }

    /**
     * Returns false when the definition cannot be used: a missing data or map object, a version of
     * 0, an unknown resort, or an empty URL or checksum for a new entry. optInt also yields 0 when
     * "ver" is absent or cannot be read as a number. True means the channel is already active, was
     * promoted, or waits for downloads.
     */
    private boolean processChannelJson(JSONObject jsonChannelDefinition, String guid) {
        JSONObject jsonData = jsonChannelDefinition.optJSONObject("data");
        if (jsonData == null) {
            SLLog.error("Missing channel data information: " + guid);
            return false;
        }

        int dataVersionNumber = jsonData.optInt("ver", 0);
        if (dataVersionNumber == 0) {
            SLLog.error("Missing channel data version: " + guid);
            return false;
        }

        JSONObject jsonMap = jsonChannelDefinition.optJSONObject("map");
        if (jsonMap == null) {
            SLLog.error("Missing channel map information: " + guid);
            return false;
        }

        int mapVersionNumber = jsonMap.optInt("ver", 0);
        if (mapVersionNumber == 0) {
            SLLog.error("Missing channel map version: " + guid);
            return false;
        }

        if (findChannel(guid, mapVersionNumber, dataVersionNumber) != null) {
            return true;
        }

        SLResortListEntry resortListEntry = SLResortList.getInstance().getResortByGuid(guid);
        if (resortListEntry == null) {
            SLLog.error("Unable to find resort entry for deployment: " + guid);
            return false;
        }

        // See if we're using the same data as an existing channel
        // Map and data entries are shared by resort and version. Two channel definitions naming
        // the same version reuse one entry and one download.
        SLResortChannelData pendingData = findDataChannel(guid, dataVersionNumber);

        // Create new map/data channel info
        if (pendingData == null) {
            pendingData = new SLResortChannelData();
            pendingData.resortGuid = guid;
            pendingData.dataStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusPending;
            pendingData.dataVersionNumber = dataVersionNumber;
            pendingData.dataURL = jsonData.optString("url", "");
            pendingData.dataChecksum = jsonData.optString("checksum", "");
            if (pendingData.dataURL.isEmpty() || pendingData.dataChecksum.isEmpty()) {
                SLLog.error("Missing channel data url or checksum: " + guid);
                return false;
            }

            channelDatas.add(pendingData);
        }

        // See if we're using the same map as an existing channel
        SLResortChannelMap pendingMap = findMapChannel(guid, mapVersionNumber);

        // Create new map/data channel info
        if (pendingMap == null) {
            pendingMap = new SLResortChannelMap();
            pendingMap.resortGuid = guid;
            pendingMap.mapStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusPending;
            pendingMap.mapVersionNumber = mapVersionNumber;
            pendingMap.mapURL = jsonMap.optString("url", "");
            pendingMap.mapChecksum = jsonMap.optString("checksum", "");

            // Focal values come from the "android" object. Without it the entry keeps its 0.5
            // defaults, and inside it each missing key also falls back to 0.5.
            JSONObject jsonMapFocalDefinition = jsonMap.optJSONObject( "android" );
            if (jsonMapFocalDefinition != null) {
                pendingMap.mapFocalX = (float)jsonMapFocalDefinition.optDouble( "x", 0.5);
                pendingMap.mapFocalY = (float)jsonMapFocalDefinition.optDouble( "y", 0.5);
                pendingMap.mapFocalZoom = (float)jsonMapFocalDefinition.optDouble( "zoom", 0.5);
            }

            if (pendingMap.mapURL.isEmpty() || pendingMap.mapChecksum.isEmpty()) {
                SLLog.error("Missing channel map url or checksum: " + guid);
                return false;
            }

            channelMaps.add(pendingMap);
        }

        // Example: shipped map 5 and data 7 against a listing of map 3 and data 9. The first test
        // fails on data; the map is not equal to 5, so it stays Pending and is downloaded even
        // though it is older than the shipped one; the data is downloaded too.
        if (resortListEntry.resortData.getShippedMapVersion() >= pendingMap.mapVersionNumber && resortListEntry.resortData.getShippedDataVersion() >= pendingData.dataVersionNumber) {
            pendingMap.mapSameAsShipped = true;
            pendingMap.mapStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive;
            pendingData.dataSameAsShipped = true;
            pendingData.dataStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive;
        } else {
            if (resortListEntry.resortData.getShippedMapVersion() == pendingMap.mapVersionNumber) {
                pendingMap.mapSameAsShipped = true;
                pendingMap.mapStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive;
            }

            if (resortListEntry.resortData.getShippedDataVersion() == pendingData.dataVersionNumber) {
                pendingData.dataSameAsShipped = true;
                pendingData.dataStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive;
            }
        }

        // See if we need to set up a pending channel
        SLResortChannel pendingChannel = findPendingChannel(guid);
        if (pendingChannel == null) {
            pendingChannel = new SLResortChannel();
            pendingChannel.resortGuid = guid;
            pendingChannels.add(pendingChannel);
        }

        pendingChannel.channelStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusPending;
        pendingChannel.dataChannel = pendingData;
        pendingChannel.mapChannel = pendingMap;

        if (pendingData.dataStatus == eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive && pendingMap.mapStatus == eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive) {
            promoteChannel(pendingChannel);
        } else {
            SLLog.debug("Processed " + channelTypeName(deploymentChannelType) + " resort channel: " + guid + ": Map: " + pendingMap.mapVersionNumber + " Data: " + pendingData.dataVersionNumber);
        }

        return true;
    }

    /**
     * Name used only in log lines; values outside 0 to 3 give Unknown.
     */
    private String channelTypeName(int channelType) {
        if (channelType == eResortDeploymentChannelType.eResortDeploymentChannelTypeDev) {
            return "Dev";
        } else if (channelType == eResortDeploymentChannelType.eResortDeploymentChannelTypeBeta) {
            return "Beta";
        } else if (channelType == eResortDeploymentChannelType.eResortDeploymentChannelTypeProd) {
            return "Prod";
        } else if (channelType == eResortDeploymentChannelType.eResortDeploymentChannelTypeShipped) {
            return "Shipped";
        }

        return "Unknown";
    }

    /**
     * Reads line by line and appends '\n' to each line, so line endings become '\n' and non-empty
     * text ends with one. Bytes are decoded with the platform default charset.
     */
    private static String readStream(InputStream stream) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(stream));
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            total.append(line).append('\n');
        }
        r.close();
        return total.toString();
    }

    /**
     * Reads and parses a data file. On success it keeps the JSON object on the entry and marks the
     * entry Active. Any read exception, or a top-level value that is not a JSON object, marks the
     * entry Invalid and returns false; callers then skip the entry.
     */
    private boolean loadTrackingData(SLResortChannelData data) {
        String contents;
        try {
            contents = readFileText(data.dataLocalFilename);
        } catch (Exception e) {
            data.dataStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusInvalid;
            SLLog.error("Couldn't open deployment data JSON file: " + data.dataLocalFilename);
            return false;
        }

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(contents);
        } catch (JSONException e) {
            data.dataStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusInvalid;
            SLLog.error("Deployment data JSON data error: " + data.dataLocalFilename);
            return false;
        }

        data.trackingData = jsonObj;
        data.dataStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive;

        return true;
    }

    /**
     * Channel types as ints; they are stored under SL_DEPLOYMENT_CHANNEL_TYPE, so changing a value
     * changes what saved preferences mean.
     */
    public static class eResortDeploymentChannelType {
        public static final int eResortDeploymentChannelTypeDev = 0;
        public static final int eResortDeploymentChannelTypeBeta = 1;
        public static final int eResortDeploymentChannelTypeProd = 2;
        public static final int eResortDeploymentChannelTypeShipped = 3;
    }

    /**
     * Status values for channels and entries. They are compared as ints and saved in per-resort
     * preferences, where the constructor treats anything above Invalid (0) as a saved channel.
     */
    public static class eResortDeploymentChannelStatus {
        public static final int eResortDeploymentChannelStatusInvalid = 0;
        public static final int eResortDeploymentChannelStatusPending = 1;
        public static final int eResortDeploymentChannelStatusDownloading = 2;
        public static final int eResortDeploymentChannelStatusActive = 3;

    }

    /**
     * Pairs one map entry with one data entry for a resort. Entries are shared by resort and
     * version, so a pending and an active channel can point at the same entry and see each other's
     * status changes.
     */
    public static class SLResortChannel {
        public int channelStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusInvalid;
        public String resortGuid = "";
        public SLResortChannelMap mapChannel = null;
        public SLResortChannelData dataChannel = null;
    }

    /**
     * mapLocalFilename stays null until a download reports a file or the constructor restores one;
     * it is not used while mapSameAsShipped is set.
     */
    public static class SLResortChannelMap {
        public String resortGuid = "";
        public boolean mapSameAsShipped = false;
        public int mapStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusInvalid;
        public int mapVersionNumber = 0;
        public String mapURL = "";
        public String mapLocalFilename = null;
        public String mapChecksum = "";

        public float mapFocalX = 0.5f;
        public float mapFocalY = 0.5f;
        public float mapFocalZoom = 0.5f;
    }

    /**
     * trackingData is filled only by loadTrackingData, and it is what promoteChannel parses when
     * dataSameAsShipped is false.
     */
    public static class SLResortChannelData {
        public String resortGuid = "";
        public boolean dataSameAsShipped = false;
        public int dataStatus = eResortDeploymentChannelStatus.eResortDeploymentChannelStatusInvalid;
        public int dataVersionNumber = 0;
        public String dataURL = "";
        public String dataLocalFilename = null;
        public JSONObject trackingData = null;
        public String dataChecksum = "";
    }

}
