/*
 * Holds a location record as three strings, each starting as "" so an unset field reads empty
 * rather than null. The setters store values without checks.
 */
package com.example.classes;

/**
 * A position of a security device, as MyFunction.getLocations reads it.
 */
public class Location {
	private String Guid = "";
	private String LocationName = "";
	private String CreateDate = "";

	public Location() {
	}

	public String getGuid() {
		return Guid;
	}

	public void setGuid(String guid) {
		Guid = guid;
	}

	public String getLocationName() {
		return LocationName;
	}

	public void setLocationName(String locationName) {
		LocationName = locationName;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
}
