/*
 * Discover tab listing unanswered topics. Its view is inflated once and kept across view
 * recreation. A TopicListAdapter serves as the list's adapter and as its click and scroll
 * listener, and it loads data at creation and again on a swipe refresh. The adapter calls back
 * getUrl to build the request for each page.
 */
package com.dalsalix.euask;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Map;

public class FragmentDiscover  extends Fragment implements View.OnClickListener, TopicListAdapter.TopicListViewAdapterHandler {
	private View mView = null;	
	private ListView mListView;
	private TopicListAdapter mAdapter;
	private SwipeRefreshLayout srl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view is returned on later calls, so the list and its adapter are built, and
		// first loaded, only once.
		if (mView == null) { 
			mView = inflater.inflate(R.layout.fram_discover_page, null);
			srl = (SwipeRefreshLayout) mView.findViewById(R.id.srl_d_refresh);
			srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					mAdapter.LoadData();
					// The spinner is turned off as soon as LoadData returns, not when new data
					// arrives.
					srl.setRefreshing(false);
				}
			});
			initTitle();  
			initTopicList();
		} 
		return mView;
	}
	
	private void initTitle() { 
		
	}
	
	private void initTopicList() { 
		mListView = (ListView) mView.findViewById(R.id.listView_d_topicList);
		mAdapter = new TopicListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
		mListView.setOnScrollListener(mAdapter);
		mAdapter.LoadData(); 
	}

	@Override
	public View getView() {
		return mView;
	}	
	
	public boolean onBackPressed() {
		return false;
	} 

	@Override
	public void onClick(View v) { 
		
	}

	public void updatePage() {
		mAdapter.notifyDataSetInvalidated();
	}

	@Override
	public String getUrl(int page, Map<String, String> params) {
		// Fills the request parameters: the page number as text plus the unanswered type, so page
		// 2 sends page="2" and type="unanswered" to the topics endpoint.
		params.put("page", String.valueOf(page));
		params.put("type", "unanswered"); 
		return EuConst.URL_Topics;
	}


}
