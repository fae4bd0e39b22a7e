// Stand-in for Huawei HMS Core (not served here): only the members this app calls.
package com.huawei.hms.support.hwid.result;

import com.huawei.hms.jos.games.player.Player;

// The signed-in account as the sign-in page returned it, with its player.
public class AuthHuaweiId {
    private final Player player;

    public AuthHuaweiId(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
