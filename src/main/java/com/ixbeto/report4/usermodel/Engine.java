/*
 * Turns a report definition into a computed report in three passes. calc converts parameters and
 * opens data sets, then expands every template column into output columns (horizontal extension,
 * masters above). It then expands each template row across those columns (vertical extension,
 * masters to the left). Each expanded position is a Slot, registered by template cell so that
 * variable() can resolve cell names to the copies sharing the caller's master copies. build then
 * evaluates the slots into copied template cells, sets merged areas and runs custom chart drawers.
 */
package com.ixbeto.report4.usermodel;

import com.ixbeto.base4.util.ReportError;
import com.ixbeto.report4.dataset.BuiltinDataSetFactory;
import com.ixbeto.report4.dataset.CustomDataSetFactory;
import com.ixbeto.report4.dataset.IDataSetFactory;
import com.ixbeto.report4.dataset.ProcDataSetFactory;
import com.ixbeto.report4.dataset.SQLDataSetFactory;
import com.ixbeto.report4.dataset.TxtDataSetFactory;
import com.ixbeto.report4.dataset.XMLDataSetFactory;
import com.ixbeto.report4.model.CellLocation;
import com.ixbeto.report4.model.NormalCell;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.model.ReportDefine2;
import com.ixbeto.report4.model.engine.DataSetSeq;
import com.ixbeto.report4.model.engine.ExpandValues;
import com.ixbeto.report4.model.expression.CalcContext;
import com.ixbeto.report4.model.expression.Expression;
import com.ixbeto.report4.model.expression.graph.DrawBase;
import com.ixbeto.report4.model.expression.graph.ExtGraphCategory;
import com.ixbeto.report4.model.expression.graph.ExtGraphProperty;
import com.ixbeto.report4.model.expression.graph.ExtGraphSery;
import com.ixbeto.report4.usermodel.graph.GraphCategory;
import com.ixbeto.report4.usermodel.graph.GraphSery;
import com.ixbeto.report4.usermodel.graph.GraphProperty;
import com.ixbeto.report4.usermodel.graph.ImageValue;
import com.valtavan.dm.Sequence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 报表计算引擎：按报表的数据集定义取数，计算单元格的表达式（交给引擎的表达式，见model.expression.Expression），得到计算后的报表。
 * <p>表达式中的名字依次是：参数（报表的参数定义给出数据类型和缺省值，计算环境中的值优先）、数据集名称（当前范围内的行，见DataSetSeq；
 * 数据集.字段为范围内第一行的字段值）、单元格名称（与当前单元格相关的展开后的那些单元格的值）。
 * <p>扩展：单元格的值（键40的表达式）为多个时，纵向扩展的格展开为多行、横向扩展的格展开为多列，每个值一份，
 * 其从属单元格随之复制，在该值所来自的行的范围内计算；不扩展的格取第一个值。
 * 左主格为leftHead所指的同一行左边的格，没有时为同一行左边最近的按数据集取值集合（select、group）的纵向扩展格；
 * 上主格为topHead所指的同一列上边的格，没有时为同一列上边最近的横向扩展的表达式格。
 * 先按列横向展开，再按行纵向展开，同时从属于两者的格在两个范围的交集内计算。
 * 不从属于展开格的单元格跨过展开出的各行（列）合并显示。
 * 引用的单元格有多份时取与当前格同属各主格的同一份的那些：一份时为其值，多份时为值的序列。
 * <p>只计算值（键40）、显示值（41）和格式（49）表达式。统计图和条形码单元格不计算值表达式；
 * 统计图带自定义图形类（DrawBase的派生类）时由该类画出，结果为单元格的值。
 */
public class Engine {
	/**
	 * Keys of the value, display and format expressions in a cell's expression map.
	 */
	private static final byte EXP_VALUE = 40;
	private static final byte EXP_DISP = 41;
	private static final byte EXP_FORMAT = 49;

	private static final byte TYPE_DMGRAPH = -55;
	private static final byte TYPE_BARCODE = -57;
	private static final byte TYPE_GRAPH = -61;
	private static final byte TYPE_IMAGE = -62;
	private static final byte TYPE_IMAGE2 = -63;

	/**
	 * BUSY marks a slot that is being computed, so a cyclic reference reads null instead of
	 * recursing.
	 */
	private static final byte NONE = 0, BUSY = 1, DONE = 2;

	/** 数据集取值集合的调用 */
	private static final Pattern SET_CALL = Pattern.compile("\\.\\s*(select|group)(@\\w+)?\\s*\\(");

	private final IReport rd;
	private final Context ctx;

