/*
 * Builds a pivot table from multidimensional data. A horizontal and a vertical CubeTreeModel
 * describe the two header axes. A Matrix holds one CubeCell per measure slot at each crossing of
 * axis nodes, plus total slots. reCalcModel rebuilds both trees from the config and calls
 * calcCrossData, which fills the matrix through calcCube only when some configured value is shown;
 * expanding or collapsing a tree node runs calcCube again and then the subclass's dataChanged.
 * getDisplayCellSet lays the trees, the measure header rows or columns, the totals and the matrix
 * into a 1-based CellSetEx and hides uniform measure headers. config, the two tree models, matrix,
 * spanRect and cellSetEx are shared by all of these steps, so setConfig must run before any
 * calculation or display call.
 */
package com.valtavan.olap.model;

import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.common.Area;
import com.valtavan.common.Logger;
import com.valtavan.common.Matrix;
import com.valtavan.common.RQException;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.olap.dm.control.ControlUtils;
import com.valtavan.util.Variant;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * 数据透视模型类,负责将数据立方体的多维数据以表格的方式展现
 */
public abstract class CubeModel {
	/**
	 * Names of the vertical header columns. vTotalTitle names the single column used when there is
	 * no vertical tree, and it is also the fallback column name in fillAxisNames; the other three
	 * are appended when the measure level lies on the vertical axis.
	 */
	private final String fieldColTitle = "字段列";
	private final String typeColTitle = "类型列";
	private final String valueColTitle = "值列";
	private final String vTotalTitle = "纵向总计";

	
	/**
	 * Horizontal counterparts of the column titles above, used by getRealHModelRowNames for the
	 * header rows.
	 */
	private final String fieldRowTitle = "字段行";
	private final String typeRowTitle = "类型行";
	private final String valueRowTitle = "值行";
	private final String hTotalTitle = "横向总计";
	
	
	
	/**
	 * 空白单元格斜线左上角内容，字段类型值列标题
	 */
	private String cornerTitle = "角区";
	/**
	 * 角区维度名称
	 */
	private String dimLayerTitle = "维层";
	
	/**
	 * 指标模式中应用到字段的统计指标字段标题
	 */
	private String measureFieldTitle = "测度字段";
	/**
	 * 指标模式中应用到字段的统计指标类型标题
	 */
	private String measureTypeTitle = "测度类型";
	/**
	 * 指标模式中应用到字段的统计指标名称标题
	 */
	private String measureNameTitle = "测度名称";

	/**
	 * 靠近列标题且显示值层纬标题
	 */
	private String statValueTitle = "统计值";
	
	/**
	 * Label written into every total header cell, and also the key used to look up the template
	 * for those cells.
	 */
	private final String totalTitle = "总计";
	
	/**
	 * Last display grid built by getDisplayCellSet. getCellTemplet, fillHComputes, fillVComputes
	 * and fillAxisNames read cells from it, so they work only after it has been created.
	 */
	private CellSetEx cellSetEx;
	
	/**
	 * Size of the data area: width is the number of data columns (horizontal tree span or measure
	 * count) and height the number of data rows. calcSpanRect resizes and returns this same
	 * object.
	 */
	private Rectangle spanRect = new Rectangle();

	/**
	 * 模板集合
	 */
	private TempletContainer templetContainer;
	
	/**
	 * 透视分析配置文件
	 */
	private BaseConfig config;
	
	/**
	 * Shared expression context, handed to the config and set on each header and data cell built
	 * here.
	 */
	private Context context;
	
	/**
	 * Data cells indexed from 0, with rows following the vertical tree and columns the horizontal
	 * tree; total slots come last. It is null when nothing is shown or neither axis has a tree.
	 */
	private Matrix matrix;
	
	private HashMap nodeMap;
	
	/**
	 * 横向树
	 */
	private CubeTreeModel hTreeModel;
	
	/**
	 * 纵向树
	 */
	private CubeTreeModel vTreeModel;
	
	/**
	 * 历史操作中当前的操作索引
	 */
	public int currHistory;
	
	/**
	 * 历史操作
	 */
	public Vector historys;
	
	
	/**
	 * 建立新的数据透视模型类对象
	 * @param config 透视分析配置文件
	 * @throws Exception
	 */
	public CubeModel(BaseConfig config) throws Exception {
		// Starts with no history; setConfig then runs the whole recalculation, so this constructor
		// can throw whatever the calculation throws.
		historys = new Vector();
		currHistory = 0;
		this.context = new Context();
		setConfig(config);
	}
	
	/**
	 * Leaves config null; setConfig must be called before any calculation or display method, since
	 * nearly all of them read config.
	 */
	public CubeModel() {
		historys = new Vector();
		currHistory = 0;
		context = new Context();		
	}
	
	/**
	 * 计算单元格的值
	 * @param hNode 横向树节点
	 * @param vNode 纵向树结点
	 */
	private void calcCell(CubeTreeNode hNode, CubeTreeNode vNode) {
		//不需要计算总计时，横向或纵向树节点有一个已经展开了，就不计算了
		if (!config.isNeedSum()) { //不需要计算总计时
			// Without subtotals only collapsed nodes own cells, so a pair involving an expanded
			// node is skipped. A null node, meaning a total, never returns here.
			if ((hNode != null && hNode.isExpanded()) || (vNode != null && vNode.isExpanded())) {
				return;
			}
		}
		
		ArrayList computes; //计算值
		// Measures repeat along the axis chosen by config.isHorizon. The list for the node on that
		// axis sets how many adjacent cells this pair fills; with no tree on that axis,
		// getComputesOf takes the list from the other model.
		if (config.isHorizon()) { //横向展现
			if (hTreeModel == null) { //如果没有横向树
				computes = getComputesOf(true);
			} else { //从横向树节点获得计算指标
				computes = hTreeModel.getComputes(hNode);
			}
		} else { //纵向展现
			//从纵向树节点获得计算值
			if (vTreeModel == null) { //如果没有纵向树
				computes = getComputesOf(false);
			} else {
				computes = vTreeModel.getComputes(vNode);
			}
		}
		if (computes == null) {
			return;
		}
		Object [] values = null; //计算结果
		int size = computes.size();
		values = new Object[size];
		// Base measures read an aggregated value for this crossing, while every other type is
		// computed from sibling nodes' base values by calcRelationValue.
		for (int i = 0; i < size; i++) {
			AnalyzeValue o = (AnalyzeValue)computes.get(i);
			if (o.getType() == AnalyzeValue.TYPE_BASE) { //引用基础值
				values[i] = calcValue(hNode, vNode, o, true);
			} else { //如果是派生类型，则是对相邻的基础值进行运算
				values[i] = calcRelationValue(hNode, vNode, o);
			}
		}
		
		// Both starts come from getCellBegin as the last position minus the slots the node owns.
		// For example, a node whose totalSpan is 6 with three measures gets matrix columns 3, 4
		// and 5.
		int row = getCellBegin(vNode, false, vTreeModel);  
		int col = getCellBegin(hNode, true, hTreeModel);
		for (int i = 0; i < values.length; i++) {
			CubeCell cc = new CubeCell();
			cc.setValue(values[i]);
			cc.setVNode(vNode);
			cc.setHNode(hNode);
			cc.setAnalyze((AnalyzeValue)computes.get(i));
			// The i-th measure goes to the i-th slot along the measure axis; the position on the
			// other axis stays fixed.
			if (config.isHorizon()) { //横向展现，则在当前列的右面出现计算结果
				matrix.set(row, col + i, cc);
			} else { //纵向展现，则在当前行的下面出现计算结果
				matrix.set(row + i, col, cc);
			}
		}
	}
	
	/**
	 * 计算明细值的运算结果
	 * @param hNode - 横向树节点
	 * @param vNode - 纵向树节点
	 * @param value - 值指标
	 * @param needNumber - 是否需要返回数值型，还需要格式化后再显示值
	 * @return Object
	 */
	private Object calcValue(CubeTreeNode hNode, CubeTreeNode vNode, AnalyzeValue value, boolean needNumber) {
		// Record of aggregated numbers for this pair of nodes, where null nodes stand for totals.
		// Without a record the cell stays empty.
		double[] r = config.calcResult.getRecord(hNode, vNode);
		if (r == null) { //空返回值时，不进行任何操作
			return null;
		}
		
		// The measure's parent gives the statistic type and its grandparent gives the source
		// field; together they name a column in config.getMtx().
		byte type = value.getParent().getType();
		String colName = value.getParent().getParent().getField();
		
		int index;
		Expression exp;
		Context c;
		
		switch (type) {
		// Each field named by the calculated measure is turned into its matrix column name through
		// getBaseType and getFieldString, then bound as a Double parameter under its own name
		// before calcExp is evaluated.
		case 10: { //计算字段
			c = new Context();
			
			String [] fields = value.getParent().getCalcFields();
			for (int i = 0; i < fields.length; i++) {
				String s = AnalyzeType.getFieldString(AnalyzeType.getBaseType(
						fields[i]), value.getParent().getParent().getField());
				Object v = new Double(r[config.getMtx().getFieldIndex(s)]);
				c.setParamValue(fields[i], v);
			}
			exp = new Expression(value.getParent().getCalcExp());
			Object obj = exp.calculate(c);
			if (obj == null) {//判断值的正确性
				return null;
			}
			// A result whose text contains Infinity, for example from a division by zero, is shown
			// as an empty cell.
			if (obj.toString().indexOf("Infinity") >= 0) {
				return null;
			}
			return obj;
		}

		// These statistic types read one stored column of the record directly, with no expression.
		case 0:
		case 1:
		case 2:
		case 62:
		case 63: //统计类型
			index = config.getMtx().getFieldIndex(
					AnalyzeType.getFieldString(type, colName));
			double result = r[index]; 
			// Infinite values and the Double.MAX_VALUE and Double.MIN_VALUE markers are treated as
			// having no data.
			if (result == Double.NEGATIVE_INFINITY ||
					result == Double.POSITIVE_INFINITY ||
					result == Double.MAX_VALUE ||
					result == Double.MIN_VALUE) {
				return null;
			}
			// Callers that need a Number get a Double. Otherwise a pattern is built from this
			// column's decimals; for example, 2 decimals give "#0.00".
			if (needNumber) {
				return new Double(result);
			} else {
				String format = "#0.";
				for (int i = 0; i < config.getDecimals()[index]; i++) {
					format += "0";
				}
				return Variant.format(new Double(result), format);
			}

		// Every matrix column that has an entry in the field-name mapping is bound under its
		// mapped name, and unmapped columns are left out; the parent's expression is then
		// evaluated over them.
		case 100: { //派生类型
			c = new Context();
			String[] names = config.getMtx().getFieldNames();
			Object o;
			for (int i = 0; i < names.length; i++) {
				o = config.getFieldNamesMapping().get(names[i]);
				if (o == null) {//空值不进入上下文
					continue;
				}
				c.setParamValue(o.toString(), new Double(r[i]));
			}
			
			exp = new Expression(value.getParent().getExp()); 
			Object obj = exp.calculate(c);
			if (obj == null) {//判断值的正确性
				return null;
			}

			if (obj.toString().indexOf("Infinity") >=0 ) {
				return null;
			}

			return obj;
		}

		// Any other type yields an empty cell.
		default:
			return null;
		}
	}	
	
