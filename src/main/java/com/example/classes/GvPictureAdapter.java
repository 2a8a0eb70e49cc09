/*
 * Binds each ImageInfo of the shared GvImageInfo to a grid cell with a thumbnail, a check box and
 * an upload label. Entries with flag 0 are photos whose check state can be toggled and saved to
 * the database. Any other flag makes the cell a camera button that is gated by Locator's isOPen
 * check. setInfo must be called before the grid asks for counts or views.
 */
package com.example.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.database.DataBase;
import com.example.gps.Locator;
import com.example.mytools.UtilTool;
import com.example.sqliteDb.ImageInfo;
import com.example.sqliteDb.ImageInfoManager;
import com.example.textapp.R;

public class GvPictureAdapter extends BaseAdapter {
	private Activity _Context;
	private GvImageInfo Info;
	private DataBase db;

	public GvPictureAdapter(Activity context, final DataBase db) {
		_Context = context;
		this.db = db;
	}

	public GvImageInfo getInfo() {
		return Info;
	}

	public void setInfo(GvImageInfo info) {
		Info = info;
	}

	@Override
	public int getCount() {
		return Info.getImages().size();
	}

	@Override
	public Object getItem(int item) {
		return Info.getImages().get(item);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(_Context).inflate(R.layout.gridview_item, null);
			ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.grid_icon);
			holder.cb = (CheckBox) convertView.findViewById(R.id.grid_check);
			holder.text = (TextView) convertView.findViewById(R.id.grid_name);
			convertView.setTag(holder);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		final ImageInfo imageInfo = Info.getImages().get(position);
		holder.image.setImageBitmap(imageInfo.getThumbnail());
		if (imageInfo.getFlag() == 0) {
			holder.cb.setVisibility(View.VISIBLE);
			// An uploaded photo shows a checked, disabled box, and its image click handler is
			// removed so it cannot be toggled.
			if (imageInfo.getIsSend() == 1) {
				holder.cb.setChecked(true);
				holder.text.setText("已上传");
				holder.cb.setClickable(false);
				holder.cb.setEnabled(false);
				holder.image.setOnClickListener(null);
			} else {
				holder.cb.setChecked(imageInfo.getIsChecked());

				// The check box carries the ImageInfo and the image carries the box, so a recycled
				// view's listener acts on the item bound last.
				holder.cb.setTag(imageInfo);
				holder.text.setText("未上传");
				holder.image.setTag(holder.cb);
				holder.image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The box is toggled first, so the stored value is 1 when it is now
						// checked and 0 when it is unchecked.
						CheckBox box = (CheckBox) v.getTag();
						ImageInfo image = (ImageInfo) box.getTag();
						box.setChecked(!box.isChecked());
						image.setIsChecked(box.isChecked());
						ImageInfoManager.updateIsChecked(db, image.getGuid(), !box.isChecked() ? 0 : 1);

					}
				});
			}
		} else {
			holder.cb.setVisibility(View.INVISIBLE);
			// 用来打照片
			holder.image.setTag(imageInfo);
			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageInfo image = (ImageInfo) v.getTag();
					// When the check fails only a toast appears; otherwise the camera starts with
					// this entry's sequence value.
					if (!Locator.instance(_Context.getApplicationContext()).isOPen()) {
						Toast.makeText(_Context.getApplicationContext(), "请打开GPS！", Toast.LENGTH_LONG).show();
					} else {
						UtilTool.StartTakingPictures(_Context, db, image.getSequence());
					}

				}
			});

		}
		return convertView;
	}

	class ViewHolder {
		protected ImageView image;

		protected TextView text;

		protected CheckBox cb;
	}
}
