/*
 * Works like the data query but for a channel's map file: it downloads through SLDeploymentQuery
 * and passes the outcome to the handler on the main thread.
 */
package com.dranoren.slandroidplatform.servercomm;

import com.dranoren.slandroidplatform.skiinfo.SLResortDeploymentMgr.SLResortChannelMap;

public class SLDeploymentMapQuery extends SLDeploymentQuery<SLResortChannelMap> {

    public interface SLDeploymentMapQueryHandler {
        void deploymentMapQuerySuccess(String localFilename, SLResortChannelMap map);

        void deploymentMapQueryFailure(SLResortChannelMap map);

        void deploymentMapQueryConnectionFailure(SLResortChannelMap map);
    }

    /**
     * Must be set before a download reports, because every outcome goes straight to it.
     */
    public SLDeploymentMapQueryHandler handler = null;

    public void doQuery(SLResortChannelMap map) {
        // For version 5 the test expects the guid plus "_map_5" under the private docs directory,
        // and a promoted channel sets that path as downloadedMapPath.
        download(map.mapURL, map.mapChecksum, map.resortGuid + "_map_" + map.mapVersionNumber, map);
    }

    @Override
    void success(String localFilename, SLResortChannelMap map) {
        handler.deploymentMapQuerySuccess(localFilename, map);
    }

    @Override
    void failure(SLResortChannelMap map) {
        handler.deploymentMapQueryFailure(map);
    }

    @Override
    void connectionFailure(SLResortChannelMap map) {
        handler.deploymentMapQueryConnectionFailure(map);
    }
}
