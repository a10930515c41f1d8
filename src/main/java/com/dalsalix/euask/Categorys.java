/*
 * Keeps one process-wide list of categories fetched from the server and builds list adapters that
 * show and select them. LoadCategroys creates the single instance, whose constructor sends the
 * request, or retries the request when the last attempt failed. onHttpCompleted fills the list and
 * records the outcome in loading. createListAdapter copies the loaded items into a new
 * CategoryListAdapter, optionally behind the shared all entry, and the adapter tracks checked
 * items in a set.
 */
package com.dalsalix.euask;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalsalix.compont.HttpData;
import com.dalsalix.things.Utils;
import com.dalsalix.views.ListViewAdapter;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class Categorys extends ArrayList<Categorys.CategoryItem> implements HttpData.HttpCompleted<JSONObject>
{
	
	private static final long serialVersionUID = 1L;
	private static Categorys _cate = null;
	/**
	 * Load state: 0 means idle or failed, 1 means a request is in flight, 2 means loaded. Only 0
	 * allows a new request.
	 */
	public int loading = 0;
	
	private Categorys()
	{
		getData();
	}
	
	public static Categorys LoadCategroys()
	{
		if(_cate == null)
		{
			_cate = new Categorys();
			
		}else if(_cate.loading == 0)
		{
			_cate.getData();
		}
		
		return _cate;
	}
	
	
	private synchronized void getData()
	{
		if(loading == 0)
		{
			loading = 1; //LOADING
			HttpData.asyncGetUrl(EuConst.URL_Category,null,this);
		}
	}
	
	@Override
	public void onHttpCompleted(JSONObject object, String caller) 
	{
		// Once the list is loaded, later replies are ignored so items are not added twice.
		if(loading == 2)
		{
			return;
		}
		if(object != null)
		{
			String err = object.optString("err");
			if( "".equals(err))
			{
				CategoryItem item;
				JSONArray	 items = object.optJSONArray("categorys");
								
				if(items != null)
				{
					for (int i = 0; i< items.length();i++)
					{
						item = new CategoryItem();
						item.id = items.optJSONObject(i).optInt("id");
						item.pid = items.optJSONObject(i).optInt("pid");
						item.name = items.optJSONObject(i).optString("name");
						add(item);
					}		
				}
								
				// A successful reply without a categorys array still counts as loaded and leaves
				// the list empty.
				loading = 2;//LOADED_SUCCESS
				return;
			}
		}
		// A null reply or a non-empty err resets the state, so the next LoadCategroys call
		// requests again.
		loading =0;// LOADED_ERROR;
	}
	
	public static class CategoryItem
	{
		public int id;
		public int pid;
		public String name;
	}
	
	
	public static class CategoryListAdapter  extends ListViewAdapter<CategoryItem> 
													implements ListViewAdapter.ListViewAdapterHandler<CategoryItem>,
															   AdapterView.OnItemClickListener
													   
	{
		/**
		 * Shared entry with id 0 that stands for every category; setSelectedId treats a leading id
		 * of 0 as this entry.
		 */
		public static CategoryItem all;
		
		static
		{
			all = new CategoryItem();
			all.id=0;
			all.name = "all";
		}
		
		protected CategoryListAdapter()
		{
			super(null);
			this.mHandler = this;
		}
		
		
		/**
		 * CategoryItem does not override equals or hashCode, so membership is by object identity:
		 * only instances from mData, or all, can match.
		 */
		HashSet<CategoryItem> selected = new HashSet<CategoryItem>();
		// 0: view only, 1: single selection, otherwise multiple selection
		protected int selState;
		protected Context context = null;
		
		/**
		 * Takes ids separated by commas, and each one must parse as an integer. A first id of 0
		 * selects only all. Otherwise each data item whose id appears is added, so "3,7" selects
		 * the items with ids 3 and 7, and ids that match no item are ignored.
		 */
		public void setSelectedId(String selectedId)
		{
			
			
			selected.clear();
			String [] ids = selectedId.split("[,]");
			if(ids==null || ids.length == 0)
			{
				return;
			}
			if(ids[0].equals("0")) 
			{
				selected.add(all);
			}
			else
			{
				for(int i=0;i<mData.size();i++)
				{
					for(int j=0;j<ids.length;j++)
					{
						if (mData.get(i).id == Integer.valueOf(ids[j]))
						{
							selected.add(mData.get(i));
							break;
						}
					}
					
				}
			}
			this.notifyDataSetInvalidated();
		}
		
		@Override
		public View getView(int position, CategoryItem data, View convertView,
				ViewGroup parent) 
		{
			ViewHolder holder;
			if(convertView == null)
			{
				convertView = Utils.createView(context, R.layout.control_category_item, null);
				holder = new ViewHolder();
				holder.checkBox = (CheckBox)convertView.findViewById(R.id.imageView_pc_check);
				holder.name = (TextView)convertView.findViewById(R.id.textView_pc_categroyname);
				holder.checkBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) 
					{
						// The item comes from the checkbox tag that is set in the binding step
						// below.
						CategoryItem item =  (CategoryItem)buttonView.getTag();
						if(isChecked)
						{
							// Checking any item unchecks all; checking all, or any item in single
							// selection mode, first clears the others.
							selected.remove(all);
							if(item.equals(all) || selState == 1)
							{
								selected.clear();
							}
							selected.add(item);
						}
						else
						{
							selected.remove(item);
						}
						 
						notifyDataSetChanged();
					}	
				});
				if(selState == 0)
				{
					holder.checkBox.setVisibility(View.GONE);
				}
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			if(selState != 0)
			{
				
				// The tag is set before setChecked because setChecked runs the listener above,
				// which must act on this row's current item.
				holder.checkBox.setTag(data);
				if(holder.checkBox.isChecked() != selected.contains(data))
				{
					holder.checkBox.setChecked(selected.contains(data));
				}
			}
			convertView.setId(data.id);
			holder.name.setText(data.name);
					
			return convertView;
		}
		
		public HashSet<CategoryItem> getSelected()
		{
			return selected;
		}

		private class ViewHolder
		{
			public CheckBox checkBox;
			public TextView name;
		}


		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			
		}

		
	}
	
	/**
	 * Returns null if LoadCategroys was never called. The items are copied at this moment, so
	 * categories arriving later do not appear. selState is 0 for view only, 1 for single
	 * selection, and anything else for multiple selection.
	 */
	static public CategoryListAdapter createListAdapter(Context context,int selState,boolean hasAll)
	{
		CategoryListAdapter adapter = null;
		if(_cate ==null)
		{
			return null;
		}
		
		adapter = new CategoryListAdapter();
		ArrayList<Categorys.CategoryItem> data = new ArrayList<Categorys.CategoryItem>();
		if(hasAll)
		{
			data.add(CategoryListAdapter.all);
		}
		data.addAll(_cate);
		adapter.setData(data);
		adapter.selState = selState;
	    adapter.context = context;
		return adapter;
	}
}