	/**
	 * 计算相关的派生值指标的运算结果
	 * @param hNode - 行节点
	 * @param vNode - 列节点
	 * @param analyze - 派生值指标
	 * @return Number
	 */
	private Number calcRelationValue(CubeTreeNode hNode, CubeTreeNode vNode, AnalyzeValue analyze) {
		
		// The derived value is computed over sibling nodes on whichever axis carries the measure's
		// dimension. hNode is tested first, so it wins when both nodes qualify.
		CubeTreeNode relationNode = null;//相应节点所在维中分析字段的必须出现节点
		CubeTreeNode otherNode = null; //当前非分析字段节点在其他维中必须出现的节点

		if (isRelationNode(hNode, analyze)) {
			relationNode = hNode;
			otherNode = vNode;
		}else if (isRelationNode(vNode, analyze)) {
			relationNode = vNode;
			otherNode = hNode;
		}	
		
		if (relationNode == null) {
			return null;
		}
		
		// The parent definition's base value supplies the numbers; if the current node itself has
		// no numeric base value, no derived value is produced.
		AnalyzeValue aggregate = analyze.getParent().getValue(null);
		Object baseValue = calcValue(relationNode, otherNode, aggregate, true);
		if (!(baseValue instanceof Number)) {
			return null;
		}
		// The sibling nodes are listed in tree order. A sibling without a numeric value
		// contributes 0, and relationPos records where the current node sits, staying 0 if it is
		// not found.
		CubeTreeNode[] nodes = getRelatedNodes(analyze, relationNode);
		
		
		Sequence values = new Sequence();
		int relationPos = 0;
		for(int i = 0; i < nodes.length; i++) {
			if (relationNode == nodes[i]) {
				relationPos = i;
			}
			Object nodeValue = calcValue(nodes[i], otherNode, aggregate, true);
			if (!(nodeValue instanceof Number)) {
				nodeValue = new Integer(0);
			}
			values.add(nodeValue);
		}
		String exp = analyze.getExp();
		
		Context c = new Context();
		// The whole sibling sequence is exposed to the expression as parameter x.
		c.setParamValue("x", values);
		
		// Cyclic measures must return a sequence with one entry per sibling; the entry for this
		// node is read at relationPos + 1 because Sequence positions start at 1. For example, with
		// siblings A, B, C and the current node B, element 2 is used.
		if (analyze.getType() == AnalyzeValue.TYPE_CIRCLE) {
			Object obj = new Expression(exp).calculate(c);
			if (obj == null || !(obj instanceof Sequence)) {
				throw new RQException("表达式计算结果必须为序列！");
			}

			Sequence o = (Sequence) obj;

			try {
				Number n = (Number) o.get(relationPos + 1);
				if (n == null || "Infinity".equals(n.toString())) {
					return null;
				}
				return n;
			} catch (RuntimeException e) {
				return null;
			}
		} else {
			// Any other derived type must reduce the sequence to one number; a null or Infinity
			// result gives an empty cell, while a non-numeric result raises an error.
			Object obj = new Expression(exp).calculate(c);
			if (obj == null || "Infinity".equals(obj.toString())) {
				return null;
			}
			if (!(obj instanceof Number)) {
				throw new RQException("表达式计算结果必须为数值！");
			}
			return (Number)obj;
		}
	}
	

	
	/**
	 * 是否计算了交叉数据
	 * @return boolean
	 * @throw Exception
	 */
	boolean calcCrossData() throws Exception {
		// The vertical list is checked first and the horizontal one only when needed; a
		// calculation runs only if at least one configured value is marked as shown.
		boolean needCalc = false; //是否计算，为false时，矩阵为null
		//先判断纵向是否需要计算
		AnalyzeValue[] exps = config.getAllValues(true);
		if (exps != null && exps.length > 0) {
			for (int i = 0; i < exps.length; i++) {
				if (exps[i].isShow()) {
					needCalc = true;
					break;
				}
			}
		}
		//如果纵向不需要计算，则判断横向是否需要计算
		if (!needCalc) {
			exps = config.getAllValues(false);
			if (exps != null && exps.length > 0) {
				for (int i = 0; i < exps.length; i++) {
					if (exps[i].isShow()) {
						needCalc = true;
						break;
					}
				}
			}
		}
		//不需要计算时，matrix=null
		if (needCalc) {
			// A shown value triggers a full rebuild of the matrix.
			return calcCube(null);
		} else {
			// With nothing shown the matrix is dropped, so the display grid gets no data cells.
			matrix = null;
			Logger.info("[计算结束]:" + Calendar.getInstance().getTime());
			return false;
		}		
	}
	
	/**
	 * With a null topNode the matrix is rebuilt from scratch. Otherwise only the expanded or
	 * collapsed topNode's subtree is recalculated against every node of the other axis. Returns
	 * true whenever it gets past the no-data check; the tree listeners set up in createTreeModel
	 * always call it with null.
	 */
	private boolean calcCube(CubeTreeNode topNode) throws Exception {
		//调试用代码，看看哪些步骤耗时
		Date d1 = new Date();
		
		// Both models' compute caches are cleared at the start and again at the end of each pass.
		if (vTreeModel != null) {
			vTreeModel.clearComputeCache();
		}
		if (hTreeModel != null) {
			hTreeModel.clearComputeCache();
		}
		
		// New spans are needed both to size a fresh matrix and for later position lookups.
		spanRect = calcSpanRect();
		
		boolean isHorizon = true;//是否横向树上的节点
		boolean complete = false;//矩阵调整后是否已完成计算
		CubeTreeNode[] vTopNodes;
		CubeTreeNode[] hTopNodes;
		
		// Partial path: only the changed node is walked on its own axis, and the other axis is
		// walked fully. adjustMatrix first inserts or removes the rows or columns whose span
		// changed.
		if (topNode != null) {
			isHorizon = isHorizonNode(topNode);
			if (isHorizon) {
				//顶层节点发生变化的是横向树，所以纵向树是全展开的
				vTopNodes = getTopNodes(vTreeModel);
				hTopNodes = new CubeTreeNode[]{topNode};
			} else {
				vTopNodes = new CubeTreeNode[]{topNode};
				hTopNodes = getTopNodes(hTreeModel);
			}
			complete = adjustMatrix(topNode, isHorizon);
		} else {
			vTopNodes = getTopNodes(vTreeModel);
			hTopNodes = getTopNodes(hTreeModel);
			// Full path: a fresh matrix sized height by width, with every cell empty until
			// calcCell fills it.
			matrix = new Matrix(spanRect.height, spanRect.width);
		}
		
		d1 = new Date();
		
		// With subtotals these lists hold every node of each subtree, otherwise only leaves; they
		// are null when that axis has no tree.
		ArrayList vNodes = getLeafNodes(vTopNodes);
		ArrayList hNodes = getLeafNodes(hTopNodes);
		
		//根据展开收缩的分析字段项来调整matrix
		if (topNode != null) {
			boolean isHorizon1 = (isHorizon == true) ? true : false;
			ArrayList otherNodes = (isHorizon1 == true) ? vNodes : hNodes; 
			CubeTreeModel otherModel = (isHorizon1 == true) ? vTreeModel : hTreeModel;
			adjustMatrixByComps(topNode, otherNodes, otherModel, isHorizon1);
		}
		
		//如果是收缩，则matrix的同步在内部已完成
		if (complete) {
			dataChanged();
			Logger.info("[计算结束1]:" + Calendar.getInstance().getTime());
			return true;
		}
		
		d1 = new Date();
		
		//开始进行单元格的计算
		if (vNodes != null) { //如果有纵向树
			for (int i = 0; i < vNodes.size(); i++) {
				if (hNodes != null) {//如果有横向树
					for (int j = 0; j < hNodes.size(); j++) {
						calcCell((CubeTreeNode)hNodes.get(j), (CubeTreeNode)vNodes.get(i));
					}
				}
				//不管有没有横向树，都要计算横向总计
				calcCell(null, (CubeTreeNode)vNodes.get(i));
			}
			//有纵向树则一定要计算纵向总计
			if (hNodes != null) {
				for (int i = 0; i < hNodes.size(); i++) {
					calcCell((CubeTreeNode)hNodes.get(i), null);
				}
			}
			//最后计算总计中的总计
			calcCell(null, null);
		} else { //没有纵向树时
			if (hNodes != null) { //如果有横向树
				for (int i = 0; i < hNodes.size(); i++) {
					calcCell((CubeTreeNode)hNodes.get(i), null);
				}
				//直接计算总计中的总计
				calcCell(null, null);
			} else { //如果都没有，则matrix直接为null
				// With no tree on either axis there is nothing to cross, so the matrix is dropped.
				matrix = null;
			}
		}
		
		if (vTreeModel != null) {
			vTreeModel.clearComputeCache();
		}
		if (hTreeModel != null) {
			hTreeModel.clearComputeCache();
		}
		
		d1 = new Date();
		// Subclasses refresh their views here once the matrix is consistent with the trees.
		dataChanged();
		
		Logger.info("[计算结束2]:" + Calendar.getInstance().getTime());
		return true;
	}
	
