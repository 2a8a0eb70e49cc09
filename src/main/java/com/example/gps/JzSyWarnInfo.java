/*
 * Stores the position and decides the warning once, at construction. The result does not follow
 * later changes to the distance.
 */
package com.example.gps;

/**
 * 见证送样的位置报警：定位点离实验室超过 distance 米就报警。
 */
public class JzSyWarnInfo {
	private Position position;
	private boolean warnPosition;

	/**
	 * @param p
	 *            已算好距离的定位点
	 * @param distance
	 *            允许的偏离距离（米），正好等于时不报警
	 */
	public JzSyWarnInfo(Position p, int distance) {
		this.position = p;
		this.warnPosition = p.getDistance() > distance;
	}

	public Position getPosition() {
		return position;
	}

	public boolean getWarnPosition() {
		return warnPosition;
	}
}
