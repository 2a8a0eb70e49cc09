/*
 * Holds one choice for a drop-down list: a guid, a cascade key and a display value. All three are
 * set in the constructor and then only read.
 */
package com.example.classes;

public class SpinnerItem {
	public SpinnerItem(String Guid,String CascadeKey, String Value){
		guid = Guid;
		cascadeKey = CascadeKey;
		value = Value;
	}
	private String guid;
	private String cascadeKey;
    private String value;

    /**
     * Returns the value alone, so any adapter that shows items through toString displays just that
     * text.
     */
    @Override
    public String toString() {
        return value;
    }

	public String getGuid() {
		return guid;
	}

	public String getCascadeKey() {
		return cascadeKey;
	}

	public String getValue() {
		return value;
	}
}
