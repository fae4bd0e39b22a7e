// Stand-in for Huawei HMS Core (not served here): only the members this app calls.
package com.huawei.hms.jos.games.buoy;

import android.util.Log;

// The floating buoy belongs to the HMS host; the stand-in only logs it.
public class BuoyClient {
    public void showFloatWindow() {
        Log.i("BuoyClient", "showFloatWindow");
    }

    public void hideFloatWindow() {
        Log.i("BuoyClient", "hideFloatWindow");
    }
}
