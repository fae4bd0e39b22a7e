// Stand-in for Huawei HMS Core (not served here): only the members this app calls.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String purchaseData) throws JSONException {
        json = new JSONObject(purchaseData);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getAccountFlag() {
        return json.optInt("accountFlag");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }
}
