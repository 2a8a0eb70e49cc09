/*
 * Value object for one position fix. It can be changed only inside the package through its
 * setters. copy drops the backup, and hasGPSData decides validity from the fix's age and
 * coordinates.
 */
package com.example.gps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 定位数据：BD09 坐标、地址、来源和定位时间（yyyy-MM-dd HH:mm:ss）。由 Locator.getData() 生成，
 * 带上备用定位（Locator.setBakGpsData 存下的那一个）。
 */
public class GpsData {
	/** 来源：无、GPS、网络 */
	public static final int NONE = 0;
	public static final int GPS = 1;
	public static final int NETWORK = 2;

	/** 定位时间超过这么多毫秒就算过期（3 分钟） */
	public static final long VALID_TIME = 3 * 60 * 1000;

	/**
	 * Locator writes Time with this same pattern, so hasGPSData can parse it back.
	 */
	static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private double Latitude;
	private double Longitude;
	private String Address = "";
	private int Provider = NONE;
	private String Time = "";
	private GpsData BakGpsData;
	private Date BakDate;

	GpsData() {
	}

	/** 复制坐标、地址、来源和时间，不带备用定位 */
	GpsData copy() {
		GpsData g = new GpsData();
		g.Latitude = Latitude;
		g.Longitude = Longitude;
		g.Address = Address;
		g.Provider = Provider;
		g.Time = Time;
		return g;
	}

	public double getLatitude() {
		return Latitude;
	}

	void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public String getAddress() {
		return Address;
	}

	void setAddress(String address) {
		Address = address;
	}

	public int getProvider() {
		return Provider;
	}

	void setProvider(int provider) {
		Provider = provider;
	}

	public String getTime() {
		return Time;
	}

	void setTime(String time) {
		Time = time;
	}

	public GpsData getBakGpsData() {
		return BakGpsData;
	}

	void setBakGpsData(GpsData bakGpsData) {
		BakGpsData = bakGpsData;
	}

	/** 备份的时间（只在备用定位上有值） */
	public Date getBakDate() {
		return BakDate;
	}

	void setBakDate(Date bakDate) {
		BakDate = bakDate;
	}

	/**
	 * 有没有可用的定位：有定位时间且不超过 VALID_TIME，经纬度的绝对值都不小于 1。
	 */
	public boolean hasGPSData() throws ParseException {
		if (Time == null || "".equals(Time)) {
			return false;
		}
		// A Time that does not match TIME_FORMAT throws ParseException to the caller. It is parsed
		// in the default time zone, the same zone Locator formats it in.
		Date t = new SimpleDateFormat(TIME_FORMAT).parse(Time);
		// Example: a fix from 4 minutes ago gives 240000 > 180000 and fails. A time ahead of the
		// clock gives a negative age and passes.
		if (System.currentTimeMillis() - t.getTime() > VALID_TIME) {
			return false;
		}
		// Rejects the 0,0 of a never-filled object, and any point within one degree of the equator
		// or the prime meridian.
		return Math.abs(Latitude) >= 1 && Math.abs(Longitude) >= 1;
	}
}
