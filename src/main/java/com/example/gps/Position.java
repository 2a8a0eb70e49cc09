/*
 * Holds one recorded fix: latitude, longitude, an address that starts as an empty string, and a
 * whole-metre distance that the setter rounds up from a double.
 */
package com.example.gps;

/**
 * PositionManager 记下的一个定位点，距离由 ICalDistance 算出，向上取整到米。
 */
public class Position {
	private double Latitude;
	private double Longitude;
	private String Address = "";
	private int Distance;

	public Position() {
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

	public int getDistance() {
		return Distance;
	}

	/**
	 * Math.ceil rounds toward positive infinity, so a negative input such as -1.5 is stored as -1.
	 */
	public void setDistance(double distance) {
		// 1500.2 记为 1501
		Distance = (int) Math.ceil(distance);
	}
}
