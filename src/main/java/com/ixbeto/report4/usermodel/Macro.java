/*
 * Serializable record of one macro: name, description, type byte and value string, each stored as
 * given. The strings start null and the type starts at 0. MacroMetaData creates these and looks
 * them up by name.
 */
package com.ixbeto.report4.usermodel;

import java.io.Serializable;

/**
 * 报表宏
 */
public class Macro implements Serializable {
	private static final long serialVersionUID = 1L;

	private String macroName;
	private String description;
	private byte type;
	private String macroValue;

	public String getMacroName() {
		return macroName;
	}

	public void setMacroName(String macroName) {
		this.macroName = macroName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** 宏类型：0普通宏，1字符替换型 */
	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getMacroValue() {
		return macroValue;
	}

	public void setMacroValue(String macroValue) {
		this.macroValue = macroValue;
	}
}
