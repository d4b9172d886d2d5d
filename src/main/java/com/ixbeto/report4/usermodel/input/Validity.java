/*
 * Holds one validity check of a fill-in cell: an expression, a prompt text and a checkNoDelay flag
 * that starts false, stored as plain fields with nothing evaluated here.
 */
package com.ixbeto.report4.usermodel.input;

import java.io.Serializable;

/**
 * 填报单元格的有效性检查
 */
public class Validity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String exp;
	private String prompt;
	private boolean checkNoDelay;

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public boolean isCheckNoDelay() {
		return checkNoDelay;
	}

	public void setCheckNoDelay(boolean checkNoDelay) {
		this.checkNoDelay = checkNoDelay;
	}
}