	private ReportDefine out;
	private EngineContext cc;
	/**
	 * roots maps each data set name to all its rows; exps holds one parsed Expression per template
	 * cell and expression key; cellBytes holds one serialized form per template cell; current is
	 * the slot being computed, read by variable().
	 */
	private final Map<String, DataSetSeq> roots = new HashMap<String, DataSetSeq>();
	private final Map<Long, Expression> exps = new HashMap<Long, Expression>();
	private final Map<INormalCell, byte[]> cellBytes = new IdentityHashMap<INormalCell, byte[]>();
	private Map<Integer, List<Slot>> registry;
	private Slot current;

	/**
	 * @param rd 报表定义
	 * @param ctx 计算环境：参数值、宏值、数据库连接和数据源
	 */
	public Engine(IReport rd, Context ctx) {
		this.rd = rd;
		this.ctx = ctx;
	}

	/**
	 * 计算报表
	 * @return 计算后的报表，单元格中是计算出的值
	 */
	public IReport calc() {
		out = rd instanceof ReportDefine2 ? new ReportDefine2() : new ReportDefine();
		cc = new EngineContext();
		cc.begin();
		try {
			prepareParams();
			createDataSets();
			registry = new HashMap<Integer, List<Slot>>();
			List<Slot[]> cols = new ArrayList<Slot[]>();
			for (short c = 1; c <= rd.getColCount(); c++) {
				cols.addAll(expandLine(templateLine(c), rd.getRowCount(), false));
			}
			// A fresh registry for the row pass: from here on, references see only row-pass
			// copies, which carry column-pass values because Slot.copy keeps fixed values.
			registry = new HashMap<Integer, List<Slot>>();
			List<Slot[]> rows = new ArrayList<Slot[]>();
			for (int r = 1; r <= rd.getRowCount(); r++) {
				// Template row r taken across all output columns; positions the column pass left
				// null are skipped.
				Slot[] line = new Slot[cols.size()];
				for (int j = 0; j < line.length; j++) {
					line[j] = cols.get(j)[r - 1];
				}
				rows.addAll(expandLine(line, line.length, true));
			}
			// Values computed while the registry was still filling may have seen only some copies,
			// so non-fixed slots are recomputed in build; fixed slots keep their expanded values.
			for (List<Slot> slots : registry.values()) {
				for (Slot s : slots) {
					if (!s.fixed) {
						s.state = NONE;
					}
				}
			}
			build(rows, cols);
			return out;
		} finally {
			cc.end();
		}
	}

	/**
	 * 报表参数按定义的数据类型转换，没有值的取缺省值；没有值的宏取缺省值
	 */
	private void prepareParams() {
		if (!(rd instanceof ReportDefine)) {
			return;
		}
		ReportDefine def = (ReportDefine) rd;
		ParamMetaData pmd = def.getParamMetaData();
		Map values = ctx.getParamMap(true);
		for (int i = 0; pmd != null && i < pmd.getParamCount(); i++) {
			Param p = pmd.getParam(i);
			// A key present with a null value still beats the default.
			Object value = values.containsKey(p.getParamName()) ? values.get(p.getParamName()) : p.getValue();
			// A blank string for a parameter typed other than string or default becomes null;
			// string and default-typed parameters keep it.
			if (value instanceof String && ((String) value).trim().length() == 0 && p.getDataType() != com.valtavan.common.Types.DT_STRING
					&& p.getDataType() != com.valtavan.common.Types.DT_DEFAULT) {
				value = null;
			} else if (value instanceof String) {
				try {
					value = Types.getProperData(p.getDataType(), (String) value);
				} catch (RuntimeException e) {
					// 转换不了的值按串使用
				}
			}
			cc.setParamValue(p.getParamName(), value);
		}
		MacroMetaData mmd = def.getMacroMetaData();
		for (int i = 0; mmd != null && i < mmd.getMacroCount(); i++) {
			Macro m = mmd.getMacro(i);
			// Defaults are written into the caller's Context, so they remain there after calc
			// returns.
			if (ctx.getMacroValue(m.getMacroName()) == null) {
				ctx.setMacroValue(m.getMacroName(), m.getMacroValue());
			}
		}
	}

	private void createDataSets() {
		DataSetMetaData dsmd = rd.getDataSetMetaData();
		for (int i = 0; dsmd != null && i < dsmd.getDataSetConfigCount(); i++) {
			DataSetConfig dsc = dsmd.getDataSetConfig(i);
			// A later definition with the same name replaces the earlier one.
			roots.put(dsc.getName(), DataSetSeq.create(factoryOf(dsc).createDataSet(ctx, dsc, true)));
		}
	}

