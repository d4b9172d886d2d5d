/*
 * Holds, as plain strings, the JavaScript for showing and for hiding a custom cell editor; both
 * are null until set and are not checked here.
 */
package com.ixbeto.report4.usermodel.input;

import java.io.Serializable;

/**
 * 自定义编辑风格：显示和隐藏编辑器的JS函数
 */
public class CustomEditStyle implements Serializable {
	private static final long serialVersionUID = 1L;

	private String jsFunctionShow;
	private String jsFunctionHide;

	public String getJsFunctionShow() {
		return jsFunctionShow;
	}

	public void setJsFunctionShow(String jsFunctionShow) {
		this.jsFunctionShow = jsFunctionShow;
	}

	public String getJsFunctionHide() {
		return jsFunctionHide;
	}

	public void setJsFunctionHide(String jsFunctionHide) {
		this.jsFunctionHide = jsFunctionHide;
	}
}
