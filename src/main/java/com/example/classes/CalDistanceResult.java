/*
 * Carries a computed distance with a validity flag; they start as 0 and false until a caller sets
 * them.
 */
package com.example.classes;

/**
 * @ClassName: CalDistanceResult
 */
public class CalDistanceResult {
	/**
	 * 距离
	 */
	private double distance = 0;

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * 是否合法
	 */
	private boolean isOk=false;

	public boolean isOk() {
		return isOk;
	}

	public void setOk(boolean isOk) {
		this.isOk = isOk;
	}
}