	/**
	 * 生成数据集定义所指数据集的工厂
	 */
	public static IDataSetFactory factoryOf(DataSetConfig dsc) {
		// SQLDataSetConfig is tested first, so subclasses such as CSQLDataSetConfig get the SQL
		// factory; anything unmatched, including a plain DataSetConfig, gets CustomDataSetFactory.
		if (dsc instanceof SQLDataSetConfig) {
			return new SQLDataSetFactory();
		} else if (dsc instanceof ProcDataSetConfig) {
			return new ProcDataSetFactory();
		} else if (dsc instanceof BuiltinDataSetConfig) {
			return new BuiltinDataSetFactory();
		} else if (dsc instanceof TxtDataSetConfig) {
			return new TxtDataSetFactory();
		} else if (dsc instanceof XMLDataSetConfig) {
			return new XMLDataSetFactory();
		}
		return new CustomDataSetFactory();
	}

	// ---- 展开 ----

	/**
	 * 报表定义的第c列，每格一个未展开的位置
	 */
	private Slot[] templateLine(short c) {
		Slot[] line = new Slot[rd.getRowCount()];
		for (int r = 1; r <= line.length; r++) {
			line[r - 1] = new Slot(rd.getCell(r, c), r, c, new HashMap<String, DataSetSeq>(), new HashMap<Integer, Integer>());
		}
		return line;
	}

	/**
	 * 展开一行（vertical）或一列中的各格：找出各格的主格，从没有主格的格开始展开
	 * @return 展开出的各行（列），每个是按位置存放的格，被跨过的位置为null
	 */
	private List<Slot[]> expandLine(Slot[] line, int len, boolean vertical) {
		// This local roots holds positions without a master and shadows the data set map field.
		List<Integer> roots = new ArrayList<Integer>();
		Map<Integer, List<Integer>> children = new HashMap<Integer, List<Integer>>();
		for (int i = 0; i < len; i++) {
			if (line[i] == null) {
				continue;
			}
			int m = masterOf(line, i, vertical);
			if (m < 0) {
				roots.add(i);
			} else {
				List<Integer> list = children.get(m);
				if (list == null) {
					list = new ArrayList<Integer>();
					children.put(m, list);
				}
				list.add(i);
			}
		}
		List<List<Slot[]>> parts = new ArrayList<List<Slot[]>>();
		for (int i : roots) {
			// Roots start with empty scope and lineage, in line order; merge lines their parts up
			// to the same number of lanes.
			parts.add(expand(line, i, children, new HashMap<String, DataSetSeq>(), new HashMap<Integer, Integer>(), len, vertical));
		}
		return merge(parts, len, vertical);
	}

	/**
	 * 第i个位置的格的主格的位置，没有时为-1
	 */
	private int masterOf(Slot[] line, int i, boolean vertical) {
		Slot s = line[i];
		// Vertically the head is leftHead and must lie to the left in the same row; horizontally
		// it is topHead and must lie above in the same column; other heads are ignored.
		String head = s.src == null ? null : (vertical ? s.src.getLeftHead() : s.src.getTopHead());
		CellLocation cl = head == null ? null : CellLocation.parse(head.trim());
		int target = -1;
		if (cl != null && (vertical ? cl.getRow() == s.tRow && cl.getCol() < s.tCol : cl.getCol() == s.tCol && cl.getRow() < s.tRow)) {
			target = vertical ? cl.getCol() : cl.getRow();
		}
		for (int k = i - 1; k >= 0; k--) {
			Slot m = line[k];
			if (m == null || !consistent(s.lineage, m.lineage)) {
				continue;
			}
			int pos = vertical ? m.tCol : m.tRow;
			// An explicit head matches by template position. Otherwise the nearest master-capable
			// slot of another template position wins, so horizontal copies of one template column,
			// which sit side by side in the row pass, never master each other. Slots with
			// conflicting lineage are skipped, and an explicit head that is not found leaves the
			// cell a root.
			if (target > 0 ? pos == target : (pos != (vertical ? s.tCol : s.tRow) && isMaster(m.src, vertical))) {
				return k;
			}
		}
		return -1;
	}

