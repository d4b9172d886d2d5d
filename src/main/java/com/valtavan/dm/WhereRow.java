/*
 * Holds one filter condition on a field and renders it in two ways. getExpress puts the values
 * straight into an expression string, while getWhere emits text with ? placeholders and collects
 * the matching values in params. The calSign code chooses the comparison, and value1 (sometimes
 * with value2) supplies the operands. For equality, inequality and contains tests, a
 * comma-separated value1 expands into several joined comparisons. A row round-trips as text
 * through toString and the string constructor, or in binary through write/read and
 * writeExternal/readExternal, which share one field order.
 */
package com.valtavan.dm;

import com.valtavan.util.Variant;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;

public class WhereRow implements Externalizable{
	/**
	 * Codes for string fields. s_1 to s_8 mean the same operators as the equally numbered i_ and
	 * d_ codes. s_9 and s_10 are contains and not-contains, with no number or date counterpart.
	 * s_11 to s_14 match i_9 to i_12 and d_9 to d_12.
	 */
	public static String CAL_STRING_1 = "s_1";
	public static String CAL_STRING_2 = "s_2";
	public static String CAL_STRING_3 = "s_3";
	public static String CAL_STRING_4 = "s_4";
	public static String CAL_STRING_5 = "s_5";
	public static String CAL_STRING_6 = "s_6";
	public static String CAL_STRING_7 = "s_7";
	public static String CAL_STRING_8 = "s_8";
	public static String CAL_STRING_9 = "s_9";
	public static String CAL_STRING_10 = "s_10";
	public static String CAL_STRING_11 = "s_11";
	public static String CAL_STRING_12 = "s_12";
	public static String CAL_STRING_13 = "s_13";
	public static String CAL_STRING_14 = "s_14";

	/**
	 * Codes for number fields. Like the date codes, they run from one to twelve and are tested
	 * alongside the string codes in both renderers.
	 */
	public static String CAL_NUMBER_1 = "i_1";
	public static String CAL_NUMBER_2 = "i_2";
	public static String CAL_NUMBER_3 = "i_3";
	public static String CAL_NUMBER_4 = "i_4";
	public static String CAL_NUMBER_5 = "i_5";
	public static String CAL_NUMBER_6 = "i_6";
	public static String CAL_NUMBER_7 = "i_7";
	public static String CAL_NUMBER_8 = "i_8";
	public static String CAL_NUMBER_9 = "i_9";
	public static String CAL_NUMBER_10 = "i_10";
	public static String CAL_NUMBER_11 = "i_11";
	public static String CAL_NUMBER_12 = "i_12";

	public static String CAL_DATE_1 = "d_1";
	public static String CAL_DATE_2 = "d_2";
	public static String CAL_DATE_3 = "d_3";
	public static String CAL_DATE_4 = "d_4";
	public static String CAL_DATE_5 = "d_5";
	public static String CAL_DATE_6 = "d_6";
	public static String CAL_DATE_7 = "d_7";
	public static String CAL_DATE_8 = "d_8";
	public static String CAL_DATE_9 = "d_9";
	public static String CAL_DATE_10 = "d_10";
	public static String CAL_DATE_11 = "d_11";
	public static String CAL_DATE_12 = "d_12";

	/**
	 * Stored, serialized and exposed by getters, but neither renderer reads it, and the same holds
	 * for rightBracket and logicSign.
	 */
	private String leftBracket;
	private String fieldName;
	private String calSign;			// 计算符号
	private String value1;
	private String value2;
	/**
	 * Carried through every serialized form, but not read by getExpress or getWhere.
	 */
	private byte type;
	private String rightBracket;
	private String logicSign;
	/**
	 * Placeholder values from the most recent getWhere call, in the same order as its ? marks; it
	 * stays null until getWhere runs.
	 */
	private ArrayList params;

