/*
 * List of AttachFileInfo items whose newInstance supplies a fresh empty AttachFileInfo for each
 * element the list needs.
 */
package com.example.classes;

import com.example.entitybase.DataList;

import java.io.Serializable;

/**
 * @ClassName: AttachFileInfoList
 */
public class AttachFileInfoList extends DataList<AttachFileInfo> implements
		Serializable {

	public AttachFileInfoList() {
	}

	@Override
	public AttachFileInfo newInstance() {

		return new AttachFileInfo();
	}

}
