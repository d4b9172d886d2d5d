package com.ixrotor.flexdesigner.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable value object for one alarm condition. Every field starts non-null, so a fresh
 * instance can be read without null checks until a setter is passed null.
 */
public class AlarmInfoVO implements Serializable{
	
	/**
	 * Keep this value fixed. Changing it makes previously serialized instances fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1045810793863004951L;
	/**
	 * New conditions default to the text values 普通, 等于 and 并且. Editing these literals changes the
	 * default of every new instance.
	 */
	private String conditionType = "普通";
	private String compare = "等于";
	private String dataType = "1";
	private String logic = "并且";
	private String conditionValue = "";
	/**
	 * Raw list. For the object to serialize, every element must itself be Serializable.
	 */
	private List conditionListData = new ArrayList();
	private String exp = "";
	/**
	 * As a Java int, 0xff000000 is -16777216 and 0xffffffff is -1. Read as ARGB, the top byte ff
	 * is full alpha.
	 */
	private int foreColor = 0xff000000;
	private int backColor = 0xffffffff;
	private String expCondition = "";
	private String caseName = "";
	/**
	 * @return the conditionType
	 */
	public String getConditionType() {
		return conditionType;
	}
	/**
	 * @param conditionType the conditionType to set
	 */
	public void setConditionType(String conditionType) {
		this.conditionType = conditionType;
	}
	/**
	 * @return the compare
	 */
	public String getCompare() {
		return compare;
	}
	/**
	 * @param compare the compare to set
	 */
	public void setCompare(String compare) {
		this.compare = compare;
	}
	/**
	 * @return the dataType
	 */
	public String getDataType() {
		return dataType;
	}
	/**
	 * @param dataType the dataType to set
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	/**
	 * @return the logic
	 */
	public String getLogic() {
		return logic;
	}
	/**
	 * @param logic the logic to set
	 */
	public void setLogic(String logic) {
		this.logic = logic;
	}
	/**
	 * @return the conditionValue
	 */
	public String getConditionValue() {
		return conditionValue;
	}
	/**
	 * @param conditionValue the conditionValue to set
	 */
	public void setConditionValue(String conditionValue) {
		this.conditionValue = conditionValue;
	}
	/**
	 * @return the conditionListData
	 */
	public List getConditionListData() {
		// Returns the live list, not a copy, so callers that modify it change this object.
		return conditionListData;
	}
	/**
	 * @param conditionListData the conditionListData to set
	 */
	public void setConditionListData(List conditionListData) {
		// Stores the given reference as is. Passing null makes the getter return null.
		this.conditionListData = conditionListData;
	}
	/**
	 * @return the exp
	 */
	public String getExp() {
		return exp;
	}
	/**
	 * @param exp the exp to set
	 */
	public void setExp(String exp) {
		this.exp = exp;
	}
	/**
	 * @return the foreColor
	 */
	public int getForeColor() {
		return foreColor;
	}
	/**
	 * @param foreColor the foreColor to set
	 */
	public void setForeColor(int foreColor) {
		this.foreColor = foreColor;
	}
	/**
	 * @return the backColor
	 */
	public int getBackColor() {
		return backColor;
	}
	/**
	 * @param backColor the backColor to set
	 */
	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}
	/**
	 * @return the expCondition
	 */
	public String getExpCondition() {
		return expCondition;
	}
	/**
	 * @param expCondition the expCondition to set
	 */
	public void setExpCondition(String expCondition) {
		this.expCondition = expCondition;
	}
	/**
	 * @return the caseName
	 */
	public String getCaseName() {
		return caseName;
	}
	/**
	 * @param caseName the caseName to set
	 */
	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}
	
	
}
