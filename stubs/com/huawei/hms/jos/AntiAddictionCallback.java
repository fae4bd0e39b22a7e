// Stand-in for Huawei HMS Core (not served here): only the members this app calls.
package com.huawei.hms.jos;

// Called by the games service when a minor must leave the game; the stand-in never calls it.
public interface AntiAddictionCallback {
    void onExit();
}
