/*
 * The view is inflated once and kept across later onCreateView calls, while the messages URL is
 * loaded again on each call. The web view is given this fragment as its holder, so page title
 * changes arrive in onTitleChanged and update the caption.
 */
package com.dalsalix.euask;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsalix.controls.EuaskWebView;

/**
 * Message tab: the user's messages page in a web view.
 */
public class FragmentMessage extends Fragment implements EuaskWebView.WebViewHolder {
	private View mView = null;
	private TextView mCaption;
	private EuaskWebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing the cached view keeps the web view and its caption, so init runs only once per
		// fragment instance.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fram_message_page, null);
			mCaption = (TextView) mView.findViewById(R.id.textView_m_caption);
			mWebView = (EuaskWebView) mView.findViewById(R.id.webView_m_view);
			mWebView.init(this);
		}
		mWebView.loadUrl(EuConst.URL_Message);
		return mView;
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void onTitleChanged(String title) {
		mCaption.setText(title);
	}
}
