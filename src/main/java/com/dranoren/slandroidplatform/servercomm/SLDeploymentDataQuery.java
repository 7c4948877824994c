/*
 * Fetches a channel's data file through the shared download in SLDeploymentQuery, then hands each
 * main-thread outcome, together with the same channel object, to the one handler.
 */
package com.dranoren.slandroidplatform.servercomm;

import com.dranoren.slandroidplatform.skiinfo.SLResortDeploymentMgr.SLResortChannelData;

public class SLDeploymentDataQuery extends SLDeploymentQuery<SLResortChannelData> {

    public interface SLDeploymentDataQueryHandler {
        void deploymentDataQuerySuccess(String localFilename, SLResortChannelData data);

        void deploymentDataQueryFailure(SLResortChannelData data);

        void deploymentDataQueryConnectionFailure(SLResortChannelData data);
    }

    /**
     * Must be set before a download reports, because each outcome is passed straight to it.
     */
    public SLDeploymentDataQueryHandler handler = null;

    public void doQuery(SLResortChannelData data) {
        // The local name is the guid, then "_data_", then the version, so guid g at version 5 is
        // saved as g_data_5 in the private docs directory.
        download(data.dataURL, data.dataChecksum, data.resortGuid + "_data_" + data.dataVersionNumber, data);
    }

    @Override
    void success(String localFilename, SLResortChannelData data) {
        handler.deploymentDataQuerySuccess(localFilename, data);
    }

    @Override
    void failure(SLResortChannelData data) {
        handler.deploymentDataQueryFailure(data);
    }

    @Override
    void connectionFailure(SLResortChannelData data) {
        handler.deploymentDataQueryConnectionFailure(data);
    }
}
