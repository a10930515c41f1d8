/*
 * Represents the signed-in user as a JSONObject built from the server's user_info, with accessors
 * for its fields plus a downloaded avatar bitmap. updateUserInfo sends the saved token to the
 * user-info endpoint and stores the reply in the static UserInfo. It then downloads the avatar and
 * only after that runs the caller's callback on the UI thread. A failed reply clears both UserInfo
 * and the in-memory token.
 */
package com.dalsalix.euask;

import android.app.Activity;
import android.graphics.Bitmap;

import com.dalsalix.compont.HttpData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EuUser extends JSONObject {
	private Bitmap mLogo;
	public static EuUser UserInfo = null;

	public EuUser(JSONObject obj) throws JSONException {
		// Copies the object by serializing it and parsing the text again.
		this(obj.toString());
	}
	
	public EuUser(String string) throws JSONException {
		super(string);
	}

	public void setLogo(Bitmap Logo) {
		mLogo = Logo;
	}

	public String getAvatar() {
		return optString("avatar");
	}

	public CharSequence getUserName() {
		return optString("username");
	}

	public Bitmap getLogo() {
		return mLogo;
	}
	
	public int getMsgCount() {
		return optInt("message");
	}
	
	public String getUserurl() {
		return optString("user_url");
	}
	
	public String getUserid() {
		return optString("id");
	}
	
	public static void updateUserInfo(final Activity activity,
			final Runnable run) {
		String token = EuConfig.getConfig(activity).getToken();
		if(token != null && !token.equals(""))
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			HttpData.asyncGetUrl(EuConst.URL_loginuserInfo,params, new HttpData.HttpCompleted<JSONObject>() { 
					@Override
					public void onHttpCompleted(JSONObject obj, String url) {
						boolean success = false;
						if(obj != null){
							// Success means the reply's err field is absent or empty, since
							// optString gives "" for a missing key.
							success =  "".equals(obj.optString("err"));
						}
							
						if (success) {
							try {
								EuUser.UserInfo = new EuUser(obj.optJSONObject("user_info"));
							} catch (JSONException e) {
								EuUser.UserInfo = null;
								e.printStackTrace();
							}
						} else {
							EuUser.UserInfo = null;
							// The token is cleared only in memory; it persists only if something
							// later calls save().
							EuConfig.getConfig(activity).setToken(null);
						} 
						if(EuUser.UserInfo != null){						
							// The callback runs only after the avatar request completes, so on any
							// failure above, run is never invoked.
							HttpData.asyncGetUrl(EuUser.UserInfo.getAvatar(), null, new HttpData.HttpCompleted<Bitmap>() {
								@Override
								public void onHttpCompleted(Bitmap result,String url) { 
									EuUser.UserInfo.setLogo(result);
									activity.runOnUiThread(run);
								};
							});
						} 
					};
				});
		}else{
			UserInfo = null;
		}
	}
}
