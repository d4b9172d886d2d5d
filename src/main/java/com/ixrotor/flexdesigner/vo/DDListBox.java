package com.ixrotor.flexdesigner.vo;

/**
 * Flags are boxed Booleans in both getters and setters, so a caller can store null and readers
 * must allow for it.
 */
public class DDListBox {
	private Boolean allowMulChoose = false;//允许复选
	private Boolean controlEnhance = true;//控件增强
	private Boolean allowEdit = true;//允许编辑
	private Boolean allowNewValue = true;//允许加入新数据项
	private Boolean allowNullValue = true;//允许空数据
	
	/**
	 * The three arrays start empty, not null. The setters keep the caller's array itself, so later
	 * changes to its elements show up here.
	 */
	private String[] selectValueArray = new String[]{};//选择值
	private String[] codeValueArray = new String[]{};//代码值
	private String[] disValueArray = new String[]{};//显示值
	
	/**
	 * Unlike the other fields this one has no default and is null until set.
	 */
	private String  extendsJson;    //扩展属性
	
	
	/**
	 * @return the allowMulChoose
	 */
	public Boolean getAllowMulChoose() {
		return allowMulChoose;
	}
	/**
	 * @param allowMulChoose the allowMulChoose to set
	 */
	public void setAllowMulChoose(Boolean allowMulChoose) {
		this.allowMulChoose = allowMulChoose;
	}
	/**
	 * @return the controlEnhance
	 */
	public Boolean getControlEnhance() {
		return controlEnhance;
	}
	/**
	 * @param controlEnhance the controlEnhance to set
	 */
	public void setControlEnhance(Boolean controlEnhance) {
		this.controlEnhance = controlEnhance;
	}
	/**
	 * @return the allowEdit
	 */
	public Boolean getAllowEdit() {
		return allowEdit;
	}
	/**
	 * @param allowEdit the allowEdit to set
	 */
	public void setAllowEdit(Boolean allowEdit) {
		this.allowEdit = allowEdit;
	}
	/**
	 * @return the allowNewValue
	 */
	public Boolean getAllowNewValue() {
		return allowNewValue;
	}
	/**
	 * @param allowNewValue the allowNewValue to set
	 */
	public void setAllowNewValue(Boolean allowNewValue) {
		this.allowNewValue = allowNewValue;
	}
	/**
	 * @return the allowNullValue
	 */
	public Boolean getAllowNullValue() {
		return allowNullValue;
	}
	/**
	 * @param allowNullValue the allowNullValue to set
	 */
	public void setAllowNullValue(Boolean allowNullValue) {
		this.allowNullValue = allowNullValue;
	}

	/**
	 * @return the codeValueArray
	 */
	public String[] getCodeValueArray() {
		return codeValueArray;
	}
	/**
	 * @param codeValueArray the codeValueArray to set
	 */
	public void setCodeValueArray(String[] codeValueArray) {
		this.codeValueArray = codeValueArray;
	}
	/**
	 * @return the disValueArray
	 */
	public String[] getDisValueArray() {
		return disValueArray;
	}
	/**
	 * @param disValueArray the disValueArray to set
	 */
	public void setDisValueArray(String[] disValueArray) {
		this.disValueArray = disValueArray;
	}
	/**
	 * @return the selectValueArray
	 */
	public String[] getSelectValueArray() {
		// Returns the stored array itself, not a copy.
		return selectValueArray;
	}
	/**
	 * @param selectValueArray the selectValueArray to set
	 */
	public void setSelectValueArray(String[] selectValueArray) {
		this.selectValueArray = selectValueArray;
	}
	/**
	 * @return the extendsJson
	 */
	public String getExtendsJson() {
		return extendsJson;
	}
	/**
	 * @param extendsJson the extendsJson to set
	 */
	public void setExtendsJson(String extendsJson) {
		this.extendsJson = extendsJson;
	}
	
}
