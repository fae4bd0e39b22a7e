// Stand-in for ReunionSDK, an event-reporting SDK not served here: each call writes one log line.
package com.gaia.reunion;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.UUID;

/**
 * Every call, lifecycle or event, becomes one info log line made of its event name and its
 * arguments; the lifecycle calls read the activity's local class name, so they need a non-null
 * activity.
 */
public class ReunionSDK {
    private static final String TAG = "ReunionSDK";
    // Stands for the device's advertising id: made once, kept for the process.
    private static final String deviceId = UUID.randomUUID().toString();

    public static String getDeviceId() {
        return deviceId;
    }

    public static void onCreate(Activity activity) {
        log("onCreate", activity.getLocalClassName());
    }

    public static void onResume(Activity activity) {
        log("onResume", activity.getLocalClassName());
    }

    public static void onPause(Activity activity) {
        log("onPause", activity.getLocalClassName());
    }

    public static void reportEventCustom(String eventName, long time, JSONObject extraInfo) {
        log("Custom", eventName, time, extraInfo);
    }

    public static void reportEventIdentity(String idCard, long time, JSONObject extraInfo) {
        log("Identity", idCard, time, extraInfo);
    }

    public static void reportEventBindMobile(String mobile, long time, JSONObject extraInfo) {
        log("BindMobile", mobile, time, extraInfo);
    }

    public static void reportEventLogout(long time, JSONObject extraInfo) {
        log("Logout", time, extraInfo);
    }

    public static void reportEventLogin(int userId, String userName, int loginType, long time, Boolean identity, Boolean adult,
            int age, JSONObject extraInfo) {
        log("Login", userId, userName, loginType, time, identity, adult, age, extraInfo);
    }

    public static void reportEventRegister(int userId, String userName, int regType, long time, JSONObject extraInfo) {
        log("Register", userId, userName, regType, time, extraInfo);
    }

    public static void reportEventInfullRequest(String order, long time, String itemId, String itemName, int infullType,
            int currencyType, int count, int amount, JSONObject extraInfo) {
        log("InfullRequest", order, time, itemId, itemName, infullType, currencyType, count, amount, extraInfo);
    }

    public static void reportEventInfullSuccess(String order, long time, String itemId, String itemName, int infullType,
            int currencyType, int count, int amount, String transactionId, JSONObject extraInfo, boolean firstInfull) {
        log("InfullSuccess", order, time, itemId, itemName, infullType, currencyType, count, amount, transactionId, extraInfo,
                firstInfull);
    }

    public static void reportEventInfullCancel(String order, long time, String itemId, String itemName, int infullType,
            int currencyType, int count, int amount, JSONObject extraInfo) {
        log("InfullCancel", order, time, itemId, itemName, infullType, currencyType, count, amount, extraInfo);
    }

    private static void log(String event, Object... values) {
        // Arrays.toString prints a null argument as null and a JSONObject through its own
        // toString.
        Log.i(TAG, event + " " + Arrays.toString(values));
    }
}
