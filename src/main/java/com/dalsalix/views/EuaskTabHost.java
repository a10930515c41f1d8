package com.dalsalix.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Row of tab indicators that swaps fragments inside one container. Call setup before addTab,
 * because addTab uses the context and selecting the first tab uses the fragment manager.
 */
public class EuaskTabHost extends LinearLayout {
	
	final static private int DefaultTextColor = Color.parseColor("#696969");
	final static private int SelectedTextColor = Color.parseColor("#2c9dd1");
	
	/**
	 * This class represents the save info of a tab.
	 */
	public static final class TabInfo {
		/**
		 * Constructor
		 */
		TabInfo(String _tag, Class<?> _class, Bundle _args) {
			tag = _tag;
			clss = _class;
			args = _args;
		}
		
		/**
		 * The user api client assigned tag value.
		 */
		private final String tag;
		
		/**
		 * The user api client assigned class.
		 */
		private final Class<?> clss;
		
		/**
		 * The user api client assigned arguments for the fragment that assoctited with it.
		 */
		private final Bundle args;
		
		/**
		 * The constructed Fragment object of this tab.
		 */
		private Fragment fragment;
		
		/**
		 * The indicator view of this tab.
		 */
		public TabHostIndicator indicatorView;
	}
	
	/**
	 * 
	 * TabHostIndicator is the tab indicator view thant user see
	 *
	 */
	public class TabHostIndicator extends LinearLayout {
		@SuppressLint("NewApi")
		public TabHostIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
			super(context, attrs, defStyleAttr, defStyleRes);
		}

