/*
 * One statistic of an analysis field, together with the values shown for it. An original type maps
 * by index across the ORIGIN_ arrays to a display name, a matrix aggregation code and a function
 * name. A type-10 statistic takes its raw fields and expression from the public CALC_ tables,
 * which setFormulars can replace. Type 100 carries its own expression. translateType builds the
 * statistics a measure can offer from its aggregation types, and read and write store one
 * statistic with its values.
 */
package com.valtavan.olap.model;

import com.valtavan.olap.mtxg.MtxUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 分析字段的一种统计方式，下面是它的各个值（基础值及派生值）
 * 类型：0计数，1求和，2平方和，62最小，63最大（与度量的聚合运算类型相同，称为原始类型）；
 * 10计算类型，由若干原始统计量（sum、count、sum2、max、min）按表达式算出，见CALC_FUNCS；
 * 100派生类型，由其它字段的值按表达式算出
 */
public class AnalyzeType {
	/** 计算类型的函数名 */
	public static String[] CALC_FUNCS = { "AVG", "VAR", "STD" };
	/** 计算类型的名称 */
	public static String[] CALC_NAMES = { "平均", "方差", "标准差" };
	/** 计算类型用到的原始统计量：sum求和，count计数，max最大，min最小，sum2平方和 */
	public static String[][] CALC_FIELDS = { { "sum", "count" }, { "sum2", "sum", "count" },
			{ "sum2", "sum", "count" } };
	/** 计算类型的表达式，以原始统计量为参数 */
	public static String[] CALC_EXPS = { "sum/count", "sum2/count-(sum/count)*(sum/count)",
			"sqrt(sum2/count-(sum/count)*(sum/count))" };

	/**
	 * These five arrays are parallel: index i in each describes the same original type, e.g. index
	 * 3 is type 62 with code i, function MIN and base field min.
	 */
	private static final byte[] ORIGIN_TYPES = { 0, 1, 2, 62, 63 };
	private static final String[] ORIGIN_CODES = { "0", "1", "2", "i", "a" };
	private static final String[] ORIGIN_DISPS = { "计数", "求和", "平方和", "最小", "最大" };
	private static final String[] ORIGIN_FUNCS = { "CNT", "SUM", "SQUARE", "MIN", "MAX" };
	private static final String[] BASE_FIELDS = { "count", "sum", "sum2", "min", "max" };

	private byte type;
	private String name;
	private String[] calcFields; // 计算类型用到的原始统计量
	private String calcExp; // 计算类型的表达式
	private String exp; // 派生类型的表达式
	private AnalyzeField parent;
	private AnalyzeValue[] values;

	public AnalyzeType() {
	}

	/**
	 * 构建统计方式，带一个基础值
	 * @param type 类型
	 * @param name 名称，计算类型的名称须在CALC_NAMES中，原始类型为null时取其显示名
	 */
	public AnalyzeType(byte type, String name) {
		this.type = type;
		this.name = name;
		// For type 10 the name selects raw fields and an expression from the CALC_ tables as they
		// stand at construction. A name not found there leaves both null. Later setFormulars calls
		// do not change a statistic already built.
		if (type == 10) {
			for (int i = 0; i < CALC_NAMES.length; i++) {
				if (CALC_NAMES[i].equals(name)) {
					calcFields = CALC_FIELDS[i];
					calcExp = CALC_EXPS[i];
				}
			}
		}

		// Every statistic built by this constructor starts with exactly one base value.
		AnalyzeValue base = new AnalyzeValue();
		base.setType(AnalyzeValue.TYPE_BASE);
		setValues(new AnalyzeValue[] { base });
	}

	public byte getType() {
		return type;
	}

	public String getName() {
		return name == null ? getOriginDisp(type) : name;
	}

	public AnalyzeField getParent() {
		return parent;
	}

	public void setParent(AnalyzeField parent) {
		this.parent = parent;
	}

	public AnalyzeValue[] getValues() {
		return values;
	}

	public void setValues(AnalyzeValue[] values) {
		this.values = values;
		for (int i = 0; i < values.length; i++) {
			values[i].setParent(this);
		}
	}

	/**
	 * 按标题取值，null为基础值
	 */
	public AnalyzeValue getValue(Object title) {
		for (int i = 0; i < values.length; i++) {
			String t = values[i].getTitle();
			// A null title matches only a value whose own title is null.
			if (title == null ? t == null : title.equals(t)) {
				return values[i];
			}
		}
		return null;
	}

	/**
	 * 有值显示时显示
	 */
	public boolean isShow() {
		for (int i = 0; i < values.length; i++) {
			if (values[i].isShow()) return true;
		}
		return false;
	}

	/**
	 * 计算类型用到的原始统计量，其它类型为null
	 */
	public String[] getCalcFields() {
		return calcFields;
	}

	/**
	 * 计算类型的表达式
	 */
	public String getCalcExp() {
		return calcExp;
	}

	/**
	 * 派生类型的表达式，以“字段_统计方式名”为参数
	 */
	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	/**
	 * 原始类型在矩阵中的字段名，其它类型为空串
	 */
	public String getFieldString() {
		// Only an original type attached to a parent has a matrix field. Calculated, derived or
		// unattached types give an empty string.
		if (indexOf(ORIGIN_TYPES, type) < 0 || parent == null) return "";
		return getFieldString(type, parent.getField());
	}

	/**
	 * 字段field按原始类型type统计时在矩阵中的字段名
	 */
	public static String getFieldString(byte type, String field) {
		return MtxUtil.suffixMeasureName(field, type);
	}

	private static int indexOf(byte[] types, byte type) {
		for (int i = 0; i < types.length; i++) {
			if (types[i] == type) return i;
		}
		return -1;
	}