	/**
	 * Matches by equals against the array. A base measure never counts, so only derived measures
	 * can make a slot move in adjustMatrixByComps.
	 */
	private boolean containsAnalyze(AnalyzeValue[] ads, Object ad) {
		if (((AnalyzeValue)ad).getType() != AnalyzeValue.TYPE_BASE) {
			for (int i = 0; i < ads.length; i++) {
				if (ads[i].equals(ad)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * 数据改变的时候发出更新数据的信息给一些控件
	 */
	public abstract void dataChanged();
	
	/**
	 * 需要增加字段行、类型行、值行
	 * @param isHorizon 横向还是纵向
	 * @return boolean
	 */
	public boolean existExpLevel(boolean isHorizon) {
		// 分析字段
		AnalyzeValue[] aggs = config.getShowValues();
		// No shown values means no measure level on either axis.
		if (aggs == null) {
			return false;
		}
		
		// Horizontal analyzed dimensions are tried first and vertical ones second; if neither axis
		// has any analyzed dimension, no measure level is added.
		DimensionDefine[] dds = CubeUtils.extractDimensionDefines(config.getDimensionDefine(), 
				CubeUtils.EXTRACT_HANALYZED);
		if (dds.length == 0) { //没有分析字段则没有字段层
			dds = CubeUtils.extractDimensionDefines(config.getDimensionDefine(), 
					CubeUtils.EXTRACT_VANALYZED);
			if (dds.length == 0) {
				return false;
			}
		}
		int length = 0;
		if (aggs != null) {
			length = aggs.length;
		}
		if (length < 1) {
			return false;
		}
		// Only the axis selected by config.isHorizon gets the three extra header levels, so at
		// most one axis has them.
		return (isHorizon == config.isHorizon());
	}

	/**
	 * 根据单元格获得指标字段
	 * @param cc
	 * @return
	 */
	public AnalyzeField getAggreByCell(CubeCell cc) {
		// Returns null for every cell.
		return null;
	}
	
	/**
	 * 得到坐标轴上需要隐藏、显示根节点的节点
	 * @param nodes 坐标轴上的节点集合
	 * @return
	 */
	public HashMap getAxisNodes(ArrayList nodes) {
		// Maps each dimension column name to the nodes listed under it. Every non-root node is
		// added, then its ancestors are climbed while the level is above 1, and a parent is added
		// whenever its column name differs from its child's, i.e. at each dimension boundary. A
		// shared parent can be added more than once.
		HashMap axisNodes = new HashMap();//保存与坐标轴名称关联的节点	
		
		CubeTreeNode node;
		CubeTreeNode pNode;
		for(int i = 0; i < nodes.size(); i++) {
			node = (CubeTreeNode)nodes.get(i);
			if (!node.isRoot()) {
				addAxisNode(axisNodes, node);
			}
			while (node.getLevel() > 1) {
				pNode = (CubeTreeNode)node.getParent();
				if (!node.getColName().equals(pNode.getColName())) {
					addAxisNode(axisNodes, pNode);
				}
				node = pNode;
			}
		}
		return axisNodes;
	}
	
	/**
	 * 计算当前节点对应在Cube单元格中的起始行/列号
	 * @param node 当前节点
	 * @param isHorizon 是横向还是纵向
	 * @param model 横向或纵向的Model
	 * @return int
	 */
	private int getCellBegin(CubeTreeNode node, boolean isHorizon, CubeTreeModel model) {
		int begin;
		// For a node, its totalSpan is the end position of its span. A null node is a total, which
		// ends at the full matrix size, so totals take the last slots.
		if (node != null) { //先计算出当前轴的结束的行或者列
			CubeNodePosition pos = getNodePosition(node, isHorizon);
			begin = pos.totalSpan;
		} else {
			begin = (isHorizon) ? matrix.getColSize() : matrix.getRowSize();
		}
		//再根据指标（计算字段）是否按轴展开而减少单元格
		if (config.isHorizon() == isHorizon) {
			int size = 1;
			if (model != null) {
				ArrayList comps = model.getComputes(node);
				if (comps != null) {
					size = comps.size();
				}
			} else {
				CubeTreeModel otherModel;
				if (hTreeModel == null) {
					otherModel = vTreeModel;
				} else {
					otherModel = hTreeModel;
				}
				if (otherModel != null) {
					ArrayList comps = otherModel.getComputes();
					if (comps != null) {
						size = comps.size();
					}
				}
			}
			begin -= size;
		} else { //是另一个轴
			begin -= 1;
		}
		
		return begin;
	}
	
	public BaseConfig getConfig() {
		return config;
	}
	
	/**
	 * 计算纵向树节点和横向树节点的跨度
	 * @return Rectangle
	 */
	private Rectangle calcSpanRect() {
		// Height comes from the vertical tree span, or from the number of measure rows when there
		// is no vertical tree; width is derived the same way from the horizontal tree.
		int height;
		if (vTreeModel != null) {
			height = vTreeModel.getTotalSpan();
		} else {
			height = getCompLength(false);
		}
		int width = 1;
		if (hTreeModel != null) {
			width = hTreeModel.getTotalSpan();
		} else {
			width = getCompLength(true);
		}
		// The shared rectangle is changed in place and returned, so assigning the result back to
		// spanRect keeps the same object.
		spanRect.setSize(width, height);
		return spanRect;
	}
	
	/**
	 * 获得单元格的配置文件
	 * @param r 
	 * @param c 
	 * @return 单元格
	 */
	private TempletConfig getCellTemplet(int r, int c) {
		// The template key is the display text of the three measure header cells (field, type,
		// name) in this cell's column, or its row for vertical measures, joined together. For
		// example, "amount", "sum" and "基础值" give "amountsum基础值". Without a measure level, the
		// first shown value's title is the key. The headers must already be filled.
		AnalyzeValue[] ads = config.getShowValues();
		if (ads == null || ads.length == 0) return null;
		
		String title = ads[0].getTitle(); //默认为第1个值字段的标题
		CubeCell cc, cc1, cc2;
		if (config.isHorizon()) {
			if (existExpLevel(true)) {
				int row = getRealHModelRows();
				cc = (CubeCell)cellSetEx.getCell(row - 2, c);
				cc1 = (CubeCell)cellSetEx.getCell(row - 1, c);
				cc2 = (CubeCell)cellSetEx.getCell(row, c);
				title = cc.getDispText() + cc1.getDispText() + cc2.getDispText();
			}
		} else {
			if (existExpLevel(false)) {
				int col = getRealVModelCols();
				cc = (CubeCell)cellSetEx.getCell(r, col - 2);
				cc1 = (CubeCell)cellSetEx.getCell(r, col - 1);
				cc2 = (CubeCell)cellSetEx.getCell(r, col);
				title = cc.getDispText() + cc1.getDispText() + cc2.getDispText();
			}
		}
		return templetContainer.getTemplet(title, statValueTitle);
	}

	public CellSetEx getDisplayCellSet() {
		// Always builds a new grid.
		return getDisplayCellSet(true);
	}

	/**
	 * 得到用来显示的CellSet
	 * @return CellSet
	 */
	public CellSetEx getDisplayCellSet(boolean newCellSet) {
		int tmpRow;
		int tmpCol;
		
		
		CubeCell cc;
		//调试用代码，看看哪些步骤耗时
		Date d1 = new Date();		
		// Callers that pass false reuse the grid from the last build whenever one exists.
		if (!newCellSet) {
			if(cellSetEx != null ){
				return cellSetEx;
			}
		}
		
		// With no tree on either axis the grid is a single empty cell.
		if (hTreeModel == null && vTreeModel == null) {
			cellSetEx = createCellSet(1,1);
			return cellSetEx;
		}
		
		// vCols is the count of vertical header columns (tree levels, plus 3 with a measure level)
		// and hRows the count of horizontal header rows. The grid adds the data area, e.g. hRows 3
		// and height 4 give 7 rows.
		nodeMap = new HashMap();
		int vCols = getRealVModelCols();
		int hRows = getRealHModelRows();
		tmpRow = tmpCol = 0;
		
		//计算出整个CellSet的范围
		spanRect = calcSpanRect();
		
		cellSetEx = createCellSet(hRows + spanRect.height, vCols + spanRect.width);
		
		//处理左上角的那个大块
		Area tmpArea = new Area(1, 1, hRows, (short)vCols);
		ControlUtils.mergeArea(cellSetEx.getCellSet(), tmpArea, true);
		cc = (CubeCell) cellSetEx.getCell(1,1);
		cc.setTempletConfig(templetContainer.getTemplet(cornerTitle));
		//横向树
		int hLength = getCompLength(true);
		int adjust = 0;
		Date d2 = new Date();
		
		DefaultMutableTreeNode root;
		// Horizontal headers are filled recursively from each top-level node of the tree.
		if (hTreeModel != null) {
			//处理各个节点
			root = (DefaultMutableTreeNode) hTreeModel.getRoot();
			for (int i = 0; i < root.getChildCount(); i++) {
				fillNodeCells(cellSetEx.getCellSet(), (CubeTreeNode)root.getChildAt(i), true);
			}
			
			//处理横向总计
			tmpRow = hRows;
			tmpCol = vCols + spanRect.width;
			// With a measure level, the total header starts at the first of the last hLength
			// columns and its merge stops one row higher.
			if (existExpLevel(true)) {
				tmpRow--;
				tmpCol = tmpCol - hLength + 1;
			}
			cc = (CubeCell) cellSetEx.getCell(1, tmpCol);
			cc.setValue(totalTitle);
			cc.setTempletConfig(templetContainer.getTemplet(totalTitle));
			cc.setContext(context);
			
			// When measures are horizontal, the total's header merge also stops two rows short.
			// For example, with hRows 5 and a measure level it covers rows 1 to 2, leaving rows 3
			// to 5 for the field, type and name headers.
			if (config.isHorizon() && config.getShowValues() != null) {
				adjust = 2;
			}
			tmpArea = new Area(1, (short)tmpCol, tmpRow - adjust, (short)(vCols + spanRect.width));
			ControlUtils.mergeArea(cellSetEx.getCellSet(), tmpArea, true);
		} else {
			// Without a horizontal tree the total heads the first data column and, with a measure
			// level, spans all measure columns.
			cc = (CubeCell) cellSetEx.getCell(1, vCols + 1);
			cc.setValue(totalTitle);
			cc.setTempletConfig(templetContainer.getTemplet(totalTitle));
			
			if (existExpLevel(true)) {
				tmpArea = new Area(1, (short)(vCols + 1), 1, (short)(vCols + hLength));
				ControlUtils.mergeArea(cellSetEx.getCellSet(), tmpArea, true);
			}
		}

		//调试用代码，看看哪些步骤耗时
		d2 = new Date();		
		
		///////////////////////////////////////////////////////////////////////////////////
		adjust = 0;
		vTreeModel = getVTreeModel();
		int vLength = getCompLength(false);
		// The vertical side repeats the horizontal steps with rows and columns swapped.
		if (vTreeModel != null) {
			root = (DefaultMutableTreeNode) vTreeModel.getRoot();
			for (int i = 0; i < root.getChildCount(); i++) {
				fillNodeCells(cellSetEx.getCellSet(), (CubeTreeNode)root.getChildAt(i),false);
			}
			
			//处理纵向总计
			tmpRow = hRows + spanRect.height;
			tmpCol = vCols;
			//指标
			if (existExpLevel(false)) {
				tmpRow = tmpRow - vLength + 1;
				tmpCol--;
			}
			cc = (CubeCell) cellSetEx.getCell(tmpRow, 1);
			cc.setValue(totalTitle);
			cc.setTempletConfig(templetContainer.getTemplet(totalTitle));
			cc.setContext(context);
			
			// Vertical measures also stop the total's merge two columns short, keeping the type
			// and name header columns apart.
			if (!config.isHorizon() && config.getShowValues() != null) {
				adjust = 2;
			}
			tmpArea = new Area(tmpRow, 1, hRows + spanRect.height, (short)tmpCol - adjust);
			ControlUtils.mergeArea(cellSetEx.getCellSet(), tmpArea, true);
		} else {
			cc = (CubeCell) cellSetEx.getCell(hRows + 1, 1);
			cc.setValue(totalTitle);
			cc.setTempletConfig(templetContainer.getTemplet(totalTitle));
			if (existExpLevel(false)) {
				tmpArea = new Area(hRows + 1, 1, hRows + vLength, 1);
				ControlUtils.mergeArea(cellSetEx.getCellSet(),tmpArea, true);
			}
		}
		
		//填充指标值的名称
		d2 = new Date();
		// Measure headers go in the last size columns or rows of the grid. With no tree giving a
		// measure list, the shown values are used so a base value still gets a header row. For
		// example, 7 columns and 2 measures start at column 6.
		if (existExpLevel(config.isHorizon())) {
			ArrayList comps = getComputesOf(config.isHorizon());
			//如果没有加分析字段，比如只有一个基础值，则就显示分析字段行，以便于用户双击修改公式。
			//但此时模型中还没有节点，故用下面的方法获得一个基础值
			if (comps == null) {
				AnalyzeValue[] ads = config.getShowValues(true);
				comps = new ArrayList();
				if (ads != null) {
					for (int i = 0; i < ads.length; i++) {
						comps.add(ads[i]);
					}
				}
			}
			int size = comps.size();
			//判断是在横向还是在纵向
			if (config.isHorizon()) { //在倒数第size列开始填充
				fillHComputes(comps, hRows, cellSetEx.getColCount() - size + 1, cellSetEx.getCellSet());
			} else { //在倒数第size行开始填充
				fillVComputes(comps, cellSetEx.getRowCount() - size + 1, vCols, cellSetEx.getCellSet());
			}
		}
		
		d2 = new Date();
		// Matrix indexes start at 0 and grid indexes at 1 behind the headers, so matrix cell (0,
		// 0) lands at (hRows + 1, vCols + 1).
		if (matrix != null) {
			for (int r = 0; r < matrix.getRowSize(); r++) {
				for (int c = 0; c < matrix.getColSize(); c++) {
					int rr = r + hRows + 1;
					int rc = c + vCols + 1;
					cc = (CubeCell)matrix.get(r, c);
					if (cc != null) {
						cc.setCellSet(cellSetEx.getCellSet());
						cellSetEx.setCell(rr, rc, cc);
						//设置CubeCell显示的格式模板
						TempletConfig templet = getCellTemplet(rr, rc); 
						// A template without a format gets one: base measures take the configured
						// format of their source column, derived ones "#.#"; an unset horizontal
						// alignment (-1) becomes 2.
						if (templet != null &&
								templet.getFormat() == null) {
							if (cc.getAnalyze().getType() == AnalyzeValue.TYPE_BASE) { //引用基础值
								String field = cc.getAnalyze().getParent().getFieldString();
								String format = config.getFormat(config.getMtx().getFieldIndex(field));
								templet.setFormat(format);
							} else {
								templet.setFormat("#.#");
							}
						}
						if (templet != null && 
								templet.getHAlignValue() == -1) {
							templet.setHAlign((byte) 2);
						}
						cc.setTempletConfig(templet);
						//设置其上下文
						cc.setContext(context);
					}
				}
			}
		}
		d2 = new Date();
		
		// Axis names are assigned after the headers are filled, because fillAxisNames reads the
		// measure header texts.
		Vector cols = getRealVModelColNames();
		Vector rows = getRealHModelRowNames();
		
		fillAxisNames(vCols, true, cols);
		fillAxisNames(hRows, false, rows);
				
		//调试用代码，看看哪些步骤耗时
		d2 = new Date();
		
		//有显示的值时，根据配置显示或隐藏类型和值
		if (config.getShowValues() != null && config.getShowValues().length > 0) {
			// Vertical measures: column vCols holds measure names and vCols - 1 holds types. Each
			// is uniform when every non-empty cell in that whole column carries the same text.
			if (!config.isHorizon()) {
				String text = null;
				boolean valueSame = true;
				boolean typeSame = true;
				//判断最后一列是否都相同
				for (int i = 1; i <= cellSetEx.getRowCount(); i++) {
					String currText = ((CubeCell) cellSetEx.
							getCell(i, vCols)).getDispText();
					if (StringUtils.isValidString(currText)) {
						if (text == null) {
							text = currText;
						}
						if (!currText.equals(text)) {
							valueSame = false;
							break;
						}
					}
				}
				text = null;
				//判断倒数第二列是否都相同
				for (int i = 1; i <= cellSetEx.getRowCount(); i++) {
					String currText = ((CubeCell)cellSetEx.
							getCell(i, vCols - 1)).getDispText();
					if (StringUtils.isValidString(currText)) {							
						if (text == null) {
							text = currText;
						}
						if (!currText.equals(text)) {
							typeSame = false;
							break;
						}
					}
				}
				// With auto-hide, a header column is hidden when it is uniform or the config asks
				// for it; otherwise only the config flags decide.
				if (config.isAutoHide()) {
					//隐藏或显示相应的字段
					cellSetEx.getColCell(vCols).
						setVisible(!(valueSame || config.isHideMeasureValue()));
					cellSetEx.getColCell(vCols - 1).
						setVisible(!(typeSame || config.isHideMeasureType()));
				} else {
					cellSetEx.getColCell(vCols).
						setVisible(!config.isHideMeasureValue());
					cellSetEx.getColCell(vCols - 1).
						setVisible(!config.isHideMeasureType());				
				}
			}
			else {
				// Horizontal measures: rows hRows (names) and hRows - 1 (types) are checked across
				// the whole row the same way and hidden under the same rules.
				String text = null;
				boolean valueSame = true;
				boolean typeSame = true;
				//判断最后一行是否都相同
				for (int i = 1; i <= cellSetEx.getColCount(); i++) {
					String currText = ((CubeCell)cellSetEx.
							getCell(hRows, i)).getDispText();
					if (StringUtils.isValidString(currText)) {
						if (text == null) {
							text = currText;
						}
						if (!currText.equals(text)) {
							valueSame = false;
							break;
						}
					}
				}
				text = null;
				//判断倒数第2行是否都相同
				for (int i = 1; i <= cellSetEx.getColCount(); i++) {
					String currText = ((CubeCell)cellSetEx.
							getCell(hRows - 1, i)).getDispText();
					if (StringUtils.isValidString(currText)) {
						if (text == null) {
							text = currText;
						}
						if (!currText.equals(text)) {
							typeSame = false;
							break;
						}
					}
				}				
				if (config.isAutoHide()) {
					//隐藏或显示相应的字段
					((RowCellEx)cellSetEx.getRowCell(hRows)).
						setVisible(!(valueSame || config.isHideMeasureValue()));
					((RowCellEx)cellSetEx.getRowCell(hRows - 1)).
						setVisible(!(typeSame || config.isHideMeasureType()));
				} else {
					((RowCellEx)cellSetEx.getRowCell(hRows)).
						setVisible(!config.isHideMeasureValue());
					((RowCellEx)cellSetEx.getRowCell(hRows - 1)).
						setVisible(!config.isHideMeasureType());
				}	
			}
		}			
		
		return cellSetEx;
	}	
	
	/**
	 * 得到横向树
	 * @return CubeTreeModel
	 */
	public CubeTreeModel getHTreeModel() {
		return hTreeModel;
	}
	
	private CubeTreeNode[] getTopNodes(CubeTreeModel model) {
		// Without a model there are no top nodes, and a null result makes getLeafNodes return null
		// too.
		if (model == null) {
			return null;
		}
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
		Enumeration nodes = root.children();
		CubeTreeNode[] topNodes = new CubeTreeNode[root.getChildCount()];
		for (int i = 0; i < root.getChildCount(); i++) {
			topNodes[i] = (CubeTreeNode)root.getChildAt(i);
		}
		return topNodes;
	}
	
	/**
	 * 获得指定树节点的位置
	 * @param node 树节点
	 * @param isHorizon 是横向（true）还是纵向（false）
	 * @return CubeNodePosition
	 */
	private CubeNodePosition getNodePosition(CubeTreeNode node, boolean isHorizon) {
		CubeNodePosition p;
		// The model on the requested axis must exist, since it is dereferenced here without a
		// check.
		if (isHorizon) {
			p = hTreeModel.getNodePosition(node);
		} else {
			p = vTreeModel.getNodePosition(node);
		}
		return p;
	}
	
	/**
	 * 获得横向层名称
	 * @return Vector
	 */
	public Vector getRealHModelRowNames() {
		// Header row names: the tree's level names collected by getMaxLevel, or the total title
		// when there is no tree, followed by the three measure row titles when that level exists;
		// the count matches getRealHModelRows.
		Vector v = new Vector();
		if (hTreeModel == null) {
			v.add(hTotalTitle);
		} else {
			hTreeModel.getMaxLevel(v);
		}
		if (existExpLevel(true)) {
			v.add(fieldRowTitle);
			v.add(typeRowTitle);
			v.add(valueRowTitle);
		}
		return v;
	}
	
	/**
	 * 获得横向示图的总的行数
	 * @return int
	 */
	public int getRealHModelRows() {
		// The number of header rows is the tree's deepest level, or 1 without a tree, plus 3 for
		// the field, type and name rows. The names gathered into v are not returned.
		Vector v = new Vector();
		int width;
		if (hTreeModel == null) {
			width = 1;
		} else {
			width = hTreeModel.getMaxLevel(v);
		}
		if (existExpLevel(true)) {
			width += 3;
			v.add(fieldRowTitle);
			v.add(typeRowTitle);
			v.add(valueRowTitle);
		}
		
		return width;
	}
	
	/**
	 * 获得节点在移了位置的Model中的位置
	 * @param node 树节点
	 * @param isVModel 是否获取纵向模型位置
	 */
	private CubeNodePosition getShiftedPosition(CubeTreeNode node, boolean isVModel) {
		// Converts a tree position into grid coordinates by adding the size of the header block in
		// front of it. For example, a vertical node at row 1 with 3 header rows maps to grid row
		// 4.
		CubeNodePosition p;
		if (isVModel) {
			p = vTreeModel.getNodePosition(node);
		} else {
			p = hTreeModel.getNodePosition(node);
		}
		int shift = 0;
		if (isVModel) {
			shift = getRealHModelRows(); 
		} else {
			shift = getRealVModelCols();
		}
		p.begin += shift;
		p.end += shift;
		p.totalSpan += shift;
		return p;
	}
	
	/**
	 * 获得纵向层名称
	 * @return
	 */
	public Vector getRealVModelColNames() {
		// Vertical counterpart of getRealHModelRowNames, giving the names of the header columns.
		Vector v = new Vector();
		if (vTreeModel == null) {
			v.add(vTotalTitle);
		} else {
			vTreeModel.getMaxLevel(v);
		}
		if (existExpLevel(false)) {
			v.add(fieldColTitle);
			v.add(typeColTitle);
			v.add(valueColTitle);
		}
		return v;
	}
	
	/**
	 * 获得纵向示图的总的列数
	 * @return 列的个数
	 */
	public int getRealVModelCols() {
		// Header column count: the vertical tree's deepest level, or 1, plus 3 with a vertical
		// measure level.
		Vector v = new Vector();
		int height;
		if (vTreeModel == null) {
			height = 1;
		} else {
			height = vTreeModel.getMaxLevel(v);
		}
		if (existExpLevel(false)) {
			height += 3;
			v.add(fieldColTitle);
			v.add(typeColTitle);
			v.add(valueColTitle);
		}
		return height;
	}
	
	/**
	 * 获得计算的字段
	 * @param isHorizon 是否指标在横向
	 * @return ArrayList
	 */
	private ArrayList getComputesOf(boolean isHorizon) {
		
		CubeTreeModel otherModel;
		// The measure list for one axis is held by the model of the opposite axis; there is none
		// when that model is missing.
		if (isHorizon) { //指标在横向，则参照纵向维度
			otherModel = getVTreeModel();
		} else {
			otherModel = getHTreeModel();
		}
		if (otherModel == null) {
			return null;
		}
		return otherModel.getComputes();
	}
	
	/**
	 * Return the length of the analyze field which needed to be placed in single Row.
	 * 分析字段需要放在同一行单一单元格的总行数
	 * @param isHorizon 是否分析字段在横向
	 * @return int
	 */
	private int getCompLength(boolean isHorizon) {
		// Slots per node along this axis: 1 without a measure level here; otherwise the measure
		// list's size, or the number of shown values when no list exists, and never less than 1.
		// For example, 3 shown values and no tree give 3.
		ArrayList comps = getComputesOf(isHorizon);
		
		if (!existExpLevel(isHorizon)) {
			return 1;
		} else {
			int length = 0;
			if (comps != null) {
				length = (comps == null) ? 1 : comps.size();
			} else {
				//如果没有加分析字段，比如只有一个基础值，则就显示指标字段行
				//以便于用户双击修改公式。但此时模型中还没有节点，故用下面的方法
				AnalyzeValue[] ads = config.getShowValues(true);
				if (ads != null) {
					length = ads.length;
				}
			}
			return (length == 0) ? 1 : length;
		}
	}
	
	/**
	 * 获得所有指定节点中的末级有效节点
	 * @param topNodes 要查找的一组顶层节点
	 * @return ArrayList
	 */
	private ArrayList getLeafNodes(CubeTreeNode[] topNodes) {
		if (topNodes == null) return null;
		
		
		ArrayList leafNodes = new ArrayList();
		for (int i = 0; i < topNodes.length; i++) {
			// Each top node's whole subtree is walked; isLeafOrSum decides whether each node gets
			// data cells.
			Enumeration enumNodes = topNodes[i].depthFirstEnumeration();
			while(enumNodes.hasMoreElements()){
				CubeTreeNode node = (CubeTreeNode) enumNodes.nextElement();
				if (isLeafOrSum(node)) {
					leafNodes.add(node);
				}
			}
		}
		return leafNodes;
	}
	
	/**
	 * 获得纵向树
	 * @return CubeTreeModel
	 */
	public CubeTreeModel getVTreeModel() {
		return vTreeModel;
	}
	
	/**
	 * hide a Area of the cells 
	 * @param cs the current CellSet
	 * @param area the hidden Area
	 * @param isHorizontal is hide the Horizonal analyzingField
	 */
	private void hideArea(CellSet cs, Area area, boolean isHorizontal) {
		// Hides the whole grid columns or rows that the area spans, not just the area's cells.
		if (isHorizontal) {
			for (int i = area.getBeginCol();
					i <= area.getEndCol(); i++) {
				ColCellEx cc = (ColCellEx) cs.getColCell(i);
				cc.setVisible(false);
			}
		} else {
			for (int i = area.getBeginRow();
					i <= area.getEndRow(); i++) {
				RowCellEx rc = (RowCellEx) cs.getRowCell(i);
				rc.setVisible(false);
			}
		}
	}
	
	/**
	 * 判断节点是否为计算项的相关节点
	 * @param node 树节点
	 * @param analyze 计算项
	 * @return boolean
	 */
	private boolean isRelationNode(CubeTreeNode node, AnalyzeValue analyze) {
		// A node qualifies only if it belongs to the measure's dimension and its layer is one of
		// the measure's base layers.
		if (node == null) {
			return false;
		}
		if (!node.getColName().equals(analyze.getDimensionDefine().getColName())) {
			return false;
		}

		String[] baseLayers = analyze.getBaseLayer();
		for(int i=0; i<baseLayers.length; i++){			
			if (baseLayers[i].equals(node.getHierarchyName())) {
				int level = analyze.getDimensionDefine().getTopLevel();
				//非截断维
				if(level == 0){
					return true;
				}
				else{
					String rangeLayer = analyze.getRangeLayer()[i];
					for(int j=0; j<analyze.getDimensionDefine().getOrderedPivotLayers().length; j++){
						PivotLayer pl = analyze.getDimensionDefine().getOrderedPivotLayers()[j];
						if(pl.getName().equals(rangeLayer)){
							if(j + 1 <= level){
								return false;
							}
							else{
								return true;
							}
						}
					}
					return false;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 判断是否是横向上的节点
	 * @param node
	 * @return boolean
	 */
	private boolean isHorizonNode(CubeTreeNode node) {
		// Requires the root's user object to be the owning CubeTreeModel; the node is horizontal
		// when that model is hTreeModel.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)node.getRoot();
		CubeTreeModel model = (CubeTreeModel)root.getUserObject();
		return model.equals(hTreeModel);
	}
	
	/**
	 * 判断给定的节点是否为末级或总计节点
	 * @param node 指定的树节点
	 * @return boolean
	 */
	private boolean isLeafOrSum(CubeTreeNode node) {
		// With subtotals every node owns data cells; otherwise only leaves do.
		if (config.isNeedSum()) {
			return true; //所有子节点都求总和
		}
		if (node.isLeaf()) {
			return true; //只有到达了末级才加总
		}
		
		return false;
	}

	/**
	 * 切片字段节点是否可见
	 * @param node - CubeTreeNode
	 * @return boolean
	 */
	private boolean isNodeVisible(CubeTreeNode node) {
		// Real slicing shows every node. Otherwise a node in a sliced dimension is shown only if
		// listHierarchyMembers finds members under its record at the dimension's lowest level; the
		// node's column must have a dimension definition.
		if (config.isReallySlice()) {
			return true;
		}
		String colName = node.getColName();
		DimensionDefine dd = CubeUtils.getDimensionDefine(config.getDimensionDefine(), colName);
		Sequence sliceSeries = dd.getSlicedSeries();
		if (sliceSeries == null) {
			return true;
		}

		CubeTreeRecord record = node.getCubeTreeRecord();
		String[] allH = dd.getHSeries().getLevelInfo();
		int L = allH.length-1;
		CubeTreeRecord [] subMems = 
			CubeUtils.listHierarchyMembers(dd, record, allH[L], true, false, new HashMap());
		return (subMems != null);
	}

	
	
	/**
	 * 收集指定节点下层次名称为childLayer的节点
	 * @param node 要查找的节点
	 * @param childLayer 层次名称
	 * @param container 收集节点的容器
	 */
	private void collectNodes(CubeTreeNode node, String childLayer, ArrayList container){
		// Walks depth-first and stops descending at the first node of the wanted layer, so matches
		// nested under a match are not collected.
		if(node.getHierarchyName().equals(childLayer)){
			container.add(node);
		}
		else{
			for(int i=0; i<node.getChildCount(); i++){
				CubeTreeNode subNode = (CubeTreeNode) node.getChildAt(i);
				collectNodes(subNode, childLayer, container);
			}
		}
	}
	
	/**
	 * Create a CellSet
	 * @param rows CellSet的总行数
	 * @param cols CellSet的总列数
	 * @return CellSet
	 */
	private CellSetEx createCellSet(int rows, int cols) {
		// Builds the grid with indexes starting at 1, wrapping each plain cell in a CubeCell.
		// Column cells are created only while the first row is filled, and the template container
		// is attached so cells can resolve their templates.
		CellSetEx cs = new CellSetEx(rows, cols);
		cs.setAdjustExpMode(false);

		//设置模板	
		cs.setTempletContainer(templetContainer);

		//初始化CellSet
		for (int r = 1; r <= rows; r++) {
			cs.setRowCell(r, new RowCellEx());
			for (int c = 1; c <= cols; c++) {
				cs.setCell(r, c, new CubeCell(cs.getCell(r, c)));
				if (r == 1) {
					cs.setColCell(c, new ColCellEx());
				}
			}
		}

		return cs; 
	}
	
	/**
	 * 将与坐标轴名称对应的节点添加到节点容器中
	 * @param axisNodes 节点容器
	 * @param node 需要被添加到容器中的节点
	 * @return HashMap
	 */
	private HashMap addAxisNode (HashMap axisNodes, CubeTreeNode node) {
		// Appends the node to the list under its column name, creating the list on first use; the
		// same map is returned.
		ArrayList aNodes;
		String axisName = node.getColName();
		
		Object o = axisNodes.get(axisName);
		if (o instanceof ArrayList) {
			aNodes = (ArrayList)o;
		} else {
			aNodes = new ArrayList();
		}
		aNodes.add(node);
		axisNodes.put(axisName, aNodes);
		return axisNodes;
	}
	
	/**
	 * 填充单元格
	 * @param cs CellSet
	 * @param node 横向或者纵向节点
	 * @param isHorizontal 是否填充横向的节点
	 */
	private void fillNodeCells(CellSet cs, CubeTreeNode node, boolean isHorizontal) {
		// For horizontal nodes beginPos is the header row of the node's layer (the dimension's
		// first row plus the layer level minus 1), and position gives its columns in grid
		// coordinates; vertical nodes use the same numbers transposed.
		CubeNodePosition position = getShiftedPosition(node, !isHorizontal);
		int beginPos;
		int maxExpendLevel;
		
		String colName = node.getColName();
		if (isHorizontal) {
			beginPos = hTreeModel.getBeginPos(colName) + node.getHierarchyLevel() - 1;
			maxExpendLevel = hTreeModel.getMaxExpendLevel(colName);
		} else {
			beginPos = vTreeModel.getBeginPos(colName) + node.getHierarchyLevel() - 1;
			maxExpendLevel = vTreeModel.getMaxExpendLevel(colName);
		}
		
		int endPos = beginPos;
		// A collapsed node's header reaches down to the deepest layer expanded anywhere in its
		// dimension. For example, beginPos 2, layer 1 and deepest level 3 give endPos 4.
		if (!node.isExpanded() && (maxExpendLevel > node.getHierarchyLevel())) {
			endPos += (maxExpendLevel - node.getHierarchyLevel());
		}
		// The cells' dsName is the first description of the dimension's hierarchy data structure,
		// if it has one.
		Sequence hSeries = CubeUtils.getHSeries(config, colName);
		DataStruct ds = hSeries.dataStruct();
		
		String dsName = null;
		if (ds.getDesc() != null && ds.getDesc().length>0) {
			dsName = ds.getDesc()[0];
		}
		String hName = node.getHierarchyName();
		TempletConfig templet = templetContainer.getTemplet(hName, dimLayerTitle);
		
		boolean vis = isNodeVisible(node);
		CubeCell cc;
		Area area;
		String dispText = null;
		//不是叶子节点处理
		if (!node.isLeaf()) {
			if (node.getChildCount() > 0) {
				for (int i = 0; i < node.getChildCount(); i++) {
					CubeTreeNode subNode = (CubeTreeNode)node.getChildAt(i);
					fillNodeCells(cs, subNode, isHorizontal);
				}
			}
			//自身占一个单元格
			cc = new CubeCell();
			cc.setCubeTreeNode(node);
			cc.colName = hName;
			cc.dsName = dsName;
			cc.setTempletConfig(templet);
			cc.setContext(context);

			if (isHorizontal) {
				cs.setCell(beginPos, position.begin, cc);
				area = new Area(beginPos, (short)position.begin, endPos, 
						(short)position.end);
			} else {
				cs.setCell(position.begin, beginPos, cc);
				area = new Area(position.begin, (short)beginPos, position.end, 
						(short)endPos);
			}
			if (!vis) {
				hideArea(cs, area, isHorizontal);
			}
			ControlUtils.mergeArea(cs, area, true);
			dispText = cc.getDispText();
		}
		
		int adjust = 2; //是否在指标区域要少显示2行
		if (config.getShowValues() == null) {
			adjust = 0;
		}
		
		//处理叶子节点或者汇总到父分类的汇总节点
		if (node.isLeaf() || config.isNeedSum()) {
				cc = new CubeCell();
				cc.colName = hName;
				cc.dsName = dsName;
				cc.setTempletConfig(templet);
				cc.setContext(context);
				
				if (!node.isLeaf()) {
					if (node.getChildCount() > 0) {
						cc.setExpString((dispText == null)?node.getName():dispText + "汇总");
					}
				}
				cc.setCubeTreeNode(node);
				int maxLevel;
				int size;
				if (isHorizontal) {
					// The cell sits at the first of the node's measure slots; for example,
					// totalSpan 9 with 3 measures gives column 7. When the measure level exists,
					// its headers are filled under those slots.
					ArrayList comps = hTreeModel.getComputes(node);
					size = (comps == null) ? 1 : comps.size();
					if (size == 0) {
						size = 1;
					}
					cs.setCell(beginPos,
							position.totalSpan - size + 1, cc);
					// maxLevel is the last header row above the name row; with horizontal measures
					// the merge stops two rows higher, above the field row. For example, 5 header
					// rows merge down to row 2.
					maxLevel = getRealHModelRows();
					if (existExpLevel(true)) {
						maxLevel--; 
					}
					if (existExpLevel(true)) {
						int hRows = getRealHModelRows();
						fillHComputes(comps, hRows, position.totalSpan - size + 1, cs);
					}
					// A non-leaf's subtotal merges only its own measure slots, while a leaf merges
					// its whole span.
					if (!node.isLeaf()) {
							area = new Area(beginPos, 
									(short)(
									position.totalSpan - size + 1), 
									(config.isHorizon()? 
											maxLevel - adjust
											: maxLevel), 
										(short)position.totalSpan);
					} else {
						area = new Area(beginPos, (short)position.begin, 
								(config.isHorizon() ? maxLevel - adjust
										: maxLevel), 
									(short)position.end);
					}
				} else {
					// Vertical counterpart: the cell is placed at the first measure row and merged
					// across the header columns.
					ArrayList comps = vTreeModel.getComputes(node);
					size = (comps == null) ? 1 : comps.size();
					if (size == 0) {
						size = 1;
					}
					cs.setCell(
									position.totalSpan - size + 1, beginPos, cc);
					maxLevel = getRealVModelCols();
					if (existExpLevel(false)) {
						maxLevel--;
					}
					if (existExpLevel(false)) {
						int vCols = getRealVModelCols();
						fillVComputes(comps, 
										position.totalSpan - size + 1, vCols, cs);
					}
					if (!node.isLeaf()) {
						area = new Area(position.totalSpan - size + 1, 
								(short)beginPos, 
								position.totalSpan, 
								(short)(config.isHorizon()? 
										maxLevel 
										: maxLevel - adjust));
					} else {
						area = new Area(position.begin, 
								(short)beginPos,
								position.end, 
								(short)(config.isHorizon()? 
										maxLevel
										: maxLevel - adjust));
					}
				}
				// The merge is done before hiding so that the merged block's rows or columns
				// disappear as a whole.
				ControlUtils.mergeArea(cs, area, true);
				if (!vis) {
					hideArea(cs, area, isHorizontal);
				}
		}
	}

	/**
	 * under the changing of config , try to re-calculate Analyze Model ,
	 * the new Analyze Model include the relationship tree model and cube value.
	 */
	boolean reCalcModel() throws Exception {
		// Order matters: the cached sub-node records are cleared, both trees are rebuilt from the
		// config's column names (null for an axis without columns) and refreshed, and only then is
		// the data calculated, since calcCube reads the new trees' spans.
		Logger.info("[计算开始]:" + Calendar.getInstance().getTime());
		// 重新计算前将分析字段点展开所用到的记录保留的缓存清空
		CubeUtils.clearSubNodesMap();
		createTreeModel(true, CubeUtils.getColNames(config, true));
		createTreeModel(false, CubeUtils.getColNames(config, false));
		//刷新树
		if (hTreeModel != null) {
			 hTreeModel.refresh();
		}
		if (vTreeModel != null) {
			 vTreeModel.refresh();
		}
		
		/*cube value initialization*/
		boolean calc = calcCrossData();
		
		return calc;
	}
	
	/**
	 * 调整矩阵
	 * 根据展开收缩的分析字段项来调整matrix
	 * @param topNode 要展开或收缩的轴上的节点
	 * @param otherNodes 另一个轴上的节点
	 * @param treeModel 另一个轴的树模型
	 * @param isHorizon true 调整行； false 调整列
	 */
	private void adjustMatrixByComps(CubeTreeNode topNode, ArrayList otherNodes, CubeTreeModel treeModel, boolean isHorizon) {
		// Finds, for each node on the other axis, the slots of its derived measures that also
		// appear in the changed node's definition: the first child's when expanding, its own when
		// collapsing. Each slot is totalSpan - size + j; for example, totalSpan 6, size 3 and j 1
		// give 4.
		if (otherNodes == null) {
			return;
		}
		AnalyzeValue[] ads;
		if (topNode.isExpanded()) {
			//展开的时候，判断第一个子节点，若没有子节点则不处理
			if (topNode.getChildCount() == 0) {
				return;
			}
			ads = ((CubeTreeNode)topNode.getChildAt(0)).getAnalyzeDefine(config);
		} else {
			//收缩时，判断自身情况
			ads = topNode.getAnalyzeDefine(config);
		}
		if (ads == null) {
			return;
		}
		int count = (otherNodes == null) ? 1 : otherNodes.size();
		int total = ads.length * count;
		int [] poses = new int[total];
		//得到其他轴上节点的展开情况，对于每个节点，填上包含指标计算值的位置
		int index = 0;
		int pos;
		for (int i = 0; i < count; i++) {
			CubeTreeNode temp = (CubeTreeNode)otherNodes.get(i);
			ArrayList comps = treeModel.getComputes(temp);
			if (comps != null) {
				int size = comps.size();
				for (int j = 0; j < size; j++) {
					if (containsAnalyze(ads, comps.get(j))) {
						CubeNodePosition cnp = treeModel.getNodePosition(temp);
						pos = cnp.totalSpan - size + j;
						poses[index] = pos;
						index++;
					}
				}
			}
		}
		if (index == 0) {
			return;
		}
		// Positions are sorted ascending; deletion runs from the highest index down so that each
		// removal leaves the lower indexes still to be removed unchanged.
		Arrays.sort(poses);
		if (topNode.isExpanded()) {
			for (int i = 0; i < total; i++) {
				if (isHorizon) {
					matrix.insertRow(poses[i]);
				} else {
					matrix.insertCol(poses[i]);
				}
			}
		} else {
			for (int i = total - 1; i >= 0; i--) {
				if (isHorizon) {
					matrix.deleteRow(poses[i]);
				} else {
					matrix.deleteCol(poses[i]);
				}
			}
		}
	}
	
	/**
	 * 调整矩阵
	 * 根据节点的展开或收缩插入或删除行列
	 * @param topNode 展开或收缩的节点
	 * @param isHorizon 是否横向节点
	 * @return 收缩时返回true
	 */
	private boolean adjustMatrix(CubeTreeNode topNode, boolean isHorizon) {
		
		// The change in span is the node's expanded span minus its measure slots, applied from the
		// node's first position converted to a 0-based index. For example, begin 4, span 8 and 2
		// measures insert 6 columns at index 3.
		CubeNodePosition p = getNodePosition(topNode, isHorizon);
		CubeTreeModel treeModel;
		
		if (isHorizon) {
			treeModel = hTreeModel;
		} else {
			treeModel = vTreeModel;
		}
		int totalSpan = treeModel.getNodeExpandSpan(topNode);
		ArrayList comps = treeModel.getComputes(topNode);
		int compSpan = (comps == null) ? 1 : comps.size();
		//计算跨度的变化量
		int count = totalSpan - compSpan;
		int begin = p.begin - 1;
		//展开的时候要加列
		if (topNode.isExpanded()){
			//插入count列
			if (isHorizon) {
				matrix.insertCols(begin, count);
			} else {
				matrix.insertRows(begin, count);
			}
			return false;
		} else {//收缩的时候删除count列
			if (isHorizon) {
				matrix.deleteCols(begin, count);
			} else {
				matrix.deleteRows(begin, count);
			}
			return true;
		}
	}
	
	/**
	 * 恢复行的名称
	 *
	 */
	public void restoreRows() {
	}
	
	/**
	 * 根据节点返回一相邻节点数组
	 * @param analyze 计算项
	 * @param node 要查找相邻节点的节点
	 * @return 相邻节点数组
	 */
	private CubeTreeNode[] getRelatedNodes(AnalyzeValue analyze, CubeTreeNode node) {
		
		// rangeH is the range layer paired with this node's layer in the measure's definition.
		String currentH =node.getHierarchyName();
		String rangeH =analyze.getRangeLayer(currentH);
		
		ArrayList al = new ArrayList();
		String colName = node.getColName();
		
		
		// Aggregate measures take the nodes of the range layer found under the node itself.
		if(analyze.getType() == AnalyzeValue.TYPE_AGGRE){
			collectNodes(node, rangeH, al);
		}
		else if(rangeH.equals("全部")){			
			String[] hierarchies = analyze.getDimensionDefine().getHSeriesSub().getLevelInfo();
			String rootLayer = hierarchies[0];
			CubeTreeNode pNode;
			if(node.getParent() instanceof CubeTreeNode && ((CubeTreeNode)node.getParent()).getColName().equals(colName)){
				pNode = (CubeTreeNode) node.getParent();
				while(!pNode.getHierarchyName().equals(rootLayer) && pNode.getColName().equals(colName) && pNode.getParent() instanceof CubeTreeNode){								
					pNode = (CubeTreeNode)pNode.getParent();
				}
			}
			else{
				pNode = node;
			}
			TreeNode rootNode = pNode.getParent();			
			for(int i=0; i<rootNode.getChildCount(); i++){
				CubeTreeNode sub = (CubeTreeNode)rootNode.getChildAt(i);
				collectNodes(sub, currentH, al);
			}
		}
		else{
			// Otherwise it climbs to the ancestor at the range layer within the same dimension and
			// collects this layer beneath it. For example, with year, quarter and month and range
			// year, a month gets every month of its year.
			CubeTreeNode pNode;
			if(node.getParent() instanceof CubeTreeNode && ((CubeTreeNode)node.getParent()).getColName().equals(colName)){
				pNode = (CubeTreeNode) node.getParent();
				while(!pNode.getHierarchyName().equals(rangeH) && pNode.getColName().equals(colName) && pNode.getParent() instanceof CubeTreeNode){		
					pNode = (CubeTreeNode)pNode.getParent();
				}
			}
			else{
				pNode = node;
			}
			collectNodes(pNode, currentH, al);
		}
			
		CubeTreeNode[] relationNodes = CubeUtils.convertCubeTreeNode(al);
		
		return relationNodes;
	}
	
	
	/**
	 * 创建横向或纵向的树模型
	 * @param isHorizon 是否横向
	 * @param colNames 维字段名
	 */
	private void createTreeModel(boolean isHorizon, String[] colNames) {
		// An axis without dimension columns gets no tree, which later code treats as 'no tree on
		// this axis'.
		if (colNames == null || colNames.length == 0) {
			if (isHorizon) {
				hTreeModel = null;
			} else {
				vTreeModel = null;
			}
			return;
		}
		
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		
		// Any expand or collapse on this tree recomputes the whole cube; errors are reported
		// through GM instead of being propagated.
		CubeTreeModel ctm = new CubeTreeModel(root) {
			public void treeNodeExpandChange(CubeTreeNode ctNode) {
				//节点展开或收缩时重新计算cube
				Logger.info("[计算开始]:" + Calendar.getInstance().getTime());
				try {
					calcCube(null);
				} catch (Exception e) {
					GM.showException(e);
					e.printStackTrace();
				}
			}
		};
		ctm.setCubeModel(this, isHorizon);

		if (isHorizon) {
			hTreeModel = ctm;
		} else {
			vTreeModel = ctm;
		}
		
	}
	/**
	 * 用恢复的结果来设置处理该Model的内容
	 * @param config 配置文件
	 * @throws Exception
	 */
	public void setConfig(BaseConfig config) throws Exception {
		// The context and templates are taken before recalculating, and getDisplayCellSet later
		// reads the templates.
		this.config = config;
		config.setContext(context);
		templetContainer = config.getTempletContainer();
		reCalcModel();
	}
	
	/**
	 * Keeps the config's context in step when a config is already set.
	 */
	public void setContext(Context ctx) {
		this.context = ctx;
		if (config != null) {
			config.setContext(context);
		}
	}
	
	/**
	 * Set the measure type and value
	 * @param scale 标记对象
	 * @param cc 要设置的单元格
	 */
	private void setMeasureCell(Object scale, CubeCell cc) {
		AnalyzeValue value = (AnalyzeValue)scale;
		String expTitle;
		String templetName;
		// Base measures show the fixed label 基础值 (base value) and derived ones their own title;
		// both use the measure-name template.
		if (value.getType() == AnalyzeValue.TYPE_BASE) { //引用基础值
			expTitle = "基础值";
			templetName = measureNameTitle;
		} else {
			//派生指标显示标题
			expTitle = value.getTitle();
			templetName = measureNameTitle;
		}
		cc.setValue(expTitle);
		cc.setTempletConfig(templetContainer.getTemplet(templetName));
		cc.setContext(context);
	}
	
	/**
	 * 将指标类型及标题填入
	 * @param  comps 指标
	 * @param  row 指标的第一行行序
	 * @param  col 指标的第一列列序
	 * @param  cs CellSet
	 */
	private void fillHComputes(ArrayList comps, int row, int col, CellSet cs) {
		// Fills three header rows above the measure columns: row has names, row - 1 types and row
		// - 2 fields. Cells are read from cellSetEx while merges go to cs, so callers pass
		// cellSetEx's own CellSet.
		int size = comps.size();
		CubeCell cc = null;
		String preKey;
		int begin = -1;
		String key;
		//设置每个指标的标题
		for(int i=0; i<size; i++){
			cc = (CubeCell)cellSetEx.getCell(row, col + i);
			setMeasureCell(comps.get(i), cc);
		}		
		//填充指标类型
		preKey = "";
		// Adjacent measures with the same key (field, type and name of their parent) share one
		// merged type cell. A run is closed when the key changes, or at the last measure. For
		// example, keys A, A, B merge the first two columns and leave B alone.
		for (int i = 0; i < size; i++) {
			int currCol = col + i;
			AnalyzeValue o = (AnalyzeValue)comps.get(i);
			key = new StringBuffer().append(o.getParent().getParent().getField())
					.append(o.getParent().getType()).append(o.getParent().getName()).toString();
			if (preKey.equals(key)) {
				if (i == size - 1) {
					if (begin != currCol) {						
						ControlUtils.mergeArea(cs, new Area(row-1, begin, row-1, currCol));
					}
				}				
			} else {//是一个新的运算
				// begin stays -1 until the first run opens, so nothing is merged before the first
				// measure.
				if (begin > 0) {
					ControlUtils.mergeArea(cs, new Area(row-1, begin, row-1, currCol-1));
				}				
				cc = (CubeCell)cellSetEx.getCell(row - 1, currCol);
				cc.setValue(o.getParent().getName());
				cc.setTempletConfig(templetContainer.getTemplet(measureTypeTitle));
				begin = currCol;
			}
			preKey = key;			
		}	
		//填充指标的字段列表
		preKey = null;
		begin = -1;
		String currField;
		// Adjacent measures on the same source field share one merged field cell, using the same
		// run logic as the type row.
		for (int i = 0; i < size; i++) {
			int currCol = col + i;
			AnalyzeValue o = (AnalyzeValue)comps.get(i);
			currField = null;
			currField = o.getParent().getParent().getField();
			if (currField.equals(preKey)) {
				if (i == size - 1) {
					if (begin != currCol) {
						ControlUtils.mergeArea(cs, new Area(row-2, begin, row-2, currCol));
					}
				}
			} else {//是一个新的字段
				if (begin > 0) {
					ControlUtils.mergeArea(cs, new Area(row-2, begin, row-2, currCol-1));
				}				
				cc = (CubeCell)cellSetEx.getCell(row - 2, currCol);
				cc.setValue(currField);
				cc.setTempletConfig(templetContainer.getTemplet(measureFieldTitle));
				begin = currCol;
			}
			preKey = currField;			
		}	
	}
	
	/**
	 * 替换CellSet横向或纵向树的名称
	 * @param swap 纵向层数
	 * @param isHorizon 横向或纵向
	 * @param names 层名
	 */
	private void fillAxisNames(int swap, boolean isHorizon, Vector names) {
		
		// First names the header columns (or rows) with the level names and registers them in the
		// config. Then each data column (or row) from swap + 1 is named after its measure type and
		// name headers when the measure level exists, else after the full name of the node in the
		// deepest header level, falling back to the vertical total title.
		CubeTreeModel selfModel;
		CubeTreeModel otherModel;
		
		selfModel = (isHorizon)? vTreeModel : hTreeModel;
		otherModel = (isHorizon)? hTreeModel : vTreeModel;		
		
		for (int i = 1; i <= names.size(); i++) { 
			if (isHorizon) {
				cellSetEx.setColName(i, names.get(i - 1).toString());
				config.setColCell(names.get(i - 1).toString(), cellSetEx.getColCell(i));
			} else {
				cellSetEx.setRowName(i, names.get(i - 1).toString());
				config.setRowCell(names.get(i - 1).toString(), (RowCellEx) cellSetEx.getRowCell(i));					
			}
		}
		int last;
		CubeCell cc;
		int size;
		String fullName;
		String calcTitle;
		// last is the deepest tree level on this axis, or 1 without a tree, i.e. the header row
		// holding the data columns' node cells.
		last = (otherModel != null) ? otherModel.getMaxLevel(new Vector()) : 1; 
		size = (isHorizon)?spanRect.width:spanRect.height;
		
		for (int i=swap+1; i<=swap+size; i++) { 
			if (isHorizon) {
				cc = (CubeCell)cellSetEx.getCell(last, i);
			} else {
				cc = (CubeCell)cellSetEx.getCell(i, last);
			}
			
			if (existExpLevel(isHorizon)) { //存在字段层字段
				CubeCell expCell;
				if (isHorizon) {
					// Only the type and name headers (last + 2 and last + 3) form the title; the
					// field header at last + 1 is read and then overwritten.
					expCell = (CubeCell) cellSetEx.getCell(last + 1, i);
					expCell = (CubeCell) cellSetEx.getCell(last + 2, i);
					calcTitle= expCell.getDispText();
					expCell = (CubeCell) cellSetEx.getCell(last + 3, i);
					calcTitle += expCell.getDispText();
				} else {
					expCell = (CubeCell) cellSetEx.getCell(i, last + 1);
					expCell = (CubeCell) cellSetEx.getCell(i, last + 2);
					calcTitle= expCell.getDispText();
					expCell = (CubeCell) cellSetEx.getCell(i, last + 3);
					calcTitle += expCell.getDispText();
				}
			} else {
				calcTitle = null;
			}
			if (calcTitle == null) {
				fullName = CubeUtils.getNodeFullName(cc.getCubeTreeNode(), calcTitle);
			} else {
				fullName = calcTitle;
			}
			if (fullName == null) {
				fullName = vTotalTitle;
				if (StringUtils.isValidString(calcTitle)) {
					fullName += ";" + calcTitle;
				}
			}
			if (isHorizon) {
				cellSetEx.setColName(i, fullName);
				config.setColCell(fullName, cellSetEx.getColCell(i));
			} else {
				cellSetEx.setRowName(i, fullName);
				config.setRowCell(fullName, (RowCellEx) cellSetEx.getRowCell(i));
			}
		}
	}
	
	/**
	 * 将指标类型及标题填入
	 * @param  comps 指标
	 * @param  row 指标的第一行行序
	 * @param  col 指标的第一列列序
	 * @param  cs CellSet
	 */
	private void fillVComputes(ArrayList comps, int row, int col, CellSet cs) {
		// Vertical counterpart of fillHComputes: column col holds measure names, col - 1 types and
		// col - 2 fields, with runs merged down the rows.
		int size = comps.size();
		CubeCell cc = null;
		String preKey = "";
		String key;
		int begin;
		//填充指标标题
		for(int i = 0; i < size; i++){			
			cc =(CubeCell)cellSetEx.getCell(row + i, col);
			Object o = comps.get(i);
			setMeasureCell(o, cc);
		}		
		//填充指标类型
		begin = -1;
		// Adjacent rows with the same field, type and name key share one merged type cell.
		for (int i = 0; i < size; i++) {
			int currRow = row + i;
			AnalyzeValue o = (AnalyzeValue)comps.get(i);
			key = new StringBuffer().append(o.getParent().getParent().getField())
					.append(o.getParent().getType()).append(o.getParent().getName()).toString();
			if (preKey.equals(key)) {
				if (i == size - 1) {
					if (begin != currRow) {
						ControlUtils.mergeArea(cs, new Area(begin, col-1, currRow, col-1));
					}
				}
			} else { //是一个新的运算
				if (begin > 0) {
					ControlUtils.mergeArea(cs, new Area(begin, col-1, currRow-1, col-1));
				}				
				cc = (CubeCell)cellSetEx.getCell(currRow, col - 1);
				cc.setValue(o.getParent().getName());
				cc.setTempletConfig(templetContainer.getTemplet(measureTypeTitle));
				begin = currRow;
			}
			preKey = key;			
		}
		
		//填充字段
		preKey = null;
		begin = -1;
		String currField;
		// Adjacent rows on the same source field share one merged field cell.
		for (int i = 0; i < size; i++) {
			int currRow = row + i;
			AnalyzeValue o = (AnalyzeValue)comps.get(i);
			currField = null;
			currField = o.getParent().getParent().getField();
			if (currField.equals(preKey)) {
				if (i == size - 1) {
					if (begin != currRow) {
						ControlUtils.mergeArea(cs, new Area(begin, col-2, currRow, col-2));
					}
				}
			} else { //是一个新的字段
				if (begin > 0) {
					ControlUtils.mergeArea(cs, new Area(begin, col-2, currRow-1, col-2));
				}				
				cc = (CubeCell)cellSetEx.getCell(currRow, col - 2);
				cc.setValue(currField);
				cc.setTempletConfig(templetContainer.getTemplet(measureFieldTitle));
				begin = currRow;
			}
			preKey = currField;			
		}
	}
}
