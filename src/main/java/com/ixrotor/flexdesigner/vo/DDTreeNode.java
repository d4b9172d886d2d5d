package com.ixrotor.flexdesigner.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings for one tree level. Every string starts empty and the filter list starts empty, so a
 * new node has no null fields.
 */
public class DDTreeNode {
	//树设置
	
	private String expValueArray="";
	private String sortValueArray="";
	private String filterExp="";
	private String disCol="";
	private String realCol="";
	private String parentCol="";
	private String dataSetName="";//节点绑定的数据集
	private String dataSource = ""; //数据源
	/**
	 * A flag kept as a string, defaulting to "false"; nothing here restricts it to "true" or
	 * "false".
	 */
	private String isFilterSourceSelected ="false";
	/**
	 * The setter keeps the caller's list and the getter returns it, so edits on either side change
	 * this node.
	 */
	private List<String> filterSource = new ArrayList<String>();
	/**
	 * @return the expValueArray
	 */
	public String getExpValueArray() {
		return expValueArray;
	}
	/**
	 * @param expValueArray the expValueArray to set
	 */
	public void setExpValueArray(String expValueArray) {
		this.expValueArray = expValueArray;
	}
	/**
	 * @return the sortValueArray
	 */
	public String getSortValueArray() {
		return sortValueArray;
	}
	/**
	 * @param sortValueArray the sortValueArray to set
	 */
	public void setSortValueArray(String sortValueArray) {
		this.sortValueArray = sortValueArray;
	}
	
	/**
	 * @return the filterExp
	 */
	public String getFilterExp() {
		return filterExp;
	}
	/**
	 * @param filterExp the filterExp to set
	 */
	public void setFilterExp(String filterExp) {
		this.filterExp = filterExp;
	}
	/**
	 * @return the disCol
	 */
	public String getDisCol() {
		return disCol;
	}
	/**
	 * @param disCol the disCol to set
	 */
	public void setDisCol(String disCol) {
		this.disCol = disCol;
	}
	/**
	 * @return the realCol
	 */
	public String getRealCol() {
		return realCol;
	}
	/**
	 * @param realCol the realCol to set
	 */
	public void setRealCol(String realCol) {
		this.realCol = realCol;
	}
	public String getDataSource() {
		return dataSource;
	}
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	public String getDataSetName() {
		return dataSetName;
	}
	public void setDataSetName(String dataSetName) {
		this.dataSetName = dataSetName;
	}
	public String getParentCol() {
		return parentCol;
	}
	public void setParentCol(String parentCol) {
		this.parentCol = parentCol;
	}
	public String getIsFilterSourceSelected() {
		return isFilterSourceSelected;
	}
	public void setIsFilterSourceSelected(String isFilterSourceSelected) {
		this.isFilterSourceSelected = isFilterSourceSelected;
	}
	public List<String> getFilterSource() {
		return filterSource;
	}
	public void setFilterSource(List<String> filterSource) {
		this.filterSource = filterSource;
	}
}
