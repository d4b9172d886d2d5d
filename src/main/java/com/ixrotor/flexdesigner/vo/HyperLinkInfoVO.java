/*
 * Holds one hyperlink definition as plain mutable strings: name, type, URL, description, target,
 * underline, focus style and tag. It also holds a list of parameter entries typed as
 * HyperLinkParamInfoVO. Each entry carries the same string fields plus its own list, so the
 * structure can nest further. All strings start as "" and the list starts empty.
 */
package com.ixrotor.flexdesigner.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 超链接信息
 */
public class HyperLinkInfoVO implements Serializable {

	/**
	 * Fixed so that serialized instances stay loadable after a recompile. The list's element type
	 * must also be Serializable for a full write to succeed.
	 */
	private static final long serialVersionUID = 1352574936987366166L;
	/**
	 * 此处超链一共有三层对应保存! 最内层对应HyperLinkVO, 中层对应HyperLinkGroupVO,
	 * 最外层对应HyperLinkRuleVO
	 */
	private String hyperLinkName = ""; // 超链名称

	/**
	 * All descriptive fields are free-form strings with no validation, so an empty string means
	 * the value was never set.
	 */
	private String hyperLinkType = ""; // 超链类型

	private String hyperLinkURL = ""; // URL地址

	private String hyperLinkDesc = ""; // 超链描述

	private String hyperLinkTarget = ""; // 打开方式

	private String hyperLinkUnderLine = ""; // 超链下划线

	private String hyperLinkFoucsIn = ""; // 获得焦点时样式

	private String hyperLinkTag = ""; // 标签属性

	/**
	 * Starts as an empty list, so callers can add entries without a null check.
	 */
	private List<HyperLinkParamInfoVO> hyperLinkParamArrayCollection = new ArrayList<HyperLinkParamInfoVO>();

	public String getHyperLinkName() {
		return hyperLinkName;
	}

	public void setHyperLinkName(String hyperLinkName) {
		this.hyperLinkName = hyperLinkName;
	}

	public String getHyperLinkType() {
		return hyperLinkType;
	}

	public void setHyperLinkType(String hyperLinkType) {
		this.hyperLinkType = hyperLinkType;
	}

	public String getHyperLinkURL() {
		return hyperLinkURL;
	}

	public void setHyperLinkURL(String hyperLinkURL) {
		this.hyperLinkURL = hyperLinkURL;
	}

	public String getHyperLinkDesc() {
		return hyperLinkDesc;
	}

	public void setHyperLinkDesc(String hyperLinkDesc) {
		this.hyperLinkDesc = hyperLinkDesc;
	}

	public String getHyperLinkTarget() {
		return hyperLinkTarget;
	}

	public void setHyperLinkTarget(String hyperLinkTarget) {
		this.hyperLinkTarget = hyperLinkTarget;
	}

	public String getHyperLinkUnderLine() {
		return hyperLinkUnderLine;
	}

	public void setHyperLinkUnderLine(String hyperLinkUnderLine) {
		this.hyperLinkUnderLine = hyperLinkUnderLine;
	}

	public String getHyperLinkFoucsIn() {
		return hyperLinkFoucsIn;
	}

	public void setHyperLinkFoucsIn(String hyperLinkFoucsIn) {
		this.hyperLinkFoucsIn = hyperLinkFoucsIn;
	}

	public String getHyperLinkTag() {
		return hyperLinkTag;
	}

	public void setHyperLinkTag(String hyperLinkTag) {
		this.hyperLinkTag = hyperLinkTag;
	}

	/**
	 * Returns the live list, so adding to or removing from it changes this object directly.
	 */
	public List<HyperLinkParamInfoVO> getHyperLinkParamArrayCollection() {
		return hyperLinkParamArrayCollection;
	}

	/**
	 * Stores the caller's list by reference. Null is accepted and would then be returned by the
	 * getter.
	 */
	public void setHyperLinkParamArrayCollection(
			List<HyperLinkParamInfoVO> hyperLinkParamArrayCollection) {
		this.hyperLinkParamArrayCollection = hyperLinkParamArrayCollection;
	}

}
