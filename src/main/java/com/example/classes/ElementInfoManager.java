/*
 * Builds and queries relations between form elements and their options. SetElementInfos supplies
 * the element and option lists. Each AddElementInfo call may then append ElementInfoWrap entries
 * to the shared relations list. Each wrap is keyed by a source node name and a value, and maps a
 * related element's node name to that element's options whose foreign key equals the value. Find,
 * IterationRelation and exist read only the relations list, while the option lookups filter the
 * option list by element guid and foreign key.
 */
package com.example.classes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ElementInfoManager {
	private List<ElementInfo> elements;
	private List<OptionInfo> options;

	/**
	 * Must run before AddElementInfo or any option lookup, because those loop over these fields;
	 * the lists are kept as given, not copied.
	 */
	public void SetElementInfos(List<ElementInfo> elementList, List<OptionInfo> optionList) {
		this.elements = elementList;
		this.options = optionList;
	}

	private List<ElementInfoWrap> relations = new ArrayList<ElementInfoWrap>();

	public List<ElementInfoWrap> getRelations() {
		return this.relations;
	}

	/**
	 * Returns each non-empty foreign key of the element's options once, in first-seen order, using
	 * Exists for the duplicate check.
	 */
	private List<String> getOptionInfoForeignKeys(String elementGuid) {
		List<String> result = new ArrayList<String>();
		for (OptionInfo e : this.options) {
			if (e.getElementGuid().equals(elementGuid) && !"".equals(e.getForeignKey()) && !Exists(result, e.getForeignKey())) {
				result.add(e.getForeignKey());
			}
		}
		return result;
	}

	private boolean Exists(List<String> dataList, String data) {
		boolean result = false;
		for (String item : dataList) {
			if (item.equals(data)) {
				result = true;
				break;
			}
		}
		return result;
	}

	private List<OptionInfo> getOptionInfos(String elementGuid) {
		List<OptionInfo> result = new ArrayList<OptionInfo>();
		for (OptionInfo e : this.options) {
			if (e.getElementGuid().equals(elementGuid)) {
				result.add(e);
			}
		}
		return result;
	}

	public List<OptionInfo> getOptionInfos(String elementGuid, String foreignKey) {
		List<OptionInfo> result = new ArrayList<OptionInfo>();
		for (OptionInfo e : this.options) {
			if (e.getElementGuid().equals(elementGuid) && e.getForeignKey().equals(foreignKey)) {
				result.add(e);
			}
		}
		return result;
	}

	public interface IErgodicOptionHandle {
		void Handle(OptionInfo option);
	}

	/**
	 * A null handler makes this do nothing.
	 */
	public void lookOptionInfos(String elementGuid, String foreignKey, IErgodicOptionHandle h) {
		if (h != null) {
			for (OptionInfo e : this.options) {
				if (e.getElementGuid().equals(elementGuid) && e.getForeignKey().equals(foreignKey)) {
					h.Handle(e);
				}
			}
		}
	}

	/**
	 * Only an element whose first sub-type parses to 1 creates relations. Its partners are the
	 * other elements whose first sub-type is 2 and whose second sub-type equals its node name. A
	 * non-empty, non-numeric sub-type makes parseInt throw NumberFormatException.
	 */
	public void AddElementInfo(ElementInfo data) {
		final ElementInfo finalData = data;
		String wholetype = data.getType();
		if (wholetype != null) {
			String type = data.GetSubType(1);
			if (!"".equals(type)) {
				if (Integer.parseInt(type) == 1) {
					for (final ElementInfo e : this.elements) {
						if (!e.getGuid().equals(data.getGuid())) {
							type = e.GetSubType(1);
							if (!"".equals(type)) {
								if (Integer.parseInt(type) == 2) {
									String xmlNodeName = e.GetSubType(2);
									if (data.getXmlNodeName().equals(xmlNodeName)) {
										// Each foreign-key value the partner reports for index 3
										// gets a wrap with no exist check, so repeated values give
										// repeated wraps.
										e.IterationForeignKey(3, new ElementInfo.IThenHandle() {
										
											@Override
											public void Handle(String value) {
												ElementInfoWrap w = new ElementInfoWrap(finalData.getXmlNodeName(), value);
												List<OptionInfo> opList = getOptionInfos(e.getGuid(), value);
												w.getRelations().put(e.getXmlNodeName(), opList);
												relations.add(w);
											}

										}

										);
										List<OptionInfo> dataOptList = getOptionInfos(data.getGuid());

										// This element's own option names become values too,
										// skipped when a wrap for this node name and value already
										// exists, including one just made above.
										for (OptionInfo item : dataOptList) {
											if (!exist(data.getXmlNodeName(), item.getName())) {
												ElementInfoWrap w = new ElementInfoWrap(finalData.getXmlNodeName(), item.getName());
												List<OptionInfo> opList = getOptionInfos(e.getGuid(), item.getName());
												w.getRelations().put(e.getXmlNodeName(), opList);
												relations.add(w);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The loop never breaks, so the last matching wrap wins; no match returns a new empty list.
	 */
	public List<OptionInfo> Find(String xmlNodeName, String foreignKey, String foreignNodeName) {
		List<OptionInfo> result = new ArrayList<OptionInfo>();
		for (ElementInfoWrap e : this.relations) {
			if (e.getXmlNodeName().equals(xmlNodeName) && e.getValue().equals(foreignKey) && e.getRelations().containsKey(foreignNodeName)) {
				result = e.getRelations().get(foreignNodeName);
			}
		}
		return result;
	}

	public interface IOptionHandle {
		void Handle(String foreignNodeName, List<OptionInfo> options);
	}

	public void IterationRelation(String xmlNodeName, String foreignKey, IOptionHandle h) {
		if (h != null) {
			for (ElementInfoWrap e : this.relations) {
				if (e.getXmlNodeName().equals(xmlNodeName) && e.getValue().equals(foreignKey)) {
					for (Map.Entry<String, List<OptionInfo>> entry : e.getRelations().entrySet()) {
						h.Handle(entry.getKey(), entry.getValue());
					}
				}
			}
		}
	}

	private boolean exist(String xmlNodeName, String value) {
		boolean result = false;
		for (ElementInfoWrap e : this.relations) {
			if (e.getXmlNodeName().equals(xmlNodeName) && e.getValue().equals(value)) {
				result = true;
				break;
			}
		}

		return result;
	}

}
