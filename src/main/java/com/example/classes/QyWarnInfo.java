/*
 * Decides, entirely in the constructor, whether a GPS fix is too far from a reference point and
 * whether a sample time is too old. Distance is checked first, switching to the backup fix when
 * the main one lies beyond DISTANCE. The time since the sample is then compared with INTERVAL, and
 * the getters only report results already stored.
 */
package com.example.classes;

import com.example.gps.GpsData;
import com.example.map.MapHelper;
import com.example.mytools.TimeSpan;
import com.example.mytools.UtilTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QyWarnInfo {

	public static int DISTANCE = 1500;
	public static int INTERVAL = 24; // 单位小时

	private int Distance;
	private MapHelper map;
	private GpsData gpsData;

	public QyWarnInfo(GpsData gpsData, String point, String date) {
	
		this.BaiduPoint = point;
		this.map = new MapHelper();

		this.gpsData = gpsData;
		this.sampleDate = date;

		// A null or blank point skips the distance check, so Distance stays 0 and warnPosition
		// stays false.
		if (BaiduPoint != null && !"".equals(BaiduPoint.trim())) {
			CalDistanceResult r = UtilTool.GetMinDistance(map,
					this.gpsData.getLongitude(), this.gpsData.getLatitude(),
					BaiduPoint);
			this.setDistance(r.getDistance());

			/** 判断 位置异常，超出范围时改用备用定位 **/
			if (this.isGreateDistance(DISTANCE)) {
				if (this.gpsData.getBakGpsData() != null) {

					this.gpsData = this.gpsData.getBakGpsData();

					r = UtilTool.GetMinDistance(map,
							this.gpsData.getLongitude(),
							this.gpsData.getLatitude(), BaiduPoint);
					this.setDistance(r.getDistance());
					if (this.isGreateDistance(DISTANCE)) {
						this.warnPosition = true;
					}
					this.useBack = true;
				} else {
					this.warnPosition = true;
				}
			}
		}

		/** 判断 时间超过报警频率 **/
		this.timeSpan = this.getTimeSpan(this.sampleDate);

		if (this.timeSpan.isGreater(INTERVAL)) {
			this.warnTime = true;
		}

		
	}

	public int getDistance() {
		return Distance;
	}

	public GpsData getGpsData() {
		return gpsData;
	}

	public boolean getUseBack() {
		return this.useBack;
	}

	public boolean getWarnPosition() {
		return warnPosition;
	}

	public boolean getWarnTime() {
		return warnTime;
	}

	public TimeSpan getTimeSpan() {
		return timeSpan;
	}

	public String getNowDate() {
		return nowDate;
	}

	private boolean useBack;
	private boolean warnPosition;
	private boolean warnTime;
	private String BaiduPoint;
	private String sampleDate;
	private String nowDate;
	private TimeSpan timeSpan;

	/**
	 * Rounds up to a whole number. For example, 1500.2 becomes 1501, which isGreateDistance(1500)
	 * treats as out of range, while exactly 1500.0 stays within.
	 */
	private void setDistance(double value) {
		this.Distance = (int) Math.ceil(value);
	}

	private boolean isGreateDistance(int distance) {
		return this.Distance > distance;
	}

	/**
	 * nowDate is set only after a successful parse. If parsing fails, the stack trace is printed,
	 * and beginDate keeps a Date created just before now.
	 */
	private TimeSpan getTimeSpan(String date) {
		TimeSpan timeSapn = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date beginDate = new Date();
		Date now = new Date();
		try {
			beginDate = formatter.parse(date);
			this.nowDate = formatter.format(now);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		timeSapn = UtilTool.getHour(beginDate, now);

		return timeSapn;

	}

}
