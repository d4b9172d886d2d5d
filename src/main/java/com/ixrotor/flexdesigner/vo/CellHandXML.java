/*
 * Plain holder for one cell event binding: four string fields with getters and setters and no
 * validation, so every field stays null until its setter is called.
 */
package com.ixrotor.flexdesigner.vo;

/**
 * 灵活计算属性
 */

public class CellHandXML {

	private String event;      //事件
	
	private String type;         //事件处理类型

	
	private String funcName;     //自定义名称
	
	private String params;       //参数
	
	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}




	/**
	 * @return the funcName
	 */
	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	/**
	 * Returned exactly as stored; the parameter text is never parsed or split here.
	 */
	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

}
