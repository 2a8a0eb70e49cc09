/*
 * Callback contract for receiving a refreshed Position value.
 */
package com.example.intf;

import com.example.gps.Position;

public interface IRefreshPosition {
	public void Refresh(Position position);
}
