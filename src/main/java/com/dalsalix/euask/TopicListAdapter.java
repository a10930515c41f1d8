/*
 * Loads topics page by page from a URL supplied by the handler and renders them as list rows,
 * followed by a footer row that shows loading, error or end-of-list status. A request for page N
 * sends per_page=30, and the reply's "topics" array is appended to the data. A full page marks
 * more data as available, and scrolling close to the end then fetches the next page. A short or
 * empty page stops paging, and a failed reply lets the footer retry on click. isLoading together
 * with the current download thread makes sure only one request runs at a time and that results
 * from a cancelled request are dropped. Author avatars are downloaded per row and cached by URL.
 */
package com.dalsalix.euask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsalix.compont.HttpData;
import com.dalsalix.things.Utils;
import com.dalsalix.views.ListViewAdapter;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListAdapter extends ListViewAdapter<JSONObject> implements
	HttpData.HttpCompleted<JSONObject>, AbsListView.OnScrollListener, ListViewAdapter.ListViewAdapterHandler<JSONObject>, View.OnClickListener,
	AdapterView.OnItemClickListener {	
	/**
	 * The page size: a reply with fewer topics than this ends paging.
	 */
	public static final int PAGE_COUNT = 30;
	/**
	 * HTTP_INIT means nothing has been requested since the last reset, DATA_MORE means the last
	 * page was full, DATA_NO_MORE means a short or empty page arrived, and HTTP_ERROR means the
	 * last reply was missing or reported an error.
	 */
	private enum HTTP_STATE {
	    HTTP_INIT, HTTP_ERROR, DATA_MORE, DATA_NO_MORE,
	}

	private int mPageIdx = 1;
	private HTTP_STATE mHttpStatus = HTTP_STATE.HTTP_INIT;
    private boolean isLoading;
    /**
     * Static and synchronized, so avatars downloaded by any adapter instance are shared, and
     * ViewHolder callbacks can write to it from download threads.
     */
    private static Map<String, Bitmap> mUserLogo =  Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private TopicListViewAdapterHandler handler;
    /**
     * The running download. It is null when idle, and onHttpCompleted compares against it to tell
     * current results from stale ones.
     */
    private HttpData.DownloadThread thread;
    
    public static interface TopicListViewAdapterHandler {
	public Activity getActivity();
	public String  getUrl(int pageIdx, Map<String, String> params);
    }


    public TopicListAdapter(TopicListViewAdapterHandler h) {
	super(null);
	mHandler = this;
	handler = h;
    }
    
    public HTTP_STATE getHttpStatus(){
	return mHttpStatus;
    }
    
    public boolean isLoading(){
	return isLoading;
    }

    /**
     * clearData resets the page to 1 and cancels any running request, so the fetch that follows
     * always starts from the first page.
     */
    public void LoadData() {
	clearData();
	notifyDataSetChanged();
	getNextTopics(mPageIdx);
    }
    private void getNextTopics(int pageIdx) {
	// Stops duplicate requests while one is in flight and stops requests once the end of the list
	// has been reached.
	if (!isLoading && mHttpStatus != HTTP_STATE.DATA_NO_MORE) {
	    HashMap<String, String> params = new HashMap<String, String>();
	    params.put("per_page", String.valueOf(PAGE_COUNT));	    
	    String url = handler.getUrl(pageIdx, params);
	    if (url != null && !url.equals("")) {
		// beginLoadData always returns true here, so this sets isLoading and refreshes the footer
		// to its loading state before the request starts.
		if (beginLoadData()) {
		    notifyDataSetChanged();
		    thread = HttpData.asyncGetUrl(url, params, this);
		}
	    }
	}
    }
    @Override
    public void onHttpCompleted(final JSONObject json, String url) {
	// Records the delivering thread so that the UI-thread task can check it is still the current
	// download.
	final Thread caller = Thread.currentThread();
	if (thread != null && thread.isCanceled()){
	    return;
	} else {
    	    handler.getActivity().runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    		    // After a cancel in clearData, or after endLoadData has cleared the field, thread
    		    // no longer matches, so the stale result is discarded without touching the data.
    		    if (caller != thread)
    			return;
    		    // The state defaults to error and is only replaced when the reply is non-null and
    		    // its "err" field is empty or absent.
    		    mHttpStatus = HTTP_STATE.HTTP_ERROR;
    		    if (json != null) {
    			String err = json.optString("err");
    			if ("".equals(err)) {
    			    JSONArray array = json.optJSONArray("topics");
    			    if (array == null || array.length() == 0) {
    				mHttpStatus = HTTP_STATE.DATA_NO_MORE;
    			    } else {

    				// Entries that are not JSON objects are logged and skipped, and the rest are
    				// still appended.
    				for (int idx = 0; idx < array.length(); idx++) {
    				    try {
    					mData.add(array.getJSONObject(idx));
    				    } catch (JSONException e) {
    					e.printStackTrace();
    				    }
    				}
    				// Example: 30 topics give DATA_MORE and the next page index, while 12 topics
    				// give DATA_NO_MORE, so no further requests are made.
    				if (array.length() < PAGE_COUNT) {
    				    mHttpStatus = HTTP_STATE.DATA_NO_MORE;
    				} else {
    				    mHttpStatus = HTTP_STATE.DATA_MORE;
    				}
    			    }
    			}
    			// Only a full page advances the page index. An error keeps it, so a retry asks for
    			// the same page again.
    			switch (mHttpStatus) {
    			case DATA_MORE:
    			    mPageIdx += 1;
    			    break;
    			case HTTP_ERROR:
    			case DATA_NO_MORE:
    			case HTTP_INIT:
    			}
    		    }
    		    endLoadData();
    		    notifyDataSetChanged();
    		}
    	    });
    	}
    }

    @Override
    public int getCount() {
	// Before the first request there is no footer. Afterwards one extra row is always counted for
	// the footer.
	if (mHttpStatus == HTTP_STATE.HTTP_INIT && !isLoading)
	    return mData.size();
	return mData.size() + 1;
    }
    @Override
    public JSONObject getItem(int position) {
	// The footer position has no topic behind it.
	if (position == mData.size())
	    return null;
	return super.getItem(position);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
	    int visibleItemCount, int totalItemCount) {
	// Fetches once the visible window reaches the last screenful. Example: with 31 rows and 10
	// visible, the condition holds from firstVisibleItem 12 onward.
	if (mHttpStatus == HTTP_STATE.DATA_MORE
		&& firstVisibleItem + visibleItemCount > totalItemCount
			- visibleItemCount) {
	    getNextTopics(mPageIdx);
	}
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void clearData() {
	mData.clear();
	mHttpStatus = HTTP_STATE.HTTP_INIT;
	mPageIdx = 1;
	// Cancelling and ending the load clears isLoading and the thread reference, so a following
	// getNextTopics is not blocked and the old reply is ignored.
	if (thread != null){
	    thread.cancel();
	    endLoadData();
	}
	notifyDataSetChanged();
    }
    @Override
    public View getView(int position, JSONObject data, View view,
	    ViewGroup parent) {
	if (position >= mData.size()) {
	    // Footer views carry no tag while topic rows carry a ViewHolder, so a recycled topic row
	    // is never reused as the footer.
	    if (view == null || view.getTag() != null) {
		view = Utils.createView(handler.getActivity(),R.layout.control_listloading_item, parent);
		// the id marks the footer so a click on it retries the load
		view.setId(R.string.msg_loadingerror);
		view.setOnClickListener(this);
	    }
	    if (isLoading) {
		((TextView) view.findViewById(R.id.text_tl_msg)).setText(R.string.msg_loading);
		view.findViewById(R.id.progress_tl_1).setVisibility(View.VISIBLE);
	    } else {
		view.findViewById(R.id.progress_tl_1).setVisibility(View.GONE);
		switch (mHttpStatus) {
		case HTTP_INIT:
		case DATA_MORE:
		    ((TextView) view.findViewById(R.id.text_tl_msg)).setText("");
		    break;
		case HTTP_ERROR:
		    ((TextView) view.findViewById(R.id.text_tl_msg)).setText(R.string.msg_loadingerror);
		    break;
		case DATA_NO_MORE:
		    ((TextView) view.findViewById(R.id.text_tl_msg)).setText(R.string.msg_nomore);
		    break;
		default:
		    break;
		}
	    }
	} else {
	    ViewHolder vw;
	    // A tagless recycled view is a footer and cannot be reused as a topic row, so a fresh row
	    // is inflated.
	    if (view == null || view.getTag() == null){
		view = Utils.createView(handler.getActivity(), R.layout.control_topiclist_item, parent);
		vw = new ViewHolder();
		view.setTag(vw);
		vw.titleView = (TextView) view.findViewById(R.id.textView_topicTitle);
		vw.titleView.setOnClickListener(this);
		vw.logoView = (ImageView) view.findViewById(R.id.imageView_u_logo1);
		vw.logoView.setOnClickListener(this);
		vw.messageCountView = (TextView) view.findViewById(R.id.view_messageCount);		
		vw.userinfo = (TextView) view.findViewById(R.id.textView_topicuser);
		vw.pay = (TextView) view.findViewById(R.id.textView_pay);
		vw.answered = (TextView) view.findViewById(R.id.textView_best_answer);
		vw.integral = (TextView) view.findViewById(R.id.textView_reward_integral);
	    } else {
		vw = (ViewHolder) view.getTag();
	    }
	    JSONObject json = getItem(position);
	    try {
		// getString throws on a missing title, URL or content. The exception is only logged, and
		// that row keeps whatever the fields after the failure showed before.
		vw.topicid = json.optInt("topic_id");
		vw.titleView.setText(json.getString("topic_title"));
		vw.titleView.setTag(json.getString("topic_url"));
		
		vw.contentView = (TextView) view.findViewById(R.id.textView_topicContent);
		vw.contentView.setText(json.getString("topic_content"));
		
		if (json.has("author_url")) {
		    vw.logoView.setVisibility(View.VISIBLE);
		    vw.logoView.setTag(json.getString("author_url"));
		    String user_avatar = json.optString("author_avatar");
		    // avatarUrl records which avatar this recycled row currently expects, so a late
		    // download for a previous row is not shown here.
		    vw.avatarUrl = user_avatar;
		    if (mUserLogo.containsKey(user_avatar)) {
			vw.logoView.setImageBitmap(mUserLogo.get(user_avatar));
		    } else {
			vw.logoView.setImageResource(R.drawable.blank_avatar);
			// The blank avatar stays until the download arrives, and an empty avatar URL is never
			// requested.
			if (!user_avatar.equals("")){
			    HttpData.asyncGetUrl(user_avatar, null, vw);
			}
		    }
		} else {
		    vw.logoView.setVisibility(View.GONE);
		}
		// A count of 0, or no count at all, hides the badge.
		if (json.optInt("topic_comment_count") == 0){
		    vw.messageCountView.setVisibility(View.GONE);
		} else {
    		    vw.messageCountView.setVisibility(View.VISIBLE);
    		    vw.messageCountView.setText(json.getString("topic_comment_count"));
		}
		if (json.has("author_username")){
		    vw.userinfo.setVisibility(View.VISIBLE);
		    String s = handler.getActivity().getResources().getString(R.string.text_topicuser);
		    // The text_topicuser resource is a MessageFormat pattern: argument 0 is the author
		    // name and argument 1 is the creation time, which is empty when absent.
		    s = MessageFormat.format(s, json.getString("author_username"), json.optString("topic_create_at"));
		    vw.userinfo.setText(s);
		} else {
		    vw.userinfo.setVisibility(View.GONE);
		}
		
		if (json.optInt("topic_best_answer_comment_id") > 0){
		    vw.answered.setVisibility(View.VISIBLE);
		    vw.answered.setText(R.string.text_answered);
		} else {
		    vw.answered.setVisibility(View.GONE);
		}
		
		// optDouble returns NaN when the field is missing, and NaN > 0 is false, so the reward
		// label is then hidden.
		double pay = json.optDouble("topic_reward");
		if (pay > 0){
		    vw.pay.setVisibility(View.VISIBLE);
		    vw.pay.setText(MessageFormat.format(handler.getActivity().getResources().getString(R.string.text_reward), pay));
		} else {
		    vw.pay.setVisibility(View.GONE);
		}
		
		int integral = json.optInt("topic_point");
		if (integral > 0){
		    vw.integral.setVisibility(View.VISIBLE);
		    // The img tag is only a placeholder that the ImageGetter replaces with the integral
		    // drawable, placed in front of the point count.
		    vw.integral.setText(Html.fromHtml("<img src=\"0\"/> " + String.valueOf(integral), new Html.ImageGetter() {				
			@Override
			public Drawable getDrawable(String source) {
			    Drawable drawable = handler.getActivity().getResources().getDrawable(R.drawable.integral);
			    // The icon is 15 by 14 units multiplied by EuConst.SCALE.
			    drawable.setBounds(0, 0, (int)(15* EuConst.SCALE), (int)(14* EuConst.SCALE));
			    return drawable;
			}
		    }, null));
		} else {
		    vw.integral.setVisibility(View.GONE);
		}
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	}
	return view;
    }
    
    /**
     * Holds one topic row's views and also receives that row's avatar download, applying it later
     * on the UI thread.
     */
    private class ViewHolder implements HttpData.HttpCompleted<Bitmap>, Runnable  {
	public TextView titleView, contentView, messageCountView, userinfo, pay, answered, integral;
	public ImageView logoView;
	public int topicid;
	public String avatarUrl;
	private Bitmap userLogo;
	@Override
	public void onHttpCompleted(Bitmap obj, String url) {
	    // The first bitmap downloaded for a URL is cached, and a null result is never stored.
	    if (obj != null && !mUserLogo.containsKey(url))
		mUserLogo.put(url, obj);
	    // The bitmap is applied only if the row still expects this URL. Otherwise the row has been
	    // recycled for another topic and only the cache keeps the image.
	    if (url.equals(avatarUrl)){
		userLogo = obj;
		// post runs this holder's run() on the UI thread, where a null bitmap falls back to the
		// blank avatar.
		logoView.post(this);
	    }
	}
	@Override
	public void run() {
	    if (userLogo == null)
		logoView.setImageResource(R.drawable.blank_avatar);
	    else
		logoView.setImageBitmap(userLogo);
	}
    }

    @Override
    public void onClick(View v) {
	switch(v.getId()){	
	// The footer is given this string resource id as its view id, so a click on it retries the
	// current page.
	case R.string.msg_loadingerror:
	    getNextTopics(mPageIdx);
	    break;
	case R.id.textView_topicTitle:
	    String url = (String) v.getTag();
	    WebActivity.OpenActivity(handler.getActivity(), url, ((TextView)v).getText().toString());
	    break;
	case R.id.imageView_u_logo1:
	    url = (String) v.getTag();
	    WebActivity.OpenActivity(handler.getActivity(), url, R.string.text_userinfo);
	    break;
	}
	
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// Topic rows carry a ViewHolder tag and open like a click on their title. The footer has no
	// tag and retries only after an error.
	ViewHolder holder = (ViewHolder) view.getTag();
	if (holder != null){
	    onClick(holder.titleView);	   
	} else {
	    if (getHttpStatus() == HTTP_STATE.HTTP_ERROR){
		getNextTopics(mPageIdx);
	    }
	}
    }
    
    /**
     * Always returns true. getNextTopics starts the request only when this succeeds.
     */
    public boolean beginLoadData() {
	isLoading = true;
	return true;
    }

    public boolean endLoadData() {
	isLoading = false;
	thread = null;
	return true;
    }
}
