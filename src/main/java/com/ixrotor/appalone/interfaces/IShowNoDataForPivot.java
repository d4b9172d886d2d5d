package com.ixrotor.appalone.interfaces;

import org.jdom.Document;

/**
 * 交叉分析没有数据（出错、无记录、数据量过大）时的显示，实现类在 GlobalServer.xml 的 IOReport/pivotShowNoData 中指定
 */
public interface IShowNoDataForPivot {

	/**
	 * 没有数据时返回给页面的内容
	 * 
	 * @param mdaDom 分析的定义
	 * @param result 运算结果，其中 WARNING 为0（运算出错）、1（无记录）或2（数据量过大）
	 */
	String genNoDataJson(Document mdaDom, String result);

	/**
	 * 没有数据时返回给页面的各部分内容
	 */
	Object[] genNoDataObjectArr(Document mdaDom, String result);

	/**
	 * 列头占用的行数
	 */
	int getColHeaderRowNum();

	/**
	 * 行头占用的列数
	 */
	int getRowHeaderColNum();
}
