/*
 * Main screen with four tabs (home, discover, messages, more), each backed by a fragment inside a
 * custom tab host. On creation it records the display density, checks the config and loads
 * categories, then builds the tabs. On a first run the config check shows the splash screen,
 * schedules a repeating broadcast and saves the config. When a token is already saved, it
 * refreshes the user info in the background. Opening the ask screen or the messages tab while
 * logged out sends the user to login and remembers the target in loginNext. onActivityResult
 * resumes that target after a successful login or splash result.
 */
package com.dalsalix.euask;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.dalsalix.things.SysBCReceiver;
import com.dalsalix.views.EuaskTabHost;

import org.json.JSONException;
import org.json.JSONObject;

public class EuMainActivity extends FragmentActivity implements View.OnClickListener, EuaskTabHost.OnTabChangingListener { 
		
	private EuaskTabHost mTabHost;
	private FragmentHome mHome = null;
	/**
	 * Set in onCreate, so it always points to the most recently created instance.
	 */
	public static EuMainActivity MainActivity;
	/**
	 * Tab labels double as tab tags, so onTabChanging maps a tag back to its index through this
	 * array.
	 */
	String[] TabTag;
	/**
	 * Action to run after login: -1 none, 0 open the ask screen, 2 or 3 switch to that tab index.
	 */
	private int loginNext = -1; 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.main_tab_layout);
		MainActivity = this;
		EuConst.SCALE = this.getResources().getDisplayMetrics().density;			
		TabTag = new String[] {
				getResources().getString(R.string.btnHome),
				getResources().getString(R.string.btnDiscover),
				getResources().getString(R.string.btnMessage),
				getResources().getString(R.string.btnMore)
		};
		
		
		loadConfig();
		Categorys.LoadCategroys();
		initHostTab();
	} 
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Captured when the home fragment attaches; the AskActivity and settings results call into
		// it.
		if(fragment instanceof FragmentHome){
			mHome = (FragmentHome) fragment; 
		}		
	}

	@Override
	protected void onPause() {
		InputMethodManager mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mInputManager.isActive()) {
			View view = this.getCurrentFocus();
			if (view == null) {
				// Hiding the keyboard needs a window token; when nothing has focus, a new
				// unattached View supplies one.
				view = new View(this);
			}
			mInputManager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onPause();
	} 

	private void initHostTab() { 
		mTabHost = (EuaskTabHost) findViewById(R.id.euaskTabHost1);		
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.setOnTabChangingListener(this);
		
		int[] selectors = new int[] { 
				R.drawable.selector_tab_home,
				R.drawable.selector_tab_write,
				R.drawable.selector_tab_message, 
				R.drawable.selector_tab_more 
		}; 
		Class[] fragmentArray = new Class[] {
				FragmentHome.class, 
				FragmentDiscover.class, 
				FragmentMessage.class,
				FragmentMore.class
		};
		EuaskTabHost.TabInfo tabInfo = null;
		int count = fragmentArray.length;
		// The three arrays line up by index, so tab i gets label TabTag[i], fragment
		// fragmentArray[i] and icon selectors[i]; they must keep the same length.
		for (int i = 0; i < count; i++) {
			tabInfo = mTabHost.addTab(TabTag[i], fragmentArray[i], null);
			tabInfo.indicatorView.getIcon().setBackgroundResource(selectors[i]);
			tabInfo.indicatorView.getText().setText(TabTag[i]);
		}
	}

	private void loadConfig() { 
		if(EuConfig.getConfig(this).IsFirstrun()){
			Intent intent = new Intent(this, SpashActivity.class);
			startActivityForResult(intent, SpashActivity.SPASH_RET);
			registerCleanerService(this);
			// Saved right away so that the file exists and the next launch is no longer a first
			// run.
			EuConfig.getConfig(this).save();
		}

		// Same check as IsLogined; the refresh is asynchronous and passes no callback.
		if (EuConfig.getConfig(this).getToken() != null&& !EuConfig.getConfig(this).getToken().equals("")) {
			EuUser.updateUserInfo(this,null);
		}
	}

	private void openAskActivity() {		 
		if(!EuConfig.getConfig(this).IsLogined()){
			loginNext = 0;
			LoginActivity.OpenActivity(this, LoginActivity.SIGN_IN);
		}else{
			AskActivity.openActivity(this);
		}
	}
	
	public static void registerCleanerService(Context context) 
    {
    	Log.i("SysBCReceiver", "registerCleanerService was called..");
    	PendingIntent pi = null;
    	Intent mIntent = new Intent(context, SysBCReceiver.class);
    	mIntent.setAction(SysBCReceiver.TIMER_ACTION);
		try {
			// Request code 0 and the same intent map to one PendingIntent, so calling this again
			// replaces the existing alarm instead of adding a second one.
			pi = PendingIntent.getBroadcast(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} catch (Exception e) {
			Log.i("SysBCReceiver", "registerCleanerService failed  " + e.toString());
		}
    
		if(pi != null){ 
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// The first fire is 60000 ms (one minute) from now, then it repeats every minute in
			// wall-clock time, waking the device.
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ 60000L, 60000L, pi);
		}else{			 
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, 60000L, pi);
		}
    }
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		 
		case R.id.btn_h_ask:// 提问
			openAskActivity();
			break; 
		default:
			break;
		} 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		InputMethodManager mInputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (mInputManager.isActive()) {
			mInputManager.hideSoftInputFromWindow(mTabHost.getApplicationWindowToken(),InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		switch(requestCode)
		{
		case AskActivity.ACTIVITY_RESULT:
			if(resultCode == RESULT_OK){
				// The ask screen returns the new topic as JSON text; its URL and title open a web
				// page, and the object is also handed to the home fragment.
				String ret = data.getStringExtra(AskActivity.RETURN_OBJ);
				JSONObject object;
				try {
					object = new JSONObject(ret);
				} catch (JSONException e) {
					Log.e("JSON Parser error", ret);
					break;
				}
				WebActivity.OpenActivity(this, object.optString("topic_url"), object.optString("topic_title"));
				mHome.addTopic(object);   
			}
			break; 
		// Splash and login results share handling: RESULT_OK resumes loginNext, and any other
		// result clears it.
		case SpashActivity.SPASH_RET:
		case LoginActivity.ACTIVITY_RET:
			if(resultCode == RESULT_OK){
				loginSuccess();
			}else{
				loginCanceled();
			}
			break;
		case SettingsActivity.SETTINGS_RET:
			// Settings are saved whatever the result; the home page reloads only on RESULT_OK.
			EuConfig.getConfig(this).save();
			if(resultCode == RESULT_OK){
				mHome.reloadPage();
			}
			break; 
		}		
	}
	
	private void loginSuccess() {
		// The pending action runs on the UI thread 100 ms later through the tab host's message
		// queue.
		mTabHost.postDelayed(new Runnable(){

			@Override
			public void run() {
				switch(loginNext)
				{
				case 0:
					AskActivity.openActivity(EuMainActivity.this);
					break;
				case 2:
				case 3:					
					// loginNext doubles as a tab index; for example, 2 selects the messages label
					// and switches to that tab.
					mTabHost.setCurrentTab(TabTag[loginNext]);
					break;
				}		
			
			}
			
		}, 100);
	}	
	
	private void loginCanceled() {
		loginNext = -1;
	}

	@Override
	public boolean onTabChanging(String tab) {
		boolean ret = true;
		// Logged-in users switch freely. Otherwise the tag maps to its index, or 0 when not found,
		// and only index 2 is blocked: login opens, the target is stored and false refuses the
		// switch.
		if(!EuConfig.getConfig(this).IsLogined()){
			int request = 0;
			for(int i=0; i<TabTag.length; i++){
				if(TabTag[i].equals(tab)){
					request = i;
					break;
				}
			}
			switch(request)
			{
			case 2:
				loginNext = request;
				LoginActivity.OpenActivity(this, LoginActivity.SIGN_IN);
				ret = false;
				break;
			} 
		}
		return ret;
	}

}
