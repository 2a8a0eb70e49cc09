/*
 * DataList of PersonTask records, where newInstance supplies each new PersonTask; unlike the other
 * lists it is not Parcelable.
 */
package com.example.classes;

import com.example.entitybase.DataList;

import java.io.Serializable;

public class PersonTaskList extends DataList<PersonTask> implements Serializable {
	
	public PersonTaskList(){}

	@Override
	public PersonTask newInstance() {
		return new PersonTask();
	}

}
