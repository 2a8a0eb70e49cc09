/*
 * Longitude and latitude pair with getters only; the no-argument constructor leaves both at 0.0.
 */
package com.example.map;

/**
 * 经纬度点（BD09）。
 */
public class Point {
	private double lng;
	private double lat;

	public Point() {
	}

	public Point(double lng, double lat) {
		this.lng = lng;
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public double getLat() {
		return lat;
	}
}
