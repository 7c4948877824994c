/*
 * Lazily created singleton owning one map query and one data query; their handlers must be set
 * before any download reports.
 */
package com.dranoren.slandroidplatform.servercomm;

public class SLServerComm {

    private static SLServerComm instance = null;

    public final SLDeploymentMapQuery deploymentMapQuery = new SLDeploymentMapQuery();
    public final SLDeploymentDataQuery deploymentDataQuery = new SLDeploymentDataQuery();

    public static SLServerComm getInstance() {
        if (instance == null) {
            instance = new SLServerComm();
        }

        return instance;
    }
}
