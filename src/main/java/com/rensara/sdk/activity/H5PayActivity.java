/*
 * Opens the recharge page in a WebView for the logged-in user. It builds the URL from the session
 * in EGSDKMgr plus device, app, channel and language values. It exposes EGCenterPlugin as
 * mngo_user and records the payment type as "h5" before loading. The nested client works like
 * Center's: centre-host links stay in the view, others go to the system, and the native header
 * shows only off the centre host. The hardware Back key always closes the screen, while the
 * on-screen back button walks WebView history first.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGUtil;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class H5PayActivity extends BaseActivity{
	private H5PayActivity mInstance;
	
	private RelativeLayout header;
	private ImageButton backBtn;
	private ImageButton closeBtn;
	private WebView mWebView;
	private ProgressBar pb;
	private static String TAG = "H5PayActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getResources().getIdentifier("eg_new_h5pay", "layout", getPackageName()));
		
		mInstance = this;
		
		header = (RelativeLayout) findViewById(getResources().getIdentifier("eg_new_h5_header", "id", getPackageName()));
		backBtn = (ImageButton) findViewById(getResources().getIdentifier("eg_new_h5_back", "id", getPackageName()));
		closeBtn = (ImageButton) findViewById(getResources().getIdentifier("eg_new_h5_close", "id", getPackageName()));
		mWebView = (WebView) findViewById(getResources().getIdentifier("eg_new_h5pay_webview", "id", getPackageName()));
		pb = (ProgressBar) findViewById(getResources().getIdentifier("eg_new_h5pay_progress", "id", getPackageName()));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// 1024*1024*8 = 8,388,608 bytes, four times the cache size set in Center.
		mWebView.getSettings().setAppCacheMaxSize(1024*1024*8);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.addJavascriptInterface(new EGCenterPlugin(mInstance), "mngo_user");
		initListner();
		// Unlike Center, the user is not checked for null here, so this screen relies on a
		// logged-in user; if getUserInfo returns null, reading longUid throws.
		EGSDK.UserInfo userInfo = EGSDKMgr.getInstance().getUserInfo();
		StringBuilder webUrl = new StringBuilder("https://center.mngo.com/recharge/index?");
		webUrl.append("uid=").append(userInfo.longUid);
		webUrl.append("&token=").append(userInfo.token);
		webUrl.append("&device_id=").append(EGUtil.getDeviceId(mInstance));
		webUrl.append("&app_id=").append(EGSDKImpl.getInstance().getAppId());
		webUrl.append("&pay_phone_pattern=").append(EGUtil.getLocalInfo());
		webUrl.append("&app_platform_id=").append(EGSDKImpl.getInstance().CHANNEL_ID);
		webUrl.append("&lang=").append(EGUtil.getLanguage(mInstance));
        webUrl.append("&os=android");
        // Differs from Center's URL in sending isCenter=no and no displayName time zone.
        webUrl.append("&isCenter=").append("no");
        webUrl.append("&show_header=").append(1);
		// Set before the page loads; Center writes "center" to the same manager field.
		EGSDKMgr.getInstance().setPaymentType("h5");
		EGUtil.log(TAG, "webUrl = "+webUrl.toString());

		mWebView.setWebViewClient(new EGWebViewClient(pb));
		mWebView.loadUrl(webUrl.toString());
	};  
	
	private class EGWebViewClient extends WebViewClient {
		private ProgressBar mProgressBar = null;
		
		public EGWebViewClient(ProgressBar mProgressBar) {
			this.mProgressBar = mProgressBar;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Pages off the centre's own site open in the browser, away from the mngo_user bridge.
			if (url.contains("alipays://") || !"center.mngo.com".equals(Uri.parse(url).getHost())) {
				// Both paths return true, so links handed to the system are never loaded here, and
				// a failed startActivity drops the link silently.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				} catch (Exception e) {
					return true;
				}
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgressBar.setVisibility(View.VISIBLE);
			EGUtil.log(TAG, "h5pay url = " + url);
			// Off the centre host, the page has only the native header's back and close buttons to
			// leave it.
			if (!url.contains("center.mngo.com")) {
				header.setVisibility(View.VISIBLE);
			} else {
				header.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (mProgressBar.getVisibility() != View.GONE) {
				mProgressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();// Android默认的处理方式
		}
	}
	
	private void initListner(){
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The on-screen button steps back through history and closes the activity only
				// when there is none.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}else{
					finish();
				}
			}
		});
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mInstance is assigned in onCreate before this listener is set, so the check only
				// matters for clicks after that field changes.
				if (mInstance != null) {
					mInstance.finish();
				}
			}
		});
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the activity, even with WebView history; only backBtn navigates
		// within the page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mInstance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
