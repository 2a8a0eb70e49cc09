/*
 * Holds fourteen string fields of an inspection sheet. Each has a plain getter and setter that
 * neither checks nor converts the value.
 */
package com.example.classes;

/**
 * The inspection sheet (送检单) part of a sample, as MyFunction reads it.
 */
public class InspectSheet {
	/**
	 * Every field starts as "", so a getter returns null only after its setter was given null.
	 */
	private String SheetNum = "";
	private String SheetType = "";
	private String SuperviseCode = "";
	private String ProjectName = "";
	private String DetectionProperty = "";
	private String DetectionUnit = "";
	private String Number = "";
	/**
	 * IsReview is kept as text rather than a boolean, so callers compare strings.
	 */
	private String IsReview = "";
	private String Witnesser = "";
	private String WitnesserUnit = "";
	private String ComeInNumber = "";
	private String InspectUnit = "";
	/**
	 * SendDate is stored as given; no date format is checked or applied here.
	 */
	private String SendDate = "";
	private String SendPerson = "";

	public String getSheetNum() {
		return SheetNum;
	}

	public void setSheetNum(String value) {
		SheetNum = value;
	}

	public String getSheetType() {
		return SheetType;
	}

	public void setSheetType(String value) {
		SheetType = value;
	}

	public String getSuperviseCode() {
		return SuperviseCode;
	}

	public void setSuperviseCode(String value) {
		SuperviseCode = value;
	}

	public String getProjectName() {
		return ProjectName;
	}

	public void setProjectName(String value) {
		ProjectName = value;
	}

	public String getDetectionProperty() {
		return DetectionProperty;
	}

	public void setDetectionProperty(String value) {
		DetectionProperty = value;
	}

	public String getDetectionUnit() {
		return DetectionUnit;
	}

	public void setDetectionUnit(String value) {
		DetectionUnit = value;
	}

	public String getNumber() {
		return Number;
	}

	public void setNumber(String value) {
		Number = value;
	}

	public String getIsReview() {
		return IsReview;
	}

	public void setIsReview(String value) {
		IsReview = value;
	}

	public String getWitnesser() {
		return Witnesser;
	}

	public void setWitnesser(String value) {
		Witnesser = value;
	}

	public String getWitnesserUnit() {
		return WitnesserUnit;
	}

	public void setWitnesserUnit(String value) {
		WitnesserUnit = value;
	}

	public String getComeInNumber() {
		return ComeInNumber;
	}

	public void setComeInNumber(String value) {
		ComeInNumber = value;
	}

	public String getInspectUnit() {
		return InspectUnit;
	}

	public void setInspectUnit(String value) {
		InspectUnit = value;
	}

	public String getSendDate() {
		return SendDate;
	}

	public void setSendDate(String value) {
		SendDate = value;
	}

	public String getSendPerson() {
		return SendPerson;
	}

	public void setSendPerson(String value) {
		SendPerson = value;
	}
}