		public TabHostIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
		}

		public TabHostIndicator(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		private ImageView mIcon;
		private TextView mText;
		public TabInfo info;
		
		public ImageView getIcon() {
			return mIcon;
		}
		
		public TextView getText() {
			return mText;
		}
		
		public TabHostIndicator(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			
			// Weight 1 on both children lets the icon and the text split any spare height evenly.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			setGravity(Gravity.CENTER);
			mIcon = new ImageView(context);
			addView(mIcon, lp);
			
			mText = new TextView(context);
			mText.setGravity(Gravity.CENTER);
			mText.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
			mText.setTextColor(DefaultTextColor);
			addView(mText, lp);
			
			// A click selects this indicator's tab. Replacing this click listener stops clicks
			// from switching tabs.
			super.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
		            if (info != null) {
		            	setCurrentTab(info.tag);
		            }
				}
			});
		}
		
		@Override
		public void setSelected(boolean selected) {
			// Children share the selected state so that state-list drawables on the icon follow
			// the selection.
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setSelected(selected);
			}

			if (selected) {
				mText.setTextColor(SelectedTextColor);
			} else {
				mText.setTextColor(DefaultTextColor);
			}
			
			super.setSelected(selected);
		}
	}
	
	// FragmentManager
	private FragmentManager mFragmentManager;
	
	// The real container of all tab holders.
	private int mContainerId;
	
	// The context
	private Context mContext;
	private TabInfo mLastTab;
	
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	
	private OnTabChangedListener mOnTabChangeListener;
	
	public interface OnTabChangedListener {
		public boolean onTabChanged(String tabName);
	}
	
	public interface OnTabChangingListener {
		boolean onTabChanging(String tabName);
	};
	private OnTabChangingListener mOnTabChangingListener;
	
	/**
	 *  Constructor
	 */
	public EuaskTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Set the layout gravity to center vertically
		setGravity(Gravity.CENTER_VERTICAL);
		// LinearLayout skips onDraw unless this is cleared, and onDraw paints the top separator.
		setWillNotDraw(false);
	}
	
	/**
	 *  Constructor
	 */
	public EuaskTabHost(Context context) {
		super(context, null);
		
		// Set the layout gravity to center vertically
		setGravity(Gravity.CENTER_VERTICAL);
		// Needed so onDraw runs and the separator is drawn.
		setWillNotDraw(false);
	}
	
	public void setup(Context context, FragmentManager fm, int id) {
		mContext = context;
		mFragmentManager = fm;
		mContainerId = id;
	}
	
	/**
	 * Set the on tab change listener
	 */	
	public void setOnTabChangedListener(OnTabChangedListener listener) {
		mOnTabChangeListener = listener;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(200, 200, 200));
		paint.setStrokeWidth(1f);

		// Thin separator line along the top edge
		float endX = getWidth();
		canvas.drawLine(0, 0, endX, 1, paint);
	}

	/**
	 * Add new tab.
	 */
	public TabInfo addTab(String _tag, Class<?> _class, Bundle _args) {
		TabInfo info = new TabInfo(_tag, _class, _args);
		// A fragment restored with the activity is kept, detached until its tab is selected.
		info.fragment = mFragmentManager.findFragmentByTag(_tag);
		if (info.fragment != null && !info.fragment.isDetached()) {
			mFragmentManager.beginTransaction().detach(info.fragment).commit();
		}
		
		// Construct the tab indicator view component
        TabHostIndicator indicatorView = new TabHostIndicator(mContext);
        indicatorView.info = info;
        
        // Save it
        info.indicatorView = indicatorView;
        
        // Add it to linear layout
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        // Width 0 with weight 1 gives every tab an equal share; for example, three tabs in 300 px
        // get 100 px each.
        addView(indicatorView, lp);

		mTabs.add(info);
		
		// The first tab added becomes current without calling the changing or changed listeners.
		if (mLastTab == null) {
			setCurrentTab(info);
		}
		
		return info;
	}
	
	/**
	 * Set the on tab click listener
	 */	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(listener);
	}
	
	/**
	 * getter
	 */
	public String getCurrentTab() {
		return mLastTab != null ? mLastTab.tag : null;
	}
	
	/**
	 * Start change tab
	 */
	private void setCurrentTab(TabInfo newTab) {
		if (newTab == null) {
			return;
		}

		FragmentTransaction ft = mFragmentManager.beginTransaction();
		if (ft == null) {
			return;
		}

		// Detach the old one if existed.
		if (mLastTab != null) {
			// Detach it to make it invisible.
			if (mLastTab.fragment != null) {
				// Detach rather than remove keeps the fragment instance, so it can be reattached
				// later.
				ft.detach(mLastTab.fragment);
			}
		}

		// Check if the new tab has content.
		if (newTab.fragment == null) {
			// Construct the view content with the assigned Fragment object.
			newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
			// It is saved...
			ft.add(mContainerId, newTab.fragment, newTab.tag);
		} else {
			// A fragment is built once, on first selection, and tagged with the tab tag. Later
			// selections, and the first one after a restore, reattach it.
			ft.attach(newTab.fragment);
		}

		ft.commit();
		// Runs the transaction now, so the fragment swap is complete before the indicators change
		// state.
		mFragmentManager.executePendingTransactions();					
		
		if (mLastTab != null) {
			mLastTab.indicatorView.setSelected(false);
		}
		mLastTab = newTab;
		mLastTab.indicatorView.setSelected(true);
	}
	
	/**
	 * Change to current tab with the name.
	 */
	public void setCurrentTab(String name) {
		// Find the tab on the list
		TabInfo info = null;
		// There is no break, so with duplicate tags the last match wins. A tab with a null tag
		// throws here.
		for (int i = 0; i < mTabs.size(); i++) {
			if (mTabs.get(i).tag.equals(name)) {
				info = mTabs.get(i);
			}
		}
		
		// Reselecting the current tab does nothing and calls no listeners.
		if (info != null && !info.equals(mLastTab)) {
			boolean allowed = true;
			// A changing listener that returns false vetoes the switch. The changed listener's
			// return value is ignored.
			if (mOnTabChangingListener != null) {
				allowed = mOnTabChangingListener.onTabChanging(info.tag);
			}
			
			if (info != null && allowed) {
				setCurrentTab(info);
				if (mOnTabChangeListener != null) {
					mOnTabChangeListener.onTabChanged(info.tag);
				}				
			}
		}
	}

	@Override
	public void childDrawableStateChanged(View child) {
		super.childDrawableStateChanged(child);
	}

	public OnTabChangingListener getOnTabChangingListener() {
		return mOnTabChangingListener;
	}

	public void setOnTabChangingListener(OnTabChangingListener mOnTabChangingListener) {
		this.mOnTabChangingListener = mOnTabChangingListener;
	}

}
