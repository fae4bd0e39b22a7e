package com.pelranor.tmgp.huawei;

public class PermissionActivity {
    // Sent as missonType in the game URL.
    public static int PerMissonType = 0;

    // Click times that PKWebviewActivity.reportAction sends, joined by '#'.
    public static long xyTime1 = 0;
    public static long xyTime2 = 0;
    public static long xyTime3 = 0;
    public static long xyTime4 = 0;
    public static long btnTime1 = 0;
    public static long btnTime2 = 0;
    public static long btnTime3 = 0;
    public static long btnTime4 = 0;
}
