/*
 * Shows a three-page swipeable splash built from prebuilt page views held in a list that a
 * ViewPager adapter hands out by position. The first two pages carry a three-dot indicator marking
 * their own position, and the last page holds login, register and try buttons plus a hidden
 * promotion panel. A background request asks for the "signup-gift" activity and, if it answers
 * with status 1, fills and reveals that panel. Each button closes the splash, and the login and
 * register buttons first open the login screen in the matching mode.
 */
package com.dalsalix.euask;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dalsalix.compont.HttpData;
import com.dalsalix.things.Utils;
import com.dalsalix.views.PointsDraw;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SpashActivity extends WiseActivity implements View.OnClickListener {

	public static final int SPASH_RET = 0;
	private ArrayList<View> views;
	private View viewAct;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_spash);
		// All pages are inflated once here and kept for the activity's lifetime, so the pager
		// adapter below only attaches and detaches these same instances.
		views = new ArrayList<View>();
		View pf = Utils.createView(this, R.layout.fram_spash_1, null);
		PointsDraw pd = (PointsDraw) pf.findViewById(R.id.points_ff_bottom);
		pd.setPointCount(3);
		pd.setSelectIndex(0);
		// Colors are ARGB: unselected dots are translucent white and the selected dot is opaque
		// white.
		pd.setPointColor(0x44FFFFFF);
		pd.setSelectColor(0xFFFFFFFF);
		views.add(pf);
		
		pf = Utils.createView(this, R.layout.fram_spash_2, null);
		pd = (PointsDraw) pf.findViewById(R.id.points_ff_bottom);
		pd.setPointCount(3);
		pd.setPointColor(0x44FFFFFF);
		pd.setSelectColor(0xFFFFFFFF);
		pd.setSelectIndex(1);
		views.add(pf);
		
		pf = Utils.createView(this, R.layout.fram_spash_3, null);
		pf.findViewById(R.id.btn_f_login).setOnClickListener(this);
		pf.findViewById(R.id.btn_f_register).setOnClickListener(this);
		pf.findViewById(R.id.btn_f_try).setOnClickListener(this);
		// The promotion panel is kept in a field because the HTTP callback fills it later, after
		// onCreate has returned.
		viewAct = pf.findViewById(R.id.pnl_f_activ);
		views.add(pf);
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", "signup-gift");
		HttpData.asyncGetUrl(EuConst.URL_Activite, params, new HttpData.HttpCompleted<JSONObject>() {
			@Override
			public void onHttpCompleted(JSONObject ret, String url) {				
				// A null result or any status other than 1 leaves the panel in its initial state,
				// so a failed request simply shows no promotion.
				if (ret != null){
					if (ret.optInt("status") == 1) {
						final String text = ret.optString("text");
						// The view changes are posted with runOnUiThread so they run on the UI
						// thread even when the callback arrives on another thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								TextView tv = (TextView) viewAct.findViewById(R.id.text_f_adv);
								tv.setText(Html.fromHtml(text));
								viewAct.setVisibility(View.VISIBLE);
							}
						});						
					}
				}
			}
		});
		
		ViewPager vp = (ViewPager) findViewById(R.id.viewpager_f_1);
		// The page views are their own keys: instantiateItem returns the view itself, so
		// isViewFromObject only needs an identity check.
		vp.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			@Override
			public int getCount() {
				return views.size();
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(views.get(position));
			}
		});
	}
	
	/**
	 * Finishing right after opening the login screen closes the splash instead of leaving it
	 * underneath.
	 */
	private void startLogin(int tag){
		LoginActivity.OpenActivity(this, tag);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_f_login:
			startLogin(LoginActivity.SIGN_IN);
			
			break;
		case R.id.btn_f_register:
			startLogin(LoginActivity.SIGN_UP);
			break;
		// "Try" closes the splash without opening the login screen.
		case R.id.btn_f_try:
			finish();
			break;
		}
	}
	
}