	/**
	 * 展开第i个位置的格及其从属格
	 * @param scope 所在范围（主格的值所来自的行）
	 * @param lineage 所在的各主格的第几份
	 */
	private List<Slot[]> expand(Slot[] line, int i, Map<Integer, List<Integer>> children, Map<String, DataSetSeq> scope,
			Map<Integer, Integer> lineage, int len, boolean vertical) {
		Slot item = line[i];
		// Scope is the master's scope intersected with the item's own; lineage is the master's
		// lineage overlaid by the item's.
		Slot probe = item.copy(combine(scope, item.scope), merge(lineage, item.lineage));
		List<Slot> copies = new ArrayList<Slot>();
		Object result = null;
		if (expands(item.src, vertical)) {
			result = evaluate(probe, true);
		}
		if (result instanceof Sequence) {
			Sequence values = (Sequence) result;
			ExpandValues ev = result instanceof ExpandValues ? (ExpandValues) result : null;
			// n is at least 1: an empty result gives one copy with a null value, and for data-set
			// values that copy gets a DataSetSeq built from just the name.
			int n = Math.max(1, values.length());
			for (int v = 1; v <= n; v++) {
				Map<String, DataSetSeq> sub = probe.scope;
				if (ev != null) {
					sub = new HashMap<String, DataSetSeq>(sub);
					// Copy v sees only the rows that produced value v.
					sub.put(ev.getDataSetName(), v <= values.length() ? ev.getRows(v) : new DataSetSeq(ev.getDataSetName()));
				}
				Map<Integer, Integer> lin = new HashMap<Integer, Integer>(probe.lineage);
				// Records the copy number that consistent() later compares when resolving cell
				// references.
				lin.put(item.key(), v);
				Slot copy = item.copy(sub, lin);
				copy.value = v <= values.length() ? values.get(v) : null;
				// fixed keeps this value through the reset in calc and through Slot.copy.
				copy.fixed = true;
				copy.state = DONE;
				copies.add(copy);
			}
		} else {
			// A single value or a non-extending cell is used as the probe itself, without copying.
			copies.add(probe);
		}

		List<Slot[]> lanes = new ArrayList<Slot[]>();
		List<Integer> subs = children.get(i);
		for (Slot copy : copies) {
			// Registered before its dependents expand, so their expressions can reach it.
			register(copy);
			List<List<Slot[]>> parts = new ArrayList<List<Slot[]>>();
			for (int k = 0; subs != null && k < subs.size(); k++) {
				parts.add(expand(line, subs.get(k), children, copy.scope, copy.lineage, len, vertical));
			}
			List<Slot[]> block = merge(parts, len, vertical);
			// The copy heads its block and spans it: 3 master values, each with a dependent of 2
			// values, give 6 lanes, with every master copy spanning 2.
			block.get(0)[i] = copy;
			copy.setSpan(vertical, block.size());
			lanes.addAll(block);
		}
		return lanes;
	}

	/**
	 * 把并列的几部分展开结果合到同样多的行（列）中；只有一行（列）的部分跨过全部
	 */
	private static List<Slot[]> merge(List<List<Slot[]>> parts, int len, boolean vertical) {
		int h = 1;
		for (List<Slot[]> part : parts) {
			h = Math.max(h, part.size());
		}
		List<Slot[]> block = new ArrayList<Slot[]>(h);
		for (int k = 0; k < h; k++) {
			block.add(new Slot[len]);
		}
		for (List<Slot[]> part : parts) {
			for (int k = 0; k < part.size(); k++) {
				Slot[] src = part.get(k);
				for (int j = 0; j < len; j++) {
					if (src[j] != null) {
						block.get(k)[j] = src[j];
						// Single-lane parts stretch over all h lanes; a part with 2 to h-1 lanes
						// leaves its positions null in the lanes below it. Parts of 1 and 3 lanes
						// give h = 3, with the single-lane slots spanning 3.
						if (part.size() == 1) {
							src[j].setSpan(vertical, h);
						}
					}
				}
			}
		}
		return block;
	}

	/**
	 * 能否作为缺省的主格：横向扩展的表达式格；纵向时只取按数据集取值集合（select、group）的表达式格，
	 * 因为纵向扩展是表达式格的缺省方式，汇总等格不应成为右边格的主格
	 */
	private static boolean isMaster(INormalCell cell, boolean vertical) {
		if (!expands(cell, vertical)) {
			return false;
		}
		String exp = (String) cell.getExpMap().get(EXP_VALUE);
		// Quoted strings, escapes included, are removed first, so a select call inside quotes does
		// not count; ds.select(NAME) counts, and sum(ds.AMOUNT) does not.
		return !vertical || SET_CALL.matcher(exp.replaceAll("\"([^\"\\\\]|\\\\.)*\"|'([^'\\\\]|\\\\.)*'", "")).find();
	}

	private static boolean expands(INormalCell cell, boolean vertical) {
		if (cell == null || special(cell) || !hasExp(cell, EXP_VALUE)) {
			return false;
		}
		byte mode = cell.getExtendMode();
		// Vertical extension covers every mode except horizontal and fixed.
		return vertical ? mode != INormalCell.EXTEND_HORIZONTAL && mode != INormalCell.EXTEND_FIXED
				: mode == INormalCell.EXTEND_HORIZONTAL;
	}

	/** 统计图、条形码格，它们的值表达式不计算 */
	private static boolean special(INormalCell cell) {
		byte t = cell.getCellType();
		return t == TYPE_GRAPH || t == TYPE_DMGRAPH || t == TYPE_BARCODE;
	}

