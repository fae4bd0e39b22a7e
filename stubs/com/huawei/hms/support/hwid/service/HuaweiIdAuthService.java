// Stand-in for Huawei HMS Core (not served here): only the members this app calls.
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;

public class HuaweiIdAuthService {
    private final HuaweiIdAuthParams params;

    public HuaweiIdAuthService(HuaweiIdAuthParams params) {
        this.params = params;
    }

    // The sign-in page; nothing here answers it, whoever plays the page returns its result.
    public Intent getSignInIntent() {
        Intent intent = new Intent(HuaweiIdAuthManager.ACTION_SIGN_IN);
        intent.putExtra("authorizationCode", params.isAuthorizationCode());
        return intent;
    }
}
