/*
 * Holds two strings, Address and PicAddress, so they can pass between Android components as a
 * Parcelable or be written as a Serializable. The fields have no checks, so either one may be
 * null.
 */
package com.example.mytools;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ConfigInfo implements Serializable,Parcelable{
	private static final long serialVersionUID = -6289222410122443L;
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getPicAddress() {
		return PicAddress;
	}
	public void setPicAddress(String picAddress) {
		PicAddress = picAddress;
	}
	private String Address;
	private String PicAddress;
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes Address first and then PicAddress, the same order that createFromParcel reads
		// them in. If the two orders differ, the values come back swapped.
		dest.writeString(Address);
		dest.writeString(PicAddress);		
	}
	public static final Parcelable.Creator<ConfigInfo> CREATOR = new Creator<ConfigInfo>() {

		@Override
		public ConfigInfo createFromParcel(Parcel source) {
			ConfigInfo pb = new ConfigInfo();
			pb.Address = source.readString();
			pb.PicAddress = source.readString();
			return pb;
		}

		@Override
		public ConfigInfo[] newArray(int size) {
			return new ConfigInfo[size];
		}
	};
}