	private static boolean hasExp(INormalCell cell, byte key) {
		IByteMap map = cell.getExpMap();
		if (map == null || !map.containsKey(key)) {
			return false;
		}
		Object exp = map.get(key);
		return exp instanceof String && ((String) exp).trim().length() > 0;
	}

	private static Map<String, DataSetSeq> combine(Map<String, DataSetSeq> a, Map<String, DataSetSeq> b) {
		// May return an input map itself, so the result must be copied before it is changed, as
		// expand does.
		if (b.isEmpty()) {
			return a;
		} else if (a.isEmpty()) {
			return b;
		}
		Map<String, DataSetSeq> m = new HashMap<String, DataSetSeq>(a);
		for (Map.Entry<String, DataSetSeq> e : b.entrySet()) {
			DataSetSeq seq = m.get(e.getKey());
			// A data set in both scopes keeps only the rows common to both.
			m.put(e.getKey(), seq == null ? e.getValue() : seq.intersect(e.getValue()));
		}
		return m;
	}

	private static Map<Integer, Integer> merge(Map<Integer, Integer> a, Map<Integer, Integer> b) {
		if (b.isEmpty()) {
			return a;
		}
		Map<Integer, Integer> m = new HashMap<Integer, Integer>(a);
		m.putAll(b);
		return m;
	}

	/**
	 * 两个格是否同属各主格的同一份
	 */
	private static boolean consistent(Map<Integer, Integer> a, Map<Integer, Integer> b) {
		// Only a key present in both maps with different numbers conflicts: {k=2} agrees with
		// {k=2, j=1} but not with {k=3}.
		for (Map.Entry<Integer, Integer> e : b.entrySet()) {
			Integer v = a.get(e.getKey());
			if (v != null && !v.equals(e.getValue())) {
				return false;
			}
		}
		return true;
	}

	private void register(Slot s) {
		List<Slot> list = registry.get(s.key());
		if (list == null) {
			list = new ArrayList<Slot>();
			registry.put(s.key(), list);
		}
		list.add(s);
	}

	// ---- 计算 ----

	/**
	 * 计算格的值表达式
	 * @param raw 为true时返回表达式的结果，否则多个值取第一个
	 */
	private Object evaluate(Slot s, boolean raw) {
		// DONE returns the stored first value even when raw is asked for.
		if (s.state == DONE) {
			return s.value;
		} else if (s.state == BUSY || s.src == null || special(s.src) || !hasExp(s.src, EXP_VALUE)) {
			// Cycles, and chart or barcode cells with a value expression, read null; cells without
			// a value expression read their static value, and empty positions read null.
			return s.src == null || hasExp(s.src, EXP_VALUE) ? null : s.src.getValue();
		}
		s.state = BUSY;
		Object value = calc(s, EXP_VALUE);
		s.value = first(value);
		s.state = DONE;
		return raw ? value : s.value;
	}

	private Object calc(Slot s, byte key) {
		Slot old = current;
		// current tells variable() whose scope and lineage apply; restoring it unwinds nested
		// evaluation of referenced cells.
		current = s;
		try {
			return expression(s, key).calculate(cc);
		} catch (ReportError e) {
			// ReportErrors pass through so the innermost cell stays named; other runtime errors
			// get the template cell id as a prefix.
			throw e;
		} catch (RuntimeException e) {
			String msg = e.getMessage() == null ? e.toString() : e.getMessage();
			throw new ReportError(CellLocation.getCellId(s.tRow, s.tCol) + ": " + msg, e);
		} finally {
			current = old;
		}
	}

	private Expression expression(Slot s, byte key) {
		// Slot key shifted 8 bits plus the expression key: row 2, column 3, key 40 gives (131075
		// << 8) | 40 = 33555240, and all copies of a cell share one parse.
		Long k = Long.valueOf(((long) s.key() << 8) | (key & 0xFF));
		Expression exp = exps.get(k);
		if (exp == null) {
			exp = new Expression(out, ctx, (String) s.src.getExpMap().get(key));
			exps.put(k, exp);
		}
		return exp;
	}

	private static Object first(Object value) {
		if (value instanceof Sequence) {
			Sequence seq = (Sequence) value;
			return seq.length() == 0 ? null : seq.get(1);
		}
		return value;
	}

