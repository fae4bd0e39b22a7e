/*
 * Runs a game's H5 page inside an XFiveWebView and connects it to HMS game services, an HTTP DNS
 * resolver and ReunionSDK reporting. onCreate reads the agent id from an asset, sets up DNS, the
 * JOS client and the update check, and on the first creation in a process sends two install
 * reports one second later. Login runs from JOS init to the sign-in activity (request 8888), then
 * handleSignInResult and currentPlayerInfo, which push player JSON into the page. Payment runs
 * from huaweiPay to the purchase screen (request 6666), then onActivityResult and sendPaySuccess;
 * checkPayOrder re-sends owned purchases. Static fields hold the web view, agent id and flags, and
 * callbacks use mWebView without null checks, so the page must exist first.
 */
package com.pelranor.tmgp.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.gaia.reunion.ReunionSDK;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.tencent.msdk.dns.DnsConfig;
import com.tencent.msdk.dns.MSDKDnsResolver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PKWebviewActivity extends Activity
{
	/**
	 * Replaced in onCreate by each line of the channel.txt asset, so the last line that parses
	 * wins; a file holding "50800002" then "50800003" leaves 50800003.
	 */
	private static int AGENTID = 50800001;
	private static int CHANNELID = 83;
	private static int PLATID = 5080;
	public static final PKWebviewActivity m_MainContext = null;
	public static Hashtable<String, String> m_dic = new Hashtable<String, String>();
	private static Activity mActivity = null;
	private static Boolean INPAY = false;
	/**
	 * Set from the "amt" field of the pay request in huaweiPay.
	 */
	private static int INFULLMONEY = 0;
	/**
	 * Game user id taken from "UserID" in bokeSdkReport; while it is 0, a cancelled purchase is
	 * not reported back to the page.
	 */
	private static int userId = 0;

	/**
	 * The single page instance: HandleIntent dismisses and clears it, and ShowWebView builds the
	 * next one only when the posted message runs, so it is null in between.
	 */
	private static XFiveWebView mWebView = null;
	// 玩家签名
	private String token = "";
	// 玩家签名时间戳
	private String ts = "";
	// 玩家ID
	private String playerId = "";

	private int playerLevel = 0;

	/**
	 * Starts true and is set false only by the anti-addiction exit callback; it maps to the page's
	 * under-age flag ("0" adult, "10" minor) and decides whether LoginYSDK sends extra data.
	 */
	private boolean isAdult = true;

	private BuoyClient buoyClient;

	private Player currentPlayer;

	/**
	 * Static, so it survives activity recreation; true after JOS init succeeds and false after it
	 * fails, which LoginYSDK uses to choose between init and sign-in.
	 */
	private static boolean bInitHwSdk = false;

	/**
	 * Defaults until onCreate reads the real display size; both values go to the page intent as
	 * strings.
	 */
	public static int SCREEN_WIDTH = 1136;
	public static int SCREEN_HEIGHT = 640;

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	/**
	 * Sent to the page as the appVersion query value.
	 */
	private static int appVersion = 1203;

	public static String LOG_TAG = "YSDKDemo SplashActivity";
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;
	public static String oaid = "";
	public static final String LANG_JAVA = "java";
	public static final String LANG_CPP = "cpp";

	public static String LANG = LANG_JAVA;
	private static final int PERMISSIONS_REQUEST_CODE = 1002;

	private String transactionId;

	/**
	 * Order number that links a store purchase to the server order; huaweiPay sets it and uses it
	 * as the developer payload, checkPayOrder reloads it from that payload, and sendPaySuccess
	 * does nothing while it is null or empty.
	 */
	private String centerOrderNum;
	private static String TAG = "PKWebviewActivity";
	private Bundle bundle;
	/**
	 * Set when StartInten builds the page, so later calls on the same instance return at once.
	 */
	private Boolean hasInten = false;
	/**
	 * Loaded in onCreate from the "useryhxy" preference that setUseryhxy writes, then appended to
	 * the page URL.
	 */
	private String userYhxy = "";
	/**
	 * Points the page, pay notification and click report at test hosts instead of live ones.
	 */
	private static boolean isTest = false;
	/**
	 * Static flag set to 1 when a sign-in result arrives; bokeSdkReport with actType 1 clears it
	 * and runs checkPayOrder a single time.
	 */
	private static int needCheckPay = 0;
	private PlayersClient playersClient;

	private JSONObject userInfoJson = new JSONObject();

	/**
	 * Static, so only the first onCreate in a process starts QbSdkApi and the delayed reports;
	 * later creations go straight to LoginSdk.
	 */
	private static boolean bInitQbSdk = false;

	/**
	 * Set when HandleIntent asks for portrait, so OnWebviewClose restores landscape before
	 * quitting.
	 */
	private boolean mHasChangeScreen = false;

	/**
	 * Raised once for each sendPaySuccess attempt that has an order number; the retry recurses
	 * only while it is below 5.
	 */
	private int sendPayTime = 0;

	/**
	 * Builds an intent that is never started: StartInten hands it straight to HandleIntent, which
	 * reads back these five extras, so the "oritation" key must match on both sides.
	 */
	private static Intent GetIntent(String link, String HTitle, String fullscreen, String width, String height)
	{
		Intent intent = new Intent("com.huawei.android.hms.CHANNEL_SERVICE");
		intent.setPackage("com.huawei.hwid");
		intent.putExtra("url", link);
		intent.putExtra("title", HTitle);
		intent.putExtra("oritation", fullscreen);
		intent.putExtra("width", width);
		intent.putExtra("height", height);
		System.out.printf("@obj=" + intent);
		return intent;
	}

	private static void log(String info)
	{
		System.out.println("PKWebviewActivity log " + info);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window cutout and fullscreen flags are set before super.onCreate and setContentView so
		// the first layout pass already uses them.
		log("start123456:" + System.currentTimeMillis());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			// 允许内容延伸到刘海区域
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
		else
		{
			// 全屏显示
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// 隐藏导航栏
			getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
		}

		super.onCreate(savedInstanceState);

		// The new thread policy only logs. The one-second delayed getwebinfo and commitApkInfo run
		// on the main thread, and with this policy their network calls are logged instead of
		// hitting the platform's default network-on-main-thread failure.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
				.detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		setContentView(R.layout.mian_act);

		// Starts the asynchronous store update check; any result comes back through
		// UpdateCallBack.
		checkUpdate();

		// Must be set before onResume, which calls showFloatWindow on it without a null check.
		buoyClient = Games.getBuoyClient(this);
		try
		{
			// A missing asset or a non-numeric line throws, and the catch below leaves AGENTID at
			// the last value parsed, or at its default.
			InputStream in = getResources().getAssets().open("channel.txt");

			InputStreamReader inputStreamReader = new InputStreamReader(in, "UTF-8");
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String line;
			while ((line = reader.readLine()) != null)
			{
				AGENTID = Integer.parseInt(line);
			}
			reader.close();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		// 初始化HttpDns
		initHttpDns();

		// Applies the fullscreen flag on every API level; the earlier branch set it only below P.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Initialises JOS without opening sign-in; LoginYSDK later calls this again with true if
		// init has not succeeded.
		InitHwSdk(false);

		Display display = ((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		Point pt = new Point();
		display.getSize(pt);
		SCREEN_WIDTH = pt.x;
		SCREEN_HEIGHT = pt.y;

		SharedPreferences sharedPreferences = getSharedPreferences("myapk", Context.MODE_PRIVATE);
		String yhxy = sharedPreferences.getString("useryhxy", "");
		if (!yhxy.equals(""))
		{
			userYhxy = yhxy;
		}

		RTools.Ini(this);
		// The ReunionSDK device id is sent to the page as phoneIMEI and with the click report.
		oaid = ReunionSDK.getDeviceId();

		if (!bInitQbSdk)
		{
			QbSdkApi.Init(this);
			bInitQbSdk = true;

			// 延迟一秒
			Handler handler = new Handler();
			// The Handler is created on the main thread, so both reports run there after 1000 ms,
			// getwebinfo first.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					getwebinfo();
					commitApkInfo();
				}
			}, 1000);
		}
		else
		{
			LoginSdk();
		}

		ReunionSDK.onCreate(this);

	}

	private void initHttpDns()
	{
		// Pre-resolves the two game domains, gives up on a lookup after 2000 ms, and allows cached
		// or expired IPs to be used.
		DnsConfig dnsConfig = new DnsConfig.Builder().dnsId("YOUR_DNS_ID").dnsKey("YOUR_DNS_KEY").logLevel(2)
				.preLookupDomains("qp.game-b.example", "qp.game-a.example").setCustomNetStack(3).setUseExpiredIpEnable(true)
				.setCachedIpEnable(true).timeoutMills(2000).build();
		MSDKDnsResolver.getInstance().init(this, dnsConfig);
	}

	/**
	 * 初始化华为SDK
	 * 
	 * @param login 初始化成功后是否拉起登录
	 */
	private void InitHwSdk(final boolean login)
	{
		// 使用游戏默认的授权参数
		AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;

		// Anti-addiction exit marks the player as a minor and tells the page at once; mWebView
		// must already exist when this callback fires.
		AppParams param = new AppParams(authParams, new AntiAddictionCallback()
		{
			@Override
			public void onExit()
			{
				isAdult = false;
				mWebView.setUnderAge("10");

			}
		});
		// On success, sets the init flag and, if login was asked for, opens the account sign-in
		// page with an authorization code; its result comes back to onActivityResult under request
		// 8888.
		JosApps.getJosAppsClient(this, null).init(param).addOnSuccessListener(new OnSuccessListener<Void>()
		{
			@Override
			public void onSuccess(Void aVoid)
			{
				bInitHwSdk = true;

				if (login)
				{
					HuaweiIdAuthParams authHuaweiIdParams = new HuaweiIdAuthParamsHelper(
							HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setAuthorizationCode().createParams();
					HuaweiIdAuthService mAuthManager = HuaweiIdAuthManager.getService(PKWebviewActivity.this,
							authHuaweiIdParams);
					// 使用startActivityForResult()方法拉起华为账号登录授权页面
					startActivityForResult(mAuthManager.getSignInIntent(), 8888);
				}

			}
		}).addOnFailureListener(new OnFailureListener()
		{
			@Override
			public void onFailure(Exception e)
			{
				bInitHwSdk = false;

				String strException = e.getMessage();
				// An error message containing 7401 closes the app, through the web view once it exists;
				// any other failure only leaves bInitHwSdk false so a later LoginYSDK retries init.
				if (strException.indexOf("7401") >= 0)
				{
					if (mWebView != null)
					{
						mWebView.quiApp();
					}
					else
					{
						// With no page to close through, the activity's close path runs and the
						// process is then killed.
						OnWebviewClose();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}

			}
		});
	}

	/**
	 * Posts the agent and platform ids with an empty iMei form field. Errors are swallowed, and
	 * unlike getwebinfo nothing is stored, so it runs on every first creation in a process.
	 */
	private void commitApkInfo()
	{
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL("https://i.api.example/data/setMacDetailInfo.do");
			String strData = "agentId=" + AGENTID + "&platId=" + PLATID + "&iMei=";
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("contentType", "application/x-www-form-urlencoded");
			// The length uses the default charset while the body is written as UTF-8; the body is
			// only digits and ASCII, so both counts match.
			conn.setRequestProperty("Content-Length", String.valueOf(strData.getBytes().length));
			conn.setDoOutput(true); // 允许输出
			byte[] bypes = strData.getBytes("UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(bypes);
			// Reading the response code forces the request to be sent; the value itself is
			// ignored.
			conn.getResponseCode();
		}
		catch (MalformedURLException e)
		{
		}
		catch (IOException e)
		{
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}

	}

	/**
	 * Sends the launch record once per install: the "sendStart" flag in the separate "mypk" file
	 * is set only on HTTP 200, so any other code or an IOException leaves it 0 and the next first
	 * creation tries again.
	 */
	private void getwebinfo()
	{
		SharedPreferences preferences = getSharedPreferences("mypk", Context.MODE_PRIVATE);
		if (preferences.getInt("sendStart", 0) == 1)
		{
			return;
		}

		HttpURLConnection conn = null;

		try
		{
			URL url = new URL("https://i.api.example/data/doApkLoginRecord.do");
			String strData = "agentId=" + AGENTID + "&platId=" + PLATID;
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("contentType", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(strData.getBytes().length));
			conn.setDoOutput(true); // 允许输出
			byte[] bypes = strData.getBytes("UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(bypes);
			int response_code = conn.getResponseCode();

			if (response_code == 200)
			{
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("sendStart", 1);
				editor.commit();
			}
		}
		catch (MalformedURLException e)
		{
		}
		catch (IOException e)
		{
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}

	public void LoginSdk()
	{
		StartInten();
	}

	/**
	 * Builds the page URL from the platform id, agent id, channel id, app version, permission
	 * type, agreement value and device id; with PLATID 5080 the path is
	 * "/bkby/platform/5080/index.html" followed by
	 * "?agentId=50800001&channelId=83&appVersion=1203…".
	 */
	public void StartInten()
	{
		if (hasInten)
		{
			return;
		}
		Log.i(TAG, "getUseryhxy: " + userYhxy);
		String url = "https://qp.game-a.example/bkby/platform/" + PLATID + "/index.html?agentId=" + AGENTID + "&channelId="
				+ CHANNELID + "&appVersion=" + appVersion + "&missonType=" + PermissionActivity.PerMissonType
				+ "&userYhxy=" + userYhxy + "&phoneIMEI=" + oaid;
		if (isTest)
		{
			url = "https://itest.api.example/bkby/platform/" + PLATID + "/index.html?agentId=" + AGENTID + "&channelId="
					+ CHANNELID + "&appVersion=" + appVersion + "&missonType=" + PermissionActivity.PerMissonType
					+ "&userYhxy=" + userYhxy + "&phoneIMEI=" + oaid;
		}

		final String title = "H5";
		// HandleIntent keeps the current orientation only for "1"; any other value requests
		// portrait.
		final String ori = "1";// 默认横屏 1 竖屏 0

		final String width = "" + SCREEN_WIDTH;
		final String height = "" + SCREEN_HEIGHT;
		// Set before the page is shown so a second call during HandleIntent returns immediately.
		hasInten = true;
		Intent intent = GetIntent(url, title, ori, width, height);
		bundle = intent.getExtras();
		HandleIntent(intent);

	}

	/**
	 * Only calls super; a new intent does not reach HandleIntent.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	/**
	 * When portrait was requested earlier, landscape is requested first and the quit goes through
	 * message 1222, so it runs on a later main-loop pass after the orientation request.
	 */
	public void OnWebviewClose()
	{
		log("WebviewClose" + System.currentTimeMillis());
		if (!mHasChangeScreen)
		{
			QuitWebViewAndActivity();
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					if (msg.what == 1222)
					{
						QuitWebViewAndActivity();
					}
				}
			};
			handler.sendEmptyMessage(1222);
		}
	}

	private void QuitWebViewAndActivity()
	{
	}

	private String getTransaction()
	{
		return "";
	}

	/**
	 * Static entry that clears the in-pay flag and hands the result string to the page; mWebView
	 * must be non-null.
	 */
	public static void WechatPayResult(String info)
	{
		INPAY = false;
		mWebView.aliPayResult(info);
	}

	/**
	 * Takes one of three paths: JOS not initialised starts init with sign-in; initialised with no
	 * player signature opens sign-in (request 8888); a stored signature re-sends the cached player
	 * info. Minors get only the under-age flag, because extra data goes out only when isAdult
	 * holds.
	 */
	public void LoginYSDK()
	{
		if (!bInitHwSdk)
		{
			InitHwSdk(true);
		}
		else
		{
			if ("".equals(token))
			{
				Intent intent = HuaweiIdAuthManager.getService(this,
						new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setAuthorizationCode()
								.createParams()).getSignInIntent();
				startActivityForResult(intent, 8888);
			}
			else
			{
				userInfoJson = new JSONObject();
				try
				{
					mWebView.setUnderAge(isAdult ? "0" : "10");

					userInfoJson.put("token", token);
					userInfoJson.put("ts", ts);
					userInfoJson.put("playerId", playerId);
					userInfoJson.put("playerLevel", playerLevel);
					userInfoJson.put("phoneModel", SystemUtil.getSystemModel());
					userInfoJson.put("language", SystemUtil.getSystemLanguage());
					userInfoJson.put("pixelRatio", SystemUtil.getPixelRatio(this));
					userInfoJson.put("brand", SystemUtil.getDeviceBrand());
					userInfoJson.put("phoneSdkVersion", SystemUtil.getSystemVersion());
					userInfoJson.put("phoneIMEI", "");
					if (isAdult)
					{
						mWebView.setExtraData(userInfoJson.toString());
					}
				}
				catch (JSONException e)
				{
					// On a JSON error, whatever fields were already put are sent, whether or not
					// the player is an adult.
					mWebView.setExtraData(userInfoJson.toString());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Gives the page the string stored by setUserInfo; an empty or missing value sends nothing.
	 */
	public void getUserInfo()
	{
		SharedPreferences sharedPreferences = getSharedPreferences("myapk", Context.MODE_PRIVATE);
		String userinfo = sharedPreferences.getString("userinfo", "");
		if (!userinfo.equals(""))
		{
			mWebView.setUserInfo(userinfo);
		}
	}

	/**
	 * commit writes synchronously, so a getUserInfo that follows in the same process reads the new
	 * value.
	 */
	public void setUserInfo(String userinfo)
	{
		SharedPreferences sharedPreferences = getSharedPreferences("myapk", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("userinfo", userinfo);
		editor.commit();
	}

	/**
	 * Replaces any current page, passes url, title and orientation to XFiveWebView.InitInfo, and
	 * defers ShowWebView through message 1211 so it runs after any orientation change request. Any
	 * exception, such as a missing orientation extra, is logged and the activity finishes.
	 */
	private void HandleIntent(Intent intent)
	{
		try
		{
			if (mWebView != null)
			{
				mWebView.dismiss();
				mWebView = null;
			}
			final String url = intent.getStringExtra("url");
			final String title = intent.getStringExtra("title");
			final String ori = intent.getStringExtra("oritation");
			final String width = intent.getStringExtra("width");
			final String height = intent.getStringExtra("height");

			XFiveWebView.InitInfo(url, title, ori);

			if (!ori.equalsIgnoreCase("1"))
			{
				mHasChangeScreen = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					if (msg.what == 1211)
					{
						ShowWebView(url, title, ori, width, height);
					}
				}
			};
			handler.sendEmptyMessage(1211);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log(e.toString());
			finish();
		}
	}

	/**
	 * Width, height and title are only logged here; the page received url, title and orientation
	 * earlier through InitInfo.
	 */
	private void ShowWebView(String url, String title, String ori, String width, String height)
	{
		mWebView = new XFiveWebView(this);
		log("WebviewShow" + System.currentTimeMillis());
		mWebView.show();
		log("HandleIntent:," + url + "," + title + "," + ori + "," + width + "," + height);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The floating HMS button is shown while the activity is in front and hidden in onPause;
		// the page gets matching "onactive" and "deactive" sound signals.
		buoyClient.showFloatWindow();
		if (mWebView != null)
		{
			mWebView.setActiveSound("onactive");
		}

		ReunionSDK.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		buoyClient.hideFloatWindow();
		if (mWebView != null)
		{
			mWebView.setActiveSound("deactive");
		}
		ReunionSDK.onPause(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{

		if (requestCode == PERMISSIONS_REQUEST_CODE)
		{
			if (grantResults.length == 0)
			{
				return;
			}
			for (int result : grantResults)
			{
				if (result == PackageManager.PERMISSION_DENIED)
				{
					return;
				}
			}
		}
	}

	// StartForResult拉起登录回调
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 8888)
		{
			// Arms the pending-purchase check that bokeSdkReport runs after the game reports a
			// login.
			needCheckPay = 1;
			// 处理华为账号登录授权返回的结果
			handleSignInResult(data);
		}
		else if (requestCode == 6666)
		{
			if (data == null)
			{
				Log.e("onActivityResult", "data is null");
				return;
			}

			// Request 6666 is the purchase screen started by huaweiPay; data is checked first
			// because the parser needs the result intent.
			IapClient mClient = Iap.getIapClient(PKWebviewActivity.this);
			PurchaseResultInfo purchaseResultInfo = mClient.parsePurchaseResultInfoFromIntent(data);

			switch (purchaseResultInfo.getReturnCode())
			{
				case OrderStatusCode.ORDER_STATE_CANCEL:
					// 用户取消
					if (userId != 0)
					{
						mWebView.aliPayResult("fail");
					}

					break;
				case OrderStatusCode.ORDER_STATE_FAILED:
					// Failed and already-owned results both query owned purchases, so a paid but
					// undelivered consumable is sent to the server again.
					checkPayOrder(true);
					break;
				case OrderStatusCode.ORDER_PRODUCT_OWNED:
					checkPayOrder(true);
					// 检测是否有发货
					break;
				case OrderStatusCode.ORDER_STATE_SUCCESS: {
					// The page is told of success before the server call. Delivery goes ahead only
					// when purchaseState is 0, and a malformed purchase JSON is ignored.
					mWebView.aliPayResult("success");
					// 支付成功后，通过解析purchaseResultInfo中的InAppPurchaseData和InAppPurchaseData的签名进行发货
					String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
					String inAppPurchaseDataSignature = purchaseResultInfo.getInAppDataSignature();
					InAppPurchaseData inAppPurchaseDataBean = null;
					try
					{
						inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);

						// 获取支付数据，验证后进行发货
						int purchaseState = inAppPurchaseDataBean.getPurchaseState();
						if (purchaseState == 0)
						{
							// 支付成功，游戏进行发货操作
							sendPaySuccess(inAppPurchaseData, inAppPurchaseDataSignature,
									inAppPurchaseDataBean.getPurchaseToken(), inAppPurchaseDataBean.getAccountFlag());

						}

					}
					catch (JSONException e)
					{

					}
					break;
				}
				default:
					break;
			}

		}
	}

	/**
	 * Posts the purchase JSON, signature, token and account flag with the order number. A non-200
	 * reply recurses while sendPayTime is below 5, so starting from 0 a first call and four
	 * retries are made, the last raising it to 5; an IOException ends the attempt without a retry.
	 */
	private void sendPaySuccess(String purchaseData, String dataSignature, String purchaseToken, int accountFlag)
	{
		if (centerOrderNum == null || "".equals(centerOrderNum))
		{
			return;
		}
		sendPayTime = sendPayTime + 1;
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL("https://i.api.example/data/hmsPaySuccess.do");
			if (isTest)
			{
				url = new URL("https://itest.api.example/data/hmsPaySuccess.do");
			}

			String strData = "centerOrderNum=" + centerOrderNum + "&purchaseData=" + purchaseData + "&dataSignature="
					+ dataSignature + "&purchaseToken=" + purchaseToken + "&accountFlag=" + accountFlag;
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("contentType", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(strData.getBytes().length));
			conn.setDoOutput(true); // 允许输出
			byte[] bypes = strData.getBytes("UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(bypes);
			if (conn.getResponseCode() == 200)
			{
			}
			else
			{
				// 失败时最多重试5次
				if (sendPayTime < 5)
				{
					conn.disconnect();
					sendPaySuccess(purchaseData, dataSignature, purchaseToken, accountFlag);
				}
			}
		}
		catch (MalformedURLException e)
		{
		}
		catch (IOException e)
		{
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}

	}

	/**
	 * Lists owned consumables (price type 0) and reads the data and signature lists in step by
	 * index. Each purchase in state 0 whose payload contains "CHMSN" puts that payload into
	 * centerOrderNum, so sendPaySuccess posts that purchase's order.
	 */
	private void checkPayOrder(Boolean setPayResult)
	{
		OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
		// priceType: 0：消耗型商品；1：非消耗型商品；2：订阅型商品
		ownedPurchasesReq.setPriceType(0);
		Task<OwnedPurchasesResult> task = Iap.getIapClient(this).obtainOwnedPurchases(ownedPurchasesReq);
		task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>()
		{
			@Override
			public void onSuccess(OwnedPurchasesResult result)
			{
				// 获取支付成功的订单
				if (result != null && result.getInAppPurchaseDataList() != null)
					for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++)
					{
						String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
						String inAppSignature = result.getInAppSignature().get(i);

						try
						{
							InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);

							// 处理已经支付但还没有交付商品的消耗型商品
							int purchaseState = inAppPurchaseDataBean.getPurchaseState();
							if (purchaseState == 0)
							{
								centerOrderNum = inAppPurchaseDataBean.getDeveloperPayload();
								if (centerOrderNum.indexOf("CHMSN") >= 0)
								{
									mWebView.aliPayResult("success");
									sendPaySuccess(inAppPurchaseData, inAppSignature, inAppPurchaseDataBean.getPurchaseToken(),
											inAppPurchaseDataBean.getAccountFlag());
								}
							}

						}
						catch (JSONException e)
						{

						}
					}
			}
		}).addOnFailureListener(new OnFailureListener()
		{
			@Override
			public void onFailure(Exception e)
			{
				if (e instanceof IapApiException)
				{
					IapApiException apiException = (IapApiException) e;
					Status status = apiException.getStatus();
					int returnCode = apiException.getStatusCode();
				}
			}
		});
	}

	/**
	 * A null result intent is logged and ignored; otherwise a parsed account goes on to
	 * currentPlayerInfo.
	 */
	private void handleSignInResult(Intent data)
	{
		if (data == null)
		{
			Log.i("TAG", "signIn intent is null");
			return;
		}
		Task<AuthHuaweiId> huaweiIdAuthTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);

		huaweiIdAuthTask.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>()
		{
			@Override
			public void onSuccess(AuthHuaweiId authHuaweiId)
			{
				currentPlayerInfo(authHuaweiId);
				Log.i("TAG", "sign in success.");
			}
		}).addOnFailureListener(new OnFailureListener()
		{
			@Override
			public void onFailure(Exception e)
			{
				Log.e("TAG", "parseAuthResultFromIntent failed");
			}
		});

	}

	/**
	 * Fetches the signed-in player, stores signature, timestamp, id and level for later LoginYSDK
	 * calls, and rebuilds the JSON for the page. Unlike LoginYSDK, this path sends extra data
	 * whatever the player's age.
	 */
	private void currentPlayerInfo(AuthHuaweiId authHuaweiId)
	{
		playersClient = Games.getPlayersClient(this, authHuaweiId);
		Task<Player> playerTask = playersClient.getCurrentPlayer();
		playerTask.addOnSuccessListener(new OnSuccessListener<Player>()
		{
			@Override
			public void onSuccess(Player player)
			{
				currentPlayer = player;
				// 处理玩家信息...
				token = player.getPlayerSign();
				ts = player.getSignTs();
				playerId = player.getPlayerId();
				playerLevel = player.getLevel();
				userInfoJson = new JSONObject();
				try
				{
					userInfoJson.put("token", token);
					userInfoJson.put("ts", ts);
					userInfoJson.put("playerId", playerId);
					userInfoJson.put("playerLevel", playerLevel);
					userInfoJson.put("phoneModel", SystemUtil.getSystemModel());
					userInfoJson.put("language", SystemUtil.getSystemLanguage());
					userInfoJson.put("pixelRatio", SystemUtil.getPixelRatio(PKWebviewActivity.this));
					userInfoJson.put("brand", SystemUtil.getDeviceBrand());
					userInfoJson.put("phoneSdkVersion", SystemUtil.getSystemVersion());
					mWebView.setUnderAge(isAdult ? "0" : "10");
					mWebView.setExtraData(userInfoJson.toString());
				}
				catch (JSONException e)
				{
					Toast.makeText(PKWebviewActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

				Log.i(TAG, "getPlayerInfo Success, player info: " + player.toString());
			}
		}).addOnFailureListener(new OnFailureListener()
		{
			@Override
			public void onFailure(Exception e)
			{
				if (e instanceof ApiException)
				{
					ApiException apiException = (ApiException) e;
					Log.e(TAG, "getPlayerInfo failed, status: " + apiException.getStatusCode());
				}
			}
		});

	}

	/**
	 * Runs on its own thread so it can be called from anywhere. It joins the eight
	 * PermissionActivity timestamps with '#' plus a trailing "0" and URL-encodes them, so
	 * "1#2#…#8#0" goes out as "1%232%23…". It sends a GET with 5-second connect and read timeouts
	 * and logs only the response code.
	 */
	public static void reportAction()
	{
		new Thread(() -> {
			HttpURLConnection connection = null;
			try
			{
				oaid = ReunionSDK.getDeviceId();
				String appClickTime = PermissionActivity.xyTime1 + "#" + PermissionActivity.xyTime2 + "#" + PermissionActivity.xyTime3
						+ "#" + PermissionActivity.xyTime4 + "#" + PermissionActivity.btnTime1 + "#" + PermissionActivity.btnTime2 + "#"
						+ PermissionActivity.btnTime3 + "#" + PermissionActivity.btnTime4 + "#0";
				appClickTime = URLEncoder.encode(appClickTime);
				URL url = new URL("https://i.api.example/appClick.do" + "?agentId=" + AGENTID + "&oaid=" + oaid + "&appClickTime="
						+ appClickTime);

				if (isTest)
				{
					url = new URL("https://yytest.api.example/appClick.do" + "?agentId=" + AGENTID + "&oaid=" + oaid + "&appClickTime="
							+ appClickTime);
				}
				log("reportUrl:" + url);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				connection.setRequestMethod("GET");
				connection.setReadTimeout(5000);
				connection.setConnectTimeout(5000);
				connection.connect();
				int reCode = connection.getResponseCode();
				log("reportResult:" + reCode);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (connection != null)
				{
					connection.disconnect();
				}
			}
		}).start();

	}

	/**
	 * A body that is not valid JSON is reported to the page as "fail" without contacting the
	 * store.
	 */
	public void sdkPay(String strInfo)
	{

		try
		{
			JSONObject data = new JSONObject(strInfo);
			huaweiPay(data);
		}
		catch (JSONException e)
		{
			mWebView.aliPayResult("fail");
		}
	}

	/**
	 * Stores the game user id first. actType 1 is the login event and runs the armed purchase
	 * check once; a missing field throws and the catch drops it, leaving userId unchanged.
	 */
	public void bokeSdkReport(String strInfo)
	{
		try
		{
			JSONObject data = new JSONObject(strInfo);
			Log.i("bokeSdkReport", "info:" + strInfo);
			userId = data.getInt("UserID");
			int actType = data.getInt("actType");
			if (actType == 0)
			{
				Log.i("bokeSdkReport", "wechat");
			}
			else if (actType == 1)
			{
				Log.i("bokeSdkReport", "EventLogin");
				if (needCheckPay == 1)
				{
					needCheckPay = 0;
					checkPayOrder(true);
				}

			}

		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Needs "itemId", "centerOrderNo" and "amt"; any missing key reports "fail". The order number
	 * becomes the payload so checkPayOrder can recover it later. Only a status that has a
	 * resolution opens the purchase screen (request 6666); without one, nothing further happens.
	 */
	public void huaweiPay(JSONObject data)
	{
		try
		{
			PurchaseIntentReq req = new PurchaseIntentReq();
			req.setProductId(data.getString("itemId"));
			centerOrderNum = data.getString("centerOrderNo");
			INFULLMONEY = data.getInt("amt");
			req.setPriceType(0);
			req.setDeveloperPayload(data.getString("centerOrderNo"));
			Task<PurchaseIntentResult> task = Iap.getIapClient(this).createPurchaseIntent(req);
			task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>()
			{
				@Override
				public void onSuccess(PurchaseIntentResult result)
				{
					Status status = result.getStatus();
					if (status.hasResolution())
					{
						try
						{
							status.startResolutionForResult(PKWebviewActivity.this, 6666);

						}
						catch (IntentSender.SendIntentException exp)
						{

						}
					}
				}
			}).addOnFailureListener(new OnFailureListener()
			{
				@Override
				public void onFailure(Exception e)
				{
					if (e instanceof IapApiException)
					{
						IapApiException apiException = (IapApiException) e;
						Status status = apiException.getStatus();
						int returnCode = apiException.getStatusCode();
					}
				}
			});
		}
		catch (JSONException e)
		{
			mWebView.aliPayResult("fail");
		}

	}

	public void logHighUser(int index)
	{

	}

	/**
	 * Returns null for a null context, a missing Wi-Fi service or a failed getConnectionInfo;
	 * otherwise the address comes back upper-cased.
	 */
	private static String getMacDefault(Context context)
	{
		if (context == null)
		{
			return null;
		}
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi == null)
		{
			return null;
		}
		WifiInfo info = null;
		try
		{
			info = wifi.getConnectionInfo();
		}
		catch (Exception e)
		{
		}
		if (info == null)
		{
			return null;
		}
		String mac = info.getMacAddress();
		if (!TextUtils.isEmpty(mac))
		{
			mac = mac.toUpperCase(Locale.ENGLISH);
		}
		return mac;
	}

	/**
	 * Returns the first line of the wlan0 address file, or null when the file cannot be read.
	 */
	private static String getMacAddress()
	{
		String macSerial;
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")));
			macSerial = reader.readLine();
			reader.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			macSerial = null;
		}
		return macSerial;
	}

	/**
	 * 通过wlan0网卡获取MAC地址
	 *
	 * @return MAC地址，获取不到时为null
	 */
	private static String getMacFromHardware()
	{
		try
		{

			// Only the interface named wlan0 counts. Each byte becomes "%02X:" and the trailing
			// colon is removed, so bytes 0x1A 0x2B give "1A:2B".
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all)
			{
				if (!nif.getName().equalsIgnoreCase("wlan0"))
				{
					continue;
				}
				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null)
				{
					// Returns null at once when wlan0 has no hardware address; other interfaces
					// are not tried.
					return null;
				}
				Log.d("Utils", "macBytes:" + macBytes.length + "," + nif.getName());
				StringBuilder mac = new StringBuilder();
				for (byte b : macBytes)
				{
					mac.append(String.format("%02X:", b));
				}

				if (mac.length() > 0)
				{
					mac.deleteCharAt(mac.length() - 1);
				}
				return mac.toString();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Chooses the reader by API level: Wi-Fi info below M, the sysfs file from M up to below N,
	 * and interface enumeration from N. A result equal to the constant, ignoring case, is dropped,
	 * so the method then returns null.
	 */
	public static String getMacFromHardware(Context context)
	{
		String mac = null;
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{// android 6.0以前
			String macOld = getMacDefault(context);
			if (macOld != null)
			{
				Log.d("Utils", "android 5.0以前的方式获取mac" + macOld);
				if (!macOld.equalsIgnoreCase("020000000000"))
				{
					mac = macOld;
				}
			}
		}
		else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
		{// android 6 ~ 7
			String macAddress = getMacAddress();
			if (macAddress != null)
			{
				Log.d("Utils", "android 6~7 的方式获取的mac" + macAddress);
				if (!macAddress.equalsIgnoreCase("020000000000"))
				{
					mac = macAddress;
				}
			}
		}
		else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{//android 7以后
			String macFromHardware = getMacFromHardware();
			if (macFromHardware != null)
			{
				Log.d("Utils", "android 7以后 的方式获取的mac" + macFromHardware);
				if (!macFromHardware.equalsIgnoreCase("020000000000"))
				{
					mac = macFromHardware;
				}
			}
		}
		return mac;
	}

	/*****************************************************
	 * 华为版本检测
	 ****************************************************/
	public static class UpdateCallBack implements CheckUpdateCallBack
	{

		/**
		 * Kept so onUpdateInfo can ask the activity to show the store's update dialog.
		 */
		private PKWebviewActivity apiActivity;

		/**
		 * Private, so instances come only from checkUpdate in the enclosing activity.
		 */
		private UpdateCallBack(PKWebviewActivity apiActivity)
		{
			this.apiActivity = apiActivity;
		}

		@Override
		public void onUpdateInfo(Intent intent)
		{
			if (intent != null)
			{
				int status = intent.getIntExtra("status", 0);
				int rtnCode = intent.getIntExtra("failcause", 0);
				String rtnMessage = intent.getStringExtra("failreason");
				boolean isExit = intent.getBooleanExtra("compulsoryUpdateCancel", false);
				Serializable info = intent.getSerializableExtra("updatesdk_update_info");
				ApkUpgradeInfo upgradeInfo;
				// The dialog opens only when the intent carries upgrade info of this type; the
				// status line below is logged either way.
				if (info instanceof ApkUpgradeInfo)
				{
					upgradeInfo = (ApkUpgradeInfo) info;

					// 调用方法，实现后续的逻辑判断。
					this.apiActivity.checkUpdatePop(true, upgradeInfo);
				}
				Log.i(TAG, "华为版本检测 onUpdateInfo status: " + status + ", rtnCode: " + rtnCode + ", rtnMessage: " + rtnMessage + " , isExit: "
						+ isExit);
			}
		}

		@Override
		public void onMarketInstallInfo(Intent intent)
		{
			Log.i(TAG, "华为版本检测 onMarketInstallInfo");
		}

		@Override
		public void onMarketStoreError(int responseCode)
		{
			Log.i(TAG, "华为版本检测 onMarketStoreError");
		}

		@Override
		public void onUpdateStoreError(int responseCode)
		{
			Log.i(TAG, "华为版本检测 onUpdateStoreError");
		}
	}

	/**
	 * 华为商店检测更新
	 */
	public void checkUpdate()
	{

		// The check is asynchronous: a result with upgrade info reaches checkUpdatePop(true, …)
		// through UpdateCallBack.onUpdateInfo.
		Log.i(TAG, "华为版本检测 checkUpdate");

		// 进行OTA版本检测
		JosApps.getAppUpdateClient(this).checkAppUpdate(this, new UpdateCallBack(this));
	}

	/**
	 * 检测更新回调，弹出更新窗口
	 * 
	 * @param isUpdate 传给更新弹窗的标志
	 * @param upgradeInfo 版本信息
	 */
	public void checkUpdatePop(boolean isUpdate, ApkUpgradeInfo upgradeInfo)
	{

		// 更新弹窗
		JosApps.getAppUpdateClient(this).showUpdateDialog(this, upgradeInfo, isUpdate);
		Log.i(TAG, "checkUpdatePop success");

	}

	public void AliPay(String strInfo)
	{
	}

	public void WechatPay(String strInfo)
	{
	}

	/**
	 * The stored value is read only in onCreate, so a page that is already built keeps the old
	 * value in its URL.
	 */
	public void setUseryhxy(String strUser)
	{
		Log.i(TAG, "setUseryhxy: " + strUser);
		SharedPreferences sharedPreferences = getSharedPreferences("myapk", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("useryhxy", strUser);
		editor.commit();
	}

	/**
	 * Ignores a null or empty type or body and any type it does not know. Missing fields or bad
	 * JSON throw inside a handler and are logged here with the exception message.
	 */
	public void sdkReport(String type, String strInfo)
	{
		if (type == null || "".equals(type) || strInfo == null || "".equals(strInfo))
		{
			return;
		}
		try
		{
			JSONObject data = new JSONObject(strInfo);
			if (type.equals("InfullRequest") || type.equals("InfullSuccess") || type.equals("InfullCancel"))
			{
				reportEventInfull(type, data);
			}
			else if (type.equals("Register"))
			{
				reportEventRegister(data);
			}
			else if (type.equals("Login"))
			{
				reportEventLogin(data);
			}
			else if (type.equals("Logout"))
			{
				reportEventLogout(data);
			}
			else if (type.equals("BindMobile"))
			{
				reportEventBindMobile(data);
			}
			else if (type.equals("Identity"))
			{
				reportEventIdentity(data);
			}
			else if (type.equals("Custom"))
			{
				reportEventCustom(data);
			}

		}
		catch (Exception e)
		{
			log("埋点报错" + e.getMessage());
		}
	}

	/**
	 * Every report uses the current time; extraInfo is optional and null when missing or not an
	 * object.
	 */
	void reportEventCustom(JSONObject data) throws JSONException
	{
		String eventName = data.getString("eventName");
		JSONObject extraInfo = getJsonObjectByJson(data, "extraInfo");
		ReunionSDK.reportEventCustom(eventName, System.currentTimeMillis(), extraInfo);
	}

	void reportEventIdentity(JSONObject data) throws JSONException
	{
		String idCard = data.getString("idCard");
		JSONObject extraInfo = getJsonObjectByJson(data, "extraInfo");
		ReunionSDK.reportEventIdentity(idCard, System.currentTimeMillis(), extraInfo);
	}

	void reportEventBindMobile(JSONObject data) throws JSONException
	{
		String mobile = data.getString("mobile");
		JSONObject extraInfo = getJsonObjectByJson(data, "extraInfo");
		ReunionSDK.reportEventBindMobile(mobile, System.currentTimeMillis(), extraInfo);
	}

	void reportEventLogout(JSONObject data) throws JSONException
	{
		JSONObject extraInfo = getJsonObjectByJson(data, "extraInfo");
		ReunionSDK.reportEventLogout(System.currentTimeMillis(), extraInfo);
	}

	void reportEventLogin(JSONObject data) throws JSONException
	{
		// This local userId hides the static field, so login reports never change it. An empty
		// userName falls back to the id, so userId 42 reports name "42".
		int userId = data.getInt("userId");
		String userName = data.getString("userName");
		if (userName == null || "".equals(userName))
		{
			userName = String.valueOf(userId);
		}
		int loginType = data.getInt("loginType");
		Boolean identity = data.getBoolean("identity");
		int age = data.getInt("age");
		Boolean adult = data.getBoolean("adult");
		JSONObject extraInfo = getJsonObjectByJson(data, "extraInfo");

		ReunionSDK.reportEventLogin(userId, userName, loginType, System.currentTimeMillis(), identity, adult, age, extraInfo);
	}

	void reportEventRegister(JSONObject data) throws JSONException
	{
		// Same empty-name fallback as login: userId 7 with an empty name reports "7".
		int userId = data.getInt("userId");
		String userName = data.getString("userName");
		if (userName == null || "".equals(userName))
		{
			userName = String.valueOf(userId);
		}
		int regType = data.getInt("regType");
		JSONObject extraInfo = getJsonObjectByJson(data, "extraInfo");
		ReunionSDK.reportEventRegister(userId, userName, regType, System.currentTimeMillis(), extraInfo);
	}

	/**
	 * All eight fields are required; a missing one throws to sdkReport. The success call passes
	 * null and false for its two extra arguments.
	 */
	void reportEventInfull(String type, JSONObject data) throws JSONException
	{
		// 订单号
		String order = data.getString("order");
		// 物品id
		String itemId = data.getString("itemId");

		String itemName = data.getString("itemName");
		// 充值类型
		int infullType = data.getInt("infullType");
		// 货币类型
		int currencyType = data.getInt("currencyType");
		// 物品数量
		int count = data.getInt("count");
		int amount = data.getInt("amount");
		JSONObject extraInfo = getJsonObjectByJson(data, "extraInfo");
		long datetime = System.currentTimeMillis();
		if (type.equals("InfullRequest"))
		{
			ReunionSDK.reportEventInfullRequest(order, datetime, itemId, itemName, infullType, currencyType, count, amount, extraInfo);
		}
		else if (type.equals("InfullSuccess"))
		{
			ReunionSDK.reportEventInfullSuccess(order, datetime, itemId, itemName, infullType, currencyType, count, amount, null, extraInfo,
					false);
		}
		else if (type.equals("InfullCancel"))
		{
			ReunionSDK.reportEventInfullCancel(order, datetime, itemId, itemName, infullType, currencyType, count, amount, extraInfo);
		}

	}

	/**
	 * Returns null for a null object, a missing key or a value that is not an object, so
	 * {"extraInfo":"x"} gives null rather than an error.
	 */
	protected JSONObject getJsonObjectByJson(JSONObject jsonObj, String key) throws JSONException
	{
		if (jsonObj == null || !jsonObj.has(key))
		{
			return null;
		}
		try
		{
			return jsonObj.getJSONObject(key);
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * Writes isFirstIn as true in the "PermissionActivity" preferences file, so the next read of
	 * that flag sees true.
	 */
	public void resetFirstIn()
	{
		SharedPreferences sharedPreferences = getSharedPreferences("PermissionActivity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("isFirstIn", true);
		editor.commit();
	}
}