	public WhereRow() {}
	/**
	 * Parses the text made by toString, taking the "_,_"-separated parts in toString's order with
	 * type last. Fewer than eight parts throws ArrayIndexOutOfBoundsException, and a non-numeric
	 * last part throws NumberFormatException. A field that was null when written comes back as the
	 * text "null", and a value containing "_,_" shifts every later part.
	 */
	public WhereRow(String str) {
		String split[] = str.split("_,_");
		leftBracket = split[0];
		fieldName = split[1];
		calSign = split[2];
		value1 = split[3];
		value2 = split[4];
		rightBracket = split[5];
		logicSign = split[6];
		type = Byte.parseByte(split[7]);
	}
	/*
	 * 功能说明: 根据字段、值和运算符，返回一个相应的expression形式的条件句
	 */
	private String formatCondition(String field, String cal, String value) {
		// A leading backtick forces a string literal: the backtick is dropped and the rest is
		// quoted, so field f, cal "==" and value "`42" give f=="42".
		if (value.startsWith("`")) { // 字符串
			return field + cal + "\"" + value.substring(1) + "\"";
		} else {
			// Otherwise the literal form follows the type Variant.parse returns. Strings are
			// quoted and numbers go in bare. Dates, times and timestamps wrap both sides in the
			// same date, time or datetime call, and any other type yields null.
			Object o = Variant.parse(value);
			if (o instanceof String) {
				return field + cal + "\"" + value + "\"";
			} else if (o instanceof Number) {
				return field + cal + value;
			} else if (o instanceof Date) {
				return "date(" + field + ")" + cal + "date(\"" + value + "\")";
			} else if (o instanceof Time) {
				return "time(" + field + ")" + cal + "time(\""	+ value	+ "\")";
			} else if (o instanceof Timestamp) {
				return "datetime(" + field + ")" + cal + "datetime(\"" + value + "\")";
			} else {
				return null;
			}
		}
	}
	public String getCalSign() {
		return calSign;
	}
	/*
	 * 功能说明: 得到所有WhereRow的条件句
	 */
	public String getExpress() {
		// An unknown calSign matches no branch and yields "()", while a null calSign throws
		// NullPointerException at the first equals.
		String expr = "(";
		if (calSign.equals(CAL_STRING_1) || calSign.equals(CAL_NUMBER_1) || calSign.equals(CAL_DATE_1)) { // 等于
			// Each non-blank item becomes its own comparison, joined by ||. For example, field f
			// with value1 "1,2" gives (f==1 || f==2) when Variant.parse reads both as numbers;
			// split drops trailing empty items.
			String[] values = value1.split(",");
			for (int i = 0; i < values.length; i++) {
				if (values[i].trim().length() > 0) {
					expr += formatCondition(fieldName, "==", values[i]);
					// The separator is added only when the next item is non-blank, so a blank
					// final item leaves no dangling operator.
					if (i < values.length-1 && values[i+1].trim().length() > 0) {
						expr += " || ";
					}
				}
			}
		} else if (calSign.equals(CAL_STRING_2) || calSign.equals(CAL_NUMBER_2) || calSign.equals(CAL_DATE_2)) { // 不等于
			// Not-equal items are joined with &&, so the field must differ from every listed
			// value.
			String[] values = value1.split(",");
			for (int i = 0; i < values.length; i++) {
				if (values[i].trim().length() > 0) {
					expr += formatCondition(fieldName, "!=", values[i]);
					if (i < values.length-1 && values[i+1].trim().length() > 0) {
						expr += " && ";
					}
				}
			}
		} else if (calSign.equals(CAL_STRING_3) || calSign.equals(CAL_NUMBER_3) || calSign.equals(CAL_DATE_3)) { // 大于
			expr += formatCondition(fieldName, ">", value1);
		} else if (calSign.equals(CAL_STRING_4) || calSign.equals(CAL_NUMBER_4) || calSign.equals(CAL_DATE_4)) { // 大于等于
			expr += formatCondition(fieldName, ">=", value1);
		} else if (calSign.equals(CAL_STRING_5) || calSign.equals(CAL_NUMBER_5) || calSign.equals(CAL_DATE_5)) { // 小于
			expr += formatCondition(fieldName, "<", value1);
		} else if (calSign.equals(CAL_STRING_6) || calSign.equals(CAL_NUMBER_6) || calSign.equals(CAL_DATE_6)) { // 小于等于
			expr += formatCondition(fieldName, "<=", value1);
		} else if (calSign.equals(CAL_STRING_7) || calSign.equals(CAL_NUMBER_7) || calSign.equals(CAL_DATE_7)) { // 为空
			// The null-or-empty tests ignore value1 and value2 entirely.
			expr += "(" + fieldName + " == null || " + fieldName + " == \"\")";
		} else if (calSign.equals(CAL_STRING_8) || calSign.equals(CAL_NUMBER_8) || calSign.equals(CAL_DATE_8)) { // 不为空
			expr += "(" + fieldName + " != null && " + fieldName + " != \"\")";
		} else if (calSign.equals(CAL_STRING_9)) { // 包含(字符串)
			// Every backtick is removed from each item, which is then wrapped in * wildcards and
			// ORed, e.g. "`ab" gives (like(f, "*ab*")).
			String[] values = value1.split(",");
			for (int i = 0; i < values.length; i++) {
				if (values[i].trim().length() > 0) {
					expr += "(like(" + fieldName + ", \"*" + values[i].replaceAll("`", "") + "*\"))";
					if (i < values.length-1 && values[i+1].trim().length() > 0) {
						expr += " || ";
					}
				}
			}
		} else if (calSign.equals(CAL_STRING_10)) { // 不包含(字符串)
			// Not-contains items are negated and ANDed, so none of the substrings may occur.
			String[] values = value1.split(",");
			for (int i = 0; i < values.length; i++) {
				if (values[i].trim().length() > 0) {
					expr += "(!like(" + fieldName + ", \"*" + values[i].replaceAll("`", "") + "*\"))";
					if (i < values.length-1 && values[i+1].trim().length() > 0) {
						expr += " && ";
					}
				}
			}
		} else if (calSign.equals(CAL_STRING_11) || calSign.equals(CAL_NUMBER_9) || calSign.equals(CAL_DATE_9)) { // 大于并且小于
			// value1 is the lower bound and value2 the upper bound, both exclusive here: numbers 1
			// and 9 give (f>1 && f<9).
			expr += formatCondition(fieldName, ">", value1) + " && " + formatCondition(fieldName, "<", value2) + "";
		} else if (calSign.equals(CAL_STRING_12) || calSign.equals(CAL_NUMBER_10) || calSign.equals(CAL_DATE_10)) { // 大于等于并且小于等于
			expr += formatCondition(fieldName, ">=", value1) + " && " + formatCondition(fieldName, "<=", value2) + "";
		} else if (calSign.equals(CAL_STRING_13) || calSign.equals(CAL_NUMBER_11) || calSign.equals(CAL_DATE_11)) { // 小于或者大于
			// Outside-range test: the field is below value1 or above value2.
			expr += formatCondition(fieldName, "<", value1) + " || " + formatCondition(fieldName, ">", value2) + "";
		} else if (calSign.equals(CAL_STRING_14) || calSign.equals(CAL_NUMBER_12) || calSign.equals(CAL_DATE_12)) { // 大于等于或者小于等于
			expr += formatCondition(fieldName, ">=", value1) + " || " + formatCondition(fieldName, "<=", value2) + "";
		}
		return expr + ")";
	}
	public String getFieldName() {
		return fieldName;
	}
	public String getLeftBracket() {
		return leftBracket;
	}

