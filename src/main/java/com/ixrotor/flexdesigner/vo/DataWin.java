/*
 * Holds the settings for a pick-list data window as a mutable bean. The flags control
 * multi-select, search input, editing, new values and empty values. The string fields name a
 * dataset, its value and display columns, filter and count expressions, sort columns and paging.
 * Every field starts non-null: flags with fixed defaults, strings as "" and arrays as zero-length.
 * Each getter and setter reads or writes one field directly, with no validation and no link
 * between fields.
 */
package com.ixrotor.flexdesigner.vo;

public class DataWin {

    /**
     * The flags are Boolean wrappers, so a setter can store null; a caller that unboxes the getter
     * result to boolean would then get a NullPointerException.
     */
    private Boolean allowMulChoose = false;// 是否允许多选

    private Boolean controlEnhance = true;// 允许搜索框输入

    private Boolean allowEdit = true; // 允许直接编辑

    private Boolean allowNewValue = true;// 只允许选择下拉框的值

    private Boolean allowNullValue = true;// 允许值为空

    /**
     * String fields default to "" rather than null, so callers can compare or concatenate them
     * before any setter runs.
     */
    private String dataSetName = "";// 从数据集取值的 数据集名称

    private String realColName = "";// 从数据集取值的 真实值名称

    private String disColName = "";// 从数据集取值的 显示值名称

    /**
     * The count is kept as expression text and is never parsed here, so a non-numeric value is
     * stored as given.
     */
    private String getNumExp = "";// 取多少条记录

    private String relationExp = "";// 主数据集筛选

    private String relationCells = "";// 筛选主数据集条件CELL

    /**
     * Both sort arrays start as zero-length arrays, so a loop over them does nothing until a
     * setter supplies content. Nothing here checks that the two arrays have the same length.
     */
    private String[] sortExpArray = new String[0];// 排序主数据集字段

    private String[] sortDescArray = new String[0];// 排序数据集条件

    private String pageIndex = "";// 分页起始位置

    private String maxPageCount = "";// 最大分页数量
    
    /**
     * Raw text that is stored and returned unchanged; no JSON parsing happens in this class.
     */
    private String extendsJson = "";

	public String getExtendsJson() {
		return extendsJson;
	}

	public void setExtendsJson(String extendsJson) {
		this.extendsJson = extendsJson;
	}

	public Boolean getAllowMulChoose() {
        return allowMulChoose;
    }
    
    /**
     * 是否允许多选
     * @param allowMulChoose
     */
    public void setAllowMulChoose(Boolean allowMulChoose) {
        this.allowMulChoose = allowMulChoose;
    }

    public Boolean getControlEnhance() {
        return controlEnhance;
    }

    public void setControlEnhance(Boolean controlEnhance) {
        this.controlEnhance = controlEnhance;
    }

    public Boolean getAllowEdit() {
        return allowEdit;
    }

    public void setAllowEdit(Boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    public Boolean getAllowNewValue() {
        return allowNewValue;
    }

    public void setAllowNewValue(Boolean allowNewValue) {
        this.allowNewValue = allowNewValue;
    }

    public Boolean getAllowNullValue() {
        return allowNullValue;
    }

    public void setAllowNullValue(Boolean allowNullValue) {
        this.allowNullValue = allowNullValue;
    }

    public String getDataSetName() {
        return dataSetName;
    }

    public void setDataSetName(String dataSetName) {
        this.dataSetName = dataSetName;
    }

    public String getRealColName() {
        return realColName;
    }

    public void setRealColName(String realColName) {
        this.realColName = realColName;
    }

    public String getDisColName() {
        return disColName;
    }

    public void setDisColName(String disColName) {
        this.disColName = disColName;
    }

    public String getGetNumExp() {
        return getNumExp;
    }

    public void setGetNumExp(String getNumExp) {
        this.getNumExp = getNumExp;
    }

    public String getRelationExp() {
        return relationExp;
    }

    public void setRelationExp(String relationExp) {
        this.relationExp = relationExp;
    }

    public String getRelationCells() {
        return relationCells;
    }

    public void setRelationCells(String relationCells) {
        this.relationCells = relationCells;
    }

    /**
     * Returns the stored array itself, so writing into the returned array changes this object's
     * sort settings.
     */
    public String[] getSortExpArray() {
        return sortExpArray;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later changes the caller makes to
     * that array show through here.
     */
    public void setSortExpArray(String[] sortExpArray) {
        this.sortExpArray = sortExpArray;
    }

    public String[] getSortDescArray() {
        return sortDescArray;
    }

    public void setSortDescArray(String[] sortDescArray) {
        this.sortDescArray = sortDescArray;
    }

    /**
     * The paging values are plain strings, so an empty or non-numeric value is accepted. Any
     * conversion to a number is left to the reader.
     */
    public String getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getMaxPageCount() {
        return maxPageCount;
    }

    public void setMaxPageCount(String maxPageCount) {
        this.maxPageCount = maxPageCount;
    }

}
