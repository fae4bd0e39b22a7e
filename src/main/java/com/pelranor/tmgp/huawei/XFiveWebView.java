/*
 * Shows a full-screen, non-cancelable dialog whose WebView loads the static strUrl set by
 * InitInfo, and bridges page scripts to the owning PKWebviewActivity. Page scripts call the
 * methods exported under the name "appPay", and most of these forward to the activity. The
 * activity answers through the public setter methods. Each setter stores its value in a field and
 * posts a javascript: URL that calls a page function with the escaped value. A repeating handler
 * re-applies immersive system UI flags until a quit request arrives, and closing kills the whole
 * process.
 */
package com.pelranor.tmgp.huawei;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.msdk.dns.MSDKDnsResolver;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XFiveWebView extends Dialog  {
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;
	/**
	 * Passed to the Dialog constructor, so every instance uses the platform full-screen theme with
	 * no title bar.
	 */
	private static int iWndStyle =  android.R.style.Theme_NoTitleBar_Fullscreen;
	
	//设置标题，地址，横竖屏
	protected static String strTitle = "";
	/**
	 * Static so that InitInfo can set it before the dialog exists; onCreate loads whatever value
	 * it holds at that moment.
	 */
	protected static String strUrl = "";
	protected static String strNeedRotate = "";
	
	protected static int needWidth = 0;
	protected static int needHeight = 0;
	FrameLayout layout_webview;
	public ImageView logo= null;
    private WebView webView;
	private String payInfo;
	private String extraInfo ;
	private String userInfo ;
	private String logininfo;
	private String age;
	private String soundinfo;
	/**
	 * Set by quiApp and hwQuitWithXY; once true, Back stops sending closeApp to the page and
	 * mHidePart2Runnable stops rescheduling itself.
	 */
	private boolean bQuitReqIsSend = false;
	public boolean bPageIsLoaded = false;
    /**
     * Headers sent when a wx.tenpay.com URL is reloaded in shouldOverrideUrlLoading; onCreate adds
     * a Referer entry.
     */
    public HashMap extraHeaders = new HashMap();
    /**
     * Created in onCreate on the activity's main looper, so WebView callbacks can change views and
     * show alerts through it.
     */
    public Handler handlerMsg = null;
	public XFiveWebView(Context context) {
        super(context,iWndStyle);
        // The cast requires the context to be a PKWebviewActivity; any other Context throws
        // ClassCastException here.
        mainActivity = (PKWebviewActivity)context;
    }
	
    private PKWebviewActivity mainActivity = null;
    /**
     * Must run before show() so that onCreate loads the intended address; it also resets needWidth
     * and needHeight to 0.
     */
    public static void InitInfo(String mUrl,String mTitle,String mRotate)
    {
    	strUrl = mUrl;
    	strTitle = mTitle;
		// Always stores "1", whatever mRotate holds; in this class the value is only printed in
		// onCreate.
		strNeedRotate = "1";
		needWidth = 0;
		needHeight = 0;
    }
    
    @Override  
    public void dismiss()  
    {  
    	if(webView != null)
		{
    		 try {
    			// The runnable is removed before the WebView is cleared because it calls
    			// GetWebView(), which returns null afterwards and would throw.
    			mHanlder.removeCallbacks(mHidePart2Runnable);
    			webView.destroy();
				 webView = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("webview destroy");
		}
        super.dismiss();
    }
	
    @Override  
    public void show()  
    {
    	log("showtime:"+System.currentTimeMillis());
        super.show();  
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// From API 28 content is laid out into the display cutout; older versions get the
		// fullscreen flag and hidden, immersive navigation instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
		else {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
		super.onCreate(savedInstanceState);

		System.out.println("MyWebView onCreate,strNeedRotate" + strNeedRotate);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		extraHeaders.put("Referer","https://web.example");
		setCancelable(false);
		// Layout and view IDs are found by name through RTools, so RTools.Ini must already have
		// run with the activity.
		setContentView(RTools.getLayout("xfivewebview"));
        logo = findViewById(RTools.getID("logo"));

        DisplayMetrics dm = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        layout_webview = findViewById(RTools.getID("webViewFrameLayout"));

        // Messages 1 and 2 both hide the logo overlay; message 3 shows msg.obj in a native alert,
        // which onJsAlert uses in place of the WebView's own alert.
        handlerMsg = new Handler(mainActivity.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					logo.setVisibility(View.INVISIBLE);
				} else if (msg.what == 2) {
					logo.setVisibility(View.INVISIBLE);
				}
				else if (msg.what == 3)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
					builder.setTitle("提示").setMessage((String)msg.obj).setPositiveButton("确定",null);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}
		};

		webView = findViewById(RTools.getID("xfivewebview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
        webView.requestFocus();
		webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

		// Cache, database and geolocation storage go to private app directories named appcache,
		// databases and geolocation.
		webView.getSettings().setAppCachePath(getContext().getDir("appcache", Context.MODE_PRIVATE).getPath());
		webView.getSettings().setDatabasePath(getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
		webView.getSettings().setGeolocationDatabasePath(getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		
		// Exposes every @JavascriptInterface method of this dialog to page scripts as
		// window.appPay, for example appPay.sdkPay(info).
		webView.addJavascriptInterface(this, "appPay");

		CookieSyncManager.createInstance(getContext());
		CookieSyncManager.getInstance().sync();

		mHanlder = new Handler();
		// The first immersive-mode pass runs 300 ms after creation; the runnable then repeats
		// itself every 5000 ms.
		mHanlder.postDelayed(mHidePart2Runnable, 300);

		if (webView.getX5WebViewExtension() != null) {
			log("x5 core");
		} else {
			log("sys core");
		}

		WebViewClient wvc = new WebViewClient() {
			//index.html页面通过HttpDNS解析出的IP加载
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				// Returning null lets the WebView load the request itself; only GET requests that
				// carry a URL go further.
				if (null == request || null == request.getUrl() || !request.getMethod().equalsIgnoreCase("get")) {
					return null;
				}
				String protocol = request.getUrl().getScheme().trim();
				String httpURL = request.getUrl().toString();
				if (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https")) {///http or https
					// Only HTTP(S) URLs containing "index.html" are fetched here; all other
					// requests fall through to the default loader.
					if (httpURL.contains("index.html"))
					{
						try {
							URL url = new URL(httpURL);
							URLConnection conn = url.openConnection();

							String HostName = url.getHost();
							String ip = MSDKDnsResolver.getInstance().getAddrByName(HostName);

							String[] ipParts;
							ipParts = ip.split(";");
							if (2 == ipParts.length && !"0".equals(ipParts[0])) {
								conn = new URL(httpURL.replaceFirst(HostName, ipParts[0])).openConnection();
								conn.setRequestProperty("Host", url.getHost());
							}
							// The response is always labelled text/html in UTF-8; if the
							// connection throws, the stack trace is printed and null falls back to
							// normal loading.
							return new WebResourceResponse("text/html", "UTF-8", conn.getInputStream());
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return null;
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URLs with the alipays and weixin schemes, and any other non-tenpay URL, go to
				// the system as ACTION_VIEW intents. wx.tenpay.com URLs stay in the WebView,
				// reloaded with extraHeaders. Every branch returns true, so the WebView never
				// follows a link by itself.
				if (url.contains("alipays://platformapi")) {
					try {
						Uri uri = Uri.parse(url);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						mainActivity.startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				else if (url.contains("weixin://wap/")) {
					try {
						Uri uri = Uri.parse(url);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						mainActivity.startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (url.contains("wx.tenpay.com")) {
					view.loadUrl(url, extraHeaders);
				}
				else {
					try {
						Intent it = new Intent(Intent.ACTION_VIEW);
						it.setData(Uri.parse(url));
						mainActivity.startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return true;
			}
			//在页面开始加载时被回调
			@Override
			public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
				// Each page start clears bPageIsLoaded and hides the logo through message 1;
				// nothing in this class sets the flag back to true.
				bPageIsLoaded = false;
				handlerMsg.sendEmptyMessage(1);
				super.onPageStarted(webView, s, bitmap);
			}
			//在页面加载结束时被回调
			@Override
			public void onPageFinished(WebView webView, String s) {

			}
		};
		webView.setWebViewClient(wvc);
		webView.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = message;
				handlerMsg.sendMessage(msg);
				// confirm() releases the page's alert at once, so the script continues while the
				// native dialog is still showing.
				result.confirm();
				return true;
			}
		});

		webView.setDownloadListener(new MyWebViewDownLoadListener());
		webView.loadUrl(strUrl);
	}

	/**
	 * Downloads are not saved by the app; the URL is handed to another app through an ACTION_VIEW
	 * intent.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mainActivity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Back never walks the WebView history. Both branches ask the page to run closeApp() until a
	 * quit request has arrived, then return false without passing the key on to the dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			if(webView.canGoBack())
			{
				if(!bQuitReqIsSend)
				{
					webView.loadUrl("javascript:closeApp()");
				}
				return false;
			}
			else
			{
				if(!bQuitReqIsSend)
				{
					webView.loadUrl("javascript:closeApp()");
				}
				return false;
			}
			
		}  
		return super.onKeyDown(keyCode, event);
	}

	// 转义后放入JS单引号字符串中
	private static String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	@JavascriptInterface
	public void sdkPay(String strInfo) {
		mainActivity.sdkPay(strInfo);
	}
	
	@JavascriptInterface
	public void aliPay(String strInfo) {
		mainActivity.AliPay(strInfo);
	}

	/**
	 * Callable from any thread: the script call is posted to the WebView's thread. It is silently
	 * dropped when onCreate has not run yet or dismiss has already destroyed the WebView.
	 */
	public void aliPayResult(String PayInfo) {
		// 设置原始字符串payinfo
		payInfo = PayInfo;
		// 判断webView不为null
		if (null != webView) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					try {
						String str = "javascript:payResult('" + escapeJs(payInfo) + "')";
						webView.loadUrl(str);
					} catch (Exception e) {

						Toast.makeText(mainActivity, "充值回调失败，请重新登录！", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	@JavascriptInterface
	public void wechatPay(String strInfo) {
		
		mainActivity.WechatPay(strInfo);
	}
	
	 @JavascriptInterface
	public void payInit() {

	}
	 
	/**
	 * The page calls both overloads by the same name. Without an argument the activity's
	 * getUserInfo runs; with a string, the page's user and room data is passed to setUserInfo.
	 */
	@JavascriptInterface
	 public void userInfoInit() {
		mainActivity.getUserInfo();
		    }
	@JavascriptInterface
	 public void userInfoInit(String getUserAndRoom) {
		mainActivity.setUserInfo(getUserAndRoom);
	}

	/**
	 * Delivers the value to the page's setExtraData in the same posted way as aliPayResult.
	 */
	public void setExtraData(String extraData) {
		// 设置原始字符串extraInfo
		extraInfo = extraData;
		// 判断webView不为null
		if (null != webView) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					try {
						String str = "javascript:setExtraData('" + escapeJs(extraInfo) + "')";
						webView.loadUrl(str);
					} catch (Exception e) {

						Toast.makeText(mainActivity, "输出传送失败ExtraData", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

	}
	
	@JavascriptInterface
	public void ysdkLogin() {
		mainActivity.LoginYSDK();
	}

	public void ysdkLoginCallBack(String loginResult) {
		// 设置原始字符串logininfo
		logininfo = loginResult;
		// 判断webView不为null
		if (null != webView) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					try {
						String str = "javascript:ysdkLoginCallBack('" + escapeJs(logininfo) + "')";
						webView.loadUrl(str);
					} catch (Exception e) {

						Toast.makeText(mainActivity, "登录回调失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	@JavascriptInterface
	public void logHighUser(int result){
		mainActivity.logHighUser(result);
	}

	@JavascriptInterface
	public void reunionSdkReport(final String eventId,final String json) {
		mainActivity.sdkReport(eventId,json);
	}

	/**
	 * The page function called here is getUserInfoInit.
	 */
	public void setUserInfo(String strUserInfo) {
		// 设置原始字符串userInfo
		userInfo = strUserInfo;
		// 判断webView不为null
		if (null != webView) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					try {
						String str = "javascript:getUserInfoInit('" + escapeJs(userInfo) + "')";
						webView.loadUrl(str);
					} catch (Exception e) {

						Toast.makeText(mainActivity, "设置用户信息失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * Stops the immersive-mode timer and records the quit request before OnClickClose ends the
	 * process.
	 */
	@JavascriptInterface
	public void quiApp() {
		mHanlder.removeCallbacks( mHidePart2Runnable);
		bQuitReqIsSend = true;
        OnClickClose();
    }

    /**
     * Works like quiApp but first has the activity run resetFirstIn.
     */
    @JavascriptInterface
    public void hwQuitWithXY() {
		mainActivity.resetFirstIn();
		mHanlder.removeCallbacks( mHidePart2Runnable);
		bQuitReqIsSend = true;
		OnClickClose();
	}

	public void setUnderAge(String underAge) {
		// 设置原始字符串age
		age = underAge;
		// 判断webView不为null
		if (null != webView) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					try {
						String str = "javascript:setUnderAge('" + escapeJs(age) + "')";
						webView.loadUrl(str);
					} catch (Exception e) {

						Toast.makeText(mainActivity, "设置用户信息失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * The loginInfo argument is unused; this starts the same login as ysdkLogin.
	 */
	@JavascriptInterface
	public void qdLogin(String loginInfo) {
		mainActivity.LoginYSDK();
	}
	
	public void startFunction() {
	}
	
	/**
	 * Reads the URL synchronously on the calling thread and joins the lines without line breaks.
	 * On a bad URL or I/O error it returns whatever was read so far, possibly an empty string.
	 */
	public String getHtmlSource(String urlstring){
		StringBuffer htmlCode = new StringBuffer();
		try{
			URL url = new URL(urlstring);
			BufferedReader in = new BufferedReader(new InputStreamReader
					(url.openStream(), "UTF-8"));
			String inputLine = null;
			while((inputLine = in.readLine()) != null){
				htmlCode.append(inputLine);
			}
			in.close();
		}catch(MalformedURLException me){
			System.out.println("你输入的URL格式有问题！请仔细输入");
		}catch(IOException e){
			e.printStackTrace();
		}
		return htmlCode.toString();
	}
	
	
	public void setActiveSound(String activeSound) {
		// 设置原始字符串soundinfo
		soundinfo = activeSound;
		// 判断webView不为null
		if (null != webView) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					try {
						String str = "javascript:setActiveSound('" + escapeJs(soundinfo) + "')";
						webView.loadUrl(str);
					} catch (Exception e) {

						Toast.makeText(mainActivity, "音效设置失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	
	/**
	 * For example "<title>Home</title>" gives "Home". Several title elements are concatenated
	 * before tags are stripped, and a title split across lines is not matched because . excludes
	 * newlines.
	 */
	public String getTitle(String html) {
		List<String> list = new ArrayList<String>();
		String regex = "<title>.*?</title>";
		Pattern pa = Pattern.compile(regex);
		Matcher ma = pa.matcher(html);
		while(ma.find()){
			list.add(ma.group());
		}
		String res = "";
		for(int i = 0; i < list.size(); i++){
			res += list.get(i);
		}
		return outTag(res);
	}
	
	/**
	 * Lets the activity react first, then kills the app's own process, so code after this call
	 * does not run.
	 */
	public void OnClickClose()
    {
    	mainActivity.OnWebviewClose();
        android.os.Process.killProcess(android.os.Process.myPid());    //结束当前进程
    }
    
    public String outTag(String str) {
		String regex = "<.*?>";
		String s = str.replaceAll(regex, "");
		return s;
	}
    
	/**
	 * Re-hides the status and navigation bars every 5 seconds so they stay hidden after the user
	 * reveals them. It stops rescheduling once bQuitReqIsSend is true, and dismiss removes it.
	 */
	private final Runnable mHidePart2Runnable = new Runnable() {
		@SuppressLint("InlinedApi")
		@Override
		public void run() {
			if(bQuitReqIsSend)
				return;
			GetWebView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			mHanlder.postDelayed(this, 5000);
		}
	};
	private Handler mHanlder = null;
    public void ChangeTitle(String strTitle)
    {
        TextView tvTitle = findViewById(RTools.getDrawable(strTitle));
        tvTitle.setText(strTitle);
    }
    @JavascriptInterface
	public void bokeSdkReport(String strInfo) {
    	mainActivity.bokeSdkReport(strInfo);
	}
    
    public WebView GetWebView()
    {
    	return webView;
    }
    static private void log(String s){
    	System.out.println("XFiveWebView log "+s);
    }
    @JavascriptInterface
    public void setUseryhxy(String result) {
    	mainActivity.setUseryhxy(result);
    }


}
