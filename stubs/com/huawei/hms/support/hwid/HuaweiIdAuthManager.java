// Stand-in for Huawei HMS Core (not served here): only the members this app calls.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public class HuaweiIdAuthManager {
    public static final String ACTION_SIGN_IN = "com.huawei.hms.support.hwid.SIGN_IN";
    // The extras of the Intent that the sign-in page returns.
    public static final String EXTRA_PLAYER_ID = "playerId";
    public static final String EXTRA_PLAYER_SIGN = "playerSign";
    public static final String EXTRA_SIGN_TS = "signTs";
    public static final String EXTRA_LEVEL = "level";
    // Status code of a sign-in that returned no account.
    public static final int SIGN_IN_CANCELLED = 2012;

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(params);
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_PLAYER_ID) == null) {
            return new Task<>(null, new ApiException(new Status(SIGN_IN_CANCELLED, "no account returned", null)));
        }
        return new Task<>(new AuthHuaweiId(new Player(data.getStringExtra(EXTRA_PLAYER_ID), data.getStringExtra(EXTRA_PLAYER_SIGN),
                data.getStringExtra(EXTRA_SIGN_TS), data.getIntExtra(EXTRA_LEVEL, 0))), null);
    }
}
