/*
 * Works out both warnings once in the constructor, from the position's distance and from the time
 * between sampleDate and now. The getters only return those stored results.
 */
package com.example.gps;

import com.example.mytools.TimeSpan;
import com.example.mytools.UtilTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 见证取样的报警：定位点偏离超过 distance 米，或距取样时间超过 interval 小时。
 */
public class JzQyWarnInfo {
	private Position position;
	private boolean warnPosition;
	private boolean warnTime;
	private TimeSpan timeSpan;
	private String nowDate;

	/**
	 * @param p
	 *            已算好距离的定位点
	 * @param sampleDate
	 *            取样时间 yyyy-MM-dd HH:mm:ss
	 * @param distance
	 *            允许的偏离距离（米）
	 * @param interval
	 *            允许的时间间隔（小时）
	 */
	public JzQyWarnInfo(Position p, String sampleDate, int distance, int interval) {
		this.position = p;
		// Strict comparison: a distance equal to the limit does not warn.
		this.warnPosition = p.getDistance() > distance;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		Date beginDate = now;
		// nowDate and the time span are taken from the same instant, so they agree.
		this.nowDate = formatter.format(now);
		try {
			beginDate = formatter.parse(sampleDate);
		} catch (ParseException e) {
			// 取样时间解析不了就按现在算，时间差约为 0
			e.printStackTrace();
		}
		// UtilTool.getHour and TimeSpan.isGreater decide how the hours are counted and compared
		// against interval.
		this.timeSpan = UtilTool.getHour(beginDate, now);
		this.warnTime = this.timeSpan.isGreater(interval);
	}

	public Position getPosition() {
		return position;
	}

	public boolean getWarnPosition() {
		return warnPosition;
	}

	public boolean getWarnTime() {
		return warnTime;
	}

	/** 取样到现在的时间差，deltaF 为负表示见证时间早于取样时间 */
	public TimeSpan getTimeSpan() {
		return timeSpan;
	}

	/** 见证时间 yyyy-MM-dd HH:mm:ss */
	public String getNowDate() {
		return nowDate;
	}
}
