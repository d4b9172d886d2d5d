/*
 * Holds one editProps string, null until set, behind a getter and setter.
 */
package com.ixrotor.flexdesigner.vo;

public class DDExtendEditStyle {

	private String editProps;

	public String getEditProps() {
		return editProps;
	}

	public void setEditProps(String editProps) {
		this.editProps = editProps;
	}
}
