package com.ixbeto.report4.usermodel.input;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 单选框编辑风格
 */
public class RadioBox implements Serializable {
	private static final long serialVersionUID = 1L;

	private int columns;

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	private ArrayList<String> codes = new ArrayList<String>();
	private ArrayList<String> disps = new ArrayList<String>();

	/** 加入一项：真实值及其显示值 */
	public void setItem(String code, String disp) {
		codes.add(code);
		disps.add(disp);
	}

	public int getItemCount() {
		return codes.size();
	}

	public String getItemCode(int i) {
		return codes.get(i);
	}

	public String getItemDisp(int i) {
		return disps.get(i);
	}
}
