package com.pelranor.tmgp.huawei;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays what lies around the app: the game's report server on 127.0.0.1, to which every http(s)
 * request for another host is routed, and the game's H5 page in the web view.
 */
public class Game {
    /** What the server got, each as "METHOD URI BODY". */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    /** The server's reply code by path; 200 for any other. */
    public static final Map<String, Integer> replies = new ConcurrentHashMap<>();
    /** The process's first creation: the URL its web view loaded and the reports sent a second later. */
    public static String firstUrl;
    public static List<String> firstReports;
    private static HttpServer server;
    private static String seen;

    private static synchronized void serve() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
                requests.add((exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body).trim());
                // each reply names the host it was asked for
                byte[] host = exchange.getRequestHeaders().getFirst("Host").getBytes(UTF_8);
                exchange.sendResponseHeaders(replies.getOrDefault(exchange.getRequestURI().getPath(), 200), host.length);
                exchange.getResponseBody().write(host);
                exchange.close();
            });
            server.start();
            System.setProperty("game.port", String.valueOf(server.getAddress().getPort()));
        }
        if (System.getProperty("game.routed") == null) {
            // made before the factory is set, so they keep the JDK's own handlers
            Map<String, URL> jdk = Map.of("http", new URL("http://127.0.0.1/"), "https", new URL("https://127.0.0.1/"));
            URL.setURLStreamHandlerFactory(protocol -> !jdk.containsKey(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (u.getHost().equals("localhost") || u.getHost().startsWith("127.")) {
                        return new URL(jdk.get(u.getProtocol()), u.toString()).openConnection();
                    }
                    return new URL(jdk.get("http"), "http://127.0.0.1:" + System.getProperty("game.port") + u.getFile())
                            .openConnection();
                }
            });
            System.setProperty("game.routed", "true");
        }
    }

    /**
     * Starts the app through the manifest's launcher intent and waits for its web view to show.
     * The JVM's first launch is the process's first creation, and is recorded as such.
     */
    public static ActivityController<PKWebviewActivity> launch() throws Exception {
        if (firstUrl != null) {
            return open();
        }
        ActivityController<PKWebviewActivity> first = open();
        firstUrl = shadowOf(inner()).getLastLoadedUrl();
        main().idleFor(Duration.ofSeconds(1));
        firstReports = new ArrayList<>(requests);
        return first;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<PKWebviewActivity> open() throws Exception {
        serve();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Object before = ShadowDialog.getLatestDialog();
        ActivityController<?> controller = Robolectric.buildActivity(type, launcher).setup();
        // a first creation shows the page once the X5 init answers on the main looper, in real time
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(50);
            main().idle();
        }
        seen = shadowOf(inner()).getLastLoadedUrl();
        answers();
        return (ActivityController<PKWebviewActivity>) controller;
    }

    /** Plays the sign-in page: returns the account of playerId to the pending sign-in. */
    public static void signIn(Activity activity, String playerId) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent account = new Intent().putExtra(HuaweiIdAuthManager.EXTRA_PLAYER_ID, playerId)
                .putExtra(HuaweiIdAuthManager.EXTRA_PLAYER_SIGN, "sign-" + playerId)
                .putExtra(HuaweiIdAuthManager.EXTRA_SIGN_TS, "1700000000").putExtra(HuaweiIdAuthManager.EXTRA_LEVEL, 7);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, account);
    }

    /** Plays the checkout page: returns code to the pending purchase, with paid purchase data on success. */
    public static void checkout(Activity activity, int code) throws Exception {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra(IapClient.EXTRA_RETURN_CODE, code);
        if (code == OrderStatusCode.ORDER_STATE_SUCCESS) {
            String payload = request.getStringExtra(IapClient.EXTRA_DEVELOPER_PAYLOAD);
            result.putExtra(IapClient.EXTRA_PURCHASE_DATA, new JSONObject().put("purchaseState", 0)
                    .put("productId", request.getStringExtra(IapClient.EXTRA_PRODUCT_ID)).put("purchaseToken", "token-" + payload)
                    .put("accountFlag", 0).put("developerPayload", payload).toString());
            result.putExtra(IapClient.EXTRA_DATA_SIGNATURE, "signature-" + payload);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** The shown web view dialog, whose appPay methods the page calls. */
    public static XFiveWebView page() {
        return (XFiveWebView) shadowOf(inner()).getJavascriptInterface("appPay");
    }

    /** The system web view inside the X5 one. */
    public static android.webkit.WebView inner() {
        return (android.webkit.WebView) ((XFiveWebView) ShadowDialog.getLatestDialog()).GetWebView().getView();
    }

    /** Runs what is due on the main looper; returns the URLs the web view loaded since the last call. */
    public static List<String> answers() {
        List<String> urls = new ArrayList<>();
        ShadowWebView web = shadowOf(inner());
        while (true) {
            if (web.getLastLoadedUrl() != seen) {
                seen = web.getLastLoadedUrl();
                urls.add(seen);
            }
            if (main().isIdle()) {
                return urls;
            }
            main().runOneTask();
        }
    }

    private static ShadowLooper main() {
        return shadowOf(Looper.getMainLooper());
    }
}
