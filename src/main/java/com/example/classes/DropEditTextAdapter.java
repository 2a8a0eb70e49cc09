/*
 * Feeds a list of strings to an AdapterView, one inflated row per string. Each row's TextView is
 * cached in a holder stored as the view's tag, so recycled rows skip findViewById.
 */
package com.example.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.textapp.R;

import java.util.List;

/**
 * Option texts shown in the drop-down list of a DropEditText, one popop_drop_item row each.
 */
public class DropEditTextAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so getCount and getView read the caller's list as it is at
	 * each call. A null list fails in getCount.
	 */
	private List<String> list;
	private LayoutInflater mInflater;

	public DropEditTextAdapter(Context context, List<String> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.popop_drop_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_pupop_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
	}
}
