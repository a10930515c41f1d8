/*
 * WebView that hosts the app's pages; init wires a JavaScript bridge, a chrome client for dialogs,
 * progress and titles, and a view client that routes link clicks. loadUrl appends the login token
 * and records the URL in mUrl. PreLoading lets only that exact URL load in place, opens other
 * same-host links in a new WebActivity, and sends any other host to the system browser.
 * callJavaScript makes sure the page's APP script is present, then calls into it. init must run
 * before any load, since loadUrl and both clients reach mHolder.
 */
package com.dalsalix.controls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.dalsalix.euask.EuConfig;
import com.dalsalix.euask.EuConst;
import com.dalsalix.euask.R;
import com.dalsalix.euask.WebActivity;

import java.util.Map;

public class EuaskWebView extends WebView {
	/**
	 * Supplies the activity used for dialogs, screens and config, and receives page title changes.
	 */
	public interface WebViewHolder
	{
		Activity getActivity();
		void onTitleChanged(String title);
	}
	private WebViewHolder mHolder;
	private EuaskWebInterface mJsInterface;

	public EuaskWebView(Context context) {
		super(context);
	}

	@SuppressLint("NewApi") public EuaskWebView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public EuaskWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor, the one used for layout inflation, creates the progress bar that
	 * onProgressChanged drives.
	 */
	public EuaskWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
		// Full-width strip 10 px tall, pinned at the top-left through WebView's absolute-layout
		// params; it stays hidden until a page reports progress.
		mProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT ,10,0,0));
		addView(mProgressBar);
			
		mProgressBar.setVisibility(View.GONE);

	}

	private ProgressBar mProgressBar;

	private ChromeWebClientEx  mChromeClient;
	private WebClientEx mWebClient;
	
	@SuppressLint("SetJavaScriptEnabled") public void init(WebViewHolder holder){
		mHolder = holder;

		WebSettings websettings = this.getSettings();

		websettings.setJavaScriptEnabled(true);                                  // 支持js
		websettings.setJavaScriptCanOpenWindowsAutomatically(true);
		websettings.setGeolocationEnabled(true);

		// Pages are always fetched from the network, never from the cache.
		websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mJsInterface = new EuaskWebInterface(holder.getActivity());
		mJsInterface.setWebView(this);

		
		this.addJavascriptInterface(mJsInterface, "EuaskWebInterface");

		mChromeClient = new ChromeWebClientEx();
		this.setWebChromeClient(mChromeClient);
		
		mWebClient = new WebClientEx(); 
		this.setWebViewClient(mWebClient);
	}

	public static String getUrlAction(String url) {
		if (url == null) return null;
		String[] arrSplit=url.split("[/]"); 
		String action = arrSplit[arrSplit.length-1];
		
		if (action == null) {
			return null;
		}

		if (action.contains("?")){
			action = action.substring(0, action.indexOf('?'));
		} else if (action.contains("&")){
			action = action.substring(0, action.indexOf('&'));
		}
		return action;		
	}

	/**
	 * Returning false lets this view load the URL itself, while true cancels it here after handing
	 * it elsewhere. Only the exact URL last passed to loadUrl, token included, stays in this view.
	 */
	private boolean PreLoading(String url){
		if (url.equals(mUrl))
			return false;
		
		Uri uri = Uri.parse(url);   
		
		if (EuConst.HOME.equals(uri.getHost()))
		{
			WebActivity.OpenActivity(mHolder.getActivity(), url, "");
			return true;
		}
		else 
		{
			openBrowser(uri);
			return true;
		}

	}
	
	private void openBrowser(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mHolder.getActivity().startActivity(intent);   
	}


	private String mUrl;
	
	public void loadUrl(String url){
		if (EuConfig.getConfig(mHolder.getActivity()).IsLogined()) {
			if (url.contains("?")){
				url += String.format("&token=%s", EuConfig.getConfig(mHolder.getActivity()).getToken());
			}else {
				url += String.format("?token=%s", EuConfig.getConfig(mHolder.getActivity()).getToken());
			}
		}
		// Stored with the token appended, so PreLoading compares against the URL actually loaded.
		mUrl = url;
		super.loadUrl(url);
	}

	/**
	 * No token is added on this path.
	 */
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders){
		mUrl = url;
		super.loadUrl(url, additionalHttpHeaders);
	}

    public enum JSFUNCTION_ID{
    	SET_TOKEN,
    	COMMENT_RET
    }
    


	public void onTitleChanged(String title) {
		mHolder.onTitleChanged(title);
	}

    private void loadJavaScript(){
    	// Adds a script tag for EuConst.URL_JS only when the global APP is undefined, so repeated
    	// calls do not load it twice. super.loadUrl is used so that no token is appended and mUrl
    	// is left unchanged.
    	super.loadUrl(String.format("javascript:if(typeof APP==\"undefined\"){var s=document.createElement(\"script\");"
    			+ "s.src=\"%s\";document.body.appendChild(s);}", EuConst.URL_JS));
    }
    
    public void callJavaScript(JSFUNCTION_ID id, Object r){
    	loadJavaScript();
    	
    	String script = null;
    	switch (id){
		case SET_TOKEN:
			script = String.format("javascript:APP.setToken(\"%s\")", 
					EuConfig.getConfig(mHolder.getActivity()).getToken());
			break;
		case COMMENT_RET:
			// r is inserted through its toString, inside double quotes.
			script = String.format("javascript:APP.showComment(\"%s\")", 
					r);
			break;
    	}

    	if (script != null)
        	super.loadUrl(script);
    }

    
    @SuppressWarnings("deprecation")
	public static class ChromeWebClientEx extends WebChromeClient{
    	/**
    	 * Returning true replaces the browser's alert with a native dialog. The dialog cannot be
    	 * dismissed except by OK, so the page's script is released only through result.confirm.
    	 */
    	@Override
    	public boolean onJsAlert(WebView view, String url, String message,
    			final JsResult result) {

    		AlertDialog.Builder builder = new AlertDialog.Builder( ((EuaskWebView)view).mHolder.getActivity())
    		.setTitle(R.string.Alert)
    		.setMessage(message)
    		.setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				result.confirm();
    			}})
    			.setCancelable(false);

    		builder.create().show();

    		return true;
    	}

    	/**
    	 * OK and Cancel decide the boolean that the page's confirm() call receives.
    	 */
    	@Override
    	public boolean onJsConfirm(WebView view, String url, String message,
    			final JsResult result) {
    		AlertDialog.Builder builder = new AlertDialog.Builder( ((EuaskWebView)view).mHolder.getActivity())
    		.setTitle(R.string.Confirm)
    		.setMessage(message)
    		.setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				result.confirm();
    			}})
    			.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					result.cancel();
    				}});

    		builder.create().show();

    		return true;
    	}

    	/**
    	 * At 100 the bar hides; any lower value shows it and sets its level, so 40 gives a visible
    	 * bar at 40.
    	 */
    	@Override
    	public void onProgressChanged(WebView view, int newProgress) {
    		if (newProgress == 100)
    		{
    			((EuaskWebView)view).mProgressBar.setVisibility(View.GONE);
    		}
    		else
    		{
    			if (((EuaskWebView)view).mProgressBar.getVisibility() == View.GONE)
    			{
    				((EuaskWebView)view).mProgressBar.setVisibility(View.VISIBLE);
    			}
    			((EuaskWebView)view).mProgressBar.setProgress(newProgress);
    		}
    		super.onProgressChanged(view, newProgress);
    	}

		/**
		 * The title is passed on to the holder through onTitleChanged.
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			
			((EuaskWebView)view).onTitleChanged(title);
		}

		/**
		 * Forwards to the two-argument overload and drops requestedOrientation.
		 */
		@Override
		public void onShowCustomView(View view, int requestedOrientation,
				WebChromeClient.CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}

		public void onHideCustomView() {
			super.onHideCustomView();
		}

    }

    /**
     * Link clicks go through PreLoading, while the other overrides only call the defaults.
     */
    public static class WebClientEx extends WebViewClient{
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		return ((EuaskWebView)view).PreLoading(url);			
    	}
    	@Override
    	public void onPageFinished(WebView view, final String url) {
    		super.onPageFinished(view, url);
    	}

    	@Override
    	public void onReceivedError(WebView view, int errorCode, String description,
    			String failingUrl) {
    		super.onReceivedError(view, errorCode, description, failingUrl);
    	}

    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		super.onPageStarted(view, url, favicon);
    	}
    }
}
