/*
 * Configures a drop-down list editor fed from a data set. It stores which data set and filter to
 * use, the code and display column names, a cell and expression for filtering, five behaviour
 * flags, sort settings, paging limits and extra editor properties. It only stores these values,
 * and every setter keeps what it is given without checks.
 */
package com.ixbeto.report4.usermodel.input;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 下拉数据列表编辑风格
 */
public class DDDataWindow implements Serializable {
	private static final long serialVersionUID = 1L;

	private String dsName;
	private String dsFilter;
	private String codeColName;
	private String dispColName;
	/**
	 * filterCellName and filterExp are separate strings; nothing here ties one to the other or
	 * checks that the cell exists.
	 */
	private String filterCellName;
	private String filterExp;
	/**
	 * All five flags start false and stay so until set.
	 */
	private boolean canEmpty;
	private boolean editable;
	private boolean inputNewValue;
	private boolean multiSelect;
	private boolean useRQ;
	/**
	 * sortExpList and sortDescList are raw ArrayLists stored by reference and null until set;
	 * nothing checks that they have the same length or element types.
	 */
	private ArrayList sortExpList;
	private ArrayList sortDescList;
	/**
	 * Both paging counts are ints that start at 0; no range is enforced, so 0 or negative values
	 * are stored as given.
	 */
	private int perPageRowCount;
	private int maxPageCount;
	private String additionalEditProps;

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public String getDsFilter() {
		return dsFilter;
	}

	public void setDsFilter(String dsFilter) {
		this.dsFilter = dsFilter;
	}

	public String getCodeColName() {
		return codeColName;
	}

	public void setCodeColName(String codeColName) {
		this.codeColName = codeColName;
	}

	public String getDispColName() {
		return dispColName;
	}

	public void setDispColName(String dispColName) {
		this.dispColName = dispColName;
	}

	public String getFilterCellName() {
		return filterCellName;
	}

	public void setFilterCellName(String filterCellName) {
		this.filterCellName = filterCellName;
	}

	public String getFilterExp() {
		return filterExp;
	}

	public void setFilterExp(String filterExp) {
		this.filterExp = filterExp;
	}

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

	public ArrayList getSortExpList() {
		return sortExpList;
	}

	public void setSortExpList(ArrayList sortExpList) {
		this.sortExpList = sortExpList;
	}

	public ArrayList getSortDescList() {
		return sortDescList;
	}

	public void setSortDescList(ArrayList sortDescList) {
		this.sortDescList = sortDescList;
	}

	public int getPerPageRowCount() {
		return perPageRowCount;
	}

	public void setPerPageRowCount(int perPageRowCount) {
		this.perPageRowCount = perPageRowCount;
	}

	public int getMaxPageCount() {
		return maxPageCount;
	}

	public void setMaxPageCount(int maxPageCount) {
		this.maxPageCount = maxPageCount;
	}

	public String getAdditionalEditProps() {
		return additionalEditProps;
	}

	public void setAdditionalEditProps(String additionalEditProps) {
		this.additionalEditProps = additionalEditProps;
	}
}
