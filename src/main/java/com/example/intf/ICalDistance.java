/*
 * Contract for setting a distance toward a target Position, returning a boolean.
 */
package com.example.intf;

import com.example.gps.Position;

public interface ICalDistance {
	public boolean setDistance(Position targetPostion);
}
