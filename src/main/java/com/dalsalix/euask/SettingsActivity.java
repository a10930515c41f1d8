/*
 * Lets the user toggle notification and message reception, pick default categories in a popup,
 * check for a newer app version and open the about screen. Toggle states and the category
 * selection are read from and written straight to EuConfig. The popup is built on first use and
 * reused; confirming it stores the selection and sets RESULT_OK.
 */
package com.dalsalix.euask;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.dalsalix.compont.HttpData;
import com.dalsalix.things.Googleplay;
import com.dalsalix.things.Utils;

import org.json.JSONObject;

public class SettingsActivity extends WiseActivity implements CategroyView.OnCategroySelected, CompoundButton.OnCheckedChangeListener{
	
	public static final int SETTINGS_RET = 3;
	CategroyView categoryWin = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_appsettings);
		
		ToggleButton tbtn = (ToggleButton)findViewById(R.id.tog_as_notify);
		tbtn.setOnCheckedChangeListener(this);
		// The listener is attached before setChecked, so restoring the stored state can call
		// onCheckedChanged, which writes the same value back.
		tbtn.setChecked(EuConfig.getConfig(this).IsRecvNotify());
		
		tbtn = (ToggleButton)findViewById(R.id.tog_as_msg);
		tbtn.setOnCheckedChangeListener(this);
		tbtn.setChecked(EuConfig.getConfig(this).IsRecvMsg());
	}
	
	protected View getContentView() {
		// Takes the first child of the decor view's first child; the category popup below uses it
		// as its anchor.
		ViewGroup view = (ViewGroup)((ViewGroup)this.getWindow().getDecorView()).getChildAt(0);  
		return view.getChildAt(0);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_s_back:
			finish();
			break;
			
		case R.id.rlayout_s_foucecategroy:
			if (categoryWin == null) {
				categoryWin = new CategroyView(this);
				categoryWin.setListener(this);
			}
			// Reloads the saved selection on each opening, so the popup shows the stored choice
			// rather than unconfirmed picks from an earlier opening.
			categoryWin.setSelectedId(EuConfig.getConfig(this).getDefaultCategroys());
			categoryWin.showAtLocation(getContentView(), Gravity.CENTER, 0, 0);
			break;
			
		case R.id.rlayout_s_checkupdate:
			HttpData.asyncGetUrl(EuConst.URL_CHECKUPDATE, null, new HttpData.HttpCompleted<JSONObject>() {
				
				@Override
				public void onHttpCompleted(JSONObject result, String url) {
					if (result != null) {
						// If the server's versioncode is above the installed one, the store opens
						// for an update. A null result or a code that is not higher falls through
						// to the no-new-version message.
						if (result.optInt("versioncode") > Utils.getVersionCode(SettingsActivity.this)) {
							Googleplay.openMarketForUpdate(SettingsActivity.this);
							return;
						}
					}
					
					// Posted with runOnUiThread so the message is shown on the UI thread whichever
					// thread delivers the HTTP callback.
					SettingsActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							EuaskApp.showMessage(SettingsActivity.this, R.string.msg_no_new_version);
							
						}
					});
				}
			});
			break;
			
		case R.id.rlayout_s_about:
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCategroySelected(Categorys.CategoryItem item) {
	}

	@Override
	public void onDone() {
		EuConfig.getConfig(this).setDefaultCategroys(categoryWin.getSelectedId());
		// Tells the launching activity that the default categories may have changed.
		setResult(RESULT_OK);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.tog_as_notify:
			EuConfig.getConfig(this).setRecvNotify(isChecked);
			break;
			
		case R.id.tog_as_msg:
			EuConfig.getConfig(this).setRecvMsg(isChecked);
			break;

		default:
			break;
		}
	}

}
