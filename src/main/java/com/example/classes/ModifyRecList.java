package com.example.classes;

import com.example.entitybase.DataList;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Modification history of a report; newInstance supplies each ModifyRec during XML decoding.
 */
public class ModifyRecList extends DataList<ModifyRec> implements Serializable {
	private static final long serialVersionUID = 1L;

	public ModifyRecList() {
		super();
		// Starts with an empty list, so Datas is not null after construction even when no record
		// is decoded.
		Datas = new ArrayList<ModifyRec>();
	}

	@Override
	public ModifyRec newInstance() {
		return new ModifyRec();
	}
}
