/*
 * Read-only view of one servlet element from the servlet config: the getters read the element's
 * attributes on each call, and getSelf exposes the element for its param children.
 */
package com.ixrotor.common.servlet;

import org.jdom.Element;

/**
 * 通用组件servlet配置实体，对应配置文件中的一个 &lt;servlet name class sort&gt; 元素
 */
public class GezServletEntry {

	private Element self;

	public GezServletEntry(Element self) {
		this.self = self;
	}

	public String getName() {
		return self.getAttributeValue("name");
	}

	public String getClassName() {
		return self.getAttributeValue("class");
	}

	/**
	 * 初始化顺序，小的先初始化；未配置时为0
	 */
	public int getSort() {
		String sort = self.getAttributeValue("sort");
		// The sort attribute is trimmed before parsing, so " 2 " gives 2, while non-numeric text
		// throws NumberFormatException.
		return sort == null ? 0 : Integer.parseInt(sort.trim());
	}

	/**
	 * 配置元素本身，其 &lt;param name value&gt; 子元素是servlet的初始化参数
	 */
	public Element getSelf() {
		return self;
	}
}
