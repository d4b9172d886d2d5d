package com.ixrotor.flexdesigner.vo;

/**
 * Both scripts start as empty strings and are stored exactly as passed, null included.
 */
public class DDCustom {
	private String showJS = "";
	private String hideJS = "";
	/**
	 * @return the showJS
	 */
	public String getShowJS() {
		return showJS;
	}
	/**
	 * @param showJS the showJS to set
	 */
	public void setShowJS(String showJS) {
		this.showJS = showJS;
	}
	/**
	 * @return the hideJS
	 */
	public String getHideJS() {
		return hideJS;
	}
	/**
	 * @param hideJS the hideJS to set
	 */
	public void setHideJS(String hideJS) {
		this.hideJS = hideJS;
	}
}
