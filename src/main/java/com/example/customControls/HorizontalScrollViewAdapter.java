/*
 * Turns a list of DateItem values into row views for MyHorizontalScrollView. Each view is inflated
 * from one item layout whose two TextViews show the day and the value. The holder kept in the
 * view's tag is later read by setSelectedTextColor to recolour a row.
 */
package com.example.customControls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.entitybase.DateItem;
import com.example.entitybase.DateItemList;
import com.example.textapp.R;

import java.util.List;

public class HorizontalScrollViewAdapter
{
	private Context mContext;
	private LayoutInflater mInflater;
	// 日期数据
	private List<DateItem> mDatas;
	
	public List<DateItem> getmDatas() {
		return mDatas;
	}

	public void setmDatas(List<DateItem> mDatas) {
		this.mDatas = mDatas;
	}

	public HorizontalScrollViewAdapter(Context context, List<DateItem> mDatas)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mDatas = mDatas;
	}
	
	/**
	 * Replaces the contents in place, so the list given to the constructor is changed too; views
	 * stay as they are until the scroll view reloads them.
	 */
	public void addDateItems(DateItemList dataList)
	{
		mDatas.clear();
		for (DateItem item : dataList.GetDats()) 
		{
			mDatas.add(item);
		}
	}

	public int getCount()
	{
		return mDatas.size();
	}

	/**
	 * Returns null for positions outside the list instead of throwing.
	 */
	public DateItem getItem(int position)
	{
		if(position >= 0 && position < mDatas.size())
			return mDatas.get(position);
		else
			return null;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// A reused convertView brings its holder in the tag; MyHorizontalScrollView always passes
		// null, so every call inflates a new view.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.activity_index_gallery_item, parent, false);
			viewHolder.mDay = (TextView) convertView
					.findViewById(R.id.id_index_gallery_item_image);
			viewHolder.mValue = (TextView) convertView
					.findViewById(R.id.id_index_gallery_item_text);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		DateItem data = mDatas.get(position);
		viewHolder.mDay.setText(String.valueOf(data.getDay()));
		viewHolder.mValue.setText(String.valueOf(data.getValue()));

		return convertView;
	}
	
	public void setSelectedTextColor(View view,int color) {
		// The view must come from getView, otherwise its tag is not a ViewHolder.
		ViewHolder viewHolder = (ViewHolder)view.getTag();
		viewHolder.mDay.setTextColor(color);
		viewHolder.mValue.setTextColor(color);
	}

	private class ViewHolder
	{
		TextView mDay;
		TextView mValue;
	}

}
