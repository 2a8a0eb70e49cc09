package com.example.classes;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One value of an element (by its XML node name) together with the options it allows in each
 * related element, keyed by that element's XML node name.
 */
public class ElementInfoWrap {
	private String xmlNodeName;
	private String value;
	/**
	 * LinkedHashMap keeps the related elements in insertion order. getRelations hands out this
	 * same map, so callers fill it directly.
	 */
	private Map<String, List<OptionInfo>> relations = new LinkedHashMap<String, List<OptionInfo>>();

	public ElementInfoWrap(String xmlNodeName, String value) {
		this.xmlNodeName = xmlNodeName;
		this.value = value;
	}

	public String getXmlNodeName() {
		return xmlNodeName;
	}

	public String getValue() {
		return value;
	}

	public Map<String, List<OptionInfo>> getRelations() {
		return relations;
	}
}
