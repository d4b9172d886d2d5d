/*
 * Turns a report data set into an engine sequence of records, and overrides select and group so
 * each result value carries the rows it came from, returned as ExpandValues. create copies every
 * data set row into a new Table. intersect narrows one row range by another using record identity.
 * select evaluates the expression once per row; group evaluates it once per group, on that group's
 * first row.
 */
package com.ixbeto.report4.model.engine;

import com.ixbeto.report4.dataset.DataSet;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;

import java.util.IdentityHashMap;

/**
 * 报表计算中的数据集：数据集的行（引擎的记录，字段名为列名）中当前范围内的那些，作为表达式中以数据集名称命名的变量。
 * 报表写法的含义与引擎的序列函数不同的在此按报表计算：ds.select(x)取各行的值，ds.group(x)取各组的值。
 * 结果为ExpandValues，每个值带有它所来自的行，单元格按它扩展时，从属的单元格在这些行的范围内计算
 */
public class DataSetSeq extends Sequence {
	private final String name;

	public DataSetSeq(String name) {
		this.name = name;
	}

	/** 数据集名称 */
	public String getName() {
		return name;
	}

	/**
	 * 由报表的数据集生成，含全部行
	 */
	public static DataSetSeq create(DataSet ds) {
		String[] names = ds.getColNames();
		// The column name at index 0 is dropped, so names [n0, a, b] give the fields [a, b]. An
		// empty name array makes the length -1 and throws NegativeArraySizeException.
		String[] fields = new String[names.length - 1];
		System.arraycopy(names, 1, fields, 0, fields.length);
		Table table = new Table(fields, ds.getRowCount());
		DataSetSeq seq = new DataSetSeq(ds.getName());
		// Data set rows are read one-based, from 1 to getRowCount, and each becomes a new record
		// appended to the table.
		for (int r = 1; r <= ds.getRowCount(); r++) {
			seq.add(table.newLast(ds.getRowData(r)));
		}
		return seq;
	}

	/**
	 * 与另一范围的交集，行的次序按本范围
	 */
	public DataSetSeq intersect(DataSetSeq other) {
		// Membership uses identity, not equals, so two records with equal field values still count
		// as different rows. Only records present in both ranges are kept.
		IdentityHashMap in = new IdentityHashMap();
		for (int i = 1; i <= other.length(); i++) {
			in.put(other.get(i), Boolean.TRUE);
		}
		DataSetSeq seq = new DataSetSeq(name);
		for (int i = 1; i <= length(); i++) {
			if (in.containsKey(get(i))) {
				seq.add(get(i));
			}
		}
		return seq;
	}

	/**
	 * Builds a one-row range for value i, which is what each select result points back to.
	 */
	private DataSetSeq sub(int i) {
		DataSetSeq seq = new DataSetSeq(name);
		seq.add(get(i));
		return seq;
	}

	/**
	 * ds.select(x)：对各行计算x；没有x时按引擎的含义取全部行
	 */
	public Object select(Expression exp, String opt, Context ctx) {
		if (exp == null) {
			return super.select(exp, opt, ctx);
		}
		ExpandValues result = new ExpandValues(name);
		for (int i = 1; i <= length(); i++) {
			// calc evaluates exp with row i as the current row. Three rows give three values, each
			// paired with its own one-row range.
			result.add(calc(i, exp, ctx), sub(i));
		}
		return result;
	}

	/**
	 * ds.group(x,...)：按x分组（组的次序为首次出现的次序），值为各组第一行的x
	 */
	public Sequence group(Expression[] exps, String opt, Context ctx) {
		// The engine does the grouping; its result is then rewrapped with row ranges.
		Sequence groups = super.group(exps, opt, ctx);
		ExpandValues result = new ExpandValues(name);
		for (int g = 1; g <= groups.length(); g++) {
			Object member = groups.get(g);
			// If any member of the engine's result is not a sequence, the whole engine result is
			// returned unchanged and no ExpandValues is produced.
			if (!(member instanceof Sequence)) {
				return groups;
			}
			Sequence group = (Sequence) member;
			DataSetSeq rows = new DataSetSeq(name);
			for (int i = 1; i <= group.length(); i++) {
				rows.add(group.get(i));
			}
			// The value is only the first expression evaluated on the group's first row. Any
			// further expressions affect only how the rows are split.
			result.add(rows.calc(1, exps[0], ctx), rows);
		}
		return result;
	}
}
