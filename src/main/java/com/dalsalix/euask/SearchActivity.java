/*
 * Shows topics matching a search keyword in a list fed by TopicListAdapter, which gets its request
 * URL and parameters from getUrl. A keyword comes from the launching intent or from the user
 * submitting the edit box. Each submission stores the text in mKeyWord, reloads the adapter and
 * hides the keyboard.
 */
package com.dalsalix.euask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

public class SearchActivity extends WiseActivity implements TopicListAdapter.TopicListViewAdapterHandler, View.OnClickListener{
	private TextView mDone;
	private EditText mEditKey;
	private ListView  mListView;
	
	private TopicListAdapter mAdapter;
	private static final String KEY = "key";
	private static final int ACTIVITY_RET = 2341;
	
	/**
	 * Read by getUrl on every page load; an empty value means no search request is built.
	 */
	private String mKeyWord = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		
		mEditKey = (EditText)findViewById(R.id.edit_search_key);
		
		mEditKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, including the simulated one from onCreate, starts a fresh
				// load with the current text.
				mKeyWord = mEditKey.getText().toString();
				mAdapter.LoadData();
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(mEditKey.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				return true;
			}
		});
		initTitle();
		// Must run before the onEditorAction call below, because the editor listener calls into
		// mAdapter.
		initTopicList();
		mKeyWord = getIntent().getStringExtra(KEY);
		if (mKeyWord != null) {
			mEditKey.setText(mKeyWord);
			// Simulates pressing the action key so a keyword passed through OpenActivity is
			// searched at once.
			mEditKey.onEditorAction(0);
			mListView.setOnItemClickListener(mAdapter);
		}
	}
	
	private void initTitle() {
		mDone = (TextView)findViewById(R.id.textView_s_done);
		mDone.setOnClickListener(this);
	}
	
	private void initTopicList() {
		mListView = (ListView)findViewById(R.id.listView_s_result);
		mAdapter = new TopicListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.textView_s_done:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public String getUrl(int page, Map<String, String> params) {
		String url = null;
		
		// An empty keyword yields a null URL. Otherwise the keyword and page are added to params
		// and the search URL is returned; page 2 for "java" adds keyword=java and page=2.
		if (mKeyWord.equals("")) {
			url = null;
		}else {
			params.put("keyword", mKeyWord);
			params.put("page", String.valueOf(page));
			url = EuConst.URL_Search;
		}
		return url;
	}

	@Override
	public Activity getActivity() {
		return this;
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		mListView.requestFocus();
	}
	
	
	/**
	 * Starts the search screen for a result with request code ACTIVITY_RET, passing key as the
	 * initial keyword.
	 */
	public static void OpenActivity(Activity activity, String key) {
		Intent intent = new Intent(activity, SearchActivity.class);
		intent.putExtra(KEY, key);
		activity.startActivityForResult(intent, ACTIVITY_RET);
	}

}
