package com.dalsalix.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items that hands each row's view to a handler.
 */
public class ListViewAdapter<T> extends BaseAdapter {
	public interface ListViewAdapterHandler<T> {
		View getView(int pos, T data, View convertView, ViewGroup parent);
	}

	protected ListViewAdapterHandler<T> mHandler;
	protected List<T> mData = new ArrayList<T>();

	public ListViewAdapter(ListViewAdapterHandler<T> handler) {
		mHandler = handler;
	}

	/**
	 * Appends the item when idx is negative, else inserts it at idx.
	 */
	public void addData(T item, int idx) {
		if (idx < 0) {
			mData.add(item);
		} else {
			mData.add(idx, item);
		}
		notifyDataSetChanged();
	}

	public void setData(List<T> data) {
		mData = data;
		notifyDataSetChanged();
	}

	public List<T> getData() {
		return mData;
	}

	public void clearData() {
		mData.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int pos) {
		return mData.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		return mHandler.getView(pos, getItem(pos), convertView, parent);
	}
}
