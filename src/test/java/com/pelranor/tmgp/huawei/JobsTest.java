/*
 * Drives each app job end to end under Robolectric. Each test launches the activity through Game,
 * calls the page's appPay methods, answers the sign-in and checkout pages with result intents, and
 * then checks what the web view loaded, what the local report server received and what was logged.
 * Game's static state is shared across tests: its request list and the first-creation record. So
 * tests clear Game.requests before counting it, and read Game.firstUrl instead of recreating a
 * first launch. Game.answers runs the main looper until idle, so each check on it covers
 * everything queued since its previous call.
 */
package com.pelranor.tmgp.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.gaia.reunion.ReunionSDK;
import com.huawei.hms.iap.entity.OrderStatusCode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** One test a job, each driving the app as the page, the sign-in and checkout pages and the game server would. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Purchase JSON for sdkPay. The %s becomes centerOrderNo, which the tests expect back as the
     * developer payload in checkout and as centerOrderNum in the server post.
     */
    static final String PAY = "{\"itemId\":\"gem6\",\"centerOrderNo\":\"%s\",\"amt\":6}";

    /**
     * Messages logged under the ReunionSDK tag, in order. Tests read them as the record of calls
     * made into that SDK, for example "onPause [PKWebviewActivity]".
     */
    static List<String> reunionLogs() {
        return ShadowLog.getLogsForTag("ReunionSDK").stream().map(log -> log.msg).toList();
    }

    /**
     * Only the JVM's first launch is a first creation, so this checks the URL and reports
     * Game.launch recorded back then. It does not check the current launch. The expected mac
     * report carries an empty iMei.
     */
    @Test
    public void firstCreationOpensTheGamePageAndReportsTheStart() throws Exception {
        Game.launch();
        assertTrue(Game.page().isShowing());
        // userYhxy is empty here even if another test stored an agreement, since firstUrl was
        // taken at the very first launch.
        assertEquals("https://qp.game-a.example/bkby/platform/5080/index.html?agentId=50800001&channelId=83&appVersion=1203"
                + "&missonType=0&userYhxy=&phoneIMEI=" + ReunionSDK.getDeviceId(), Game.firstUrl);
        assertEquals(List.of("POST /data/doApkLoginRecord.do agentId=50800001&platId=5080",
                "POST /data/setMacDetailInfo.do agentId=50800001&platId=5080&iMei="), Game.firstReports);
    }

    /**
     * Any later creation finds the X5 init already done. The new activity shows its own dialog at
     * once and the earlier dialog is dismissed. No start report goes out, even two seconds on.
     */
    @Test
    public void laterCreationGoesStraightToThePage() throws Exception {
        Game.launch();
        XFiveWebView earlier = Game.page();
        Game.requests.clear();
        // Built directly, without Game.launch's wait for the X5 callback, so a single idle must be
        // enough to show the page.
        Robolectric.buildActivity(PKWebviewActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() != earlier && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(earlier.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(), Game.requests);
    }

    /**
     * A cancelled sign-in sends the page nothing. A successful one sends setUnderAge and then
     * setExtraData with the player JSON. A later qdLogin repeats both without opening the sign-in
     * page again.
     */
    @Test
    public void signInSendsThePlayerToThePageAndResendsItLater() throws Exception {
        Activity app = Game.launch().get();
        // Model and brand change only after launch, so seeing them in the player data shows they
        // are read at sign-in time, not at creation.
        ShadowBuild.setModel("Mate 60");
        ShadowBuild.setBrand("HUAWEI");
        Game.page().ysdkLogin();
        ShadowActivity.IntentForResult signInPage = shadowOf(app).getNextStartedActivityForResult();
        // The sign-in page must be started for a result with this request code; a result for any
        // other code would not be matched.
        assertEquals(8888, signInPage.requestCode);
        shadowOf(app).receiveResult(signInPage.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(), Game.answers());

        Game.page().ysdkLogin();
        Game.signIn(app, "p3");
        List<String> answers = Game.answers();
        assertEquals("javascript:setUnderAge('0')", answers.get(0));
        String extra = answers.get(1);
        // Cuts the 25-character prefix javascript:setExtraData(' and the 2-character tail ') to
        // leave the JSON argument.
        JSONObject player = new JSONObject(extra.substring("javascript:setExtraData('".length(), extra.length() - 2));
        assertEquals("p3", player.getString("playerId"));
        assertEquals("sign-p3", player.getString("token"));
        assertEquals("Mate 60", player.getString("phoneModel"));
        assertEquals("HUAWEI", player.getString("brand"));
        assertEquals(Build.VERSION.RELEASE, player.getString("phoneSdkVersion"));
        // Robolectric's default qualifiers give locale en and density 1.0, hence these values.
        assertEquals("en", player.getString("language"));
        assertEquals(1.0, player.getDouble("pixelRatio"), 0);

        // Once a player is signed in, qdLogin starts no activity and resends the same pair of page
        // calls for p3.
        Game.page().qdLogin("");
        assertNull(shadowOf(app).getNextStartedActivityForResult());
        answers = Game.answers();
        assertEquals(2, answers.size());
        assertTrue(answers.get(1).contains("\"playerId\":\"p3\""));
    }

    /**
     * A valid order opens checkout. Success tells the page, then makes one form post to
     * hmsPaySuccess.do carrying purchase data, signature, token and account flag. Malformed JSON
     * fails at once without opening checkout.
     */
    @Test
    public void payTellsThePageAndPostsThePurchase() throws Exception {
        Activity app = Game.launch().get();
        Game.requests.clear();
        Game.page().sdkPay(String.format(PAY, "CHMSN-pay"));
        // peek leaves the intent queued, because Game.checkout takes it with
        // getNextStartedActivityForResult.
        assertEquals(6666, shadowOf(app).peekNextStartedActivityForResult().requestCode);
        Game.checkout(app, OrderStatusCode.ORDER_STATE_SUCCESS);
        assertEquals(List.of("javascript:payResult('success')"), Game.answers());
        assertEquals(1, Game.requests.size());
        // Game.checkout builds the token and signature as token- and signature- plus the payload,
        // so these strings tie the post to order CHMSN-pay.
        assertTrue(Game.requests.get(0).startsWith("POST /data/hmsPaySuccess.do centerOrderNum=CHMSN-pay&purchaseData={"));
        assertTrue(Game.requests.get(0).endsWith("&dataSignature=signature-CHMSN-pay&purchaseToken=token-CHMSN-pay&accountFlag=0"));

        Game.page().sdkPay("{");
        assertEquals(List.of("javascript:payResult('fail')"), Game.answers());
        assertNull(shadowOf(app).getNextStartedActivityForResult());
    }

    /**
     * After sign-in, a login report (actType 1) must post the earlier paid CHMSN order exactly
     * once and tell the page success. An identical second report must neither post nor call the
     * page.
     */
    @Test
    public void loginReportAfterSignInRedeliversOwnedPurchasesOnce() throws Exception {
        Activity app = Game.launch().get();
        Game.page().sdkPay(String.format(PAY, "CHMSN-owned"));
        Game.checkout(app, OrderStatusCode.ORDER_STATE_SUCCESS);
        Game.page().ysdkLogin();
        Game.signIn(app, "p5");
        // Drains and clears what the purchase and sign-in produced, so the checks below see only
        // the report's effects.
        Game.answers();
        Game.requests.clear();

        Game.page().bokeSdkReport("{\"UserID\":5,\"actType\":1}");
        assertTrue(Game.answers().contains("javascript:payResult('success')"));
        // The trailing & keeps CHMSN-owned from also matching a longer order number that starts
        // the same way.
        assertEquals(1, Game.requests.stream().filter(r -> r.contains("centerOrderNum=CHMSN-owned&")).count());

        Game.requests.clear();
        Game.page().bokeSdkReport("{\"UserID\":5,\"actType\":1}");
        assertEquals(List.of(), Game.answers());
        assertEquals(List.of(), Game.requests);
    }

    /**
     * One JSON object carries every field any event type reads, so all nine types get the same
     * payload. The logged argument lists then show which fields each type took, and in what order.
     */
    @Test
    public void eachEventTypeReachesReunionSdk() throws Exception {
        Game.launch();
        // org.json's lenient parser accepts the unquoted keys and single-quoted strings used here.
        JSONObject all = new JSONObject("{eventName:'open', idCard:'id1', mobile:'139', userId:7, userName:'ann', loginType:1,"
                + " regType:2, identity:true, age:20, adult:true, order:'o1', itemId:'gem6', itemName:'Gems', infullType:1,"
                + " currencyType:1, count:6, amount:600, extraInfo:{k:1}}");
        List<String> types = List.of("InfullRequest", "InfullSuccess", "InfullCancel", "Register", "Login", "Logout",
                "BindMobile", "Identity", "Custom");
        for (String type : types) {
            Game.page().reunionSdkReport(type, all.toString());
        }
        // Only the last nine ReunionSDK lines are checked, since the launch may also log under
        // that tag.
        List<String> logs = reunionLogs().subList(reunionLogs().size() - types.size(), reunionLogs().size());
        for (int i = 0; i < types.size(); i++) {
            assertTrue(logs.get(i), logs.get(i).startsWith(types.get(i) + " ["));
            assertTrue(logs.get(i), logs.get(i).contains("{\"k\":1}"));
        }
        // The slots match the sent o1, gem6, Gems, infullType 1, currencyType 1, count 6 and
        // amount 600. The second slot is a number that no sent field fixes, hence \d+.
        assertTrue(logs.get(1), logs.get(1).matches("InfullSuccess \\[o1, \\d+, gem6, Gems, 1, 1, 6, 600, null, \\{\"k\":1}, false]"));
        // Login takes userId 7, userName ann and loginType 1 from the payload. The true, true and
        // 20 match identity, adult and age.
        assertTrue(logs.get(4), logs.get(4).matches("Login \\[7, ann, 1, \\d+, true, true, 20, \\{\"k\":1}]"));
    }

    /**
     * userInfoInit with no argument sends back the last stored string, and sends nothing while
     * none is stored.
     */
    @Test
    public void userInfoIsKeptForThePage() throws Exception {
        Game.launch();
        Game.page().userInfoInit();
        assertEquals(List.of(), Game.answers());
        Game.page().userInfoInit("{\"room\":3}");
        Game.page().userInfoInit();
        assertEquals(List.of("javascript:getUserInfoInit('{\"room\":3}')"), Game.answers());
    }

    /**
     * The stored agreement does not reload the current page. It only shows up in the URL of the
     * following launch.
     */
    @Test
    public void agreementIsSentInTheNextLaunchUrl() throws Exception {
        Game.launch();
        Game.page().setUseryhxy("1");
        Game.launch();
        assertTrue(shadowOf(Game.inner()).getLastLoadedUrl().contains("&userYhxy=1&phoneIMEI="));
    }

    /**
     * Back asks the page through closeApp instead of finishing the activity. quiApp and
     * hwQuitWithXY each kill the process, and after the second the isFirstIn flag in the
     * PermissionActivity preferences is expected to be true.
     */
    @Test
    public void quitEndsTheProcessAndBackAsksThePage() throws Exception {
        Context app = Game.launch().get();
        Game.page().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:closeApp()", shadowOf(Game.inner()).getLastLoadedUrl());
        Game.page().quiApp();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // ShadowProcess keeps the killed pid, so it is cleared first. Otherwise the second check
        // would pass on the first kill.
        ShadowProcess.clearKilledProcesses();
        Game.launch();
        Game.page().hwQuitWithXY();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(app.getSharedPreferences("PermissionActivity", Context.MODE_PRIVATE).getBoolean("isFirstIn", false));
    }

    /**
     * Pausing tells the page deactive and hides the float window; resuming reverses both. Each of
     * the two lifecycle steps is also passed to ReunionSDK.
     */
    @Test
    public void pauseAndResumeReachBuoyPageAndReunion() throws Exception {
        ActivityController<PKWebviewActivity> app = Game.launch();
        // Clears the launch's own log lines, so only those from pause and resume are compared.
        ShadowLog.clear();
        app.pause();
        assertEquals(List.of("javascript:setActiveSound('deactive')"), Game.answers());
        app.resume();
        assertEquals(List.of("javascript:setActiveSound('onactive')"), Game.answers());
        assertEquals(List.of("hideFloatWindow", "showFloatWindow"),
                ShadowLog.getLogsForTag("BuoyClient").stream().map(log -> log.msg).toList());
        assertEquals(List.of("onPause [PKWebviewActivity]", "onResume [PKWebviewActivity]"), reunionLogs());
    }

    /**
     * The three outside links go to other apps as ACTION_VIEW intents, and the client returns true
     * for each. The pay link checked next instead loads inside the web view with a Referer header
     * added, and starts no activity.
     */
    @Test
    public void linksAndDownloadsGoWhereTheyBelong() throws Exception {
        Activity app = Game.launch().get();
        android.webkit.WebView web = Game.inner();
        WebViewClient client = shadowOf(web).getWebViewClient();
        for (String outside : List.of("alipays://platformapi/startApp?a=1", "weixin://wap/pay?b=2", "https://shop.example/x")) {
            assertTrue(client.shouldOverrideUrlLoading(web, outside));
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(outside, view.getDataString());
        }
        assertTrue(client.shouldOverrideUrlLoading(web, "https://wx.tenpay.com/pay?c=3"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("https://wx.tenpay.com/pay?c=3", shadowOf(web).getLastLoadedUrl());
        assertEquals(Map.of("Referer", "https://web.example"), shadowOf(web).getLastAdditionalHttpHeaders());

        // A download is handed off as a view intent for its URL. The user agent, disposition, mime
        // type and length are not checked.
        shadowOf(web).getDownloadListener().onDownloadStart("https://dl.example/game.apk", "ua", "", "application/zip", 9);
        assertEquals("https://dl.example/game.apk", shadowOf(app).getNextStartedActivity().getDataString());

        // a link that no installed app takes leaves the app running
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws when nothing resolves a started intent. The
        // call still returning true means that failure is handled inside the client.
        assertTrue(client.shouldOverrideUrlLoading(web, "nobody://x"));
    }

    /**
     * Covers the page clients' side effects. The logo hides once a page starts loading, index.html
     * is fetched through the HTTPDNS path while other files are left to the web view, and a JS
     * alert becomes a native dialog.
     */
    @Test
    public void pageLoadsAlertsAndIndexThroughHttpDns() throws Exception {
        Game.launch();
        XFiveWebView page = Game.page();
        android.webkit.WebView web = Game.inner();
        assertEquals(View.VISIBLE, page.logo.getVisibility());
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://qp.game-a.example/", null);
        Game.answers();
        assertEquals(View.INVISIBLE, page.logo.getVisibility());

        String port = System.getProperty("game.port");
        // localhost keeps Game's URL routing on the JDK handler without remapping. The server
        // replies with the Host header it received, which shows which address was actually used.
        android.webkit.WebResourceResponse index = shadowOf(web).getWebViewClient().shouldInterceptRequest(web,
                get("http://localhost:" + port + "/bkby/index.html"));
        assertEquals("text/html", index.getMimeType());
        // fetched from the address HTTPDNS gave, not from the host name
        assertEquals("127.0.0.1:" + port, new String(index.getData().readAllBytes(), StandardCharsets.UTF_8));
        // A null response leaves the web view to load the script itself.
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, get("http://localhost:" + port + "/a.js")));

        // A no-op listener is enough, because only the dialog's message is read back after the
        // looper runs.
        shadowOf(web).getWebChromeClient().onJsAlert(web, "https://qp.game-a.example/", "hello", new JsResult(result -> { }));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Minimal main-frame GET for shouldInterceptRequest: no headers, no gesture, no redirect.
     */
    static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * The click report reaches the server without the main looper running, so the test polls for
     * up to 100 times 50 ms, or five seconds.
     */
    @Test
    public void clickTimesAreReportedJoinedByHash() throws Exception {
        Game.launch();
        Game.requests.clear();
        PermissionActivity.xyTime1 = 11;
        PermissionActivity.btnTime4 = 18;
        PKWebviewActivity.reportAction();
        for (int i = 0; i < 100 && Game.requests.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Resets the shared static click times before asserting, so a failing assert cannot leave
        // them set for later tests.
        PermissionActivity.xyTime1 = PermissionActivity.btnTime4 = 0;
        // %23 is the encoded '#'. The nine values are xyTime1 as 11, zeros, btnTime4 as 18 in
        // eighth place, and one more trailing 0.
        assertEquals(List.of("GET /appClick.do?agentId=50800001&oaid=" + ReunionSDK.getDeviceId()
                + "&appClickTime=11%230%230%230%230%230%230%2318%230"), Game.requests);
    }

    /**
     * The expected MAC is built from the JVM's own wlan0 as upper-case hex pairs joined by colons,
     * so bytes 0x0a and 0x1b give 0A:1B. It is null when there is no wlan0 or no address.
     */
    @Test
    public void macAddressComesFromWlan0() throws Exception {
        NetworkInterface wlan = NetworkInterface.getByName("wlan0");
        byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
        StringBuilder expected = new StringBuilder();
        for (int i = 0; mac != null && i < mac.length; i++) {
            expected.append(i == 0 ? "" : ":").append(String.format("%02X", mac[i]));
        }
        assertEquals(mac == null ? null : expected.toString(),
                PKWebviewActivity.getMacFromHardware(RuntimeEnvironment.getApplication()));
    }

    /**
     * The static entry point reaches the live page and passes its argument into payResult
     * unchanged.
     */
    @Test
    public void wechatPayResultIsPassedToThePage() throws Exception {
        Game.launch();
        PKWebviewActivity.WechatPayResult("ok");
        assertEquals(List.of("javascript:payResult('ok')"), Game.answers());
    }
}
