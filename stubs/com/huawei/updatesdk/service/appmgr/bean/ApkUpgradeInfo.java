// Stand-in for Huawei HMS Core (not served here): only the members this app calls.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

// A newer version that the store offers; the stand-in store never offers one.
public class ApkUpgradeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
