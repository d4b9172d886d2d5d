/*
 * Configures a drop-down calendar editor with three settings: a byte type code, the emptyAsNow
 * flag (false until set), and extra editor properties kept as one string.
 */
package com.ixbeto.report4.usermodel.input;

import java.io.Serializable;

/**
 * 下拉日历编辑风格
 */
public class DDCalendar implements Serializable {
	private static final long serialVersionUID = 1L;

	private byte type;
	private boolean emptyAsNow;
	private String additionalEditProps;

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public boolean isEmptyAsNow() {
		return emptyAsNow;
	}

	public void setEmptyAsNow(boolean emptyAsNow) {
		this.emptyAsNow = emptyAsNow;
	}

	public String getAdditionalEditProps() {
		return additionalEditProps;
	}

	public void setAdditionalEditProps(String additionalEditProps) {
		this.additionalEditProps = additionalEditProps;
	}
}
