/*
 * Shows the logged-in user's account centre in a WebView. onCreate builds the page URL from the
 * session held by EGSDKMgr and from app, device and locale values. It exposes EGCenterPlugin to
 * page script as mngo_user and closes at once when no user is logged in. The nested client keeps
 * centre-host pages inside the view and hands other links to the system. After each page it
 * records in the static isFirst whether the path is a centre index path, and onKeyDown reads that
 * flag to choose between going back and closing. onActivityResult passes file-chooser results to
 * the public upload callbacks.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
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
import com.rensara.utils.EGWebChromeClient;
import com.rensara.utils.UiUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.TimeZone;

/**
 * 用户登录中心
 *
 */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class Center extends BaseActivity{
	private static final String TAG = "Center";
	private Center mInstance;
	
	private RelativeLayout header;
	private ImageButton closeBtn;
	private ImageButton backBtn;
	private WebView mWebView;
	private ProgressBar pb;
	
	// Static, so every Center instance shares it and it keeps its last value after the activity
	// closes. It starts true, so Back closes the activity until a page whose path is not in
	// indexArray has finished loading.
	private static boolean isFirst = true;
	// Matched exactly against URL.getPath(), which drops the query: "/user?uid=5" gives "/user"
	// and matches, while "/user/" does not.
	private String[] indexArray = new String[]{ "/user", "/user/visitor", "/index.php/user", "/user/index", "/index.php/user/index",};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //\u53bb\u6389Activity\u653e\u5728\u914d\u7684UI\u6807\u9898
		// Layouts and views are found by name through getIdentifier rather than R constants, so
		// the host app's resources must contain these names.
		setContentView(getResources().getIdentifier("eg_new_center", "layout", getPackageName()));
		
		mInstance = this;
		closeBtn = (ImageButton) findViewById(getResources().getIdentifier("eg_new_center_close", "id", getPackageName()));
		backBtn = (ImageButton) findViewById(getResources().getIdentifier("eg_new_center_back", "id", getPackageName()));
		header = (RelativeLayout) findViewById(getResources().getIdentifier("eg_new_center_header", "id", getPackageName()));
		
		mWebView = (WebView) findViewById(getResources().getIdentifier("eg_new_center_webview", "id", getPackageName()));
		pb = (ProgressBar) findViewById(getResources().getIdentifier("eg_new_center_progress", "id", getPackageName()));
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAppCacheMaxSize(1024*1024*2);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		// Registered before any page loads, so the first page's script can already reach the
		// bridge.
		mWebView.addJavascriptInterface(new EGCenterPlugin(mInstance), "mngo_user");		        
		initListner();
		// Short standard-time name with daylight saving ignored (false), for example "PST"; it is
		// sent as the displayName parameter.
		String timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
		EGSDK.UserInfo userInfo =  EGSDKMgr.getInstance().mUserInfo;
		EGSDKImpl egImpl = EGSDKImpl.getInstance();
		// With no logged-in user the activity finishes without loading a page.
		if (userInfo == null) {
			finish();
		} else {
			// user?uid=[用户ID]&token=[用户Token]&device_id=[用户设备id]
			StringBuilder webUrl = new StringBuilder("https://center.mngo.com/user?");
			webUrl.append("uid=").append(userInfo.longUid);
			webUrl.append("&token=").append(userInfo.token);
			webUrl.append("&device_id=").append(EGUtil.getDeviceId(mInstance));
			webUrl.append("&app_id=").append(egImpl.getAppId());
			webUrl.append("&pay_phone_pattern=").append(EGUtil.getLocalInfo());
			webUrl.append("&app_platform_id=").append(egImpl.CHANNEL_ID);
			webUrl.append("&lang=").append(EGUtil.getLanguage(mInstance));
            webUrl.append("&os=android");
            webUrl.append("&displayName=").append(timeZone);
            webUrl.append("&isCenter=").append("yes");
            webUrl.append("&show_header=").append(1);
			
            EGUtil.log(TAG, TAG+"-------->"+webUrl.toString());
			// Recorded before loading; H5PayActivity records "h5", so whichever screen opened last
			// decides the stored payment type.
			EGSDKMgr.getInstance().setPaymentType("center");
			// The chrome client is given both request codes so that picker results come back to
			// onActivityResult under them.
			mWebView.setWebChromeClient(new EGWebChromeClient(this, Center.FILECHOOSER_RESULTCODE, Center.REQUEST_SELECT_FILE));
			mWebView.setWebViewClient(new EGWebViewClient(pb));
			mWebView.loadUrl(webUrl.toString());
		}
	}
	
	private class EGWebViewClient extends WebViewClient {
		
		private ProgressBar mProgressBar = null;
		
		public EGWebViewClient(ProgressBar p) {
			mProgressBar = p;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Pages off the centre's own site open in the browser, away from the mngo_user bridge.
			if (url.contains("alipays://") || !"center.mngo.com".equals(Uri.parse(url).getHost())) {
				// Both paths return true, so the WebView never loads these links itself; if no
				// installed app handles the scheme, startActivity throws and the link is silently
				// dropped.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;	
				} catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会crash)
					return true;
				}
            }
			// Centre-host links are loaded explicitly and true is returned, so they stay in this
			// WebView with the mngo_user bridge.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgressBar.setVisibility(View.VISIBLE);
			EGUtil.log(TAG, "center url = "+url);
			// This test uses contains rather than the host check in shouldOverrideUrlLoading, so a
			// URL with the host text anywhere in it also hides the native header.
			if(!url.contains("center.mngo.com")){
			    header.setVisibility(View.VISIBLE);
			}else{
			    header.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (mProgressBar.getVisibility() != View.GONE) {
				mProgressBar.setVisibility(View.GONE);
			}			
			Log.i(TAG, "onPageFinished");
		    // Updates isFirst after every finished page, including redirects, so it reflects the
		    // last page that loaded.
		    if(!isDirect(url)){
		    	isCenterOtherPage();
		    }else{
		    	isCenterIndex();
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
	
	private void initListner() {
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mInstance != null) {
					mInstance.finish();
				}
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps back through WebView history and closes the activity only when there is
				// none.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					mInstance.finish();
				}
			}
		});
	}
	
	private void isCenterIndex() {
		isFirst = true;
		Log.i(TAG, "isCenterIndex");
	}
	
	private void isCenterOtherPage() {
		isFirst = false;
		Log.i(TAG, "isCenterOtherPage");
	}
	
	private boolean isDirect(String url){
		try {
			URL myURL = new URL(url);
			String path = myURL.getPath();
			for (String object : indexArray) {
				if(object.equals(path))
					return true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "isDirect");
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Uses isFirst rather than WebView history. On a non-index page with no history, goBack
		// does nothing, but the key is still consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isFirst) {
			mWebView.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && isFirst) {
			mInstance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// Public, so that objects holding this activity can drive its WebView.
	public boolean canGoBack(){
		return mWebView.canGoBack();
	}
	
	public void webViewGoBack(){
		mWebView.goBack();
	}
	public void webViewReload(){
		mWebView.reload();
	}
	
	// Each upload callback is set to null after one delivery, so a picker result answers only one
	// request.
	public ValueCallback<Uri> mUploadMessage;
	public final static int FILECHOOSER_RESULTCODE=1;
	public final static int REQUEST_SELECT_FILE = 100;
	public ValueCallback<Uri[]> uploadMessage;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		// Below Lollipop no branch runs.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
	        if(requestCode == REQUEST_SELECT_FILE)
	        {
	        	if (null == uploadMessage) return;
	            // parseResult gives null when the picker is cancelled, which tells the page that
	            // no file was chosen.
	            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, resultIntent));
	            uploadMessage = null;
	        }
	        else {
	        	if(requestCode == FILECHOOSER_RESULTCODE) {
	        		if (null == mUploadMessage) return;
					Uri result = null;
					// A cancelled pick or an empty intent delivers null.
					if (resultIntent != null && resultCode == RESULT_OK) {  
						result = resultIntent.getData();   
					}  
					mUploadMessage.onReceiveValue(result);  
					mUploadMessage = null;
				} else {
					// Any other request code shows the upload-failure toast.
					UiUtil.showToast(mInstance, getResources().getString(getResources().getIdentifier("eg_string_file_upload_falie", "string", getPackageName())));
				}
			}
		}
	}

}
