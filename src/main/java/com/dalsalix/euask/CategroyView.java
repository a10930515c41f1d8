/*
 * Shows the categories in a popup window with an all entry and multiple selection, and reports
 * choices to a listener. Tapping an item passes it to onCategroySelected, and the done button
 * calls onDone before dismissing the popup. getSelectedId and setSelectedId convert the adapter's
 * selection to and from a comma-separated id string.
 */
package com.dalsalix.euask;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalsalix.things.Utils;

public class CategroyView extends PopupWindow implements AdapterView.OnItemClickListener
{
	
	private ListView mList;
	
	
	/**
	 * callback interface
	 *
	 */
	public static interface OnCategroySelected
	{
		public void onCategroySelected(Categorys.CategoryItem cate);
		public void onDone();
	}
	

	
	private OnCategroySelected mListener = null;
	private Context			   mContext = null;
	private String			   selectedId = null;
	private Categorys.CategoryListAdapter mAdapter;
	
	public CategroyView(Activity context) 
	{
		super(context);
		
		mContext = context;
		
		View  view = Utils.createView(context, R.layout.control_categroywiew, null);
		mList = (ListView)view.findViewById(R.id.list_c_categroy);
		mList.setOnItemClickListener(this);
		// 3: multiple selection
		mAdapter = Categorys.createListAdapter(mContext, 3, true);
		mList.setAdapter(mAdapter);
		
		view.findViewById(R.id.btn_c_done).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				if(mListener != null)
				{
					mListener.onDone();
				}
				
				CategroyView.this.dismiss();
			}
			
		});
		
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menu_background));
		this.setContentView(view);
		WindowManager wm = (WindowManager) context
		.getSystemService(Context.WINDOW_SERVICE);
		// The width is the screen width divided by 1.2, so 1080 px gives 900. The height is the
		// screen height less 80 dp converted to pixels.
		this.setWidth((int)(wm.getDefaultDisplay().getWidth()/1.2));
		this.setHeight(wm.getDefaultDisplay().getHeight()-Utils.dip2px(context, 80));
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
	{
		if(mListener != null)
		{
			mListener.onCategroySelected(mAdapter.getItem(pos));
		}
	}
	
	public String getSelectedId()
	{
		// Ids follow the set's iteration order, not list order, and the trailing comma is dropped.
		// Selected ids 3 and 7 give "3,7" or "7,3", and no selection gives an empty string.
		selectedId = "";
		for(Categorys.CategoryItem item :mAdapter.getSelected())
		{
			selectedId += String.valueOf(item.id)+",";
		}
		if(!selectedId.equals("")) selectedId = selectedId.substring(0, selectedId.length()-1);
		
		return selectedId;
	}
	
	public void setSelectedId(String id)
	{
		// Also replaces the adapter's selection; the accepted format is that of
		// CategoryListAdapter.setSelectedId.
		selectedId = id;
		mAdapter.setSelectedId(id);
	}
	
	public void setListener(OnCategroySelected listener)
	{
		mListener = listener;
	}
}
