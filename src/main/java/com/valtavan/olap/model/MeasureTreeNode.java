/*
 * A Swing tree node for measure choices whose label comes from its own user object: the field name
 * for AnalyzeField, the name for AnalyzeType, a fixed base-value label or the title for
 * AnalyzeValue, and toString otherwise.
 */
package com.valtavan.olap.model;

import javax.swing.tree.DefaultMutableTreeNode;

public class MeasureTreeNode extends DefaultMutableTreeNode {

	private boolean checked = false;
	/**
	 * Shadows the superclass user object; the constructor and accessors here use only this field.
	 */
	private Object userObject;

	// 用来记录选种的状态，
	private transient byte selectedState = NOT_SELECTED;
	public static final byte NOT_SELECTED = 0;
	public static final byte SELECTED = 1;
	public static final byte DONT_CARE = 2;

	private static final long serialVersionUID = 1L;

	public MeasureTreeNode(Object obj) {
		userObject = obj;
	}

	public String getName() {
		if (userObject instanceof AnalyzeField) {
			return ((AnalyzeField)userObject).getField();
		} else if (userObject instanceof AnalyzeType) {
			return ((AnalyzeType)userObject).getName();
		} else if (userObject instanceof AnalyzeValue) {
			if (((AnalyzeValue)userObject).getType() == AnalyzeValue.TYPE_BASE) {
				return "基础值";
			} else {
				return ((AnalyzeValue)userObject).getTitle();
			}
		}

		return userObject.toString();
	}

	public byte getSelectedState() {
		return selectedState;
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setSelectedState(byte selectedState) {
		this.selectedState = selectedState;
	}

	public void setUserObject(Object obj) {
		userObject = obj;
	}

	public String toString() {
		return getName();
	}

}
