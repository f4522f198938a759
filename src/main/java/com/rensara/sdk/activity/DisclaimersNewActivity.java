/*
 * Shows a language-specific informational page from the centre host in a WebView, with the same
 * mngo_user bridge as the other screens. Loading needs no logged-in user, because the URL carries
 * only the language. The nested client keeps centre-host links in the view, sends other links to
 * the system, and shows the progress bar while a page loads.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.utils.EGUtil;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class DisclaimersNewActivity extends BaseActivity {

	private DisclaimersNewActivity mInstance;
	
	private WebView mWebView;
	private ProgressBar pb;
	private static String TAG = "DisclaimersNewActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and the view ids in initViews are looked up by name at runtime, so the host
		// app must provide them.
		setContentView(getResources().getIdentifier("eg_new_user_disclaimers", "layout", getPackageName()));
		
		mInstance = this;
		initViews();
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setWebViewClient(new EGWebViewClient(pb));
        
        // Only the lang parameter is sent; no session or device values are included.
        StringBuilder webUrl = new StringBuilder("https://center.mngo.com/html?");
        webUrl.append("lang=").append(EGUtil.getLanguage(mInstance));
        mWebView.addJavascriptInterface(new EGCenterPlugin(mInstance), "mngo_user");		        
        EGUtil.log(TAG, TAG+"-------->"+webUrl.toString());
        mWebView.loadUrl(webUrl.toString());
	}
	
	private void initViews() {
		mWebView = (WebView) findViewById(getResources().getIdentifier("eg_new_service_webview", "id", getPackageName()));
		pb = (ProgressBar) findViewById(getResources().getIdentifier("eg_new_service_progress", "id", getPackageName()));
	}
	
	private class EGWebViewClient extends WebViewClient {
		
		private ProgressBar mProgressBar = null;
		
		public EGWebViewClient(ProgressBar p) {
			mProgressBar = p;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Pages off the centre's own site open in the browser, away from the mngo_user bridge.
			if (!"center.mngo.com".equals(Uri.parse(url).getHost())) {
				// Any exception from startActivity, such as no app handling the scheme, is
				// swallowed, and true is returned either way.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
				}
				return true;
			}
			// Centre-host links load here and keep access to the mngo_user bridge.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The check avoids setting GONE again on the progress bar when it is already hidden.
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
}
