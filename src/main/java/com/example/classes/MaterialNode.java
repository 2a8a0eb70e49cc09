/*
 * Tree node for material categories: an id, a name and a list of child nodes of the same type, so
 * categories nest to any depth.
 */
package com.example.classes;

import java.util.List;

/**
 * A material category (MatCateInfo) with its child categories.
 */
public class MaterialNode {
	private String ID = "";
	private String Name = "";
	/**
	 * Null until setChild is called, so code walking the tree must treat null as well as an empty
	 * list as a leaf.
	 */
	private List<MaterialNode> Child;

	public MaterialNode() {
	}

	public String getID() {
		return ID;
	}

	public void setID(String id) {
		ID = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public List<MaterialNode> getChild() {
		return Child;
	}

	public void setChild(List<MaterialNode> child) {
		Child = child;
	}
}
