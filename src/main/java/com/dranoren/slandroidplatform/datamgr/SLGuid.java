/*
 * Holds a guid string in a public mutable field; SLResortList compares it case-insensitively.
 */
package com.dranoren.slandroidplatform.datamgr;

public class SLGuid {

    public String guid;

    public SLGuid(String guid) {
        this.guid = guid;
    }
}
