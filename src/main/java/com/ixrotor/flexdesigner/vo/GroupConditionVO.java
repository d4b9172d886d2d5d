package com.ixrotor.flexdesigner.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分组
 *
 */
public class GroupConditionVO implements Serializable{

	/**
	 * Changing this value breaks reading back instances that were serialized with the old one.
	 */
	private static final long serialVersionUID = -6581012309503513242L;
	
	/**
	 * This is boxed, so a setter can store null even though the default is false.
	 */
	private Boolean conditionMode = false;  //模式
	
	/**
	 * This is an untyped Object list, so callers must know and cast the element type. The getter
	 * returns the live list.
	 */
	private List<Object> groupConditionArray =  new ArrayList<Object>();
	
	private String conditionId = "";

	/**
	 * @return the groupConditionArray
	 */
	public List<Object> getGroupConditionArray() {
		return groupConditionArray;
	}

	/**
	 * @param groupConditionArray the groupConditionArray to set
	 */
	public void setGroupConditionArray(List<Object> groupConditionArray) {
		this.groupConditionArray = groupConditionArray;
	}
	
	
	

	/**
	 * @return the conditionMode
	 */
	public Boolean getConditionMode() {
		return conditionMode;
	}

	/**
	 * @param conditionMode the conditionMode to set
	 */
	public void setConditionMode(Boolean conditionMode) {
		this.conditionMode = conditionMode;
	}

	/**
	 * @return the conditionId
	 */
	public String getConditionId() {
		return conditionId;
	}

	/**
	 * @param conditionId the conditionId to set
	 */
	public void setConditionId(String conditionId) {
		this.conditionId = conditionId;
	}
	
	
	
	
}
