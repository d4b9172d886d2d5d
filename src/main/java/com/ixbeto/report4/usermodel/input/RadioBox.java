/*
 * Holds a radio-button edit style: a column count and ordered value/label pairs.
 */
package com.ixbeto.report4.usermodel.input;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 单选框编辑风格
 */
public class RadioBox implements Serializable {
	private static final long serialVersionUID = 1L;

	private int columns;
	/**
	 * Same as DDListBox: each entry is {code, disp}, duplicates are kept, and getItems returns
	 * this live list.
	 */
	private ArrayList<String[]> items = new ArrayList<String[]>();

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	/** 加入一项：真实值及其显示值 */
	public void setItem(String code, String disp) {
		items.add(new String[] { code, disp });
	}

	/** 各项的真实值和显示值，按加入顺序 */
	public ArrayList<String[]> getItems() {
		return items;
	}
}
