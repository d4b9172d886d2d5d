package com.ixrotor.flexdesigner.vo;

/**
 * Every field starts non-null, so a new instance can be read without null checks.
 */
public class DDCalendar {
	private int calendarType=0;//日历类型
	/**
	 * Boxed here but read and written as boolean, so it never holds null and the getter's unboxing
	 * cannot fail.
	 */
	private Boolean emptyAsNow = false;//空值默认为现在
	private String extendsJson ="";//扩展属性
	/**
	 * @return the calendarType
	 */
	public int getCalendarType() {
		return calendarType;
	}
	/**
	 * @param calendarType the calendarType to set
	 */
	public void setCalendarType(int calendarType) {
		this.calendarType = calendarType;
	}
	/**
	 * @return the emptyAsNow
	 */
	public boolean getEmptyAsNow() {
		return emptyAsNow;
	}
	/**
	 * @param emptyAsNow the emptyAsNow to set
	 */
	public void setEmptyAsNow(boolean emptyAsNow) {
		this.emptyAsNow = emptyAsNow;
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
