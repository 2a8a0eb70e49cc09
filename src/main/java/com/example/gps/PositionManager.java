/*
 * Polls the device location on the main looper and keeps a bounded history of fixes that the
 * distance calculator accepts. start posts poll, which records one fix and reposts itself every
 * interval ms until destroy removes it. getNearest scans the same list under the lock that record
 * uses.
 */
package com.example.gps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.intf.ICalDistance;
import com.example.intf.IRefreshPosition;

import java.text.ParseException;
import java.util.LinkedList;

/**
 * 每隔一段时间从 Locator 取一次定位，由 ICalDistance 算出偏离距离，记下最近 pointCount 个
 * 算得出距离的定位点；getNearest 取其中偏离最小的一个。在主线程上运行。
 */
public class PositionManager {
	private Context context;
	private int pointCount;
	private ICalDistance cal;
	private IRefreshPosition refresh;
	private int interval;
	private LinkedList<Position> positions = new LinkedList<Position>();
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable poll = new Runnable() {
		@Override
		public void run() {
			record();
			handler.postDelayed(this, interval);
		}
	};

	/**
	 * @param context
	 *            应用的 Context
	 * @param pointCount
	 *            保留的定位点数
	 * @param cal
	 *            算距离的宿主
	 */
	public PositionManager(Context context, int pointCount, ICalDistance cal) {
		this.context = context;
		this.pointCount = pointCount;
		this.cal = cal;
	}

	/**
	 * 马上取一次，以后每 interval 毫秒取一次。
	 * 
	 * @param refresh
	 *            每取到一个定位点就通知它，可为 null
	 */
	public void start(int interval, IRefreshPosition refresh) {
		this.interval = interval;
		this.refresh = refresh;
		// Removing first stops any earlier loop, so calling start twice does not double the
		// polling rate.
		handler.removeCallbacks(poll);
		handler.post(poll);
	}

	private void record() {
		GpsData gpsData = Locator.instance(context).getData();
		try {
			// When hasGPSData throws or reports no data, the sample is skipped, and run still
			// schedules the next poll.
			if (!gpsData.hasGPSData()) {
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		Position p = new Position();
		p.setLatitude(gpsData.getLatitude());
		p.setLongitude(gpsData.getLongitude());
		p.setAddress(gpsData.getAddress());
		// 算不出距离（如还没有范围点）的定位点不保留
		if (cal.setDistance(p)) {
			synchronized (positions) {
				positions.add(p);
				// With pointCount 3, adding a fourth fix drops the oldest one; a pointCount of 0
				// leaves the list empty.
				while (positions.size() > pointCount) {
					positions.removeFirst();
				}
			}
		}
		// The listener hears about every fix that had GPS data, including fixes the calculator
		// rejected.
		if (refresh != null) {
			refresh.Refresh(p);
		}
	}

	/** 保留的定位点中偏离距离最小的一个，没有时为 null */
	public Position getNearest() {
		Position nearest = null;
		synchronized (positions) {
			for (Position p : positions) {
				if (nearest == null || p.getDistance() < nearest.getDistance()) {
					nearest = p;
				}
			}
		}
		return nearest;
	}

	public void destroy() {
		handler.removeCallbacks(poll);
	}
}
