/*
 * Holds a drop-down list edit style: five boolean flags, a free-form extra-properties string and
 * an ordered list of value/label pairs, all set and read through plain accessors with no checks.
 */
package com.ixbeto.report4.usermodel.input;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 下拉列表编辑风格
 */
public class DDListBox implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean canEmpty;
	private boolean editable;
	private boolean inputNewValue;
	private boolean multiSelect;
	private boolean useRQ;
	private String additionalEditProps;
	/**
	 * Each entry is a two-element array {code, disp}; the list starts empty, so getItems never
	 * returns null.
	 */
	private ArrayList<String[]> items = new ArrayList<String[]>();

	public boolean isCanEmpty() {
		return canEmpty;
	}

	public void setCanEmpty(boolean canEmpty) {
		this.canEmpty = canEmpty;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isInputNewValue() {
		return inputNewValue;
	}

	public void setInputNewValue(boolean inputNewValue) {
		this.inputNewValue = inputNewValue;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public boolean isUseRQ() {
		return useRQ;
	}

	public void setUseRQ(boolean useRQ) {
		this.useRQ = useRQ;
	}

	public String getAdditionalEditProps() {
		return additionalEditProps;
	}

	public void setAdditionalEditProps(String additionalEditProps) {
		this.additionalEditProps = additionalEditProps;
	}

	/** 加入一项：真实值及其显示值 */
	public void setItem(String code, String disp) {
		// Appends without looking for duplicates, so calling setItem("1","A") twice yields two
		// entries; getItems returns this same list, so changes made through it show here.
		items.add(new String[] { code, disp });
	}

	/** 各项的真实值和显示值，按加入顺序 */
	public ArrayList<String[]> getItems() {
		return items;
	}
}
