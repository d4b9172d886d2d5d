/*
 * Builds a display grid of GroupCell cells from the configured record sequence, either as a flat
 * listing or grouped through a GroupTreeModel. setGroupModelConfig installs the config and
 * templates, plus a tree model when group columns exist. getDisplayCellSet(true) lays out group
 * columns, an optional "统计" column and ordered columns, fills rows node by node through fillNode,
 * and appends a total block. getDisplayCellSet(node) toggles one node in place, inserting or
 * removing rows and shifting merged areas. cellSet, config, treeModel, theTemplets and context are
 * shared by these methods, so a full build must happen before an incremental toggle.
 */
package com.valtavan.olap.model;

import com.valtavan.app.common.Section;
import com.valtavan.cellset.IRowCell;
import com.valtavan.common.Area;
import com.valtavan.common.Logger;
import com.valtavan.common.Matrix;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;

import java.awt.Rectangle;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public abstract class GroupModel {
	/**
	 * Grid from the last full build; node toggles change it in place, and buildTitleCellSet reads
	 * its column count.
	 */
	private CellSetEx cellSet;
	/**
	 * Null when the config has no group columns; the grouped paths below depend on it being set.
	 */
	private GroupTreeModel treeModel;
	private GroupModelConfig config;

	transient Rectangle rect = new Rectangle();

	transient String activeColName;

	transient Matrix crossData;
	/**
	 * Supplies templates keyed by column name, function code, or function code plus column name,
	 * as well as row cells by row number.
	 */
	TempletContainer theTemplets;

	/**
	 * Used to evaluate expressions and attached to every filled cell; setContext can replace it.
	 */
	Context context;

	/**
	 * The context must exist before setGroupModelConfig, because the anonymous tree model and
	 * later evaluations use the model's state.
	 */
	public GroupModel(GroupModelConfig config) throws Exception {
		context = new Context();
		setGroupModelConfig(config);
		theTemplets = config.getTempletContainer();
	}

	/**
	 * config stays null until setGroupModelConfig is called, and most methods dereference it.
	 */
	public GroupModel() {
		context = new Context();
	}

	/**
	 * Adds count rows at the bottom and wraps each new cell in a GroupCell so later casts succeed;
	 * with 5 rows and count 2, rows 6 and 7 are wrapped. The same cs is returned.
	 */
	private CellSetEx appendRows(CellSetEx cs, int count) {
		int beginRow = cs.getRowCount() + 1;
		int colCount = cs.getColCount();
		cs.addRow(count);
		for (int r = beginRow; r < beginRow + count; r++) {
			for (int c = 1; c <= colCount; c++) {
				cs.setCell(r, c, new GroupCell(cs.getCell(r, c)));
			}
		}
		return cs;
	}

	/**
	 * 计算数据列集合的各项值
	 * 
	 * @param list
	 * @param function
	 * @param colName
	 * @return
	 */
	private Object calcValue(Sequence list, String function, String colName) {
		Object value = null;
		// The column expression is evaluated over every member to give the series that all
		// aggregates work on.
		Sequence fieldSeries = list.calc(new Expression(colName), context);
		if (function.equals("SUM")) {
			value = fieldSeries.sum();
		} else if (function.equals("CNT")) {
			value = new Integer(fieldSeries.count());
		} else if (function.equals("MAX")) {
			value = fieldSeries.max();
		} else if (function.equals("MIN")) {
			value = fieldSeries.min();
		} else if (function.equals("SQUARE")) {
			value = fieldSeries.sum2();
		} else {
			// For other codes, each field name listed in CALC_FIELDS is bound in a fresh context.
			// "sum", "count", "max" and "min" get those aggregates, and any other name gets the
			// sum of squares; then the matching CALC_EXPS expression is evaluated.
			Context c = new Context();
			String expression = null;
			for (int j = 0; j < AnalyzeType.CALC_FUNCS.length; j++) {
				if (AnalyzeType.CALC_FUNCS[j].equals(function)) {
					String[] fields = AnalyzeType.CALC_FIELDS[j];
					for (int k = 0; k < fields.length; k++) {
						if ("sum".equals(fields[k]))
							c.setParamValue(fields[k], fieldSeries.sum());
						else if ("count".equals(fields[k]))
							c.setParamValue(fields[k], new Integer(fieldSeries
									.count()));
						else if ("max".equals(fields[k]))
							c.setParamValue(fields[k], fieldSeries.max());
						else if ("min".equals(fields[k]))
							c.setParamValue(fields[k], fieldSeries.min());
						else
							c.setParamValue(fields[k], fieldSeries.sum2());
					}
					expression = AnalyzeType.CALC_EXPS[j];
					break;
				}
			}
			Expression exp = new Expression(expression);
			return exp.calculate(c);
		}
		return value;
	}

	/**
	 * 计算树节点的各项值
	 * 
	 * @param node
	 * @param function
	 * @param colName
	 * @param table
	 * @return
	 */
	private Object calcNodeValue(GroupTreeNode node, String function,
			String colName, Sequence table) {
		// Group column names up to this node's column, paired with the node's path values, select
		// the records of this group; those records are then aggregated.
		String[] colNames = treeModel.getColNamesBeforeCol(node.getColName());
		Sequence groupList = GroupUtils.getGroupList(table, colNames, node
				.getAllColValues(), context, false);

		return calcValue(groupList, function, colName);
	}

	public abstract void dataChanged();

	/**
	 * Alias names and alias expression strings are parallel arrays, so the expression is found by
	 * the alias's position; null when the alias is absent.
	 */
	private String getAliasExp(DataStruct ds, String aliasName) {
		Vector aNames = new Section(ds.getAliasNames()).toVector();
		String[] aExps = ds.getAliasExpStrings();
		int index = aNames.indexOf(aliasName);

		if (index == -1) {
			return null;
		} else {
			return aExps[index];
		}
	}

	/**
	 * Column numbers start at 1: group columns first, then "统计" if any function is configured,
	 * then ordered columns. With groups [A,B], one function and ordered [X,Y], A=1, B=2, 统计=3,
	 * X=4, Y=5; an unknown name gives -1.
	 */
	private int getColIndex(String colName) {
		Section names = new Section(config.getGroupColumns());
		if (config.getFunctionsCount() > 0) {
			names.addSection("统计");
		}
		names.unionSection(new Section(config.getOrderedColumns()));
		int index = names.indexOf(colName);
		if (index > -1) {
			return index + 1;
		} else {
			return -1;
		}
	}

	/**
	 * Titles label the columns in createCellSet. Here "统计" is added only when functions exist and
	 * the series from getSeries(true) is non-empty.
	 */
	private String[] getColTitles() {
		Section s = new Section();
		// 不直接用groupColumns，避免null的问题
		if (config.getGroupColumns() != null) {
			s.unionSection(new Section(config.getGroupColumns()));
			if (config.getFunctionsCount() > 0
					&& config.getSeries(true).count() > 0) {
				s.addSection("统计");
			}
		}

		s.unionSection(new Section(config.getOrderedColumns()));
		return s.toStringArray();
	}

	/**
	 * 生成当前序列对应的单元格集合
	 * 
	 * @return
	 * @throws Exception
	 */
	private CellSetEx buildCellSet() throws Exception {
		// Flat layout: one row per record, capped at GroupModelConfig.maxRow, and one column per
		// group column followed by the ordered columns.
		Logger.info("[计算开始]:" + Calendar.getInstance().getTime());
		Sequence table = config.getSeries();
		int rowCount = table.length();
		if (rowCount > GroupModelConfig.maxRow) {
			rowCount = GroupModelConfig.maxRow;
		}
		Section s = new Section();
		// 不直接用groupColumns、orderedColumns，避免null的问题
		if (config.getGroupColumns() != null) {
			s.unionSection(new Section(config.getGroupColumns()));
		}
		if (config.getOrderedColumns() != null) {
			s.unionSection(new Section(config.getOrderedColumns()));
		}
		String[] orderedColumns = s.toStringArray();
		int colCount = orderedColumns.length;
		cellSet = createCellSet(rowCount, colCount);
		DataStruct ds = config.getOriginalSeries().dataStruct();
		Vector aliasNames = (new Section(ds.getAliasNames())).toVector();
		// Built after cellSet is assigned, because buildTitleCellSet sizes itself from cellSet.
		CellSetEx titleCs = buildTitleCellSet();
		for (int i = 1; i <= rowCount; i++) {
			Record r = (Record) table.get(i);
			for (int j = 0; j < orderedColumns.length; j++) {
				Object val;
				String colName = orderedColumns[j];
				try {
					// Alias columns are computed by evaluating the alias expression against the
					// record; other columns are read as fields.
					if (aliasNames.contains(colName)) {
						val = r.calc(new Expression(getAliasExp(ds,
								orderedColumns[j])), context);
					} else {
						val = r.getFieldValue(orderedColumns[j]);
					}
				} catch (Exception e) {
					// When a value fails, that cell keeps no value, template or context, and the
					// rest of the row still fills.
					continue;
				}
				GroupCell gc = (GroupCell) cellSet.getCell(i, j + 1);
				gc.setValue(val);
				gc.setContext(context);
				TempletConfig templet = theTemplets.getTemplet(orderedColumns[j]);
				gc.setTempletConfig(templet);
				// Only the first column's cell carries the header cell set.
				if (j == 0) {
					gc.setGroupHeaderCellSet(titleCs);
				}
			}
		}
		hideColumns(cellSet);
		Logger.info("[计算结束]:" + Calendar.getInstance().getTime());
		return cellSet;
	}

	/**
	 * Matching ignores case; a code that is neither built in nor in CALC_FUNCS yields null.
	 */
	public static String getDispFunctionName(String function) {
		if (function.equalsIgnoreCase("CNT")) {
			return "计数";
		} else if (function.equalsIgnoreCase("MAX")) {
			return "最大";
		} else if (function.equalsIgnoreCase("MIN")) {
			return "最小";
		} else if (function.equalsIgnoreCase("SUM")) {
			return "求和";
		} else if (function.equalsIgnoreCase("SQUARE")) {
			return "平方和";
		} else {
			for (int i = 0; i < AnalyzeType.CALC_FUNCS.length; i++) {
				if (function.equalsIgnoreCase(AnalyzeType.CALC_FUNCS[i])) {
					return AnalyzeType.CALC_NAMES[i];
				}
			}
		}
		return null;
	}

	public CellSetEx getDisplayCellSet(GroupTreeNode node) throws Exception {
		// With no grid yet, a full build is done instead of a toggle.
		if (cellSet == null) {
			return getDisplayCellSet(true);
		}
		Logger.info("[计算开始]:" + Calendar.getInstance().getTime());
		Sequence table = config.getSeries();
		if (table.count() == 0) {
			return buildCellSet();
		}
		// A node's block starts at begin; its first funcSpan rows are its summary rows, and rows
		// after those belong to its children or detail list.
		int begin = treeModel.getNodeBegin(node);
		int funcSpan = treeModel.getNodeFunctionsSpan();
		boolean isExpanded = node.isExpanded();
		int span;
		
		// Collapse: the span is measured while the node is still expanded, so every row after the
		// summary is removed. For example, begin 4, funcSpan 2 and span 7 remove 5 rows from row
		// 6.
		if (isExpanded) {
			// 伸展状态
			span = treeModel.getNodeSpan(node);
			removeRows(begin + funcSpan, span - funcSpan);
			node.setExpanded(!isExpanded);
		} else {
			// Expand: the flag is flipped first so getNodeSpan counts the expanded rows.
			node.setExpanded(!isExpanded);
			span = treeModel.getNodeSpan(node);
			// If the insertion point is past the last row, rows are appended, because there is no
			// row to insert before.
			if(begin + funcSpan>cellSet.getRowCount()){
				appendRows(cellSet, span-funcSpan);
			}else{
				insertRows(begin + funcSpan, span - funcSpan);
			}
			
			// Rewrites the node's summary rows and fills the newly opened rows.
			fillNode(node, table);
		}
		Logger.info("[计算结束]:" + Calendar.getInstance().getTime());
		return cellSet;
	}

	public CellSetEx getDisplayCellSet() throws Exception {
		return getDisplayCellSet(true);
	}

	/**
	 * 生成当前序列对应的单元格集合
	 * 
	 * @param newCellSet
	 * @return
	 * @throws Exception
	 */
	public CellSetEx getDisplayCellSet(boolean newCellSet) throws Exception {
		// false returns the current grid unchanged, which may still be null.
		if (!newCellSet) {
			return cellSet;
		}
		Sequence table = config.getSeries();
		// An empty series gives a blank 1x1 grid.
		if (table.count() == 0) {
			return new CellSetEx(1,1);
		}
		int rowCount;
		if (treeModel != null) {
			rowCount = treeModel.getRowCount();
		} else {
			rowCount = table.length();
		}
		String[] groupColumns = config.getGroupColumns();
		// With no group columns or no tree rows, the flat layout is used.
		if (rowCount == 0 || groupColumns == null) {
			return buildCellSet();
		} else {
			Logger.info("[计算开始]:" + Calendar.getInstance().getTime());
			String[] orderedColumns = config.getOrderedColumns();
			int colCount = groupColumns.length + orderedColumns.length;
			if (config.getFunctionsCount() > 0) {
				colCount++;
			}
			cellSet = createCellSet(rowCount, colCount);
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel
					.getRoot();
			// Each top-level node fills its own block and recurses into its expanded children.
			for (int i = 0; i < root.getChildCount(); i++) {
				fillNode((GroupTreeNode) root.getChildAt(i), table);
			}
			if (config.getFunctionsCount() > 0) {
				CellSetEx titleCs = buildTitleCellSet();
				// The total block occupies the last functionsCount rows. With rowCount 20 and 3
				// functions, totalBegin is 18, so rows 18–20 hold the totals and column 1 is
				// merged across them under "总计".
				int totalBegin = rowCount - config.getFunctionsCount() + 1;
				GroupCell gc = (GroupCell) cellSet.getCell(totalBegin, 1);
				gc.setValue("总计");
				TempletConfig templet = theTemplets.getTemplet(groupColumns[0]);
				gc.setTempletConfig(templet);
				gc.setContext(context);
				Area area = new Area(totalBegin, 1, rowCount, 1);
				GroupUtils.mergeArea(cellSet.getCellSet(), area);
				String[] calcFunctions = config.getCalcFunctions();
				String[] calcColumns = config.getCalcColumns();
				for (int i = 0; i < calcFunctions.length; i++) {
					gc = (GroupCell) cellSet.getCell(totalBegin + i, getColIndex("统计"));
					
					templet = theTemplets.getTemplet(calcFunctions[i]);
					gc.setValue(getDispFunctionName(calcFunctions[i]));
					gc.setTempletConfig(templet);
					gc.setContext(context);
					String[] calcCols = new Section(calcColumns[i])
							.toStringArray();
					for (int j = 0; j < calcCols.length; j++) {
						// Totals aggregate the whole series, not a group.
						Object num = calcValue(table, calcFunctions[i],
								calcCols[j]);
						gc = (GroupCell) cellSet.getCell(totalBegin + i,
								getColIndex(calcCols[j]));
						gc.setValue(num);
						gc.setContext(context);
						templet = theTemplets.getTemplet(calcFunctions[i]
								+ calcCols[j]);
						gc.setTempletConfig(templet);
					}
					gc = (GroupCell) cellSet.getCell(totalBegin + i, 1);
					gc.setGroupHeaderCellSet(titleCs);
				}
			}
			hideColumns(cellSet);
			// Sizes are refreshed only on the grouped path.
			theTemplets.refreshSize(cellSet);
			Logger.info("[计算结束]:" + Calendar.getInstance().getTime());
			return cellSet;
		}
	}

	/**
	 * A title row plus a second row. Walking from the node up to the root puts each ancestor's
	 * value in its group column; the walk stops at the first parent that is not a GroupTreeNode.
	 */
	private CellSetEx buildHeaderCellSet(GroupTreeNode node) {
		CellSetEx headerCs = buildTitleCellSet();
		headerCs = appendRows(headerCs, 1);
		TreeNode tNode = node;
		while (tNode instanceof GroupTreeNode) {
			GroupTreeNode pNode = (GroupTreeNode) tNode;
			int col = getColIndex(pNode.getColName());
			headerCs.getCell(2, col).setValue(pNode.getValue());
			tNode = tNode.getParent();
		}
		return headerCs;
	}

	public GroupModelConfig getGroupModelConfig() {
		return config;
	}

	public static String getRecordDispName(Record r, Context context) {
		// Without a primary key, the first field is shown, recursing into a record value. With a
		// key, the non-null key values are joined by commas: key fields 1 and "A" give "1,A", and
		// all-null keys give an empty string.
		int[] mkIndex = r.dataStruct().getPKIndex();
		if (mkIndex == null || mkIndex.length == 0) {
			DataStruct ds = r.dataStruct();
			// 取第一个字段值
			Object temp = r.getFieldValue(0);
			if (temp == null)
				return null;
			else if (temp instanceof Record) {
				return getRecordDispName((Record) temp, context);
			} else {
				return AnalyzeUtils.renderValueText(temp, new HashSet());
			}
		} else {
			// 取主键值
			String dispName = "";

			for (int i = 0; i < mkIndex.length; i++) {
				Object temp = r.getFieldValue(mkIndex[i]);
				if (temp != null) {
					if (StringUtils.isValidString(dispName))
						dispName += ",";
					if (temp instanceof Record) {
						dispName += getRecordDispName((Record) temp, context);
					} else {
						dispName += AnalyzeUtils.renderValueText(temp,
								new HashSet());
					}
				}
			}

			return dispName;
		}
	}

	/**
	 * 基于原序表的记录名，隐藏的字段，展开指标和分组字段名生成标题单元格集合
	 * 
	 * @return
	 */
	private CellSetEx buildTitleCellSet() {
		// One title row as wide as the current cellSet, so it must be called after cellSet is
		// assigned.
		CellSetEx titleCs = createCellSet(1, cellSet.getColCount());
		int col = 0;
		String[] groupColumns = config.getGroupColumns();
		String[] orderedColumns = config.getOrderedColumns();
		GroupCell gc;
		// Grouped titles are used only when group columns exist and the series is non-empty;
		// otherwise the ordered column names start at column 1.
		if (groupColumns != null && config.getSeries(true).count() != 0) {
			for (int i = 0; i < groupColumns.length; i++) {
				col = i + 1;
				gc = (GroupCell) titleCs.getCell(1, col);
				gc.setValue(groupColumns[i]);
			}
			if (config.getFunctionsCount() > 0) {
				col++;
				gc = (GroupCell) titleCs.getCell(1, col);
				gc.setValue("统计");
			}
			for (int i = 0; i < orderedColumns.length; i++) {
				gc = (GroupCell) titleCs.getCell(1, (short) (col + i + 1));
				gc.setValue(orderedColumns[i]);
			}
		} else {
			for (col = 1; col <= orderedColumns.length; col++) {
				gc = (GroupCell) titleCs.getCell(1, col);
				gc.setValue(orderedColumns[col - 1]);
			}
		}
		hideColumns(titleCs);
		return titleCs;
	}

	/**
	 * Inserts and wraps the new rows, then finds each merged area whose top cell was pushed down
	 * but whose bounds were not yet updated, and shifts it by count. i jumps to the area's end so
	 * a merged block is handled once. For example, an area on rows 5–6 with 2 rows inserted at row
	 * 4 is found at row 7 and becomes rows 7–8.
	 */
	private void insertRows(int r, int count) {
		cellSet.insertRow(r, count);
		for (int i = r; i < r + count; i++) {
			for (int j = 1; j <= cellSet.getColCount(); j++) {
				cellSet.setCell(i, j, new GroupCell(cellSet.getCell(i, j)));
			}
		}
		for (int j = 1; j < cellSet.getColCount(); j++) {
			for (int i = r + count; i <= cellSet.getRowCount(); i++) {
				GroupCell gc = (GroupCell) cellSet.getCell(i, j);
				if (gc != null) {
					Area ar = gc.getMergedArea();
					if (ar != null) {
						int endRow = ar.getEndRow();
						int beginRow = ar.getBeginRow();
						if (beginRow >= r && i == beginRow + count
								&& j == ar.getBeginCol()) {
							ar.setBeginRow(beginRow + count);
							endRow += count;
							ar.setEndRow(endRow);
						}
						i = endRow;
					}
				}
			}
		}
	}

	/**
	 * 利用序表、排序字段名、隐藏的字段、展开指标等信息生成所对应的以 CellSetEx 表示的单元格集合
	 * 
	 * @param rows
	 *            行数
	 * @param cols
	 *            列数
	 * @return
	 */
	private CellSetEx createCellSet(int rows, int cols) {
		// Each column is named by its title and registered back into config under that title. Each
		// row takes its row cell from the templates by row number, and every cell is wrapped as a
		// GroupCell.
		CellSetEx cs = new CellSetEx(rows, cols);
		cs.setAdjustExpMode(false);
		cs.setTempletContainer(theTemplets);
		String[] colTitles = getColTitles();
		for (int i = 0; i < colTitles.length; i++) {
			cs.setColName(i + 1, colTitles[i]);
			config.setColCell(colTitles[i], cs.getColCell(i + 1));
		}

		for (int r = 1; r <= rows; r++) {
			cs.setRowCell(r, theTemplets.getRowCellEx(r, String.valueOf(r), cs
					.getCellSet()));
			for (int c = 1; c <= cols; c++) {
				cs.setCell(r, c, new GroupCell(cs.getCell(r, c)));
			}
		}

		return cs;
	}

	/**
	 * 按树节点维度填充当前单元格集合 根据树节点的信息，将相关值填入对应位置的单元格中
	 * 
	 * @param node
	 *            树节点
	 */
	private void fillNode(GroupTreeNode node, Table graphTable, Sequence table) {
		// span here is the number of summary rows per node, one per calc function; the node's
		// value cell is merged down across them.
		int begin = treeModel.getNodeBegin(node);
		int col = getColIndex(node.getColName());
		int span = treeModel.getNodeFunctionsSpan();
		GroupCell gc = (GroupCell) cellSet.getCell(begin, col);
		gc.setGroupTreeNode(node);
		gc.setValue(node.getValue());
		TempletConfig templet = theTemplets.getTemplet(node.getColName());
		gc.setTempletConfig(templet);
		gc.setContext(context);
		if (span > 1) {
			Area area = new Area(begin, (short) col, begin + span - 1,
					(short) col);
			GroupUtils.mergeArea(cellSet.getCellSet(), area);
		}

		if (config.getFunctionsCount() > 0) {
			String[] calcFunctions = config.getCalcFunctions();
			String[] calcColumns = config.getCalcColumns();
			// The node's path name serves as the chart category for graphTable rows.
			String catName = node.getPathName();
			for (int i = 0; i < calcFunctions.length; i++) {
				// Summary row i holds function i: its display name goes in the "统计" column, and
				// the node-level aggregates go in each listed calc column.
				gc = (GroupCell) cellSet.getCell(begin + i, getColIndex("统计"));
				String funcName = getDispFunctionName(calcFunctions[i]);
				gc.setValue(funcName);
				templet = theTemplets.getTemplet(calcFunctions[i]);
				gc.setContext(context);
				gc.setTempletConfig(templet);
				String[] calcCols = new Section(calcColumns[i]).toStringArray();
				for (int j = 0; j < calcCols.length; j++) {
					Object num = calcNodeValue(node, calcFunctions[i],
							calcCols[j], table);
					gc = (GroupCell) cellSet.getCell(begin + i, getColIndex(calcCols[j]));
					gc.setValue(num);
					gc.setContext(context);
					templet = theTemplets.getTemplet(calcFunctions[i]
							+ calcCols[j]);
					gc.setTempletConfig(templet);
					// Each aggregate is also added to graphTable as (category, "column-function
					// name", value).
					if (graphTable != null) {
						String serName = calcCols[j] + "-" + funcName;
						Object val = num;
						graphTable.newLast(new Object[] { catName, serName, val });
					}
				}
			}
		}
		// One header cell set is shared by the first column of the summary rows and of the detail
		// rows.
		CellSetEx headerCs = buildHeaderCellSet(node);
		for (int i = begin; i < begin + span; i++) {
			gc = (GroupCell) cellSet.getCell(i, 1);
			gc.setGroupHeaderCellSet(headerCs);
		}

		// Detail records go right after the summary rows. Record-valued fields are shown by
		// display name, and if that fails the raw record is kept.
		if (node.dispGroupList()) {
			Sequence list = node.getGroupList();
			int listBegin = begin + span;
			String[] orderedColumns = config.getOrderedColumns();
			for (int i = 1; i <= list.length(); i++) {
				Record r = (Record) list.get(i);
				if (r != null) {
					for (int j = 0; j < orderedColumns.length; j++) {
						Object val = r.getFieldValue(orderedColumns[j]);
						if (val instanceof Record) {
							Record tmp = (Record) val;
							try {
								val = getRecordDispName(tmp, context);
							} catch (Exception e) {
							}
						}
						gc = (GroupCell) cellSet.getCell(listBegin + i - 1,
								getColIndex(orderedColumns[j]));
						gc.setValue(val);
						templet = theTemplets.getTemplet(orderedColumns[j]);
						gc.setTempletConfig(templet);
						gc.setContext(context);
					}
					gc = (GroupCell) cellSet.getCell(listBegin + i - 1, 1);
					gc.setGroupHeaderCellSet(headerCs);
				}
			}
		}

		// Only expanded nodes recurse; each child's start row comes from the tree model.
		if (node.isExpanded()) {
			for (int i = 0; i < node.getChildCount(); i++) {
				GroupTreeNode subNode = (GroupTreeNode) node.getChildAt(i);
				fillNode(subNode, table);
			}
		}
	}

	/**
	 * 按树节点维度填充当前单元格集合 根据树节点的信息，将相关值填入对应位置的单元格中
	 * 
	 * @param node
	 *            树节点
	 */
	private void fillNode(GroupTreeNode node, Sequence table) {
		fillNode(node, null, table);
	}

	/**
	 * Before removal, each merged area whose top-left cell lies at or below row+count is moved up
	 * by count. Removing 3 rows at row 6 turns an area on rows 10–11 into rows 7–8.
	 */
	private void removeRows(int row, int count) {
		for (int j = 1; j < cellSet.getColCount(); j++) {
			for (int i = row + count; i <= cellSet.getRowCount(); i++) {
				GroupCell gc = (GroupCell) cellSet.getCell(i, j);
				if (gc != null) {
					Area ar = gc.getMergedArea();
					if (ar != null) {
						int beginRow = ar.getBeginRow();
						int beginCol = ar.getBeginCol();
						int endRow = ar.getEndRow();
						if (beginRow == i && beginCol == j) {
							ar.setBeginRow(beginRow - count);
							ar.setEndRow(endRow - count);
						}
					}
				}
			}
		}
		cellSet.removeRow(row, count);
	}

	/**
	 * Clears the container's row cells, then stores one RowCellEx per row, wrapping any row cell
	 * of another type; a null cs leaves the container empty.
	 */
	public static void restoreRows(TempletContainer tc, CellSetEx cs) {
		tc.rowCellExes.clear();
		if (cs == null)
			return;
		int rows = cs.getRowCount();
		for (int r = 1; r <= rows; r++) {
			IRowCell rc = cs.getRowCell(r);
			RowCellEx rce;
			if (rc instanceof RowCellEx) {
				rce = (RowCellEx) rc;
			} else {
				rce = new RowCellEx(rc);
			}
			tc.putRowCellEx(r, rce);
		}
	}

	public void setContext(Context ctx) {
		context = ctx;
	}

	/**
	 * The anonymous tree model forwards every expansion change to dataChanged, and it is created
	 * only when group columns exist.
	 */
	public void setGroupModelConfig(GroupModelConfig config) throws Exception {
		this.config = config;
		theTemplets = config.getTempletContainer();
		if (config.getGroupColumns() == null) {
			treeModel = null;
		} else {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode();
			treeModel = new GroupTreeModel(root) {
				public void treeNodeExpandChange(GroupTreeNode node) {
					dataChanged();
				}
			};
			treeModel.setGroupModelConfig(config);
		}
	}

	/**
	 * Visibility comes from the hide list, matched against the column name from just after its
	 * first underscore, or the whole name when it has none. Only ColCellEx columns are changed.
	 */
	private void hideColumns(CellSetEx cse) {
		int count = cse.getColCount();
		Section hides = new Section(config.getHideColumns());
		for (int i = 1; i <= count; i++) {
			if (cse.getColCell(i) instanceof ColCellEx) {
				ColCellEx cce = cse.getColCell(i);
				String colName = cce.getColName();
				if (colName.indexOf("_") >= -1) {
					colName = colName.substring(colName.indexOf("_") + 1);
				}
				cce.setVisible(!hides.containsSection(colName));
			}
		}
	}
}
