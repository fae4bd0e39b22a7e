// Stand-in for Huawei HMS Core (not served here): only the members this app calls.
package com.huawei.hms.jos.games.player;

/**
 * Keeps the four values given to its constructor; toString prints all of them except playerSign.
 */
public class Player {
    private final String playerId;
    private final String playerSign;
    private final String signTs;
    private final int level;

    public Player(String playerId, String playerSign, String signTs, int level) {
        this.playerId = playerId;
        this.playerSign = playerSign;
        this.signTs = signTs;
        this.level = level;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getPlayerSign() {
        return playerSign;
    }

    public String getSignTs() {
        return signTs;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return "Player{playerId=" + playerId + ", level=" + level + ", signTs=" + signTs + "}";
    }
}