	/**
	 * 取名字所指的数据集或单元格
	 */
	private Object variable(String name) {
		// A trailing # means the current row, the first one in scope, rather than the rows.
		boolean row = name.endsWith("#");
		String dsName = row ? name.substring(0, name.length() - 1) : name;
		DataSetSeq root = roots.get(dsName);
		if (root != null) {
			// Falls back to all rows when nothing is being computed or the slot has no narrowed
			// rows for this data set.
			DataSetSeq seq = current == null ? null : current.scope.get(dsName);
			seq = seq == null ? root : seq;
			return !row ? seq : seq.length() == 0 ? null : seq.get(1);
		}
		CellLocation cl = CellLocation.parse(name);
		if (cl == null || cl.getRow() < 1 || cl.getRow() > rd.getRowCount() || cl.getCol() < 1 || cl.getCol() > rd.getColCount()) {
			return null;
		}
		List<Slot> slots = registry.get(Slot.key(cl.getRow(), cl.getCol()));
		// Before any copy is registered, an expression cell reads null and a constant cell reads
		// its template value.
		if (slots == null) {
			INormalCell cell = rd.getCell(cl.getRow(), cl.getCol());
			return cell == null || hasExp(cell, EXP_VALUE) ? null : cell.getValue();
		}
		Map<Integer, Integer> lineage = current == null ? new HashMap<Integer, Integer>() : current.lineage;
		Sequence values = new Sequence();
		// Only copies consistent with the caller's lineage count; one match gives its value, and
		// none or several give a Sequence. With A2 expanded to 3 copies, a cell under copy 2 sees
		// one value and a cell outside A2 sees all three.
		for (Slot s : new ArrayList<Slot>(slots)) {
			if (consistent(lineage, s.lineage)) {
				values.add(evaluate(s, false));
			}
		}
		return values.length() == 1 ? values.get(1) : values;
	}

	// ---- 生成计算后的报表 ----

