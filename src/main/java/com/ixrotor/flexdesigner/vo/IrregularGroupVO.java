/*
 * Describes an irregular grouping: a list of group entries, a list of GroupConditionVO conditions,
 * and a condition expression. It also holds retain, empty-group and repeat-group flags, plus
 * data-source names. All fields are independent mutable values with non-null defaults, and no
 * method here derives one from another.
 */
package com.ixrotor.flexdesigner.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IrregularGroupVO implements Serializable{
	
	private static final long serialVersionUID = -6581012309503513242L;
	
	/**
	 * Declared as a list of Object, so entries of any type are accepted and readers must cast.
	 */
	private List<Object> groupArray = new ArrayList<Object>();
	
	private String retainGroup = "";
	
	private Boolean isRetain = false;
	
	/**
	 * Typed to GroupConditionVO and started empty. The getter returns this live list.
	 */
	private List<GroupConditionVO> groupCondition = new ArrayList<GroupConditionVO>();
	
	private Boolean saveNullGroup = false;
	
	private Boolean canRepeatGroup = false;
	
	/*
	 * 不规则分组的条件表达式
	 * 
	 */
	private String groupExp = "";

	/**
	 * These accessors appear before the fields they use, which Java allows. The fields are still
	 * initialized to "" at construction.
	 */
	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getDs() {
		return ds;
	}

	public void setDs(String ds) {
		this.ds = ds;
	}

	/**
	 * Declared after its accessors. It is set to "" during construction, before any accessor can
	 * run.
	 */
	private String dataSource = "";
	
	private String ds = "";
	
	

	/**
	 * Returns the stored list by reference, so edits through it change this object.
	 */
	public List<Object> getGroupArray() {
		return groupArray;
	}

	public void setGroupArray(List<Object> groupArray) {
		this.groupArray = groupArray;
	}

	public String getRetainGroup() {
		return retainGroup;
	}

	public void setRetainGroup(String retainGroup) {
		this.retainGroup = retainGroup;
	}

	public Boolean getIsRetain() {
		return isRetain;
	}

	public void setIsRetain(Boolean isRetain) {
		this.isRetain = isRetain;
	}

	/**
	 * Returns the stored list by reference. A null passed to the setter is returned here.
	 */
	public List<GroupConditionVO> getGroupCondition() {
		return groupCondition;
	}

	public void setGroupCondition(List<GroupConditionVO> groupCondition) {
		this.groupCondition = groupCondition;
	}

	public Boolean getSaveNullGroup() {
		return saveNullGroup;
	}

	public void setSaveNullGroup(Boolean saveNullGroup) {
		this.saveNullGroup = saveNullGroup;
	}

	public Boolean getCanRepeatGroup() {
		return canRepeatGroup;
	}

	public void setCanRepeatGroup(Boolean canRepeatGroup) {
		this.canRepeatGroup = canRepeatGroup;
	}

	public String getGroupExp() {
		return groupExp;
	}

	public void setGroupExp(String groupExp) {
		this.groupExp = groupExp;
	}
	
	
	
	
}
