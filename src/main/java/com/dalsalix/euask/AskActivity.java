/*
 * Guides the user through a three-page ViewPager to post a new question: first a title with a list
 * of matching topics, then the content with point and reward fields and picture upload, then one
 * category. initViewPage builds the pages once and keeps them in views, and the back and next
 * buttons move between them after checking that the title or content is not empty. Each title edit
 * reloads the topic list, whose adapter calls back into getUrl for the search request. Submitting
 * posts the collected fields, and a successful reply hands the new topic back to the caller that
 * used openActivity.
 */
package com.dalsalix.euask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalsalix.compont.HttpData;
import com.dalsalix.things.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AskActivity extends WiseActivity implements View.OnClickListener, 
														 HttpData.HttpCompleted<JSONObject>, 
														 TopicListAdapter.TopicListViewAdapterHandler
{
	
	private ViewPager mPager; 
	/**
	 * The three page views, indexed 0 to 2 in step order; the pager adapter hands out these same
	 * objects, so typed text survives page changes.
	 */
	private ArrayList<View> views;
	private EditText mEdit_Title;
	private EditText mEdit_Content;
	private EditText mEdit_Reward;
	private EditText mEdit_Integral;
	private Categorys.CategoryListAdapter  mCategoryAdapter;
	private TopicListAdapter mTopicAdapter;
	
	private ListView mList_a1;
	
	public static final  int ACTIVITY_RESULT = 2196;
	public static final  String RETURN_OBJ = "ret";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ask);
		
		initViewPage();
	}

	private void initViewPage()
	{
		views = new ArrayList<View>();
		
		View view = Utils.createView(this, R.layout.fram_ask_step1, null);
		view.findViewById(R.id.textView_a1_back).setOnClickListener(this);
		view.findViewById(R.id.TextView_a1_next).setOnClickListener(this);
		mEdit_Title = (EditText) view.findViewById(R.id.edit_a1_title);
		
		mEdit_Title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filterTopic(s.toString());
			}
		});
		mList_a1 = (ListView) view.findViewById(R.id.listView_a1_1);
		mTopicAdapter = new TopicListAdapter(this);
		mList_a1.setAdapter(mTopicAdapter);
		mList_a1.setOnItemClickListener(mTopicAdapter);
		views.add(view);
		
		view = Utils.createView(this, R.layout.fram_ask_step2, null);
		view.findViewById(R.id.textView_a2_back).setOnClickListener(this);
		view.findViewById(R.id.TextView_a2_next).setOnClickListener(this);
		view.findViewById(R.id.btn_ci_uploadimg).setOnClickListener(this);
		mEdit_Content = (EditText) view.findViewById(R.id.edit_ci_content);
		mEdit_Reward = (EditText) view.findViewById(R.id.edit_ci_reward);
		mEdit_Integral = (EditText) view.findViewById(R.id.edit_ci_integral);
		views.add(view);
		
		view = Utils.createView(this, R.layout.fram_ask_step3, null);
		view.findViewById(R.id.textView_a3_back).setOnClickListener(this);
		view.findViewById(R.id.TextView_a3_submit).setOnClickListener(this);
		ListView  list = (ListView) view.findViewById(R.id.listView_a3_category);
		// 1: single selection
		mCategoryAdapter = Categorys.createListAdapter(this, 1, false);
		// A tap replaces the selection with the tapped item alone, by passing its id through
		// setSelectedId.
		list.setOnItemClickListener( new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) 
			{
				mCategoryAdapter.setSelectedId(String.valueOf( mCategoryAdapter.getItem(position).id));
			}
		});
		// createListAdapter returns null until the categories have been requested, and in that
		// case the list is left without an adapter.
		if(mCategoryAdapter!=null)
		{
			list.setAdapter(mCategoryAdapter);
		}
		
		views.add(view);
		
		mPager = (ViewPager) findViewById(R.id.viewpager_a_1);
		mPager.setAdapter(new PagerAdapter(){

			@Override
			public boolean isViewFromObject(View pageView, Object object) {
				return pageView == object;
			}

			@Override
			public int getCount() {
				return views.size();
			}
			

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The prebuilt view is attached rather than inflated, and destroyItem only
				// detaches it, so a page that comes back is the same view with its content intact.
				container.addView(views.get(position));
				return views.get(position);
			}
			
			@Override  
		    public void destroyItem(ViewGroup container, int position, Object object) {   
		       
		        container.removeView(views.get(position));   
		    }  
		});
	}
	
	/**
	 * The string argument is not used: the adapter reloads and reads the current title through
	 * getUrl.
	 */
	protected void filterTopic(String string) 
	{
		mTopicAdapter.LoadData();
	}

	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
		case R.id.btn_ci_uploadimg:
			UploadPicActivity.openActivity(this);
			break;
		case R.id.textView_a1_back:
			finish();
			break;
		case R.id.TextView_a1_next:
		{
			if(mEdit_Title.getText().toString().equals(""))
			{
				EuaskApp.showMessage(this, R.string.msg_input_title);
				// This break leaves the switch before setCurrentItem, so the pager stays on the
				// title page until a title is entered.
				break;
			}
			mPager.setCurrentItem(1);
		}
			break;
		case R.id.textView_a2_back:
			mPager.setCurrentItem(0);
			break;
		case R.id.TextView_a2_next:
		{
			if(mEdit_Content.getText().toString().equals(""))
			{
				EuaskApp.showMessage(this, R.string.msg_input_content);
				// The same early exit applies here: empty content keeps the pager on page 1.
				break;
			}
			mPager.setCurrentItem(2);
		}
			break;
		case R.id.textView_a3_back:
			mPager.setCurrentItem(1);
			break;
		case R.id.TextView_a3_submit:
			submitTopic();
			break;
		default:
			break;
		}
		
		
	}
	
	private void submitTopic()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", EuConfig.getConfig(AskActivity.this).getToken());
		params.put("title", mEdit_Title.getText().toString());
		params.put("content", mEdit_Content.getText().toString());
		// Only the first selected category is sent. With single selection there is at most one, and
		// none when the categories were never loaded.
		if(mCategoryAdapter!=null && mCategoryAdapter.getSelected().size()>0)
		{
			params.put("category_id", String.valueOf(((Categorys.CategoryItem)mCategoryAdapter.getSelected().toArray()[0]).id));
		}
		// Point and reward are sent even when the fields are empty, as empty strings.
		if(mEdit_Integral.getText()!=null)
		{
			params.put("point", mEdit_Integral.getText().toString());
		}
		if(mEdit_Reward.getText() != null)
		{
			params.put("reward", mEdit_Reward.getText().toString());
		}
		HttpData.asyncPostUrl(EuConst.URL_Addtopic,params, AskActivity.this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// result of the picture upload screen
		if(requestCode == UploadPicActivity.ACTIVITY_RESULT)
		{
			if(resultCode == Activity.RESULT_OK && data!=null)
			{
				mEdit_Content.append(data.getStringExtra(UploadPicActivity.PHOTO_MARK));
			}
		}
	}

	@Override
	public void onHttpCompleted(JSONObject obj , String caller) 
	{
		String tmp  = this.getResources().getString(R.string.err_unknow);
		if(obj!=null)
		{
			tmp = obj.optString("err");
			// An absent or empty "err" means success.
			if("".equals(tmp))
			{
				JSONObject retTopic = obj.optJSONObject("topic");
				if(retTopic != null)
				{
					// The topic JSON is stored in the activity's own launch intent, which then
					// becomes the result. Without a topic object no result is set, and the caller
					// gets the default cancelled result.
					getIntent().putExtra(AskActivity.RETURN_OBJ, retTopic.toString());
					setResult(Activity.RESULT_OK, getIntent());
				}
							
				runOnUiThread(new Runnable(){
	
					@Override
					public void run() {
						
						finish();
					}
				});
				
				// Returning here skips the error path below, which would otherwise show a message
				// after a successful post.
				return;
			}
		}
		
		final String err = tmp;
		runOnUiThread(new Runnable()
		{

			@Override
			public void run() 
			{
				EuaskApp.showMessage(AskActivity.this, err);
			}
		});
		
	}

	public static  void openActivity(Activity activity)
	{
		Intent intent = new Intent(activity, AskActivity.class);
		// The caller receives the outcome in onActivityResult under request code ACTIVITY_RESULT,
		// which is 2196.
		activity.startActivityForResult(intent, ACTIVITY_RESULT);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public String getUrl(int currentP, Map<String, String> params) 
	{
		if(mEdit_Title.getText().toString().equals(""))
		{
			return null;
		}
		params.put("keyword", mEdit_Title.getText().toString());
		params.put("page", String.valueOf(currentP));
		return EuConst.URL_Search;
	}

	
}
