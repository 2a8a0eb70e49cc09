/*
 * Typed DataList of Laboratory items; newInstance returns a new empty Laboratory on each call.
 */
package com.example.map;

import com.example.entitybase.DataList;

import java.io.Serializable;

public class LaboratoryList extends DataList<Laboratory> implements Serializable {

	@Override
	public Laboratory newInstance() {
		return new Laboratory();
	}
}
