/*
 * Pins the edge rules behind the jobs in JobsTest: channel file parsing, retrying and gating of
 * server reports, which orders get redelivered, when a cancel reaches the page, dropping of empty
 * events, and escaping of text handed to JavaScript. setStatic writes PKWebviewActivity's private
 * static fields, such as bInitQbSdk and userId, to force a state between steps. The After hook
 * clears Game.replies so a forced error code cannot leak into other tests.
 */
package com.pelranor.tmgp.huawei;

import static com.huawei.hms.iap.entity.OrderStatusCode.ORDER_STATE_CANCEL;
import static com.huawei.hms.iap.entity.OrderStatusCode.ORDER_STATE_FAILED;
import static com.huawei.hms.iap.entity.OrderStatusCode.ORDER_STATE_SUCCESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;

import com.huawei.hms.iap.IapClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @After
    public void serverAnswers200Again() {
        Game.replies.clear();
    }

    /**
     * Writes a static field by reflection. The name must match a field declared on
     * PKWebviewActivity itself, or getDeclaredField throws.
     */
    static void setStatic(String name, Object value) throws Exception {
        Field field = PKWebviewActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Counts server requests whose "METHOD URI BODY" text contains the given fragment.
     */
    static long requestsFor(String what) {
        return Game.requests.stream().filter(request -> request.contains(what)).count();
    }

    /**
     * Orders one PAY purchase and answers its checkout with the given return code in one step.
     */
    static void pay(Activity app, String order, int checkoutCode) throws Exception {
        Game.page().sdkPay(String.format(JobsTest.PAY, order));
        Game.checkout(app, checkoutCode);
    }

    /** The app with its own assets and a channel.txt of the test's. */
    public static class ChannelActivity extends PKWebviewActivity {
        /**
         * Set before each build. getResources hands it out, so the activity reads channel.txt from
         * the test's asset path.
         */
        static Resources resources;

        @Override
        public Resources getResources() {
            return resources;
        }
    }

    /**
     * Writes a zip holding only assets/channel.txt and layers it with the app's own assets in a
     * fresh AssetManager. It then starts a ChannelActivity on those resources and returns the
     * agentId in the URL its page loaded.
     */
    static String agentIdReadFrom(String channel) throws Exception {
        File apk = File.createTempFile("channel", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/channel.txt"));
            zip.write(channel.getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        // The app's own source dir is added too, so its other assets still resolve next to the
        // test's channel.txt.
        AssetManager.class.getMethod("addAssetPath", String.class)
                .invoke(assets, RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir);
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        Resources app = RuntimeEnvironment.getApplication().getResources();
        ChannelActivity.resources = new Resources(assets, app.getDisplayMetrics(), app.getConfiguration());
        Robolectric.buildActivity(ChannelActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return Uri.parse(shadowOf(Game.inner()).getLastLoadedUrl()).getQueryParameter("agentId");
    }

    @Test
    public void channelLastLineWinsAndABadLineKeepsWhatWasRead() throws Exception {
        Game.launch();
        // Each valid line replaces the one before, so 70000001 then 70000002 leaves the second.
        // Reading stops at bad, which keeps 70000003 and never reaches 70000004.
        assertEquals("70000002", agentIdReadFrom("70000001\n70000002\n"));
        assertEquals("70000003", agentIdReadFrom("70000003\nbad\n70000004\n"));
        // Leaves a regular PKWebviewActivity's dialog as the latest one, which Game.page and
        // Game.inner read.
        Game.launch();
    }

    /**
     * Forces the next creation to be a first one by clearing bInitQbSdk, then advances the main
     * looper one second and returns how many start reports went out. setMacDetailInfo must be sent
     * exactly once each time.
     */
    static long startReportsOfAFirstCreation() throws Exception {
        setStatic("bInitQbSdk", false);
        Game.requests.clear();
        Robolectric.buildActivity(PKWebviewActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, requestsFor("/data/setMacDetailInfo.do"));
        return requestsFor("/data/doApkLoginRecord.do");
    }

    @Test
    public void startIsReportedUntilTheServerAnswers200() throws Exception {
        // Clears the mypk preferences first, so this test starts without what earlier creations
        // stored there.
        Game.launch().get().getSharedPreferences("mypk", 0).edit().clear().commit();
        Game.replies.put("/data/doApkLoginRecord.do", 500);
        // A 500 answer leaves the start unreported, so the next first creation sends it again.
        // After a 200 answer no later creation sends it, hence 1, 1, 0.
        assertEquals(1, startReportsOfAFirstCreation());
        Game.replies.clear();
        assertEquals(1, startReportsOfAFirstCreation());
        assertEquals(0, startReportsOfAFirstCreation());
    }

    /**
     * With the server answering 500, one paid order is posted five times. A purchase result on an
     * instance that never ordered still tells the page success, but posts nothing.
     */
    @Test
    public void paySuccessIsTriedFiveTimesAndNeverWithoutAnOrder() throws Exception {
        Activity app = Game.launch().get();
        Game.replies.put("/data/hmsPaySuccess.do", 500);
        Game.requests.clear();
        pay(app, "CHMSN-retry", ORDER_STATE_SUCCESS);
        assertEquals(5, requestsFor("centerOrderNum=CHMSN-retry&"));

        // a purchase result reaching an instance that never asked for one
        Activity fresh = Game.launch().get();
        Game.requests.clear();
        // Delivered straight through callOnActivityResult, skipping sdkPay, so this instance never
        // started a purchase.
        shadowOf(fresh).callOnActivityResult(6666, Activity.RESULT_OK, new Intent()
                .putExtra(IapClient.EXTRA_RETURN_CODE, ORDER_STATE_SUCCESS)
                .putExtra(IapClient.EXTRA_PURCHASE_DATA, "{\"purchaseState\":0,\"developerPayload\":\"CHMSN-late\"}"));
        assertEquals(List.of("javascript:payResult('success')"), Game.answers());
        assertEquals(List.of(), Game.requests);
    }

    /**
     * PLAIN-1 and CHMSN-2 are both paid. A later failed checkout must post CHMSN-2 again, leave
     * out PLAIN-1, and not post the failed CHMSN-3.
     */
    @Test
    public void aFailedPurchaseRedeliversOnlyOwnedChmsnOrders() throws Exception {
        Activity app = Game.launch().get();
        pay(app, "PLAIN-1", ORDER_STATE_SUCCESS);
        pay(app, "CHMSN-2", ORDER_STATE_SUCCESS);
        Game.answers();
        Game.requests.clear();
        pay(app, "CHMSN-3", ORDER_STATE_FAILED);
        assertTrue(Game.answers().contains("javascript:payResult('success')"));
        assertEquals(1, requestsFor("centerOrderNum=CHMSN-2&"));
        assertEquals(0, requestsFor("centerOrderNum=PLAIN-1&"));
        assertEquals(0, requestsFor("centerOrderNum=CHMSN-3&"));
    }

    @Test
    public void cancelTellsThePageOnlyOnceAUserIdIsKnown() throws Exception {
        Activity app = Game.launch().get();
        // With userId reset to 0, a cancel tells the page nothing. After a report carrying UserID
        // 8, the same kind of cancel gives payResult('fail').
        setStatic("userId", 0);
        pay(app, "CHMSN-c1", ORDER_STATE_CANCEL);
        assertEquals(List.of(), Game.answers());
        Game.page().bokeSdkReport("{\"UserID\":8,\"actType\":0}");
        pay(app, "CHMSN-c2", ORDER_STATE_CANCEL);
        assertEquals(List.of("javascript:payResult('fail')"), Game.answers());
    }

    /**
     * A blank event type or blank JSON sends nothing to ReunionSDK. A Register with an empty
     * userName logs userId 1024 in its place.
     */
    @Test
    public void emptyReportsAreDroppedAndAnEmptyUserNameBecomesTheId() throws Exception {
        Game.launch();
        ShadowLog.clear();
        Game.page().reunionSdkReport("", "{\"eventName\":\"open\"}");
        Game.page().reunionSdkReport("Custom", "");
        assertEquals(List.of(), JobsTest.reunionLogs());
        Game.page().reunionSdkReport("Register", "{\"userId\":1024,\"userName\":\"\",\"regType\":2}");
        assertTrue(JobsTest.reunionLogs().get(0).matches("Register \\[1024, 1024, 2, \\d+, null]"));
    }

    /**
     * Quotes and backslashes get a backslash before the text goes inside the quoted argument of
     * the javascript: URL, so it's a\b reaches the page as it\'s a\\b.
     */
    @Test
    public void quotesAndBackslashesReachThePageEscaped() throws Exception {
        Game.launch();
        Game.page().userInfoInit("it's a\\b");
        Game.page().userInfoInit();
        assertEquals(List.of("javascript:getUserInfoInit('it\\'s a\\\\b')"), Game.answers());
    }
}
