/*
 * Represents one photo thumbnail in a picture list: the bitmap, whether it is selected, whether it
 * has been sent, a unique name, a state, its attachment record and a distance. It gives an XML
 * root name but decodes nothing from XML. Android parcelling is written out field by field, in a
 * fixed order that writeToParcel and CREATOR both follow.
 */
package com.example.classes;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 缩略图
 */
public class Thumbnail extends DataPacket implements Serializable, Parcelable {
	private static final long serialVersionUID = -6289222197322443L;

	/*
	 * 缩略图
	 */
	private Bitmap Image = null;

	/*
	 * 是否选中
	 */
	private Boolean IsCheck = false;

	/*
	 * 是否已发送
	 */
	private Boolean IsSend = false;
	/*
	 * 唯一名称
	 */
	private String UniqueName = "";

	/*
	 * 状态
	 */
	private String State = "";

	/*
	 * 附件实体
	 */
	private AttachmentInfo Attach = new AttachmentInfo();

	/*
	 * 到点位的距离
	 */
	private int Distance = 0;

	public int getDistance() {
		return Distance;
	}

	public void setDistance(int distance) {
		Distance = distance;
	}

	/*
	 * 获取缩略图
	 */
	public Bitmap getImage() {
		return Image;
	}

	/*
	 * 设置缩略图
	 */
	public void setImage(Bitmap image) {
		this.Image = image;
	}

	/*
	 * 获取是否选中
	 */
	public Boolean getIsCheck() {
		return IsCheck;
	}

	/*
	 * 设置是否选中
	 */
	public void setIsCheck(Boolean isCheck) {
		this.IsCheck = isCheck;
	}

	/*
	 * 获取是否已发送
	 */
	public Boolean getIsSend() {
		return IsSend;
	}

	/*
	 * 设置是否已发送
	 */
	public void setIsSend(Boolean isSend) {
		this.IsSend = isSend;
	}

	/*
	 * 获取唯一名称
	 */
	public String getUniqueName() {
		return UniqueName;
	}

	/*
	 * 设置唯一名称
	 */
	public void setUniqueName(String uniqueName) {
		this.UniqueName = uniqueName;
	}

	/*
	 * 获取状态
	 */
	public String getState() {
		return State;
	}

	/**
	 * 设置状态
	 */
	public void setState(String state) {
		this.State = state;
	}

	/*
	 * 设置附件实体
	 */
	public void setAttach(AttachmentInfo attach) {
		this.Attach = attach;
	}

	/*
	 * 获取附件实体
	 */
	public AttachmentInfo getAttach() {
		return Attach;
	}

	@Override
	public String GetRootName() {
		return "Thumbnail";
	}

	/**
	 * Does nothing, so no field is ever filled from XML child elements.
	 */
	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName) throws XmlPullParserException, IOException {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * IsCheck and IsSend are unboxed when written, so if either was set to null this throws
	 * NullPointerException. Booleans are stored as 1 for true and 0 for false.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(Image, 0);
		dest.writeInt(IsCheck ? 1 : 0);
		dest.writeInt(IsSend ? 1 : 0);
		dest.writeString(UniqueName);
		dest.writeString(State);
		dest.writeParcelable(Attach, 0);
		dest.writeInt(Distance);
	}

	/**
	 * Reads values in exactly the order writeToParcel wrote them: image, check, send, name, state,
	 * attachment, distance. Any change to one side must be made on the other too.
	 */
	public static final Parcelable.Creator<Thumbnail> CREATOR = new Creator<Thumbnail>() {
		@Override
		public Thumbnail createFromParcel(Parcel source) {
			Thumbnail pb = new Thumbnail();
			// Reads the bitmap and attachment with readParcelable, which must line up
			// with how writeToParcel wrote them with writeParcelable.
			pb.Image = source.readParcelable(Bitmap.class.getClassLoader());
			// Only 1 gives true, matching the 1 or 0 written for a Boolean.
			pb.IsCheck = (source.readInt() == 1);
			pb.IsSend = (source.readInt() == 1);
			pb.UniqueName = source.readString();
			pb.State = source.readString();
			pb.Attach = source.readParcelable(AttachmentInfo.class.getClassLoader());
			pb.Distance = source.readInt();
			return pb;
		}

		@Override
		public Thumbnail[] newArray(int size) {
			return new Thumbnail[size];
		}
	};

}