	private static int indexOf(String[] items, String item) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(item)) return i;
		}
		return -1;
	}

	/**
	 * 原始类型的显示名
	 */
	public static String getOriginDisp(byte type) {
		int i = indexOf(ORIGIN_TYPES, type);
		return i < 0 ? null : ORIGIN_DISPS[i];
	}

	/**
	 * 由显示名取原始类型的代码，代码即矩阵的聚合方式0、1、2、i、a
	 */
	public static String getOriginCode(String disp) {
		int i = indexOf(ORIGIN_DISPS, disp);
		return i < 0 ? null : ORIGIN_CODES[i];
	}

	/**
	 * 由代码取原始类型，代码不对时返回-1
	 */
	public static byte getOriginTypeByCode(String code) {
		int i = indexOf(ORIGIN_CODES, code);
		return i < 0 ? -1 : ORIGIN_TYPES[i];
	}

	/**
	 * 原始统计量的代码：sum为1，count为0，max为a，min为i，其它为平方和2
	 */
	public static String getBaseCode(String calcField) {
		int i = indexOf(BASE_FIELDS, calcField);
		// An unknown name falls back to code 2, the sum of squares. Example: sum sits at index 1
		// of BASE_FIELDS and so gives code 1.
		return i < 0 ? "2" : ORIGIN_CODES[i];
	}

	/**
	 * 原始统计量对应的原始类型
	 */
	public static byte getBaseType(String calcField) {
		// Example: count gives code 0 and then type 0; max gives code a and then type 63.
		return getOriginTypeByCode(getBaseCode(calcField));
	}

	/**
	 * 由统计方式的显示名取函数名
	 */
	public static String getFuncByName(String name) {
		int i = indexOf(ORIGIN_DISPS, name);
		if (i >= 0) return ORIGIN_FUNCS[i];
		i = indexOf(CALC_NAMES, name);
		return i < 0 ? null : CALC_FUNCS[i];
	}

	/**
	 * 度量的聚合运算类型能提供的统计方式：每个原始类型一个，
	 * 再加所用原始统计量都具备的计算类型
	 * @param types 聚合运算类型
	 * @return AnalyzeType的Vector
	 */
	public static Vector translateType(byte[] types) {
		Vector v = new Vector();
		// Each given aggregation type becomes one statistic, named by its display name, in the
		// order given.
		for (int i = 0; i < types.length; i++) {
			v.add(new AnalyzeType(types[i], null));
		}
		for (int i = 0; i < CALC_FUNCS.length; i++) {
			String[] fields = CALC_FIELDS[i];
			// k counts the leading raw fields whose type is among the given types, and the
			// calculated statistic is added only when all of them are. Example: types {0, 1} admit
			// the definition using sum and count, but not those needing sum2, whose type 2 is
			// absent.
			int k = 0;
			while (k < fields.length && indexOf(types, getBaseType(fields[k])) >= 0) k++;
			if (k == fields.length) {
				v.add(new AnalyzeType((byte) 10, CALC_NAMES[i]));
			}
		}
		return v;
	}

	/**
	 * 设置计算类型，串为空时保留原有的
	 * @param formulars 以分号分隔的“函数名:名称:原始统计量,...:表达式”
	 */
	public static void setFormulars(String formulars) {
		// Example: "AVG:Mean:sum, count:sum/count" yields function AVG, name Mean, fields sum and
		// count, and expression sum/count. The split limit of 4 lets the expression itself contain
		// colons. Blank items between semicolons are skipped.
		if (formulars == null || formulars.trim().length() == 0) return;
		ArrayList items = new ArrayList();
		String[] defs = formulars.split(";");
		for (int i = 0; i < defs.length; i++) {
			if (defs[i].trim().length() == 0) continue;
			String[] parts = defs[i].split(":", 4);
			// An item with fewer than four parts throws before any table is replaced, so the old
			// definitions stay in force.
			if (parts.length != 4) {
				throw new IllegalArgumentException(defs[i]);
			}
			items.add(parts);
		}

		int count = items.size();
		String[] funcs = new String[count], names = new String[count], exps = new String[count];
		String[][] fields = new String[count][];
		for (int i = 0; i < count; i++) {
			String[] parts = (String[]) items.get(i);
			funcs[i] = parts[0].trim();
			names[i] = parts[1].trim();
			fields[i] = parts[2].trim().split("\\s*,\\s*");
			exps[i] = parts[3].trim();
		}
		// The four tables are replaced together and stay aligned by index. The change reaches
		// later constructors and translateType, not statistics already built.
		CALC_FUNCS = funcs;
		CALC_NAMES = names;
		CALC_FIELDS = fields;
		CALC_EXPS = exps;
	}

	public void read(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Must mirror write field for field; the version byte is read and ignored.
		in.readByte(); // version
		type = in.readByte();
		name = (String) in.readObject();
		calcFields = (String[]) in.readObject();
		calcExp = (String) in.readObject();
		exp = (String) in.readObject();
		AnalyzeValue[] vs = new AnalyzeValue[in.readInt()];
		for (int i = 0; i < vs.length; i++) {
			vs[i] = new AnalyzeValue();
			vs[i].read(in);
		}
		setValues(vs);
	}

	public void write(ObjectOutputStream out) throws IOException {
		out.writeByte(1); // version
		out.writeByte(type);
		out.writeObject(name);
		out.writeObject(calcFields);
		out.writeObject(calcExp);
		out.writeObject(exp);
		out.writeInt(values.length);
		for (int i = 0; i < values.length; i++) {
			values[i].write(out);
		}
	}
}
