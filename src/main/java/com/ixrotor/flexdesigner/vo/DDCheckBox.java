package com.ixrotor.flexdesigner.vo;

/**
 * Settings for a checkbox edit style. All text values start as empty strings, but the setters
 * store null if given it.
 */
public class DDCheckBox {
	private String onValue ="";
	private String offValue ="";
	private String titleValue="";
	/**
	 * Defaults to 0; the setter takes any int without a range check.
	 */
	private int alignValue = 0;
	/**
	 * @return the onValue
	 */
	public String getOnValue() {
		return onValue;
	}
	/**
	 * @param onValue the onValue to set
	 */
	public void setOnValue(String onValue) {
		this.onValue = onValue;
	}
	/**
	 * @return the offValue
	 */
	public String getOffValue() {
		return offValue;
	}
	/**
	 * @param offValue the offValue to set
	 */
	public void setOffValue(String offValue) {
		this.offValue = offValue;
	}
	/**
	 * @return the titleValue
	 */
	public String getTitleValue() {
		return titleValue;
	}
	/**
	 * @param titleValue the titleValue to set
	 */
	public void setTitleValue(String titleValue) {
		this.titleValue = titleValue;
	}
	/**
	 * @return the alignValue
	 */
	public int getAlignValue() {
		return alignValue;
	}
	/**
	 * @param alignValue the alignValue to set
	 */
	public void setAlignValue(int alignValue) {
		this.alignValue = alignValue;
	}
	
}
