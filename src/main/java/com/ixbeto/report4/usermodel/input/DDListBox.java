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
