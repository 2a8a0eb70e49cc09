/*
 * Plain record describing one device entry: text fields for identifiers, record numbers, units,
 * inspection type, project, audit and creator details, company and address, plus an integer state.
 * Nothing is set at construction, so every String field is null and _state is 0 until a setter
 * assigns them. getStateText is the only derived value, mapping the state number to a display
 * label.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.Serializable;

public class Device extends DataPacket implements Serializable {
    /**
     * No field has an initializer, so getters return null for any value never set; callers that
     * concatenate or compare must allow for that.
     */
    private String _guid;
    private String _safetyRecord;
    private String _propertyRecord;
    private String _deviceTypeCode;
    private String _deviceType;
    private String _installUnit;
    private String _commissionUnit;
    private String _inspectionType;
    private String _inspectionTypeCode;
    private String _projectName;
    /**
     * Read by getStateText to choose its label; setState accepts any int without checking.
     */
    private int _state;
    private String _auditMan;
    private String _auditManGuid;
    private String _creator;
    private String _creatorGuid;
    /**
     * The creation date is kept as a String, so no date parsing or format check happens here.
     */
    private String _createDate;
    private String _companyGuid;
    private String _ConstructAddress;

    public String getGuid() {
        return _guid;
    }

    /**
     * Setters store the passed reference as is, with no trimming or null check.
     */
    public void setGuid(String Guid) {
        _guid = Guid;
    }

    public String getSafetyRecord() {
        return _safetyRecord;
    }

    public void setSafetyRecord(String value) {
        _safetyRecord = value;
    }

    public String getPropertyRecord() {
        return _propertyRecord;
    }

    public void setPropertyRecord(String value) {
        _propertyRecord = value;
    }

    public String getDeviceTypeCode() {
        return _deviceTypeCode;
    }

    public void setDeviceTypeCode(String value) {
        _deviceTypeCode = value;
    }

    public String getDeviceType() {
        return _deviceType;
    }

    public void setDeviceType(String value) {
        _deviceType = value;
    }

    public String getInstallUnit() {
        return _installUnit;
    }

    public void setInstallUnit(String value) {
        _installUnit = value;
    }

    public String getCommissionUnit() {
        return _commissionUnit;
    }

    public void setCommissionUnit(String value) {
        _commissionUnit = value;
    }

    public String getInspectionType() {
        return _inspectionType;
    }

    public void setInspectionType(String value) {
        _inspectionType = value;
    }

    public String getInspectionTypeCode() {
        return _inspectionTypeCode;
    }

    public void setInspectionTypeCode(String value) {
        _inspectionTypeCode = value;
    }

    public String getProjectName() {
        return _projectName;
    }

    public void setProjectName(String value) {
        _projectName = value;
    }

    public int getState() {
        return _state;
    }

    public void setState(int value) {
        _state = value;
    }

    public String getAuditMan() {
        return _auditMan;
    }

    public void setAuditMan(String value) {
        _auditMan = value;
    }

    public String getAuditManGuid() {
        return _auditManGuid;
    }

    public void setAuditManGuid(String value) {
        _auditManGuid = value;
    }

    public String getCreator() {
        return _creator;
    }

    public void setCreator(String value) {
        _creator = value;
    }

    public String getCreatorGuid() {
        return _creatorGuid;
    }

    public void setCreatorGuid(String value) {
        _creatorGuid = value;
    }

    public String getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(String value) {
        _createDate = value;
    }

    public String getCompanyGuid() {
        return _companyGuid;
    }

    public void setCompanyGuid(String value) {
        _companyGuid = value;
    }

    public String getConstructAddress() {
        return _ConstructAddress;
    }

    public void setConstructAddress(String value) {
        _ConstructAddress = value;
    }
    /*
     * _state 3初检 6复检 其它查看
    */
    public String getStateText() {
        // Starts from the fallback label so that every state other than the two tested below,
        // including the default 0, yields it.
        String r = "查看";
        // Example: setState(6) fails this test, matches the next one and returns the second label;
        // setState(4) matches neither and keeps the fallback.
        if (_state == 3) {
            r = "初检";
        } else if (_state == 6) {
            r = "复检";
        }
        return r;
    }
}
