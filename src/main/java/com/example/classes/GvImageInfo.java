/*
 * Groups one image type's list, grid view and adapter, so callers can add images and refresh the
 * grid through a single object.
 */
package com.example.classes;

import android.widget.GridView;

import com.example.sqliteDb.ImageInfo;

import java.util.ArrayList;

public class GvImageInfo {
	private String Type;
	private ArrayList<ImageInfo> Images;
	private GvPictureAdapter adapter;
	private GridView gv;
	private boolean notShowDistance;
	public void setNotShowDistance(boolean notShowDistance){
		this.notShowDistance=notShowDistance;
	}
	public boolean getNotShowDistance(){
		return this.notShowDistance;
	}
	
	public GvImageInfo(String type) {
		Type = type;
	}

	public GridView getGridView() {
		return gv;
	}

	public void setGridView(GridView gv) {
		this.gv = gv;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public ArrayList<ImageInfo> getImages() {
		return Images;
	}

	public void setImages(ArrayList<ImageInfo> images) {
		Images = images;
	}

	public GvPictureAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Links the adapter back to this object before attaching it; setGridView must be called first,
	 * or gv is null.
	 */
	public void setAdapter(GvPictureAdapter adapter) {
		this.adapter = adapter;
		this.adapter.setInfo(this);
		gv.setAdapter(adapter);

	}

	/**
	 * Inserts just before the last entry, keeping the final item at the end: [a, b, X] plus c
	 * gives [a, b, c, X]. An empty list makes the index -1 and throws.
	 */
	public void AddImage(ImageInfo image) {
		Images.add(Images.size() - 1, image);
	}

	public int getSendCount() {
		int result = 0;
		if (Images != null) {

			for (ImageInfo image : Images) {
				if (image.getIsSend() == 1) {
					result++;
				}
			}

		}
		return result;
	}

	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}
}
