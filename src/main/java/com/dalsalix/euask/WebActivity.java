/*
 * Shows a URL in an EuaskWebView under a caption bar, with the URL and caption passed as intent
 * extras by the OpenActivity helpers. Lifecycle calls are forwarded to the web view, and results
 * from the answer and login screens are passed into the page as JavaScript calls. The caption
 * follows the page title when it changes. Opening a topic page records its numeric id in the local
 * read-topic table.
 */
package com.dalsalix.euask;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalsalix.controls.EuaskWebView;
import com.dalsalix.things.EuDataBase;

import java.util.Map;

public class WebActivity extends WiseActivity implements EuaskWebView.WebViewHolder {
	/**
	 * Request code used when this screen is launched for a result.
	 */
	public static final int ACTIVITY_RET = 2706;
	public static final String URL = "url";
	public static final String CAPTION = "caption";

	protected EuaskWebView mWebView;
	private String theUrl;

	private TextView mCaption = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_webwiew);

		theUrl = getIntent().getStringExtra(URL);
		String caption = getIntent().getStringExtra(CAPTION);

		// Tapping the caption bar closes the screen.
		findViewById(R.id.textView_w_caption).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View s) {
				WebActivity.this.finish();
			}});

		mWebView = (EuaskWebView) findViewById(R.id.webView_w_view);
		// Hands the web view this holder before any URL is loaded.
		mWebView.init(this);

		mCaption = (TextView) findViewById(R.id.textView_w_caption);
		mCaption.setText(caption);

		mWebView.loadUrl(theUrl);

		// mark the opened topic as read
		if ("show-topic".equals(EuaskWebView.getUrlAction(theUrl))) {
			// Example: for a show-topic URL ending "?id=42", idstr is "42" and topic 42 is stored
			// as read. A missing or non-numeric id stores nothing.
			if (theUrl.indexOf("id=")==-1) {
				return ;
			}
			
			String idstr = Uri.parse(theUrl).getQueryParameter("id");
			
			if (idstr==null ||!idstr.matches("\\d+")) {
				return ;
			}
			
			Integer id = Integer.valueOf(idstr);
			if (id == null) {
				return ;
			}

			EuDataBase.getDb(this).addReaded(id);
		}
	}

	@Override
	protected void onResume() {
		mWebView.onResume();

		super.onResume();
	}

	@Override
	protected void onPause() {
		mWebView.onPause();

		super.onPause();
	}

	@Override
	protected void onStop() {
		mWebView.stopLoading();

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case AnswerActivity.ACTIVITY_RET:
			if (resultCode == RESULT_OK) {
				// Passes the comment text returned by the answer screen into the page.
				mWebView.callJavaScript(EuaskWebView.JSFUNCTION_ID.COMMENT_RET,
						data.getStringExtra(AnswerActivity.COMMENT_RET));
			}
			break;
		case LoginActivity.ACTIVITY_RET:
			if (resultCode == RESULT_OK) {
				// After a successful login the page is told to refresh its token; no argument is
				// sent.
				mWebView.callJavaScript(EuaskWebView.JSFUNCTION_ID.SET_TOKEN, null);
			}
			break;
		}
	}

	/**
	 * Looks up the caption string resource and delegates to the String overload.
	 */
	public static void OpenActivity(Activity activity, String url, int caption) {
		String s = activity.getResources().getString(caption);
		OpenActivity(activity, url ,s);
	}

	public static void OpenActivity(Activity activity, String url,
			Map<String, String> params, int caption) {
		String s = activity.getResources().getString(caption);
		OpenActivity(activity, url ,s);
	}

	public static void OpenActivity(Activity activity, String url, String caption) {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra(URL, url);
		intent.putExtra(CAPTION, caption);
		activity.startActivityForResult(intent, ACTIVITY_RET);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onTitleChanged(String title) {
		// Guards against title callbacks arriving before onCreate has found the caption view.
		if (mCaption != null) {
			mCaption.setText(title);
		}
	}
}
