/*
 * Polls the server for new messages and reward topics and posts status-bar notifications that open
 * WebActivity on the matching page. checkTimer builds a task and starts both requests. Each
 * callback skips ids already recorded in EuDataBase, records the new ones, and notifies. Messages
 * are summed up in one notification with a count, while each new reward topic gets its own
 * notification. The context and NotificationBar set in the constructor are shared by both
 * callbacks.
 */
package com.dalsalix.things;

import android.content.Context;
import android.content.Intent;

import com.dalsalix.compont.HttpData;
import com.dalsalix.euask.EuConfig;
import com.dalsalix.euask.EuConst;
import com.dalsalix.euask.R;
import com.dalsalix.euask.WebActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmTask {
    private Context context;
    /**
     * Set up once with initService in the constructor, before any callback uses it.
     */
    private NotificationBar notificationBar;

    
    /**
     *  调用消息和奖励
     */
    public static void checkTimer(Context c) {
        AlarmTask at = new AlarmTask(c);
        at.checkMessage();
        at.checkReward();
    }

    public void checkMessage() {
        // Requires a config, a logged-in user and message receiving turned on; the token is
        // appended to the URL.
        if (EuConfig.getConfig(context)==null  || !EuConfig.getConfig(context).IsLogined()|| !EuConfig.getConfig(context).IsRecvMsg()) {
            return;
        }
        
        HttpData.asyncGetUrl(EuConst.URL_GetMsg + "&token=" + EuConfig.getConfig(context).getToken(),
                null, new HttpData.HttpCompleted<JSONObject>() {

                    @Override
                    public void onHttpCompleted(JSONObject result, String url) {
                        // A response counts as success only if it has an "err" field equal to "".
                        if (result == null || !result.has("err") ||!"".equals(result.optString("err"))) {
                            return;
                        }

                        JSONArray res = result.optJSONArray("messages");
                        if (res==null || res.length() == 0) {
                            return;
                        }

                        int newMsgCount = 0;
                        // 存放到数据库
                        for (int i=0;i < res.length();i++) {
                            JSONObject data = null;
                            try {
                                data = res.getJSONObject(i);

                                // A null entry or a JSON error returns from the whole callback, so
                                // messages counted so far produce no notification.
                                if (data == null) {
                                    return;
                                }

                                // Each unseen id is recorded at once, so a later poll will not
                                // count it again.
                                if (!EuDataBase.getDb(context).IsMsgReaded(data.optInt("message_id"))) {
                                    ++newMsgCount;
                                    EuDataBase.getDb(context).addReadMsg(data.optInt("message_id"));
                                }
                            } catch (JSONException e) {
                                return;
                            }
                        }

                        if (newMsgCount == 0) {
                            return;
                        }

                        Intent intentActivity = new Intent(context, WebActivity.class);
                        intentActivity.putExtra(WebActivity.URL, EuConst.URL_Message);
                        intentActivity.putExtra(WebActivity.CAPTION,
                        		context.getResources().getString(R.string.text_userinfo));

                        String ticker;
                        ticker = context.getResources().getString(R.string.text_get_messages);
                        // The count fills the localized ticker template; for example, 3 new
                        // messages puts 3 into the template.
                        ticker = String.format(ticker, newMsgCount);
                        notificationBar.showIntentActivityNotify(0,context.getResources().getString(R.string.app_name),ticker,"", context,intentActivity,R.drawable.logo);
                    }
                });
    }

    public void checkReward() {
        // Reward checks depend only on the notify setting, not on login.
        if (!EuConfig.getConfig(context).IsRecvNotify()) {
            return;
        }
        
        HttpData.asyncGetUrl(EuConst.URL_GetReward, null, new HttpData.HttpCompleted<JSONObject>() {
            @Override
            public void onHttpCompleted(JSONObject result, String url) {
                if (result == null || !result.has("err") ||!"".equals(result.optString("err"))) {
                    return;
                }

                JSONArray res = result.optJSONArray("topics");
                if (res == null || res.length() == 0) {
                    return;
                }

                for (int i=0;i < res.length();i++) {
                    JSONObject data = null;
                    try {
                        data = res.getJSONObject(i);
                    } catch (JSONException e) {
                        continue;
                    }
                    
                    if (data == null) {
                        continue;
                    }

                    // Uses the same R_Topic table that WebActivity writes when a topic is opened,
                    // so topics already viewed are not announced. Each new topic is marked before
                    // its notification is shown.
                    if (!EuDataBase.getDb(context).IsTopicReaded(data.optInt("topic_id"))) {
                        // 获取奖励
                    	EuDataBase.getDb(context).addReaded(data.optInt("topic_id"));

                        Intent intentActivity = new Intent(context, WebActivity.class);
                        intentActivity.putExtra(WebActivity.URL, data.optString("topic_url"));
                        intentActivity.putExtra(WebActivity.CAPTION, data.optString("topic_title"));

                        // Example: a topic_reward of "5" gives the ticker "Reward $5".
                        String ticker = "Reward $"+ data.optString("topic_reward") ;
                        notificationBar.showIntentActivityNotify(data.optInt("topic_id"),data.optString("topic_title"),ticker,"", context,intentActivity,R.drawable.logo);
                    }
                }
            }
        });
    }

    public AlarmTask(Context c) {
        context = c;
        notificationBar = new NotificationBar();
        notificationBar.initService(c);
    }
}
