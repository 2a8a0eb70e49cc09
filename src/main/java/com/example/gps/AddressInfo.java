/*
 * Plain holder of a submitted position with getters and setters and no checks. The numbers default
 * to 0 and Address to "", so an unset object reports coordinates 0,0.
 */
package com.example.gps;

/**
 * 收样时提交的位置：坐标、地址、来源和偏离距离。
 */
public class AddressInfo {
	private double Latitude;
	private double Longitude;
	private String Address = "";
	/**
	 * Stored as a plain int; nothing here limits its values.
	 */
	private int Provider;
	private double Distance;

	public AddressInfo() {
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

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public int getProvider() {
		return Provider;
	}

	public void setProvider(int provider) {
		Provider = provider;
	}

	public double getDistance() {
		return Distance;
	}

	public void setDistance(double distance) {
		Distance = distance;
	}
}
