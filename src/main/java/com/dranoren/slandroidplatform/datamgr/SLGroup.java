/*
 * Wraps the guid that identifies a group, in a public mutable field.
 */
package com.dranoren.slandroidplatform.datamgr;

/**
 * A group (resort) that can be tracked.
 */
public class SLGroup {

    public SLGuid guid;

    public SLGroup(SLGuid guid) {
        this.guid = guid;
    }
}
