/*
 * Holds one photo record: who took it, what material it belongs to, its file path, position,
 * timestamps, send and check state, and a thumbnail. It can travel between components through Java
 * serialization or as a Parcelable. writeToParcel and CREATOR.createFromParcel must handle fields
 * in the same order and with the same types, with the thumbnail last, written by the Bitmap's own
 * writeToParcel and read back by Bitmap.CREATOR. IsChecked is stored as an int but exposed as a
 * boolean.
 */
package com.example.sqliteDb;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ImageInfo implements Serializable,Parcelable {
	/**
	 * Fixed id keeps serialized instances readable while it is unchanged; changing it makes
	 * earlier streams fail to deserialize.
	 */
	private static final long serialVersionUID = -6289222410197922447L;
	private String Guid;
	private String TakePerson;
	private String MaterialType;
	private String MaterialGuiD;
	private String Work;
	private String ImagePath;
	private String PosTime;
	private double Latitude;
	private double Longitude;
	private String TakeTime;
	private int Sequence;
	private int IsSend;
	private String WitnessType;
	private String Md5;
	private String OwnerGuid;
	private Bitmap Thumbnail;
	private int Flag;
	/**
	 * Stored as 1 for true and 0 for false so it parcels as a plain int.
	 */
	private int IsChecked;
	private String DataGuid;
	private int Type;
	private String PosAddress;
	private int Distance;
	public String getGuid() {
		return Guid;
	}
	public void setGuid(String guid) {
		Guid = guid;
	}
	public String getTakePerson() {
		return TakePerson;
	}
	public void setTakePerson(String takePerson) {
		TakePerson = takePerson;
	}
	public String getMaterialType() {
		return MaterialType;
	}
	public void setMaterialType(String materialType) {
		MaterialType = materialType;
	}
	public String getMaterialGuiD() {
		return MaterialGuiD;
	}
	public void setMaterialGuiD(String materialGuiD) {
		MaterialGuiD = materialGuiD;
	}
	public String getWork() {
		return Work;
	}
	public void setWork(String work) {
		Work = work;
	}
	public String getImagePath() {
		return ImagePath;
	}
	public void setImagePath(String imagePath) {
		ImagePath = imagePath;
	}
	public double getLatitude() {
		return Latitude;
	}
	public void setLatitude(double latitude) {
		Latitude = latitude;
	}
	public double getLongitude() {
		return Longitude;
	}
	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public String getTakeTime() {
		return TakeTime;
	}
	public void setTakeTime(String takeTime) {
		TakeTime = takeTime;
	}
	public int getSequence() {
		return Sequence;
	}
	public void setSequence(int sequence) {
		Sequence = sequence;
	}
	public int getIsSend() {
		return IsSend;
	}
	public void setIsSend(int isSend) {
		IsSend = isSend;
	}
	public String getWitnessType() {
		return WitnessType;
	}
	public void setWitnessType(String witnessType) {
		WitnessType = witnessType;
	}
	public String getMd5() {
		return Md5;
	}
	public void setMd5(String md5) {
		Md5 = md5;
	}
	public String getOwnerGuid() {
		return OwnerGuid;
	}
	public void setOwnerGuid(String ownerGuid) {
		OwnerGuid = ownerGuid;
	}
	public Bitmap getThumbnail() {
		return Thumbnail;
	}
	public void setThumbnail(Bitmap thumbnail) {
		Thumbnail = thumbnail;
	}
	public int getFlag() {
		return Flag;
	}
	public void setFlag(int flag) {
		Flag = flag;
	}
	public boolean getIsChecked() {
		// Any stored value other than 1 reads as false; a parcel carrying 2, for example, gives
		// false.
		return this.IsChecked==1;
	}
	public void setIsChecked(boolean isChecked) {
		IsChecked = isChecked ?1:0 ;
	}
	public String getDataGuid() {
		return DataGuid;
	}
	public void setDataGuid(String dataGuid) {
		DataGuid = dataGuid;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public String getPosAddress() {
		return PosAddress;
	}
	public void setPosAddress(String posAddress) {
		PosAddress = posAddress;
	}
	public String getPosTime() {
		return PosTime;
	}
	public void setPosTime(String posTime) {
		PosTime = posTime;
	}
	public int getDistance() {
		return Distance;
	}
	public void setDistance(int distance) {
		Distance = distance;
	}
	@Override
	public int describeContents() {
		// Zero declares no special contents such as file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Guid);
		dest.writeString(TakePerson);
		dest.writeString(MaterialType);
		dest.writeString(MaterialGuiD);
		dest.writeString(Work);
		dest.writeString(ImagePath);
		dest.writeDouble(Latitude);
		dest.writeDouble(Longitude);
		dest.writeString(TakeTime);
		dest.writeInt(Sequence);
		dest.writeInt(IsSend);
		dest.writeString(WitnessType);
		dest.writeString(Md5);
		dest.writeString(OwnerGuid);
		// Flag and IsChecked are both ints, so swapping their order here or in createFromParcel
		// would silently exchange their values rather than fail.
		dest.writeInt(Flag);
		dest.writeInt(IsChecked);
		dest.writeString(DataGuid);
		dest.writeInt(Type);
		dest.writeString(PosAddress);
		dest.writeInt(Distance);
		// Thumbnail is dereferenced directly, so it must be set before the object is parceled.
		Thumbnail.writeToParcel(dest, 0);
	}
	
	/**
	 * Android looks up this public static final field by the name CREATOR to rebuild instances
	 * from a parcel.
	 */
	public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {

		@Override
		public ImageInfo createFromParcel(Parcel source) {
			// The nested creator can assign the private fields of the new instance directly.
			ImageInfo Pb=new ImageInfo();
			Pb.Guid = source.readString();
			Pb.TakePerson = source.readString();
			Pb.MaterialType = source.readString();
			Pb.MaterialGuiD = source.readString();
			Pb.Work = source.readString();
			Pb.ImagePath = source.readString();
			Pb.Latitude = source.readDouble();
			Pb.Longitude = source.readDouble();
			Pb.TakeTime = source.readString();
			Pb.Sequence = source.readInt();
			Pb.IsSend = source.readInt();
			Pb.WitnessType = source.readString();
			Pb.Md5 = source.readString();
			Pb.OwnerGuid = source.readString();
			Pb.Flag = source.readInt();
			Pb.IsChecked = source.readInt();
			Pb.DataGuid = source.readString();
			Pb.Type = source.readInt();
			Pb.PosAddress=source.readString();
			Pb.Distance=source.readInt();
			// Reads the bitmap that Thumbnail.writeToParcel wrote last, so it must stay the final
			// read.
			Pb.Thumbnail=Bitmap.CREATOR.createFromParcel(source);
			return Pb;
		}

		@Override
		public ImageInfo[] newArray(int size) {
			// Used by Parcel when it reads arrays of ImageInfo.
			return new ImageInfo[size];
		} 
		
	};

}
