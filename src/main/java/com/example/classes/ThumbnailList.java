/*
 * A parcelable list of thumbnails. It also handles bulk work on the list: reporting sample guids
 * for sent photos, selecting or clearing every item, deleting selected items with their bitmaps
 * and files, and freeing every bitmap.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataList;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 缩略图列表
 */
public class ThumbnailList extends DataList<Thumbnail> implements Serializable, Parcelable {
	private static final long serialVersionUID = -62892223450L;

	public ThumbnailList() {
		super();
	}

    public Thumbnail newInstance() {
        return new Thumbnail();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the whole inherited Datas list as a typed list. The Parcel constructor reads it back
     * with Thumbnail.CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(Datas);
    }

    private ThumbnailList(Parcel in) {
        super();
        // Datas is replaced after super(), so the list read from the Parcel is the only content.
        Datas = new ArrayList<Thumbnail>();
        in.readTypedList(Datas, Thumbnail.CREATOR);
    }

    public static final Parcelable.Creator<ThumbnailList> CREATOR = new Parcelable.Creator<ThumbnailList>() {
        @Override
        public ThumbnailList createFromParcel(Parcel in) {
            return new ThumbnailList(in);
        }

        @Override
        public ThumbnailList[] newArray(int size) {
            return new ThumbnailList[size];
        }
    };

	/**
	 * 获取已发送图片的样品GUID
	 */
	public String getSampleGuids() {
		String guids = "";
		for (Thumbnail info : GetDats()) {
			if (info.getIsSend()) {
				guids+="|" + info.getAttach().getSampleGuid();
			}
		}
		if(guids.length() > 0){
			guids = guids.substring(1,guids.length());
		}
		return guids;
	}

	public void selectAll(boolean b) {
		for (Thumbnail info : GetDats()) {
			info.setIsCheck(b);
		}
	}
	
	/**
	 * Walks backwards so that remove(i) shifts only items already visited. For each selected item
	 * it frees the bitmap if one is still live, drops the item, and deletes the attachment's file
	 * if that file exists.
	 */
	@SuppressWarnings("deprecation")
	public void deleteAll(){
		for (int i = this.GetDats().size() - 1; i >= 0; i--) {
			Thumbnail t = this.GetDats().get(i);
			if(t.getIsCheck()){
				if(t.getImage() != null && !t.getImage().isRecycled()){
					t.getImage().recycle();
				}
				this.GetDats().remove(i);
				
				File f = new File(t.getAttach().getFileName());
		  		if(f.exists() && f.isFile()){
		  			f.delete();
		  		}
			}
		}
	}

	/**
	 * Frees every live bitmap and empties the list. No files on disk are touched.
	 */
	public void recycleThumbnail() {
		for (int i = this.GetDats().size() - 1; i >= 0; i--) {
			Thumbnail t = this.GetDats().get(i);
			if(t.getImage() != null && !t.getImage().isRecycled()){
				t.getImage().recycle();
			}
			this.GetDats().remove(i);
		}
	}
}
