/*
 * Pairs a resort's fixed guid and name with its mutable SLResortData; SLResortList creates one for
 * each shipped resort.
 */
package com.dranoren.slandroidplatform.skiinfo;

import com.dranoren.slandroidplatform.datamgr.SLGuid;

public class SLResortListEntry {

    public final SLGuid guid;
    public final String name;
    public final SLResortData resortData;

    public SLResortListEntry(SLGuid guid, String name, SLResortData resortData) {
        this.guid = guid;
        this.name = name;
        this.resortData = resortData;
    }
}
