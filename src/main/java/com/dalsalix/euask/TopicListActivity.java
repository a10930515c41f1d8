/*
 * Shows a paged topic list of one type under a caption, both taken from the extras that
 * OpenActivity puts in the launching intent. The activity builds the layout and supplies the
 * request URL and parameters through the handler interface. The TopicListAdapter does the fetching
 * and paging, and it also serves as the list's item-click and scroll listener. Pull-to-refresh
 * restarts loading from the first page.
 */
package com.dalsalix.euask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import java.util.Map;

public class TopicListActivity extends WiseActivity implements TopicListAdapter.TopicListViewAdapterHandler{
    private ListView mListView;
    private TopicListAdapter mAdapter;
    private String mCaption;
    private SwipeRefreshLayout srl;
    private final static String CAPTION = "caption";
    private final static String TOPICTYPE = "type";
    private String mTopictype;
    private final static int ACTIVITY_RET = 2377;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.fram_discover_page);
	
	// Either extra is null when the activity is started without OpenActivity; the caption then
	// labels the back button and the type is sent as a request parameter.
	mCaption = getIntent().getStringExtra(CAPTION);
	mTopictype = getIntent().getStringExtra(TOPICTYPE);
	srl = (SwipeRefreshLayout) this.findViewById(R.id.srl_d_refresh);
	srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {			
		@Override
		public void onRefresh() {
			// The spinner is stopped at once, because the adapter's footer row shows its own
			// loading state while the request runs.
			mAdapter.LoadData();
			srl.setRefreshing(false);
		}
	});
	initTopicList();
	initTitle();
    }
    
    private void initTitle(){
	// The page title is hidden and the back button, labelled with the caption, takes its place and
	// closes the list.
	this.findViewById(R.id.text_d_title).setVisibility(View.INVISIBLE);
	Button btn = (Button) this.findViewById(R.id.btn_d_back);
	btn.setVisibility(View.VISIBLE);
	btn.setText(mCaption);
	this.findViewById(R.id.btn_d_back).setOnClickListener(new View.OnClickListener() {
	    public void onClick(View view) {
		TopicListActivity.this.finish();
	    }
	});
    }
    private void initTopicList(){
	mListView = (ListView) this.findViewById(R.id.listView_d_topicList);
	mAdapter = new TopicListAdapter(this);
	mListView.setAdapter(mAdapter);
	// One adapter instance provides the rows and also handles item clicks and scroll-driven
	// paging.
	mListView.setOnItemClickListener(mAdapter);
	mListView.setOnScrollListener(mAdapter);
	mAdapter.LoadData();
    }

    public void updatePage() {
	mAdapter.notifyDataSetInvalidated();
    }

    @Override
    public String getUrl(int pageIdx, Map<String, String> params) {
	// params already holds per_page from the adapter; this adds the page number, the topic type
	// and the current user id, then names the endpoint.
	params.put("page", String.valueOf(pageIdx));
	params.put("type", mTopictype);
	params.put("user_id", EuUser.UserInfo.getUserid());
	return EuConst.URL_Topics;
    }

    @Override
    public Activity getActivity() {
	return this;
    }
 
    
    public static void OpenActivity(Activity context, String type, String caption){
    	Intent intent = new Intent(context, TopicListActivity.class);
    	intent.putExtra(CAPTION, caption);
    	intent.putExtra(TOPICTYPE, type);
    	// Started for a result with the request code 2377.
    	context.startActivityForResult(intent, ACTIVITY_RET);
    }
}