	public String getLogicSign() {
		return logicSign;
	}

	public ArrayList getParams() {
		return params;
	}

	public String getRightBracket() {
		return rightBracket;
	}

	public byte getType() {
		return type;
	}

	public String getValue1() {
		return value1;
	}

	public String getValue2() {
		return value2;
	}

	public String getWhere() {		// 生成字符串类型的条件句
		// params is replaced on each call, so repeated calls don't accumulate values.
		params = new ArrayList();
		String where = "(";
		if (calSign.equals(CAL_STRING_1) || calSign.equals(CAL_NUMBER_1) || calSign.equals(CAL_DATE_1)) { // 等于
			// Uses the same list expansion as getExpress, but each item adds a placeholder and its
			// raw text to params in matching order: value1 "a,b" gives (f=? || f=?) with params
			// [a, b].
			String[] values = value1.split(",");
			for (int i = 0; i < values.length; i++) {
				if (values[i].trim().length() > 0) {
					where += fieldName + "=?";
					if (i < values.length-1 && values[i+1].trim().length() > 0) {
						where += " || ";
					}
					params.add(values[i]);
				}
			}
		} else if (calSign.equals(CAL_STRING_2) || calSign.equals(CAL_NUMBER_2) || calSign.equals(CAL_DATE_2)) { 	// 不等于
			String[] values = value1.split(",");
			for (int i = 0; i < values.length; i++) {
				if (values[i].trim().length() > 0) {
					where += fieldName + "<>?";
					if (i < values.length-1 && values[i+1].trim().length() > 0) {
						where += " && ";
					}
					params.add(values[i]);
				}
			}
		} else if (calSign.equals(CAL_STRING_3) || calSign.equals(CAL_NUMBER_3) || calSign.equals(CAL_DATE_3)) { // 大于
			where += fieldName + ">?";
			params.add(value1);
		} else if (calSign.equals(CAL_STRING_4) || calSign.equals(CAL_NUMBER_4) || calSign.equals(CAL_DATE_4)) { // 大于等于
			where += fieldName + ">=?";
			params.add(value1);
		} else if (calSign.equals(CAL_STRING_5) || calSign.equals(CAL_NUMBER_5) || calSign.equals(CAL_DATE_5)) { // 小于
			where += fieldName + "<?";
			params.add(value1);
		} else if (calSign.equals(CAL_STRING_6) || calSign.equals(CAL_NUMBER_6) || calSign.equals(CAL_DATE_6)) { // 小于等于
			where += fieldName + "<=?";
			params.add(value1);
		} else if (calSign.equals(CAL_STRING_7) || calSign.equals(CAL_NUMBER_7) || calSign.equals(CAL_DATE_7)) { // 为空
			where += "(" + fieldName + " == null || " + fieldName + " == ?)";
			params.add("");
		} else if (calSign.equals(CAL_STRING_8) || calSign.equals(CAL_NUMBER_8) || calSign.equals(CAL_DATE_8)) { // 不为空
			where += "(" + fieldName + " != null && " + fieldName + " != ?)";
			params.add("");
		} else if (calSign.equals(CAL_STRING_9)) { // 包含(字符串)
			// Items here keep any backtick, unlike getExpress, and are wrapped in % wildcards for
			// like.
			String[] values = value1.split(",");
			for (int i = 0; i < values.length; i++) {
				if (values[i].trim().length() > 0) {
					where += fieldName + " like ?";
					if (i < values.length-1 && values[i+1].trim().length() > 0) {
						where += " || ";
					}
					params.add("%" + values[i] + "%");
				}
			}
		} else if (calSign.equals(CAL_STRING_10)) { // 不包含(字符串)
			String[] values = value1.split(",");
			for (int i = 0; i < values.length; i++) {
				if (values[i].trim().length() > 0) {
					where += " (!(" + fieldName + " like ?))";
					if (i < values.length-1 && values[i+1].trim().length() > 0) {
						where += " && ";
					}
					params.add("%" + values[i] + "%");
				}
			}
		} else if (calSign.equals(CAL_STRING_11) || calSign.equals(CAL_NUMBER_9) || calSign.equals(CAL_DATE_9)) { // 大于并且小于
			where += fieldName + ">? && " + fieldName + "<?";
			// The two placeholders bind value1 and then value2, matching their left-to-right order
			// in the text.
			params.add(value1);
			params.add(value2);
		} else if (calSign.equals(CAL_STRING_12) || calSign.equals(CAL_NUMBER_10) || calSign.equals(CAL_DATE_10)) { // 大于等于并且小于等于
			where += fieldName + ">=? && " + fieldName + "<=?";
			params.add(value1);
			params.add(value2);
		} else if (calSign.equals(CAL_STRING_13) || calSign.equals(CAL_NUMBER_11) || calSign.equals(CAL_DATE_11)) { // 小于或者大于
			where += fieldName + "<? || " + fieldName + ">?";
			params.add(value1);
			params.add(value2);
		} else if (calSign.equals(CAL_STRING_14) || calSign.equals(CAL_NUMBER_12) || calSign.equals(CAL_DATE_12)) { // 大于等于或者小于等于
			where += fieldName + ">=? || " + fieldName + "<=?";
			params.add(value1);
			params.add(value2);
		}
		return where + ")";
	}
	public void read(ObjectInputStream in) throws IOException,ClassNotFoundException {
		// The version byte written by write is read and discarded. The reads that follow must keep
		// exactly the order of write, with type between value2 and rightBracket.
		in.readByte();		// 版本号
		leftBracket = (String) in.readObject();
		fieldName = (String) in.readObject();
		calSign = (String) in.readObject();
		value1 = (String) in.readObject();
		value2 = (String) in.readObject();
		type = in.readByte();
		rightBracket = (String) in.readObject();
		logicSign = (String) in.readObject();
	}

	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
		// Mirrors read; the stream position depends on consuming the version byte first.
		in.readByte();		// 版本号
		leftBracket = (String) in.readObject();
		fieldName = (String) in.readObject();
		calSign = (String) in.readObject();
		value1 = (String) in.readObject();
		value2 = (String) in.readObject();
		type = in.readByte();
		rightBracket = (String) in.readObject();
		logicSign = (String) in.readObject();
	}
	public void setCalSign(String calSign) {
		this.calSign = calSign;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public void setLeftBracket(String leftBracket) {
		this.leftBracket = leftBracket;
	}
	public void setLogicSign(String logicSign) {
		this.logicSign = logicSign;
	}

	public void setRightBracket(String rightBracket) {
		this.rightBracket = rightBracket;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public String toString() {
		// The append order must match the constructor's split indexes, with type last.
		StringBuffer ret = new StringBuffer();
		ret.append(leftBracket).append("_,_").append(fieldName).append("_,_").append(calSign).append("_,_").append(value1).append("_,_").
		append(value2).append("_,_").append(rightBracket).append("_,_").append(logicSign).append("_,_").append(type);
		return ret.toString();
	}
	public void write(ObjectOutputStream out) throws IOException {
		// Writes version 1 ahead of the fields; any change to the order here needs the same change
		// in read.
		out.writeByte(1);	// 版本号
		out.writeObject(leftBracket);
		out.writeObject(fieldName);
		out.writeObject(calSign);
		out.writeObject(value1);
		out.writeObject(value2);
		out.writeByte(type);
		out.writeObject(rightBracket);
		out.writeObject(logicSign);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		// Pairs with readExternal, which Java calls on an instance made by the public no-arg
		// constructor.
		out.writeByte(1);	// 版本号
		out.writeObject(leftBracket);
		out.writeObject(fieldName);
		out.writeObject(calSign);
		out.writeObject(value1);
		out.writeObject(value2);
		out.writeByte(type);
		out.writeObject(rightBracket);
		out.writeObject(logicSign);
	}
}
