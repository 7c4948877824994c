/*
 * Lazily created singleton holding at most one tracked group; the deployment test sets it, with an
 * upper-case guid, to keep that resort's content from being switched.
 */
package com.dranoren.slandroidplatform.datamgr;

public class SLDataMgr {

    private static SLDataMgr instance = null;

    private SLGroup curGroup = null;

    public static SLDataMgr getInstance() {
        if (instance == null) {
            instance = new SLDataMgr();
        }

        return instance;
    }

    /**
     * The group now being tracked, or null when none is.
     */
    public SLGroup getCurGroup() {
        return curGroup;
    }

    public void setCurGroup(SLGroup group) {
        curGroup = group;
    }
}
