package com.ixrotor.flexdesigner.vo;

/**
 * 计算表达式有关联的单元格
 */

public class AutoCalc {
	/**
	 * Both fields default to "", so the getters return null only after a setter was given null.
	 */
	private String exp = "";  //表达式
	private String cellName = "";  //单元格名称
	
	/**
	 * @return the exp
	 */
	public String getExp() {
		return exp;
	}
	/**
	 * @param exp the exp to set
	 */
	public void setExp(String exp) {
		this.exp = exp;
	}
	/**
	 * @return the cellName
	 */
	public String getCellName() {
		return cellName;
	}
	/**
	 * @param cellName the cellName to set
	 */
	public void setCellName(String cellName) {
		this.cellName = cellName;
	}
	

}
