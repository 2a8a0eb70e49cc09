/*
 * A DataList of SecurityDevicePosition whose newInstance supplies a fresh, empty element each time
 * it is called.
 */
package com.example.classes;

import com.example.entitybase.DataList;

import java.io.Serializable;

public class SecurityDevicePositionList extends DataList<SecurityDevicePosition> implements
		Serializable {

	public SecurityDevicePosition newInstance() {
		return new SecurityDevicePosition();
	}

}
