/*
 * Lets the user write a comment on one topic and post it. A caller starts it with OpenActivity,
 * which passes the topic id and an optional user name and waits for request code ACTIVITY_RET. The
 * image button opens UploadPicActivity, and the mark it returns is appended to the text.
 * Submitting posts the token, topic id and text, and onHttpCompleted either returns the server's
 * JSON to the caller under COMMENT_RET or shows the error.
 */
package com.dalsalix.euask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.dalsalix.compont.HttpData;

import java.util.HashMap;

import org.json.JSONObject;

public class AnswerActivity extends WiseActivity implements View.OnClickListener, HttpData.HttpCompleted<JSONObject> 
{
	
	
	public static final int ACTIVITY_RET = 902;
	public static final String COMMENT_RET = "comment";
	
	private EditText mEdit_Content;
	private EditText mEdit_Reward;
	private EditText mEdit_Integral;
	private int		 topicid;
	private String	 username;
	
	private static final String TOPICID = "topicid";
	private static final String USERNAME = "user";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_answer);
		
		findViewById(R.id.btn_ci_uploadimg).setOnClickListener(this);
		mEdit_Content = (EditText) findViewById(R.id.edit_ci_content);
		findViewById(R.id.layout_ci_rp).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.textView_answer_back).setOnClickListener(this);
		findViewById(R.id.TextView_answer_submit).setOnClickListener(this);
		
		// A missing extra yields topic id 0, which is still sent on submit.
		topicid = this.getIntent().getIntExtra(TOPICID, 0);
		username = this.getIntent().getStringExtra(USERNAME);
		
		if(username!=null)
		{
			// A given user name is appended to the empty field before focus is requested, so
			// typing continues after it.
			mEdit_Content.append(username);
		}
		mEdit_Content.requestFocus();
		
	}

	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) {
		case R.id.textView_answer_back:
			finish();
			break;
		case R.id.TextView_answer_submit:
			submitAnswer();
			break;
		case R.id.btn_ci_uploadimg:
			UploadPicActivity.openActivity(this);
			break;
		default:
			break;
		}
	}
	
	private void submitAnswer()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", EuConfig.getConfig(AnswerActivity.this).getToken());
		params.put("topic_id", String.valueOf(topicid));
		params.put("comment_content", mEdit_Content.getText().toString());
		HttpData.asyncPostUrl(EuConst.URL_AddComment,params, AnswerActivity.this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// result of the picture upload screen
		if(requestCode == UploadPicActivity.ACTIVITY_RESULT)
		{
			if(resultCode == Activity.RESULT_OK && data!=null)
			{
				mEdit_Content.append(data.getStringExtra(UploadPicActivity.PHOTO_MARK));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onHttpCompleted(JSONObject obj , String caller) 
	{
		String tmp  = this.getResources().getString(R.string.err_unknow);
		final String err;
		if(obj!=null)
		{
			tmp = obj.optString("err");
		}
		err = tmp;
		// optString returns an empty string when "err" is absent, so a reply with no error field
		// counts as success, while a null reply keeps the unknown-error text.
		if("".equals(err)) // success
		{
			Intent intent = new Intent();
			// Backslashes are doubled before quotes are escaped; in the reverse order the
			// backslash added before each quote would be doubled as well. Example: a"b\c becomes
			// a"b\\c, then a\"b\\c.
			String s = obj.toString().replace("\\", "\\\\");
			s = s.replace("\"", "\\\"");
			intent.putExtra(COMMENT_RET, s);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		else
		{
			// The error message is posted with runOnUiThread so it is shown on the UI thread,
			// whichever thread delivers the callback.
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					EuaskApp.showMessage(AnswerActivity.this, err);
				}
			});
			
		}
		
	}
	
	
	public static void OpenActivity(Activity activity,int topicid,String user)
	{
		Intent intent = new Intent(activity, AnswerActivity.class);
		intent.putExtra(TOPICID, topicid);
		
		if(user!=null)
		{
			intent.putExtra(USERNAME, user);
		}
			
		
		activity.startActivityForResult(intent, ACTIVITY_RET);
	}

}
