package com.pelranor.tmgp.huawei;

import com.tencent.smtt.sdk.QbSdk;

public class QbSdkApi {
    // Starts the X5 core; once its view init finishes, the game page is opened.
    public static void Init( final PKWebviewActivity mainActivity )
    {
        QbSdk.initX5Environment(mainActivity.getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                System.out.println("QbSdkApi onViewInitFinished x5:" + isX5);
                mainActivity.LoginSdk();
            }
        });
    }
}
