/*
 * Plain data holder for an option (guid, name, element guid, foreign key and order id), with no
 * validation in any setter.
 */
package com.example.classes;

public class OptionInfo {

	public OptionInfo(){}
	
	public String getGuid() {
		return _guid;
	}

	public void setGuid(String Guid) {
		_guid = Guid;
	}

	public String getName() {
		return _name;
	}

	public void setName(String Name) {
		_name = Name;
	}

	public String getElementGuid() {
		return _elementGuid;
	}

	public void setElementGuid(String ElementGuid) {
		_elementGuid = ElementGuid;
	}

	/**
	 * Returns the value stored by setOrderId; because the getter and setter names are spelled
	 * differently, code that looks one up by the other's name won't find it.
	 */
	public int getOederId() {
		return _orderId;
	}

	public void setOrderId(int OrderId) {
		_orderId = OrderId;
	}

	public String getForeignKey() {
		return _foreignKey;
	}
	
	public void setForeignKey(String ForeignKey){
		_foreignKey = ForeignKey;
	}

	private String _guid;
	private String _name;
	private String _elementGuid;
	private String _foreignKey;
	private int _orderId;
}