	private void build(List<Slot[]> rows, List<Slot[]> cols) {
		int rowCount = rows.size(), colCount = cols.size();
		// Map each output row and column back to the template row and column it came from.
		int[] tRows = new int[rowCount];
		short[] tCols = new short[colCount];
		for (int i = 0; i < rowCount; i++) {
			tRows[i] = rowOf(rows.get(i));
			out.addRow();
			copyRow(rd.getRowCell(tRows[i]), out.getRowCell(i + 1));
		}
		for (int j = 0; j < colCount; j++) {
			tCols[j] = (short) colOf(cols.get(j));
			out.addCol();
			copyCol(rd.getColCell(tCols[j]), out.getColCell((short) (j + 1)));
		}
		copyReport();

		// Marks positions already written inside an earlier merged area.
		boolean[][] filled = new boolean[rowCount][colCount];
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < colCount; j++) {
				if (filled[i][j]) {
					continue;
				}
				Slot s = rows.get(i)[j];
				INormalCell cell = copyCell(s == null ? rd.getCell(tRows[i], tCols[j]) : s.src, s);
				out.setCell(i + 1, (short) (j + 1), cell);
				filled[i][j] = true;
				Area area = s == null ? null : areaOf(s, i, j, tRows, tCols);
				// The area is 1-based, so these loops run over 0-based rows i to endRow inclusive;
				// covered cells are value-cleared template copies sharing the area.
				for (int r = i; area != null && r < area.getEndRow(); r++) {
					for (int c = j; c < area.getEndCol(); c++) {
						INormalCell covered = r == i && c == j ? cell : copyCell(rd.getCell(tRows[r], tCols[c]), null);
						covered.setMergedArea(area);
						out.setCell(r + 1, (short) (c + 1), covered);
						filled[r][c] = true;
					}
				}
				GraphProperty gp = s == null || s.src == null ? null : s.src.getGraphProperty();
				// For a chart cell with a custom class, the drawer's text replaces the computed
				// value.
				if (gp != null && gp.getCustomClass() != null && gp.getCustomClass().trim().length() > 0) {
					cell.setValue(draw(s, gp));
				}
			}
		}
	}

	/**
	 * 报表的属性：度量单位、打印导出设置、数据集、参数、宏、自定义属性等与定义相同
	 */
	private void copyReport() {
		if (!(rd instanceof ReportDefine)) {
			out.setPrintSetup(rd.getPrintSetup());
			out.setExportConfig(rd.getExportConfig());
			out.setDataSetMetaData(rd.getDataSetMetaData());
			out.setUnit(rd.getUnit());
			return;
		}
		ReportDefine def = (ReportDefine) rd;
		out.setUnit(def.getUnit());
		out.setDispRatio(def.getDispRatio());
		out.setReportType(def.getReportType());
		out.setReportStyleName(def.getReportStyleName());
		out.setNotes(def.getNotes());
		out.setCustomProperties(def.getCustomProperties());
		out.setDataSetMetaData(def.getDataSetMetaData());
		out.setParamMetaData(def.getParamMetaData());
		out.setMacroMetaData(def.getMacroMetaData());
		out.setSubReportMetaData(def.getSubReportMetaData());
		out.setPrintSetup(def.getPrintSetup());
		out.setExportConfig(def.getExportConfig());
		out.setBackGraphConfig(def.getBackGraphConfig());
		if (def instanceof ReportDefine2) {
			// The casts below hold because calc builds out as a ReportDefine2 whenever rd is one.
			ReportDefine2 def2 = (ReportDefine2) def;
			((ReportDefine2) out).setInput(def2.getInput());
			((ReportDefine2) out).setSubmit(def2.getSubmit());
			((ReportDefine2) out).setFlowVar(def2.getFlowVar());
		}
	}

	/**
	 * 计算后的单元格：定义的复本，值、显示值、格式为计算结果
	 */
	private INormalCell copyCell(INormalCell src, Slot s) {
		INormalCell cell = src == null ? new NormalCell() : (INormalCell) copy(src);
		// Areas come from build, and the output holds values rather than expressions.
		cell.setMergedArea(null);
		cell.setExpMap(null);
		if (s == null) {
			// Positions without a slot, including covered ones, hold no value.
			cell.setValue(null);
			cell.setDispValue(null);
			return cell;
		}
		// Charts, barcodes and cells without a value expression keep the value copied from the
		// template.
		if (src != null && hasExp(src, EXP_VALUE) && !special(src)) {
			Object value = evaluate(s, false);
			cell.setValue(value instanceof byte[] && (src.getCellType() == TYPE_IMAGE || src.getCellType() == TYPE_IMAGE2)
					? new ImageValue((byte[]) value) : value);
			cell.setDispValue(null);
		}
		if (src != null && hasExp(src, EXP_DISP)) {
			// Display and format are calculated anew for each slot, and only their first member is
			// used.
			cell.setDispValue(first(calc(s, EXP_DISP)));
		}
		if (src != null && hasExp(src, EXP_FORMAT)) {
			Object format = first(calc(s, EXP_FORMAT));
			cell.setFormat(format == null ? null : format.toString());
		}
		return cell;
	}

	private Object copy(INormalCell src) {
		try {
			// Each template cell is serialized once, cached by identity, and deserialized afresh
			// for every output cell.
			byte[] bytes = cellBytes.get(src);
			if (bytes == null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(src);
				oos.close();
				bytes = bos.toByteArray();
				cellBytes.put(src, bytes);
			}
			return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		} catch (Exception e) {
			throw new ReportError(e.getMessage(), e);
		}
	}

	/**
	 * 格在计算后的报表中的合并区域：展开时跨过的行列，及定义中的合并区域所含的行列；只有一格时为null
	 */
	private static Area areaOf(Slot s, int i, int j, int[] tRows, short[] tCols) {
		int endRow = i + s.rowSpan - 1;
		int endCol = j + s.colSpan - 1;
		Area def = s.src == null ? null : s.src.getMergedArea();
		// Only the top-left cell of a template merge extends it, and only while the next output
		// row's template row stays inside the merge and does not drop. Template rows [1, 2, 1, 2]
		// with merge rows 1-2 give 0-based output rows 0-1, since 1 < 2 starts a new copy.
		if (def != null && def.getBeginRow() == s.tRow && def.getBeginCol() == s.tCol) {
			while (endRow + 1 < tRows.length && tRows[endRow + 1] <= def.getEndRow() && tRows[endRow + 1] >= tRows[endRow]) {
				endRow++;
			}
			while (endCol + 1 < tCols.length && tCols[endCol + 1] <= def.getEndCol() && tCols[endCol + 1] >= tCols[endCol]) {
				endCol++;
			}
		}
		if (endRow == i && endCol == j) {
			return null;
		}
		return new Area(i + 1, (short) (j + 1), endRow + 1, (short) (endCol + 1));
	}

	private static int rowOf(Slot[] line) {
		for (Slot s : line) {
			if (s != null) {
				return s.tRow;
			}
		}
		// A lane with no slots maps to template row 1.
		return 1;
	}

	private static int colOf(Slot[] line) {
		for (Slot s : line) {
			if (s != null) {
				return s.tCol;
			}
		}
		return 1;
	}

	private static void copyRow(IRowCell src, IRowCell dst) {
		dst.setRowType(src.getRowType());
		dst.setGroupHeaderLevel(src.getGroupHeaderLevel());
		dst.setRowVisible(src.isRowVisible());
		dst.setRowHeight(src.getRowHeight());
		dst.setAdjustRowH(src.isAdjustRowH());
		dst.setBreakPage(src.isBreakPage());
	}

	private static void copyCol(IColCell src, IColCell dst) {
		dst.setColType(src.getColType());
		dst.setColVisible(src.isColVisible());
		dst.setColWidth(src.getColWidth());
		dst.setBreakPage(src.isBreakPage());
	}

	/**
	 * 由自定义图形类画统计图，结果为单元格的值。分类表达式的值为多个时每个值一个分类，系列表达式的值为多个时各分类依次取一个
	 */
	private Object draw(Slot s, GraphProperty gp) {
		Slot old = current;
		current = s;
		try {
			ExtGraphProperty egp = new ExtGraphProperty(gp.getCustomParam());
			GraphCategory[] gcs = gp.getCategories();
			for (int g = 0; gcs != null && g < gcs.length; g++) {
				Object names = graphValue(gcs[g].getCategory());
				// A sequence gives one category per member; any other value gives one category.
				int count = names instanceof Sequence ? ((Sequence) names).length() : 1;
				GraphSery[] gss = gcs[g].getSeries();
				Object[] values = new Object[gss == null ? 0 : gss.length];
				// Series are evaluated once and shared out by pick: categories [Q1, Q2] with
				// series [10, 20] and 15 give Q1 {10, 15} and Q2 {20, 15}.
				for (int k = 0; k < values.length; k++) {
					values[k] = graphValue(gss[k].getExp());
				}
				for (int n = 1; n <= count; n++) {
					ExtGraphCategory egc = new ExtGraphCategory(pick(names, n));
					for (int k = 0; k < values.length; k++) {
						egc.addSery(new ExtGraphSery(gss[k].getName(), pick(values[k], n)));
					}
					egp.categories.add(egc);
				}
			}
			// Loaded and built through its no-argument constructor on every call, then prepared
			// and drawn into a new buffer.
			DrawBase db = (DrawBase) Class.forName(gp.getCustomClass().trim()).getDeclaredConstructor().newInstance();
			db.prepare(egp, out, ctx);
			StringBuffer buf = new StringBuffer();
			db.draw(buf);
			return buf.toString();
		} catch (ReportError e) {
			throw e;
		} catch (Exception e) {
			// Any other failure, including a class that is not a DrawBase, is reported with the
			// cell id.
			throw new ReportError(CellLocation.getCellId(s.tRow, s.tCol) + ": " + e.getMessage(), e);
		} finally {
			current = old;
		}
	}

	private Object graphValue(String exp) {
		// Parsed on every call, unlike the cached cell expressions; a blank expression gives null.
		return exp == null || exp.trim().length() == 0 ? null : new Expression(out, ctx, exp).calculate(cc);
	}

	private static Object pick(Object values, int n) {
		if (!(values instanceof Sequence)) {
			return values;
		}
		Sequence seq = (Sequence) values;
		return n <= seq.length() ? seq.get(n) : null;
	}

	/**
	 * 计算中的一格：定义中的单元格、所在范围和所属各主格的份次，以及计算出的值
	 */
	private static class Slot {
		/**
		 * src is the template cell, null for empty positions; scope maps data set names to the
		 * rows in range; lineage maps a master's key to the 1-based copy this slot belongs to;
		 * fixed marks a value set by expansion.
		 */
		final INormalCell src;
		final int tRow, tCol;
		final Map<String, DataSetSeq> scope;
		final Map<Integer, Integer> lineage;
		Object value;
		byte state = NONE;
		boolean fixed;
		int rowSpan = 1, colSpan = 1;

		Slot(INormalCell src, int tRow, int tCol, Map<String, DataSetSeq> scope, Map<Integer, Integer> lineage) {
			this.src = src;
			this.tRow = tRow;
			this.tCol = tCol;
			this.scope = scope;
			this.lineage = lineage;
		}

		/**
		 * 展开时的一份：横向展开出的值和跨列数随之带到纵向展开中
		 */
		Slot copy(Map<String, DataSetSeq> scope, Map<Integer, Integer> lineage) {
			// Only colSpan is carried, since the row pass sets rowSpan; fixed values come along so
			// column-pass results survive.
			Slot s = new Slot(src, tRow, tCol, scope, lineage);
			if (fixed) {
				s.value = value;
				s.fixed = true;
				s.state = DONE;
			}
			s.colSpan = colSpan;
			return s;
		}

		void setSpan(boolean vertical, int n) {
			if (vertical) {
				rowSpan = n;
			} else {
				colSpan = n;
			}
		}

		int key() {
			return key(tRow, tCol);
		}

		static int key(int row, int col) {
			// Row 2, column 3 gives (2 << 16) | 3 = 131075.
			return (row << 16) | col;
		}
	}

	/**
	 * 计算时表达式的上下文：参数之外的名字为数据集或单元格
	 */
	private class EngineContext extends CalcContext {
		EngineContext() {
			super(ctx, out);
		}

		protected boolean isDataSet(String name) {
			return roots.containsKey(name);
		}

		protected Object getVariable(String name) {
			Object value = variable(name);
			// Gives NOT_FOUND only for names that are neither a data set, with or without #, nor a
			// cell location; a cell that reads null stays null.
			return value == null && !roots.containsKey(name.endsWith("#") ? name.substring(0, name.length() - 1) : name)
					&& CellLocation.parse(name) == null ? NOT_FOUND : value;
		}
	}
}
