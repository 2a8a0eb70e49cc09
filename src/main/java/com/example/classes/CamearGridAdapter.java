/*
 * Grid adapter that shows attachment thumbnails with a check box, a status label and a progress
 * bar. setList copies the items and builds mChecked, one Boolean per item at the same index, and
 * getView reads both by position, so the two vectors must stay the same length. Views are inflated
 * once per position, kept in map and returned again for that position.
 */
package com.example.classes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.textapp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * @Description: 现场采样照相显示
 * 
 */
public class CamearGridAdapter extends BaseAdapter {

	private Vector<AttachmentInfo> list = new Vector<AttachmentInfo>();
	/**
	 * Public check state parallel to list; getView reads entry i for item i, so it must hold at
	 * least as many entries as list.
	 */
	public Vector<Boolean> mChecked = new Vector<Boolean>();
	private Context context;

	private LayoutInflater mInflater;
	
	// 记录已经生成的view，存到map中。
	private HashMap<Integer, View> map = new HashMap<Integer, View>(); 
	
	public CamearGridAdapter(Context c, boolean isMulti) {
		context = c;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void invertSelection() {
		if (mChecked != null) {
			// Flips every entry, e.g. [true, false] becomes [false, true]; boxes already on screen
			// change only when getView runs again for them.
			for (int i = 0; i < mChecked.size(); i++) {
				mChecked.set(i, !mChecked.get(i));
			}
		} else {
			return;
		}
	}

	/**
	 * Replaces the items with a copy of lst. With ItemSendStatus true, statuses 0 and 1 start
	 * checked and status 2 unchecked; with false the opposite holds. Statuses other than 0 to 2
	 * are treated like status 0.
	 */
	public void setList(List<AttachmentInfo> lst, boolean ItemSendStatus) {
		if (list != null) {
			list.clear();
		}
		// Copies the elements into the adapter's own vector, so items added to or removed from lst
		// afterwards do not appear here.
		list.addAll(lst);
		mChecked.clear();

		if (ItemSendStatus) {
			for (int i = 0; i < list.size(); i++) {
				switch (list.get(i).getStatus()) {
				case 0:// 未发送
					mChecked.add(true);
					break;
				case 1:// 发送队列
					mChecked.add(true);
					break;
				case 2:// 正在发送
					mChecked.add(false);
					break;
				default:
					mChecked.add(true);
					break;
				}
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				switch (list.get(i).getStatus()) {
				case 0:// 未发送
					mChecked.add(false);
					break;
				case 1:// 发送队列
					mChecked.add(false);
					break;
				case 2:// 正在发送
					mChecked.add(true);
					break;
				default:
					mChecked.add(false);
					break;
				}
			}

		}
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder h = new GridHolder();
        
        // Caching by position ignores the recycled convertView, so each position keeps its own
        // view for the adapter's lifetime, and a later setList reuses those views for the new
        // items at the same positions.
        if(map.get(position)==null){
        	convertView = mInflater.inflate(R.layout.picture_item, null);
			h.itemImage = (ImageView) convertView.findViewById(R.id.Image_item);
			h.selected = (CheckBox) convertView.findViewById(R.id.cb_Item);
			h.pbarItem = (ProgressBar) convertView.findViewById(R.id.progressbar);
			h.tvstate = (TextView) convertView.findViewById(R.id.tv_sendstate);
			convertView.setTag(h);
			
			map.put(position, convertView);
        }else{
			convertView = map.get(position);
			h = (GridHolder) convertView.getTag();
		}

		AttachmentInfo info = list.get(position);
		if (info != null) {

			// Each call first resets the box, progress bar and text colour to the unsent look,
			// because a cached view may still show the state from an earlier call.
			h.selected.setChecked(mChecked.get(position));
			h.selected.setEnabled(true);
			h.pbarItem.setIndeterminate(false);
			h.pbarItem.setVisibility(View.INVISIBLE);
			h.selected.setTextColor(Color.BLACK);
			h.tvstate.setText(String.valueOf(info.getStatus()));
			switch (info.getStatus()) {
			case 0:// 未发送
				h.selected.setText("未发送");
				break;
			case 1:// 发送队列
				h.selected.setText("发送队列");
				h.selected.setTextColor(Color.LTGRAY);
				break;
			// While sending, the box cannot be changed and the progress bar spins.
			case 2:// 正在发送
				h.selected.setText("正在发送");
				h.selected.setEnabled(false);
				h.selected.setTextColor(Color.rgb(100, 200, 192));
				h.pbarItem.setVisibility(View.VISIBLE);
				h.pbarItem.setIndeterminate(true);
				break;
			default:
				h.selected.setText("未发送");
				break;
			}
		}
		return convertView;
	}

	private class GridHolder {
		ImageView itemImage;
	    CheckBox selected;
	    ProgressBar pbarItem;
        TextView tvstate;
	}
}
