/*
 * An Android screen that shows a web page, taking the page URL from the "url" extra and the title
 * from the "content" extra, with a loading dialog that shows percent progress. The WebView is
 * created in onResume through init, not in initView. Its chrome client sends progress through
 * myHandler, which updates the dialog and hides it at 100. The loadFinish flag decides whether
 * onResume reloads the page and whether onTrimMemory only stops loading or destroys the WebView.
 * Both the title-bar back button and the back key step back through web history before closing.
 */
package com.mellalix.didi.client.didi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.view.DialogLoading;

import java.lang.reflect.Field;

@SuppressLint("SetJavaScriptEnabled")
public class DididZone extends BaseActivity {
	private WebView vWebView;
	private Intent intent;
	private DialogLoading loading = null;
	/**
	 * Read and written by the chrome client, myHandler, onResume and onTrimMemory.
	 */
	private boolean loadFinish = false;
	
	/**
	 * Turns arg1 into "n%" text on the dialog. At 100 it marks the page finished and hides the
	 * dialog.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			int progress = msg.arg1;
			loading.setText(progress + "%");
			if (progress == 100) {
				loadFinish = true;
				loading.hide();
			}
		}
	};

	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initView() {
		setContentView(R.layout.dididzone);
		intent = getIntent();
		
		CommonTitleBar.addLeftBackAndMidTitle(DididZone.this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(vWebView.canGoBack()){
					vWebView.goBack();
				}else{
					finish();
				}
			    			
			}
		}, intent.getStringExtra("content"));
		// The dialog is shown before any WebView exists, so progress can be displayed from the
		// first load.
		loading = new DialogLoading(this);
		loading.show();
	}
	
	/**
	 * The handler does not read what. Only arg1, the 0–100 progress, is used.
	 */
	private void sendHandleMsg(int progress){
		Message msg = myHandler.obtainMessage();
		msg.what = 0;
		msg.arg1 = progress;
		myHandler.sendMessage(msg);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvent() {
	}
	
	private void init(){
		// Built with the application context and added to linear_zone at run time, so onDestroy
		// and onTrimMemory must detach it.
		vWebView = new WebView(ClientApplication.getApplication());
		LinearLayout mll = (LinearLayout) findViewById(R.id.linear_zone);
		mll.addView(vWebView);
		vWebView.getSettings().setCacheMode(
				WebSettings.LOAD_DEFAULT);
		vWebView.getSettings().setJavaScriptEnabled(true);
		vWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel(); // 证书无效时不继续加载
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		vWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Messages are sent only while the dialog is showing. After the dialog hides at
				// 100, later progress never reaches the handler. For example, progress 40 shows
				// "40%".
				if (progress < 100) {
					loadFinish = false;
				} else {
					loadFinish = true;
				}
				if(loading!=null){
					if(loading.isShowing()){
						sendHandleMsg(progress);
					}
				}
			}
		});
		vWebView.loadUrl(intent.getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result ;
		// Goes back in web history while there is any. Otherwise it uses the default back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && vWebView.canGoBack()) {
			vWebView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A page still loading is reloaded with the dialog shown again. Without a WebView (first
		// start, or destroyed by onTrimMemory) init builds one; a loaded page is left as it is.
		if(!loadFinish&&vWebView!=null){
			loading.show();
			vWebView.reload();
		}else if(vWebView==null){
			init();
		}
	}
	
	@Override
	 protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its parent before destroy. Pending messages are cleared
		// because handleMessage uses loading, which is set to null here.
		if (vWebView != null) {
			LinearLayout mll = (LinearLayout) findViewById(R.id.linear_zone);
			mll.removeView(vWebView);
			vWebView.destroy();
			vWebView = null;
		}
		loading.dismiss();
		loading = null;
        myHandler.removeCallbacksAndMessages(null);
        myHandler = null;
        System.gc();
	}
	
	//通过反射将 WebView 内部 sConfigCallback 的 mWindowManager 替换为传入的对象
	public void setConfigCallback(WindowManager windowManager) {  
	    try {  
	        Field field = WebView.class.getDeclaredField("mWebViewCore");  
	        field = field.getType().getDeclaredField("mBrowserFrame");  
	        field = field.getType().getDeclaredField("sConfigCallback");  
	        field.setAccessible(true);  
	        Object configCallback = field.get(null);  
	  
	        if (null == configCallback) {  
	            return;  
	        }  
	  
	        field = field.getType().getDeclaredField("mWindowManager");  
	        field.setAccessible(true);  
	        field.set(configCallback, windowManager);  
	    } catch (Exception e) {  
	    }  
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Acts only on TRIM_MEMORY_UI_HIDDEN. A page still loading is stopped and loadFinish stays
		// false, so onResume reloads it. A finished page's WebView is destroyed and set to null,
		// so onResume runs init and loads the URL again.
		if(level == TRIM_MEMORY_UI_HIDDEN&&vWebView!=null){
			if(!loadFinish){
				vWebView.stopLoading();
			}else{
				vWebView.removeAllViews();
				vWebView.destroy();
				LinearLayout mll = (LinearLayout) this.findViewById(R.id.linear_zone);
				mll.removeAllViews();
				vWebView = null;
			}		
		}
	}
}
