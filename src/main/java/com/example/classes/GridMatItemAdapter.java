/*
 * Shows a list of MaterialNode names in a grid and opens DynamicActivity when a name is tapped.
 * Each cell is inflated once and reused through its ItemViewTag. Binding stores the node on the
 * TextView, so the click handler reads the node currently shown, and the project id and name given
 * to the constructor go into every launch.
 */
package com.example.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.example.textapp.DynamicActivity;
import com.example.textapp.R;

import java.util.List;

//网格控件适配器
public class GridMatItemAdapter extends BaseAdapter {

	private List<MaterialNode> list;
	private Activity mContext;
	private LayoutInflater mInflater;
	LayoutParams params;
	private String projectId, projectName;

	public GridMatItemAdapter(Activity context, String projectId,
			String projectName, List<MaterialNode> nameList) {
		list = nameList;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.projectId = projectId;
		this.projectName = projectName;
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ItemViewTag viewTag = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.girdview_matitem, null);
			viewTag = new ItemViewTag(
					(TextView) convertView.findViewById(R.id.grid_name));
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}

		// A new listener is attached on every bind, replacing the one left on a recycled view.
		MaterialNode node = list.get(position);
		viewTag.mName.setText(node.getName());
		viewTag.mName.setTag(node);
		viewTag.mName.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				MaterialNode node = (MaterialNode) v.getTag();
				Bundle bd = new Bundle();
				bd.putString("projectId", projectId);
				bd.putString("projectName", projectName);
				// The node name is passed both as formId and as type.
				bd.putString("formId", node.getName());
				bd.putString("type", node.getName());

				Intent intent = new Intent();
				intent.setClass(mContext.getApplicationContext(),
						DynamicActivity.class);
				intent.putExtras(bd);
				// Request code 100 lets the hosting activity recognise this result in its
				// onActivityResult.
				mContext.startActivityForResult(intent, 100);

			}
		});
		return convertView;
	}

	/**
	 * Caches the name view so recycled cells skip findViewById.
	 */
	class ItemViewTag {
		protected TextView mName;

		public ItemViewTag(TextView name) {
			this.mName = name;
		}
	}

}
