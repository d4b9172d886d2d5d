/*
 * Builds a JavaScript validation call for one report cell from its InputProperty.
 * getAutoCalcJSFunc reads the allowed data type, stores the null flag in the static ignoreNull,
 * then dispatches to one builder that formats a call such as
 * validCheckInt(${cellId}.toString(),"type","min","max","ignoreNull"). The builders read
 * ignoreNull instead of taking it as an argument, so they depend on getAutoCalcJSFunc setting it
 * first.
 */
package com.ixrotor.flexdesigner;

import com.ixbeto.report4.model.CellLocation;
import com.ixrotor.flexdesigner.vo.CellXML;
import com.ixrotor.flexdesigner.vo.InputProperty;

/**
 * 用来生成本地的js校验函数
 * 
 * 
 */

public class GenUnLineValidFunc {
	//输入类型常量
	public final static int CHECKANY = 0x000F; // 任意

	/**
	 * The switch handles only codes 1 to 7; CHECKANY and CHECKJS fall to default and yield an
	 * empty string.
	 */
	public final static int CHECKINT = 0x0001; // 整数

	public final static int CHECKFLOAT = 0x0002; // 浮点数

	public final static int CHECKSEQ = 0x0003; // 枚举

	public final static int CHECKDATE = 0x0004; // 日期

	public final static int CHECKTIME = 0x0005; // 时间

	public final static int CHECKTEXT = 0x0006; // 文本

	public final static int CHECKSEF = 0x0007; // 用户自定义函数

	public final static int CHECKJS = 0x0008; // JavaScript

	//输入范围常量
	public final static int BETWEEN = 0; // 在什么范围内

	public final static int NOTBETWEEN = 1; // 不在什么范围内

	public final static int EQUALS = 2; // 等于

	public final static int NOTEQUALS = 3; // 不等于

	public final static int LARGETHEN = 4; // 大于

	public final static int LESSTHEN = 5; // 小于

	public final static int LARGETHENEQ = 6; // 大于等于

	public final static int LESSTHENEQ = 7; // 小于等于

	//是否允许为空值
	public static String ignoreNull;

	//根据cell相关属性输出相应的jsfunc
	public static String getAutoCalcJSFunc(CellXML cell) {
		InputProperty ip = cell.getInputProperty();
		String calcJsFunc = "";
		if (ip == null)
			return calcJsFunc;
		int type = ip.getCheckAllowDataTypes();
		// Embedded as the last quoted argument: "true" when nulls are ignored, otherwise an empty
		// string.
		ignoreNull = (ip.getCheckIgnoreNull().booleanValue() == true) ? "true"
				: "";
		switch (type) {
		case CHECKINT:
			calcJsFunc =
					intCheck(getCellRef(cell), ip.getCheckDataTypes(),
							ip.getCheckMin(), ip.getCheckMax());
			break;
		case CHECKFLOAT:
			calcJsFunc =
					numCheck(getCellRef(cell), ip.getCheckDataTypes(),
							ip.getCheckMin(), ip.getCheckMax());
			break;
		case CHECKSEQ:
			calcJsFunc = listCheck(getCellRef(cell), ip.getCheckComeFrom());
			break;
		case CHECKDATE:
			calcJsFunc =
					dateCheck(getCellRef(cell), ip.getCheckDataTypes(),
							ip.getCheckMin(), ip.getCheckMax());
			break;
		case CHECKTIME:
			calcJsFunc =
					timeCheck(getCellRef(cell), ip.getCheckDataTypes(),
							ip.getCheckMin(), ip.getCheckMax());
			break;
		case CHECKTEXT:
			calcJsFunc =
					textCheck(getCellRef(cell), ip.getCheckDataTypes(),
							ip.getCheckMin(), ip.getCheckMax());
			break;
		case CHECKSEF:
			// The cell reference is not used here; the custom check text loses its first
			// character, so an empty paramCheck throws StringIndexOutOfBoundsException.
			calcJsFunc = stripFirstChar(getCellRef(cell), ip.getParamCheck());
			break;
		default:
			break;
		}
		return calcJsFunc;
	}

	private static String getCellRef(CellXML cell) {
		// Row and column positions are parsed from strings, so non-numeric values throw
		// NumberFormatException; the id is wrapped as a ${...} placeholder.
		return "${"
						+ CellLocation.getCellId(
								Integer.parseInt(cell.getRowPos()),
								Integer.parseInt(cell.getColPos())) + "}";
	}

	private static String intCheck(String value, int type, String param,
			String paramMax) {
		// For example ref ${X}, type 0, min "1", max "10" and ignoreNull "true" give
		// validCheckInt(${X}.toString(),"0","1","10","true").
		return "validCheckInt(" + value + ".toString(),\"" + type
				+ "\",\"" + param + "\",\"" + paramMax + "\",\""
				+ ignoreNull + "\")";
	}

	private static String numCheck(String value, int type, String param,
			String paramMax) {
		return "validCheckNum(" + value + ".toString(),\"" + type
				+ "\",\"" + param + "\",\"" + paramMax + "\",\""
				+ ignoreNull + "\")";
	}

	private static String listCheck(String value, String paramList) {
		// The enumeration check passes the allowed-values source in place of the type and range
		// arguments.
		return "validCheckList(" + value + ".toString(),\"" + paramList
				+ "\",\"" + ignoreNull + "\")";
	}

	private static String textCheck(String value, int type, String param,
			String paramMax) {
		return "validCheckText(" + value + ".toString(),\"" + type
				+ "\",\"" + param + "\",\"" + paramMax + "\",\""
				+ ignoreNull + "\")";
	}

	private static String dateCheck(String value, int type, String param,
			String paramMax) {
		return "validCheckDate(" + value + ".toString(),\"" + type
				+ "\",\"" + param + "\",\"" + paramMax + "\",\""
				+ ignoreNull + "\")";
	}

	private static String timeCheck(String value, int type, String param,
			String paramMax) {
		return "validCheckTime(" + value + ".toString(),\"" + type
				+ "\",\"" + param + "\",\"" + paramMax + "\",\""
				+ ignoreNull + "\")";
	}

	private static String stripFirstChar(String value, String paramList) {
		return paramList.substring(1);
	}
}
