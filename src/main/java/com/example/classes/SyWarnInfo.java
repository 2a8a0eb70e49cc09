/*
 * Decides whether a GPS fix is too far from the nearest laboratory. Everything is worked out once
 * in the constructor; afterwards the getters only report the rounded distance, the fix that was
 * used, and two flags.
 */
package com.example.classes;

import com.example.gps.GpsData;
import com.example.map.LaboratoryList;
import com.example.map.MapHelper;
import com.example.mytools.UtilTool;

public class SyWarnInfo {
	/**
	 * The limit is public and static and is read each time the constructor runs, so changing it
	 * affects only objects created afterwards.
	 */
	public static int DISTANCE = 1500;
	/**
	 * With a null or empty lab list, no distance is computed: Distance stays 0 and both flags stay
	 * false. Field initializers run before this body, so map already exists when GetMinDistance
	 * uses it.
	 */
	public SyWarnInfo(GpsData gps, LaboratoryList labList){
		gpsData = gps;
		this.labList = labList;
		if (this.labList != null && this.labList.size() > 0) {
			CalDistanceResult cal = UtilTool.GetMinDistance(map, gpsData.getLongitude(), gpsData.getLatitude(), labList);
			setDistance(cal.getDistance());
			// The limit is exceeded only when Distance is strictly greater than it. A raw distance
			// of 1500.2 rounds up to 1501, which is over 1500; a raw distance of exactly 1500.0
			// stays 1500, which is not.
			if (isGreateDistance(DISTANCE)) {
				if (gpsData.getBakGpsData() != null) {
					gpsData = gpsData.getBakGpsData();
					cal = UtilTool.GetMinDistance(map, gpsData.getLongitude(), gpsData.getLatitude(), labList);
					setDistance(cal.getDistance());
					if (isGreateDistance(DISTANCE)) {
						warnPosition = true;
					}
					// useBack is set whenever the backup fix was tried, even if the backup turned
					// out to be within the limit.
					useBack = true;
				} else {
					warnPosition = true;
				}
			}
		}
	}
	
	private GpsData gpsData;
	
	public int getDistance() {
		return Distance;
	}
	
	public GpsData getGpsData(){
		return gpsData;
	}
	
	public boolean getUseBack(){
		return useBack;
	}
	
	public boolean getWarnPosition() {
		return warnPosition;
	}
	
	private MapHelper map = new MapHelper();

	private int Distance;
	private LaboratoryList labList;
	private boolean useBack;
	private boolean warnPosition;
	
	private void setDistance(double distance) {
		Distance = (int) Math.ceil(distance);
	}
	
	private boolean isGreateDistance(int distance) {
		return Distance > distance;
	}
}
