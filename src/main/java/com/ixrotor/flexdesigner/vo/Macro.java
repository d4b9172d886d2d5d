/*
 * Mutable bean for one macro from the designer; each property is a private field with a plain
 * getter and setter and no validation.
 */
package com.ixrotor.flexdesigner.vo;

/**
 * 设计器中数据集或报表的宏：名称、类型、值、描述和编辑风格
 */
public class Macro {
	private String macroName;//宏名
	/**
	 * Kept as a string here, while the engine's Macro filled in ADataSetPreview.getMacroMap takes
	 * its type as a byte.
	 */
	private String type;//类型
	private String value;//宏值
	private String description;//描述
	private String editStyle;//编辑风格
	/**
	 * False until set.
	 */
	private boolean showInCommonQuery;//是否在通用查询中显示
	private String relation;//关联的宏：数据集语句中的此宏换成关联的宏

	public String getMacroName() {
		return macroName;
	}

	public void setMacroName(String macroName) {
		this.macroName = macroName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEditStyle() {
		return editStyle;
	}

	public void setEditStyle(String editStyle) {
		this.editStyle = editStyle;
	}

	public boolean isShowInCommonQuery() {
		return showInCommonQuery;
	}

	public void setShowInCommonQuery(boolean showInCommonQuery) {
		this.showInCommonQuery = showInCommonQuery;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}
}
