/*
 * Mutable bean describing one witness sample record: identifiers, material and witness type,
 * coordinates, distance and overtime values, sample data text, a version number and a sent flag.
 * It has no behavior beyond getters and setters.
 */
package com.example.classes;

public class WitnessSample{

	private String _guid;
	private String _name;
	private String _projectId;
	private String _materialType;
	/**
	 * Witness type is a plain int code with default 0; the values it takes are not defined in this
	 * class.
	 */
	private int _witnessType;
	private String _work;	
	/**
	 * The coordinate, distance and overtime doubles start at 0.0 until set; nothing here checks
	 * their ranges.
	 */
	private double jzQyLatitude;
	private double jzQyLongitude;
	private double distance;
	private double overtime;
	
	/**
	 * Starts as an empty string rather than null, unlike the other string fields, which start
	 * null.
	 */
	private String _sampleData = "";
	
	private int _version;
	/**
	 * Starts false; only setIsSended changes it.
	 */
	private boolean _isSended = false;	
	
	
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public double getOvertime() {
		return overtime;
	}
	public void setOvertime(double overtime) {
		this.overtime = overtime;
	}
	public double getJzQyLatitude() {
		return jzQyLatitude;
	}
	public void setJzQyLatitude(double jzQyLatitude) {
		this.jzQyLatitude = jzQyLatitude;
	}
	public double getJzQyLongitude() {
		return jzQyLongitude;
	}
	public void setJzQyLongitude(double jzQyLongitude) {
		this.jzQyLongitude = jzQyLongitude;
	}
	public String getGuid() {
		return _guid;
	}
	public void setGuid(String guid) {
		this._guid = guid;
	}
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		this._name = name;
	}
	public String getProjectId() {
		return _projectId;
	}
	public void setProjectId(String projectId) {
		this._projectId = projectId;
	}
	public  String getMaterialType() {
		return _materialType;
	}
	public void setMaterialType(String materialType) {
		this._materialType = materialType;
	}
	public int getWitnessType() {
		return _witnessType;
	}
	public void setWitnessType(int witnessType) {
		this._witnessType = witnessType;
	}
	public String getWork() {
		return _work;
	}
	public void setWork(String work) {
		this._work = work;
	}
	public String getSampleData() {
		return _sampleData;
	}
	public void setSampleData(String sampleData) {
		this._sampleData = sampleData;
	}
	public int getVersion() {
		return _version;
	}
	public void setVersion(int version) {
		this._version = version;
	}
	public boolean getIsSended() {
		return _isSended;
	}
	public void setIsSended(boolean isSended) {
		this._isSended = isSended;
	}		
	
}
