/*
 * Holds a check box editor's settings: the label text, the values stored when it is checked and
 * when it is unchecked, and a byte code for where the label sits. The meaning of the code is
 * decided by the code that reads it.
 */
package com.ixbeto.report4.usermodel.input;

import java.io.Serializable;

/**
 * 复选框编辑风格
 */
public class CheckBox implements Serializable {
	private static final long serialVersionUID = 1L;

	private String label;
	private String onValue;
	private String offValue;
	private byte labelLocation;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getOnValue() {
		return onValue;
	}

	public void setOnValue(String onValue) {
		this.onValue = onValue;
	}

	public String getOffValue() {
		return offValue;
	}

	public void setOffValue(String offValue) {
		this.offValue = offValue;
	}

	public byte getLabelLocation() {
		return labelLocation;
	}

	public void setLabelLocation(byte labelLocation) {
		this.labelLocation = labelLocation;
	}
}
