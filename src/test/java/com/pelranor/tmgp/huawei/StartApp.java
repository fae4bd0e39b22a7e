/*
 * Launches the app once and replays the steps from the page system property against it. After the
 * launch and after each step it prints what changed: the game URL and its parameters on launch or
 * relaunch, the javascript: URLs the page received, started activities, new server requests, new
 * ReunionSDK and BuoyClient log lines, and whether the process was killed. Named steps map to Game
 * helpers or PKWebviewActivity statics. Any other step is matched by name and argument count
 * against XFiveWebView's JavascriptInterface methods and invoked on the shown page.
 */
package com.pelranor.tmgp.huawei;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Method;

/**
 * Starts the app under Robolectric and prints what a user would see. The system property "page"
 * holds steps separated by ';', each a call of the page's appPay object ("sdkPay {...}",
 * "reunionSdkReport Login {...}") or one of: "signIn PLAYERID", "checkout RETURNCODE" (answers the
 * open sign-in or checkout page), "back", "pause", "resume", "relaunch", "reportAction",
 * "wechatPayResult INFO", "mac".
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private ActivityController<PKWebviewActivity> app;
    /**
     * How many server requests and log lines were already printed, so each show prints only the
     * new ones.
     */
    private int requestsSeen;
    private int logsSeen;

    @Test
    public void start() throws Exception {
        app = Game.launch();
        show("launch");
        // Blank steps, as from a trailing ';' or an unset property, are skipped.
        for (String step : System.getProperty("page", "").split(";")) {
            if (!step.isBlank()) {
                run(step.trim());
                show(step.trim());
            }
        }
    }

    private void run(String step) throws Exception {
        // Splits off only the first word, so the rest keeps its spaces and JSON intact: "sdkPay
        // {...}" gives sdkPay and the JSON.
        String[] words = step.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "signIn": Game.signIn(app.get(), rest); return;
            case "checkout": Game.checkout(app.get(), Integer.parseInt(rest)); return;
            case "back": Game.page().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); return;
            case "pause": app.pause(); return;
            case "resume": app.resume(); return;
            case "relaunch": app = Game.launch(); return;
            // The report reaches the server without the main looper, so a one-second sleep gives
            // it time to arrive before show lists requests.
            case "reportAction": PKWebviewActivity.reportAction(); Thread.sleep(1000); return;
            case "wechatPayResult": PKWebviewActivity.WechatPayResult(rest); return;
            case "mac": System.out.println("> MAC " + PKWebviewActivity.getMacFromHardware(app.get())); return;
            default:
        }
        for (Method method : XFiveWebView.class.getMethods()) {
            int count = method.getParameterCount();
            // The rest is split into at most count pieces, so the last argument keeps its spaces:
            // "reunionSdkReport Login {a b}" gives Login and {a b}.
            String[] args = count == 0 ? new String[0] : rest.split(" ", count);
            // A zero-argument method needs an empty rest, and any other needs exactly count words.
            // This is how overloads such as userInfoInit with and without an argument are told
            // apart.
            if (method.getName().equals(words[0]) && method.isAnnotationPresent(JavascriptInterface.class)
                    && rest.isEmpty() == (count == 0) && args.length == count) {
                Object[] values = new Object[count];
                for (int i = 0; i < count; i++) {
                    // int parameters are parsed from the text and all others are passed as String.
                    // A non-number for an int throws NumberFormatException.
                    values[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.valueOf(args[i]) : args[i];
                }
                method.invoke(Game.page(), values);
                return;
            }
        }
        System.out.println("> unknown step: " + step);
    }

    private void show(String step) {
        System.out.println("> [" + step + "]");
        // The game URL is printed only after launch and relaunch, with each query parameter on its
        // own line.
        if (step.equals("launch") || step.equals("relaunch")) {
            System.out.println("> web view dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
            Uri url = Uri.parse(shadowOf(Game.inner()).getLastLoadedUrl());
            System.out.println("> game URL: " + url);
            for (String name : url.getQueryParameterNames()) {
                System.out.println(">   " + name + " = " + url.getQueryParameter(name));
            }
        }
        for (String answer : Game.answers()) {
            System.out.println("> page gets: " + answer);
        }
        Intent started;
        // Drains the started-activity queue, so each intent is printed once.
        while ((started = shadowOf(app.get()).getNextStartedActivity()) != null) {
            System.out.println("> opens: " + started + " " + started.getExtras());
        }
        for (; requestsSeen < Game.requests.size(); requestsSeen++) {
            System.out.println("> server gets: " + Game.requests.get(requestsSeen));
        }
        for (; logsSeen < ShadowLog.getLogs().size(); logsSeen++) {
            ShadowLog.LogItem log = ShadowLog.getLogs().get(logsSeen);
            if (log.tag.equals("ReunionSDK") || log.tag.equals("BuoyClient")) {
                System.out.println("> " + log.tag + ": " + log.msg);
            }
        }
        // The killed flag is never cleared here, so once set this line prints after every later
        // step.
        if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
            System.out.println("> process killed");
        }
    }
}
