/*
 * Static helpers build Swing trees of cube dimension members and measures, and write the
 * selections made in those trees back into dimension settings. Hierarchy series rows reach the
 * trees either through addRowNodes, which appends one node per level, or through
 * addSubNode/addSubNode2, which recurse level by level using listHierarchyMembers. Selection
 * states spread down through setSubNodesSelected and up through updateAncestorStates or
 * setMeasureNodeSelect; slice, tip and the top-adjusting methods then read those states into each
 * DimensionDefine. filterMtx parses a "<<<"-separated filter into per-dimension series, which
 * fetchDataFromMatrix uses to flatten a matrix into a Table. One static node cache is shared by
 * storeSubNode, isUsedSubNode and clearSubNodesMap.
 */
package com.valtavan.olap.model;

import com.valtavan.app.common.Section;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.common.Logger;
import com.valtavan.common.RQException;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.MatrixUtil;
import com.valtavan.dm.NumericMatrix;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.expression.IParam;
import com.valtavan.expression.ParamParser;
import com.valtavan.olap.mtxg.Dimension;
import com.valtavan.olap.mtxg.MTXG;
import com.valtavan.olap.mtxg.Measure;
import com.valtavan.olap.mtxg.MtxUtil;
import com.valtavan.util.Variant;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Every member is static, so the class keeps no per-instance state; the only shared state is
 * subNodeCache.
 */
public class CubeUtils {
	
	/**
	 * Modes for extractDimensionDefines: USED keeps defines whose isUsed is true, the two ANALYZED
	 * modes collect by horizontal or vertical analyze index, and any other value, ALL included,
	 * returns the input array itself.
	 */
	public static byte EXTRACT_ALL = 0;
	public static byte EXTRACT_USED = 1;
	public static byte EXTRACT_HANALYZED = 2;
	public static byte EXTRACT_VANALYZED = 3;

	/**
	 * Maps keys built by getCubeTreeNodeKey to tree nodes; filled by storeSubNode only when expand
	 * is true, queried by isUsedSubNode and emptied by clearSubNodesMap, and shared by all callers
	 * because it is static.
	 */
	private static HashMap subNodeCache = new HashMap();
	
	/**
	 * Adds one record's path under colNode, one node per level. Only the last child is compared,
	 * so records must arrive grouped by their upper levels: a value that returns after a different
	 * one gets a new sibling. seqs holds one running counter per level and is shared by all calls
	 * for the same column. Example: levels [year, month] and rows (2020,1), (2020,2): the first
	 * call creates 2020 with seq 1 and month 1 with seq 1; the second call reuses 2020 and creates
	 * month 2 with seq 2.
	 */
	public static void addRowNodes(CubeTreeNode colNode, Record r, int seqInMtx, int seqInHSeries, int seqInSub, int seqInAnalyze, String[] levels, int[] seqs) {
		CubeTreeNode levelNode = colNode; 
		boolean afterNull = false;
		for (int i = 0; i < levels.length; i++) {
			CubeTreeNode lastChild;
			// A match on the last child means this level already exists for the record, so the
			// loop only descends into it.
			if (levelNode.getChildCount() != 0 && Variant.isEquals((lastChild = (CubeTreeNode) levelNode.getLastChild()).getCubeTreeRecord()
					.getFieldValue(levels[i]), r.getFieldValue(levels[i]))) { 
				levelNode = lastChild;
				continue;
			}
			
			// Once a level holds null or an empty string, afterNull stays true, so neither that
			// level nor any deeper level gets a node for this record.
			if (!afterNull && (r.getFieldValue(levels[i]) == null || ("".equals(r.getFieldValue(levels[i])))))
				afterNull = true;
			// The level counter grows even when afterNull blocks the node, so later nodes at this
			// level skip that number.
			seqs[i]++;
			
			if (!afterNull) {
				CubeTreeRecord ctr = new CubeTreeRecord();
				// Each node's record carries the values of its own level and of all levels above
				// it, which is what isDescendant and matchesRecord compare column by column.
				String[] hNames = new String[i + 1];
				for (int j = 0; j < hNames.length; j++)
					hNames[j] = levels[j];
				ctr.setColumns(hNames);
				Object[] vs = new Object[hNames.length];
				for (int j = 0; j < hNames.length; j++) 
					vs[j] = r.getFieldValue(hNames[j]);
				ctr.setValues(vs);
				
				ctr.setSeq(seqs[i]);
				
				if (seqInMtx == 0)
					System.out.println("seqInMtx = " + seqInMtx);
				ctr.setSeqInMtx(seqInMtx);
				ctr.setSeqInHSeries(seqInHSeries);
				ctr.setSeqInSub(seqInSub);
				ctr.setSeqInAnalyze(seqInAnalyze);
					
				// The new node takes the dimension column name from colNode and starts out
				// selected.
				CubeTreeNode newChild = new CubeTreeNode(colNode.getColName(), ctr);
				newChild.setSelectedState(CubeTreeNode.SELECTED);
				levelNode.add(newChild);
				// Later levels of the same record attach below the node just created.
				levelNode = newChild;
			}	
		}	
	}
	
	/**
	 * Recursively builds the subtree below pNode from the level names of the define's original
	 * hierarchy series. A node without a record is a dimension node and starts at the first level;
	 * any other node continues with the level after its own, and recursion stops after the last
	 * level. Member lists are cached in layerCache under the level name plus both flags, so
	 * siblings at one level reuse one list. New nodes inherit the parent's table object name but
	 * keep their default selection state.
	 */
	public static void addSubNode(DimensionDefine dd, String colName, CubeTreeNode pNode, boolean allLayer, HashMap layerCache) {
		String[] hNames = dd.getOriginalHSeries().getLevelInfo();

		String subHName;
		if (pNode.getCubeTreeRecord() == null) {
			subHName = hNames[0];
		} else {
			subHName = nextHierarchyName(pNode.getHierarchyName(), hNames);
		}
		if (subHName == null)
			return;
			
		CubeTreeRecord pr = pNode.getCubeTreeRecord();
		String pTableObjectName = null;
		if (pr != null) 
			pTableObjectName = pr.getTableObjectName();
		
		// Returns only non-null descendants of pr at subHName, or null when there are none, which
		// ends this branch.
		CubeTreeRecord[] subMembers = listHierarchyMembers(dd, pr, subHName, false, allLayer, layerCache);
		if (subMembers == null)
			return;

		for (int i = 0; i < subMembers.length; i++) {
			if (subMembers[i] == null)
				continue;
			if (pr == null || isDescendant(pr, subMembers[i])) {
				// A member whose own level value is null gets no node, and the branch below it is
				// not built either.
				if (subMembers[i].getFieldValue(subHName) == null)
					continue;
				CubeTreeNode subNode = new CubeTreeNode(colName, subMembers[i]);

				if (StringUtils.isValidString(pTableObjectName)) 
					subNode.setTableObjectName(pTableObjectName);

				pNode.add(subNode);
				// 递归加入下一层
				addSubNode(dd, colName, subNode, allLayer, layerCache);
			}
		}
	}
	
	/**
	 * 将当前节点下各层的子孙节点递归加入节点树，新加入的节点置为选中状态
	 * */
	public static void addSubNode2(Dimension dd, String colName, CubeTreeNode pNode, Context ctx, HashMap layerCache) {
		// Same recursion as addSubNode, but level names come from the Dimension's hierarchy series
		// evaluated in ctx, and every new node is marked selected. listHierarchyMembers2 keys its
		// cache by level name only, so a layerCache passed here must serve a single dimension.
		Date d1 =new Date();
		String[] hNames = dd.getHSeries(ctx).getLevelInfo();

		String subHName;
		if (pNode.getCubeTreeRecord() == null) {
			subHName = hNames[0];
		} else {
			subHName = nextHierarchyName(pNode.getHierarchyName(), hNames);
		}
		Date d = new Date();
		if (subHName == null)
			return;
			
		CubeTreeRecord pr = pNode.getCubeTreeRecord();
		String pTableObjectName = null;
		if (pr != null) 
			pTableObjectName = pr.getTableObjectName();
		
		CubeTreeRecord[] subMembers = listHierarchyMembers2(dd, pr, subHName, ctx, layerCache);
		
		d = new Date();
		if (subMembers == null)
			return;

		for (int i = 0; i < subMembers.length; i++) {
			if (subMembers[i] == null)
				continue;
			if (pr == null || isDescendant(pr, subMembers[i])) {
				if (subMembers[i].getFieldValue(subHName) == null)
					continue;
				CubeTreeNode subNode = new CubeTreeNode(colName, subMembers[i]);

				if (StringUtils.isValidString(pTableObjectName)) 
					subNode.setTableObjectName(pTableObjectName);
				
				//设置选中状态  
				subNode.setSelectedState(CubeTreeNode.SELECTED);

				pNode.add(subNode);
				// 递归加入下一层
				addSubNode2(dd, colName, subNode, ctx, layerCache);
			}
		}
	}
	
	
	/**
	 * 将指定方向上分析序号大于fromIndex的维度的分析序号减1
	 */
	public static void adjustAnalyzeIndex(BaseConfig config, byte fromIndex, boolean isVertical) {
		// Closes the gap left when a dimension drops out of an analyze direction, keeping the
		// indexes contiguous from 1, which extractDimensionDefines needs because it stops at the
		// first missing index. Example: indexes 1, 2, 3 and fromIndex 2 give 1, 2, 2 with the
		// dimension that held 2 now at 0.
		DimensionDefine[] dds = config.getDimensionDefine();
		for (int i = 0; i < dds.length; i++) {
			if (isVertical) {
				if (dds[i].getVAnalyzeIndex() > fromIndex)
					dds[i].setVAnalyzeIndex((byte) (dds[i].getVAnalyzeIndex() - 1));
			} else {
				if (dds[i].getHAnalyzeIndex() > fromIndex)
					dds[i].setHAnalyzeIndex((byte) (dds[i].getHAnalyzeIndex()  - 1));
			}
		}				
	}

	/**
	 * 将节点（及其上层其他维度的祖先节点）所在维度的置顶对象设为该节点对应的成员，并调整分析序号
	 */
	public static void adjustDimensionTop(BaseConfig config, CubeTreeNode node, DefaultTreeModel model) {
		
		// Parents with the same column are skipped; the first ancestor of another column is
		// handled first by recursion, so outer dimensions get their top before this one does. The
		// node's dimension branch is then scanned depth-first on the node's pivot layer for the
		// first node whose record matches the analysed row, and that node becomes the top.
		if (node == null) return;
		String col = node.getColName();
		TreeNode p = node.getParent();
		while (p != null && p instanceof CubeTreeNode) {
			CubeTreeNode curr = (CubeTreeNode) p;
			if (curr.getColName().equals(col)) {
				p = p.getParent();
				continue;
			} else {
				adjustDimensionTop(config, curr, model);
				break;
			}
		}
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
		CubeTreeNode ctn;
		for (int i = 0; i < root.getChildCount(); i++) {
			ctn = (CubeTreeNode) root.getChildAt(i);
			if (ctn.getColName().equals(node.getColName())) {
				DimensionDefine dd = config.getDim(node.getColName());
				// The row is looked up by the node's seqInAnalyze, so the node must come from a
				// tree that filled it in, such as generateSlicedTreeModel with flag 2.
				Record r = (Record) dd.getHSeries4Analyze(config.isReallySlice(), true).get(node.getCubeTreeRecord().getSeqInAnalyze());
				Enumeration enums = ctn.depthFirstEnumeration();
				CubeTreeNode curr;
				int level;
				level = dd.getPivotLayerIndex(node.getCubeTreeRecord().getHierarchyName());
				while (enums.hasMoreElements()) {
					Object o = enums.nextElement();
					curr = (CubeTreeNode) o;
						
					if (curr.getCubeTreeRecord() == null)
						continue;
					if (dd.getPivotLayerIndex(curr.getCubeTreeRecord().getHierarchyName()) != level)
						continue;
					if (matchesRecord(curr.getCubeTreeRecord(), r)) {
						byte vIndex = dd.getVAnalyzeIndex();
						byte hIndex = dd.getHAnalyzeIndex();
						// The pivot layer index counts from 0, while top levels count from 1;
						// setTop treats level 0 as the dimension node itself.
						dd.setTopLevel(level + 1);
						dd.setTopSeq(curr.getCubeTreeRecord().getSeq());
						dd.refreshTopSeries();
						
						// The indexes were read before refreshTopSeries; if the refresh dropped a
						// direction from a positive index to 0, the other dimensions in that
						// direction close the gap.
						if (vIndex > 0 && dd.getVAnalyzeIndex() == 0)
							adjustAnalyzeIndex(config, vIndex, true);							
						if (hIndex > 0 && dd.getHAnalyzeIndex() == 0)
							adjustAnalyzeIndex(config, hIndex,  false);							
						break;
					}
				}
			}
		}
		
	}
	
	/**
	 * Repeats the walk of adjustDimensionTop, outer dimensions first, without changing anything.
	 * Returns false when any matching node lies above the last displayed pivot layer; returns true
	 * for a null node, when no node matches, or when every match lies on the last layer.
	 */
	public static boolean checkAdjustDimensionTop(BaseConfig config, CubeTreeNode node, DefaultTreeModel model) {
		if (node == null) return true;
		String col = node.getColName();
		TreeNode p = node.getParent();
		while (p != null && p instanceof CubeTreeNode) {
			CubeTreeNode curr = (CubeTreeNode) p;
			if (curr.getColName().equals(col)) {
				p = p.getParent();
				continue;
			} else {
				if (!checkAdjustDimensionTop(config, curr, model))
					return false;
				break;
			}
		}
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
		CubeTreeNode ctn;
		for (int i = 0; i < root.getChildCount(); i++) {
			ctn = (CubeTreeNode) root.getChildAt(i);
			if (ctn.getColName().equals(node.getColName())) {
				DimensionDefine dd = config.getDim(node.getColName());
				String[] layers = dd.listDispPivotLayers();
				int level = dd.getPivotLayerIndex(node.getCubeTreeRecord().getHierarchyName());
				
				Record r = (Record) dd.getHSeries4Analyze(config.isReallySlice(), true).get(node.getCubeTreeRecord().getSeqInAnalyze());
				Enumeration enums = ctn.depthFirstEnumeration();
				CubeTreeNode curr;
				while (enums.hasMoreElements()) {
					Object o = enums.nextElement();
					curr = (CubeTreeNode) o;
						
					if (curr.getCubeTreeRecord() == null)
						continue;
					if (dd.getPivotLayerIndex(curr.getCubeTreeRecord().getHierarchyName()) != level)
						continue;
					if (matchesRecord(curr.getCubeTreeRecord(), r)) {
						// 匹配到的节点不在最后一个显示层次时不能调整
						if (!layers[layers.length -1].equals(curr.getHierarchyName()))
							return false;
						break; 
					}
				}
			}
		}
		return true;
	}
		
	public static void clearSubNodesMap() {
		subNodeCache.clear();
	}
	
	/**
	 * Casts each list element to CubeTreeNode in order; null input gives null, and an element of
	 * another type throws ClassCastException.
	 */
	public static CubeTreeNode[] convertCubeTreeNode(ArrayList al) {
		if (al == null)
			return null;
		
		CubeTreeNode[] nodeAd = new CubeTreeNode[al.size()];
		for (int i = 0; i < nodeAd.length; i++) 
			nodeAd[i] = (CubeTreeNode) al.get(i);
		return nodeAd;
	}
	
	/**
	 * Matches column names without regard to case and returns the first match, or -1 when dds is
	 * null or nothing matches.
	 */
	public static int dimensionIndex(DimensionDefine[] dds, String colName) {
		if (dds == null)
			return -1;			
		for (int i = 0; i < dds.length; i++) {
			if (dds[i].getColName().equalsIgnoreCase(colName)) {
				return i;
			}
		}					
		return -1;
	}

	/**
	 * Only the columns of ctr are compared, using equals on ctr's values, so extra fields in r do
	 * not matter.
	 */
	private static boolean matchesRecord(CubeTreeRecord ctr, Record r) {
		boolean result = true;
		String[] columns = ctr.getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (!ctr.getFieldValue(columns[i]).equals(r.getFieldValue(columns[i])))
				return false;
		}
		return result;
	}


	/**
	 * For the analyze modes, indexes are probed 1, 2, 3 and so on until find returns null.
	 * Example: horizontal indexes A=2, B=1, C=0 give [B, A]; if 2 exists but 1 does not, the
	 * result is empty. USED keeps the input order.
	 */
	public static DimensionDefine[] extractDimensionDefines(DimensionDefine[] dimensions, byte type) {
		if (dimensions == null)
			return null;
		ArrayList tmp = new ArrayList(dimensions.length);
		
		DimensionDefine dd;
		if (type == EXTRACT_USED) {
			for (int i = 0; i < dimensions.length; i++) {
				dd = dimensions[i];
				if (dd.isUsed())
					tmp.add(dd);
			}
		} else if (type == EXTRACT_HANALYZED || type == EXTRACT_VANALYZED){
			int i = 1;
			boolean isHdirection ;
			isHdirection = type == CubeUtils.EXTRACT_HANALYZED; 
			while((dd = CubeUtils.find(dimensions, i, isHdirection)) != null) {
				tmp.add(dd);	
				i++;
			}
		} else {
			return dimensions;
		}
		DimensionDefine[] dds = new DimensionDefine[tmp.size()];
		for (int i = 0; i < tmp.size(); i++) 
			dds[i] = (DimensionDefine) tmp.get(i);

		return dds;
	}

	public static Table fetchDataFromMatrix(String mtxFile, String command, Context context) throws Throwable {
		// Reads the matrix file through MTXG.readFile and passes it to the overload below.
		return fetchDataFromMatrix(MTXG.readFile(mtxFile), command, context);
		
	}

	public static Table fetchDataFromMatrix(MTXG mtx, String command, Context context) throws Throwable {
		// Flattens a filtered matrix into a Table. filterMtx supplies per-dimension series; a
		// define is built per dimension; used dimensions come first and then unused ones whose
		// positions contain 0; the matrix is fetched and its rows are expanded into level columns
		// plus measure columns. Exceptions from filterMtx propagate, while failures in the
		// extraction step print a trace and return null.
		BaseConfig config = new BaseConfig();
		DimensionDefine[] dds = null; 
		MtxFilterInfos mfi = filterMtx(mtx, command, context, true);
		dds = new DimensionDefine[mfi.getDimNames().length];
		for (int i = 0; i < mfi.getDimNames().length; i++) {
			String dimName = mfi.getDimNames()[i];
			DimensionDefine dd = config.getDim(dimName);
			// When config has no define for the name, a new one is created and linked to config.
			if (dd == null) {
				dd = new DimensionDefine();
				dd.setColName(dimName);
				dd.setBaseConfig(config);
			}
			dd.setMtxNullSlice(mfi.getMtxNullSlice()[i]);
			dd.setMtxHSeries(mfi.getMtxHSeries()[i]);
			dd.setMiddleMap2Filter(mfi.getMiddleMap2Filter()[i]);	
			dd.setFilterHSeries(mfi.getMtxFilterHSeries()[i]);
			dd.setFilterMtxSlice(mfi.getMtxFilterSlice()[i]);
			dd.setMiddleHSeries(mfi.getMiddleHSeries()[i]);
			dd.setUsed(mfi.getDisps()[i]);
			 
			
			// Selects every middle member: a middle series of three rows gives the slice [1, 2,
			// 3].
			Sequence slice = new Sequence();		
			for (int j = 1; j <= mfi.getMiddleHSeries()[i].count(); j++) 
				slice.add(new Integer(j));
			String[] levels = mfi.getMiddleHSeries()[i].getLevelInfo();
			// The bottom level is the last one in the middle series, that is, the deepest level
			// kept by the filter.
			dd.setBottom(levels[levels.length - 1]);
			dd.setMtxSlice(slice);
			
			dd.refreshMtxTopSeries();
			dd.refreshTopSeries();

			dd.setOrderedPivotLayers(null);

			dds[i] = dd;
		}		
		
		ArrayList usedDims = new ArrayList();
		for (int i = 0; i < dds.length; i++) {
			if (dds[i].isUsed()) 
				usedDims.add(new Integer(i));
		}
		ArrayList sliceDims = new ArrayList();			
		// Unused dimensions take part only if their positions contain 0; they are placed after the
		// used ones, and the used count passed to getMatrix separates the two groups.
		for (int i = 0; i < dds.length; i++) {
			if (!dds[i].isUsed()) {
				Sequence slice = dds[i].getMtxPoses();
				if (slice.contains(new Integer(0), false))
					sliceDims.add(new Integer(i));
			}
		}				
		
		int size1 = usedDims.size();
		int size2 = sliceDims.size();
		// Example: used dimensions [0, 2] and slice dimension [1] give dimPos [0, 2, 1], each with
		// its own position sequence.
		int[] dimPos = new int[size1 + size2];
		Sequence[] dimSeriesPos = new Sequence[size1 + size2];

		for (int i = 0; i < usedDims.size(); i++) {
			dimPos[i] = ((Integer) usedDims.get(i)).intValue();
			dimSeriesPos[i] = dds[dimPos[i]].getMtxPoses();
		}
		
		int count = usedDims.size();
		for (int i = 0; i < sliceDims.size(); i++) {
			dimPos[count] = ((Integer) sliceDims.get(i)).intValue();
			dimSeriesPos[count] = dds[dimPos[count]].getMtxPoses();				
			count++;
		}
		
		Table result;
		try {
			Dimension[] ds = new Dimension[dimPos.length];
			for (int i = 0; i < dimPos.length; i++) {
				ds[i] = mtx.listAllDimensions()[dimPos[i]];
			}
			NumericMatrix matrix = (NumericMatrix) mtx.getMatrix(ds, usedDims.size(),dimSeriesPos, mfi.getMeasures(), context);
			Table t = matrix.toTable();
			
			// sect collects the real column names and aliasSect the display names in the same
			// order, so the final alter can map one list onto the other.
			Section sect = new Section();
			Section aliasSect = new Section();
			HashMap dimsAlias = mfi.getDimsAlias();
			for (int i = 0; i < usedDims.size(); i++) {
				Sequence s = dds[dimPos[i]].getMiddleHSeries();
				for (int k = 0; k < s.getLevelInfo().length; k++) {
					String field = s.getLevelInfo()[k];
					Object alias = dimsAlias.get(field);
					sect.addSection(field);
					if (alias != null) 
						aliasSect.addSection(alias.toString());
					else
						aliasSect.addSection(field);
				}
			}
			
			// Measure fields are renamed in t first, so the copy loop below can read them under
			// their alias names.
			String[] meas = t.dataStruct().getAllFieldNames();
			String[] newMeas = new String[meas.length];
			for (int i = 0; i < meas.length; i++) {			
				Object o = mfi.getMeasAlias().get(meas[i]);
				if (o == null) {
					newMeas[i] = meas[i];
				} else {
					newMeas[i] = o.toString();
				}
				sect.addSection(newMeas[i]);
				aliasSect.addSection(newMeas[i]);
			}
			t.alter(newMeas, meas);
			
			result = new Table(sect.toStringArray());		
			int[] sizes = matrix.getDimensionSize();		
			// For row i and dimension j, the value returned by MatrixUtil.pc indexes that
			// dimension's middle series, and every level value of that row is copied into the
			// result row.
			for (int i = 1; i <= t.count(); i++) {
				result.insert(i);
				Record r = result.getRecord(i);
				for (int j = 1; j <= sizes.length; j++) {
					int pos = MatrixUtil.pc(sizes, i, j);
					Sequence s = dds[dimPos[j - 1]].getMiddleHSeries();
					Record rr = (Record) s.get(pos);
					for (int k = 0; k < s.getLevelInfo().length; k++) {
						r.set(s.getLevelInfo()[k], rr.getFieldValue(s.getLevelInfo()[k]));
					}
				}
				
				for (int j = 0; j < newMeas.length; j++) {
					r.set(newMeas[j], t.getRecord(i).getFieldValue(newMeas[j]));
				}
			}
			
			// Columns are renamed only after all values have been set, because the copy loop
			// addresses fields by their real names.
			result.alter(aliasSect.toStringArray(), sect.toStringArray());
			return result;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
		
	}

	/**
	 * filter由"<<<"分隔为若干段：
	 * slice=维度名,序号,序号;维度名,序号...
	 * dimension=维度及层次（可带别名）
	 * measure=测度名@统计类型（可带别名），多个以';'分隔
	 */
	public static MtxFilterInfos filterMtx(MTXG mtx, String filter, Context ctx, boolean useAlias) {
		// Builds for each dimension a chain of series: the full hierarchy series, its rows kept by
		// getMtxNullSeries, the rows picked by the slice (positions within the kept rows), and
		// finally the middle series of rows at the last requested level, relabelled with the
		// requested levels. middleMap2Filter maps each filtered row to its middle row through
		// levelPos. Any failure is printed and rethrown as RQException carrying only the message.
		try {
			MtxFilterInfos mfi = new MtxFilterInfos();
			Dimension[] dims = mtx.listAllDimensions();
			String[] dimNames = new String[dims.length];
			Sequence[] mtxHSeries = new Sequence[dims.length];
			Sequence[] mtxNullSlice = new Sequence[dims.length];
			Sequence[] mtxNullHSeries = new Sequence[dims.length];
			Sequence[] mtxFilterSlice = new Sequence[dims.length];
			Sequence[] mtxFilterHSeries = new Sequence[dims.length];
			Sequence[] middleMap2Filter = new Sequence[dims.length];
			Sequence[] middleHSeries = new Sequence[dims.length];
			HashMap aliasMap = new HashMap(); 
			boolean[] disps = new boolean[dims.length];

			for (int i = 0; i < dims.length; i++) {
				dimNames[i] = dims[i].getName();
				mtxHSeries[i] = dims[i].getHSeries(ctx);
				mtxNullSlice[i] = getMtxNullSeries(mtxHSeries[i]);
				mtxNullHSeries[i] = mtxHSeries[i].get(mtxNullSlice[i]);
				mtxNullHSeries[i].setLevelInfo(mtxHSeries[i].getLevelInfo(), null);
			}
			
			// A null filter has no sections, so every dimension is taken whole and displayed and
			// all matrix measures are used.
			if (filter == null)
				filter = "";
			String[] infos = filter.split("<<<");
			String dimensionInfo = null, measureInfo = null, sliceInfo = null;
			// When two sections share a prefix, the later one wins.
			for (int i = 0; i < infos.length; i++) {
				if (infos[i].startsWith("slice="))
					sliceInfo = infos[i].substring("slice=".length());
				if (infos[i].startsWith("dimension="))
					dimensionInfo = infos[i].substring("dimension=".length());
				if (infos[i].startsWith("measure="))
					measureInfo = infos[i].substring("measure=".length());
			}
			
			if (sliceInfo != null) {
				String[] slices = sliceInfo.split(";");
				for (int j = 0; j < slices.length; j++) {
					for (int k = 0; k < dimNames.length; k++) {
						// A slice entry is assigned to the first dimension whose name is a prefix
						// of it, and the numbers after the first comma become positions. Example:
						// "city,2,5" gives [2, 5] for the dimension named city; a non-numeric part
						// ends in RQException.
						if (slices[j].startsWith(dimNames[k])) {
							String[] dimSlice = slices[j].split(",");
							Sequence s = new Sequence();
							for (int z = 1; z < dimSlice.length; z++) 
								s.add(new Integer(dimSlice[z]));
							mtxFilterSlice[k] = s;
							break;
						}
					}
				}
			}

			// A dimension without a slice gets every position 1 to n of its kept rows.
			for (int j = 0; j < mtxFilterSlice.length; j++) {
				if (mtxFilterSlice[j] == null) {
					Sequence s = new Sequence();
					for (int k = 1; k <= mtxNullSlice[j].count(); k++) 
						s.add(new Integer(k));
					mtxFilterSlice[j] = s;
				}
				mtxFilterHSeries[j] = mtxNullHSeries[j].get(mtxFilterSlice[j]);
				mtxFilterHSeries[j].setLevelInfo(mtxNullHSeries[j].getLevelInfo(), null);
			}
			
			// Each dimension entry holds the dimension name as sub 0 and its levels from sub 1 on;
			// a level that is not a leaf holds the level name in sub 0 and its alias in sub 1.
			IParam root = null;
			if (dimensionInfo != null) 
				root = ParamParser.parse(dimensionInfo, null, null);
			for (int j = 0; j < dimNames.length; j++) {
				String[] levels = null, alias = null;
				if (root != null && root.containParam(dimNames[j])) {
					IParam dimRoot = null;
					if (root.getType() == ';') {
						for (int k = 0; k < root.getSubSize(); k++) {
							// There is no break, so when several entries contain the name, the
							// last one wins.
							if (root.getSub(k).containParam(dimNames[j]))
								dimRoot = root.getSub(k);
						}
					} else {
						dimRoot = root;
					}
					levels = new String[dimRoot.getSubSize() - 1];
					alias = new String[levels.length];
					for (int k = 1; k < dimRoot.getSubSize(); k++) {
						if (dimRoot.getSub(k).isLeaf()) {
							levels[k - 1] = dimRoot.getSub(k).getLeafExpression().toString();
							alias[k - 1] = levels[k - 1];
						} else {
							levels[k - 1] = dimRoot.getSub(k).getSub(0).getLeafExpression().toString();
							alias[k - 1] = dimRoot.getSub(k).getSub(1).getLeafExpression().toString();
						}
					}
					// Listed dimensions are displayed; unlisted ones are displayed only when the
					// filter has no dimension section at all.
					disps[j] = true;
				} else {
					levels = mtxFilterHSeries[j].getLevelInfo();
					alias = levels;
					disps[j] = root == null;
				}

				// plevel gives the positions of rows on the last chosen level, and these rows form
				// the middle series.
				Sequence s = mtxFilterHSeries[j].plevel(levels[levels.length - 1]);
				middleMap2Filter[j] = levelPos(s, mtxFilterHSeries[j].count());
				middleHSeries[j] = mtxFilterHSeries[j].get(s);
				// Aliases are keyed by level name alone, so when two dimensions share a level name
				// the later dimension's alias wins.
				if (useAlias) {
					for (int k = 0; k < alias.length; k++) 
						aliasMap.put(levels[k], alias[k]);
				}
				middleHSeries[j].setLevelInfo(levels, null);
			}
		
			//the filter info of measure
			Map alias = new HashMap();
			// Each measure item is "name@code" with an optional alias. Codes are grouped by
			// measure name, and the alias map is keyed by MtxUtil.suffixMeasureName of name and
			// type; its value is the alias, or the whole item text when no alias is given.
			if (measureInfo != null) {
				IParam ipRoot = ParamParser.parse(measureInfo, null, null);
				HashMap map = new HashMap();
				if (ipRoot.getType() == ';') {
					for (int i = 0; i < ipRoot.getSubSize(); i++) {
						String alia = null;
						String[] items = null;
						if (ipRoot.getSub(i).isLeaf()) {
							items = ipRoot.getSub(i).getLeafExpression().toString().split("@");
							if (useAlias)
								alias.put(MtxUtil.suffixMeasureName(items[0], AnalyzeType.getOriginTypeByCode(items[1])), ipRoot.getSub(i).getLeafExpression().toString());
						} else {
							items = ipRoot.getSub(i).getSub(0).getLeafExpression().toString().split("@");
							alia = ipRoot.getSub(i).getSub(1).getLeafExpression().toString();
							if (useAlias)
								alias.put(MtxUtil.suffixMeasureName(items[0], AnalyzeType.getOriginTypeByCode(items[1])), alia);
						}
						Object o = map.get(items[0]);
						ArrayList types = null;
						if (o == null) {
							types = new ArrayList();
						} else {
							types = (ArrayList) o;
						}
						types.add(items[1]);
						map.put(items[0], types);
					}
				} else {
					String alia = null;
					String[] items = null;
					if (ipRoot.isLeaf()) {
						items = ipRoot.getLeafExpression().toString().split("@");
						if (useAlias)
							alias.put(MtxUtil.suffixMeasureName(items[0], AnalyzeType.getOriginTypeByCode(items[1])), ipRoot.getLeafExpression().toString());
					} else {
						items = ipRoot.getSub(0).getLeafExpression().toString().split("@");
						alia = ipRoot.getSub(1).getLeafExpression().toString();
						if (useAlias)
							alias.put(MtxUtil.suffixMeasureName(items[0], AnalyzeType.getOriginTypeByCode(items[1])), alia);
					}
					Object o = map.get(items[0]);
					ArrayList types = null;
					if (o == null) {
						types = new ArrayList();
					} else {
						types = (ArrayList) o;
					}
					types.add(items[1]);
					map.put(items[0], types);
				}
				Iterator iter = map.keySet().iterator();
				// The order of the measures follows HashMap key iteration rather than the filter
				// text, and decimal precision is copied from the first matrix measure with the
				// same title.
				Measure[] meas = new Measure[map.size()];
				int count = 0;
				while (iter.hasNext()) {
					String measName = iter.next().toString();
					Measure m = new Measure();
					m.setTitle(measName);
					ArrayList al = (ArrayList) map.get(measName);
					byte[] bs = new byte[al.size()];
					for (int i = 0; i < al.size(); i++) {
						bs[i] = AnalyzeType.getOriginTypeByCode(al.get(i).toString());
					}
					m.setCalcTypes(bs);
					Measure[] originMeas = mtx.listAllMeasures();
					for (int i = 0; i < originMeas.length; i++) {
						if (originMeas[i].getTitle().equals(measName)) {
							m.setDecimalPrecision(originMeas[i].getDecimalPrecision());
							break;
						}
					}
					meas[count] = m;
					count++;
				}
				mfi.setMeasures(meas);
			} else {
				mfi.setMeasures(mtx.listAllMeasures());
			}
			mfi.setDimNames(dimNames);
			mfi.setDisps(disps);
			mfi.setMiddleHSeries(middleHSeries);
			mfi.setMiddleMap2Filter(middleMap2Filter);
			mfi.setMtxFilterHSeries(mtxFilterHSeries);
			mfi.setMtxFilterSlice(mtxFilterSlice);
			mfi.setMtxHSeries(mtxHSeries);
			mfi.setMtxNullHSeries(mtxNullHSeries);
			mfi.setMtxNullSlice(mtxNullSlice);
			mfi.setMeasAlias(alias);
			mfi.setDimsAlias(aliasMap);
			return mfi;
		} catch (Throwable e) {
			e.printStackTrace();
			throw new RQException(e.getMessage());
		}
	}

	/**
	 * 由指定的相对位置在pivot数组中查找DimensionDefine
	 * @param dd
	 * @param index 相对位置
	 * @param isHorizon 水平方向标志
	 * @return
	 */
	public static DimensionDefine find(DimensionDefine[] dd, int index, boolean isHorizon) {
		// 找不到，返回null
		DimensionDefine define;
		// Linear scan that returns the first define whose analyze index in the chosen direction
		// equals index; dd must not be null.
		for (int i = 0; i < dd.length; i++) {
			define = dd[i];
			if (isHorizon) {
				if (define.getHAnalyzeIndex() == index)
					return define;
			} else {
				if (define.getVAnalyzeIndex() == index)
					return define;
			}
		}
		return null;
	}

	/**
	 * Returns the 1-based position of the first row that equals the record on the record's own
	 * columns, or 0 when no row does.
	 */
	private static int indexOfRecord(Sequence hSeries, CubeTreeRecord record) {
		for (int i = 1; i <= hSeries.length(); i++) {
			if (recordEquals(record, (Record) hSeries.get(i)))
				return i;
		}
		return 0;
	}

	public static DefaultTreeModel generateMatrixDimTreeModel(String[] dimNames, Context ctx, Sequence[] middleHSeries) {
		// Adds one selected column node per dimension and sends every middle series row through
		// addRowNodes, passing the row position as seqInMtx and -1 for the other positions. seqs
		// is recreated for each dimension, so sequence numbers start again for each one.
		int length = dimNames.length;
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("选择数据项");
		Date d1 = new Date();
		for (int i = 0; i < length; i++) {
			String colName = dimNames[i];
			CubeTreeNode colNode = new CubeTreeNode(colName, null);
			colNode.setSelectedState(CubeTreeNode.SELECTED);
			root.add(colNode);

			Sequence hSeries = middleHSeries[i];

			// 层树
			int[] seqs = new int[hSeries.getLevelInfo().length];
			for (int j = 1; j <= hSeries.count(); j++) {
				addRowNodes(colNode, (Record) hSeries.get(j), j, -1, -1, -1, hSeries.getLevelInfo(), seqs);
			}
		}
		Date d2 = new Date();
		Logger.debug("create middle tree time --- " + (d2.getTime() - d1.getTime()));
		return new DefaultTreeModel(root);
	}
	
	public static DefaultTreeModel generateMatrixDimTreeModel(MTXG mtx, Context ctx, Sequence[] mtxNullPos) {
		// Uses each dimension's full hierarchy series but adds only the rows listed in
		// mtxNullPos[i]; seqInMtx is the position within that list, not within the full series.
		// mtxNullPos needs one entry per dimension; a null matrix or dimension list returns null,
		// and other failures become RQException.
		try {
			if (mtx == null) 
				return null;
			
			Dimension[] dds = mtx.listAllDimensions();
			if (dds == null) 
				return null;
			int length = dds.length;
				
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("选择数据项");
			Date d1 = new Date();
			for (int i = 0; i < length; i++) {
				String colName = dds[i].getName();
				CubeTreeNode colNode = new CubeTreeNode(colName, null);
				colNode.setSelectedState(CubeTreeNode.SELECTED);
				root.add(colNode);
	
				Sequence hSeries = dds[i].getHSeries(ctx);
	
				// 层树
				int[] seqs = new int[hSeries.getLevelInfo().length];
				for (int j = 1; j <= mtxNullPos[i].count(); j++) {
					addRowNodes(colNode, (Record) hSeries.get(((Integer)mtxNullPos[i].get(j)).intValue()), j, -1, -1, -1, hSeries.getLevelInfo(), seqs);
				}
			}
			Date d2 = new Date();
			Logger.debug("create middle tree time --- " + (d2.getTime() - d1.getTime()));
			return new DefaultTreeModel(root);
		} catch (Throwable e) {
			e.printStackTrace();
			throw new RQException(e.getMessage());
		}
	}

	public static DefaultTreeModel generateMeasureTreeModel(BaseConfig config, JTree tree) {
		// Builds a three-level tree of field, type and value nodes. When a tree is given, the
		// model is installed and field and type nodes are expanded so the value leaves show.
		// Leaves whose AnalyzeValue is shown are then selected through setMeasureNodeSelect, which
		// also sets the states of their parents.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("选择测度");
		root.removeAllChildren();

		AnalyzeField[] fields = config.getAnalyzeFields();		
		for (int i = 0; i < fields.length; i++) {
			MeasureTreeNode field = new MeasureTreeNode(fields[i]);
			root.add(field);
			
			AnalyzeType[] types = fields[i].getTypes();
			for (int j = 0; j < types.length; j++) {
				MeasureTreeNode type = new MeasureTreeNode(types[j]);
				field.add(type);
				AnalyzeValue[] values = types[j].getValues();
				for (int k = 0; k < values.length; k++) {
					MeasureTreeNode value = new MeasureTreeNode(values[k]);
					type.add(value);
				}
			}
		}
		
		DefaultTreeModel model = new DefaultTreeModel(root);
		if (tree != null) {
			tree.setModel(model);
			for (int i = 0; i < root.getChildCount(); i++) {
				MeasureTreeNode field = (MeasureTreeNode) root.getChildAt(i);
				tree.expandPath(new TreePath(field.getPath()));
				for (int j = 0; j < field.getChildCount(); j++) {
					MeasureTreeNode type = (MeasureTreeNode) field.getChildAt(j); 
					tree.expandPath(new TreePath(type.getPath()));
				}
			}
		}
		//设置原来选择的测度
		Enumeration enums = root.depthFirstEnumeration();
		Object o;
		MeasureTreeNode node;
		while (enums.hasMoreElements()) {
			o = enums.nextElement();
			if (o instanceof MeasureTreeNode) {
				node = (MeasureTreeNode) o;
				if (node.isLeaf()) {
					AnalyzeValue value = (AnalyzeValue) node.getUserObject();
					//如果选中了
					if (value.isShow())
						CubeUtils.setMeasureNodeSelect(node, (byte) 1);
				}
			}
		}
		return model;
	}

	/**
	 * For each used dimension that has levels, builds the tree from the series chosen by the flag
	 * and stores on each node that row's position in the middle, full, sub and analysed series; -1
	 * marks a position that was not looked up. All nodes are then cleared and selected again: only
	 * the leaves inside the slice, or everything when the dimension has no slice. Finally each
	 * dimension's top is marked with setTop.
	 */
	public static DefaultTreeModel generateSlicedTreeModel(BaseConfig config, JTree tree, int hSeriesSeqFlag) {
	//hSeriesSeqFlag: 2:HSeries4Analyze, 3:MiddleHSeries, 其他:HSeriesSub
		if (config == null)
			return null;

		DimensionDefine[] dds = config.getDimensionDefine();
		if (dds == null) 
			return null;

		int length = dds.length;

		DefaultMutableTreeNode root = new DefaultMutableTreeNode("选择数据项");
		Date d1 = new Date();
		for (int i = 0; i < length; i++) {
			//1. 第一层树结点
			if (!dds[i].isUsed())
				continue;

			String colName = dds[i].getColName();
			Sequence hSeries = dds[i].getOriginalHSeries();
			String[] hNames = hSeries.getLevelInfo();
			if (hNames == null || hNames.length == 0)
				continue;

			CubeTreeNode colNode = new CubeTreeNode(colName, null);
			root.add(colNode);
			
			Sequence hSeriesSub =
					(hSeriesSeqFlag == 3) ?
							dds[i].getMiddleHSeries()
							: 
								hSeriesSeqFlag == 2 
								? dds[i].getHSeries4Analyze(config.isReallySlice(), true) 
								: dds[i].getHSeriesSub();

			// 2. 层树
			int[] seqs = new int[hSeriesSub.getLevelInfo().length];
			Record r;
			for (int j = 1; j <= hSeriesSub.count(); j++) {
				r = (Record) hSeriesSub.get(j);
				int seqInMtx = -1;
				int seqInHSeries = -1;
				int seqInSub = -1;
				int seqInAnalyze = -1;
				
				// slice reads seqInHSeries from the leaves, and adjustDimensionTop reads
				// seqInAnalyze, so trees meant for those calls must be built with a flag other
				// than 3, or with flag 2 respectively.
				seqInMtx = dds[i].getMiddleHSeries().firstIndexOf(r);
				if (hSeriesSeqFlag != 3) {
					seqInHSeries = dds[i].getHSeries().firstIndexOf(r);
					seqInSub = dds[i].getHSeriesSub().firstIndexOf(r);
					if (hSeriesSeqFlag == 2) //2:HSeries4Analyze
						seqInAnalyze = dds[i].getHSeries4Analyze(config.isReallySlice(), true).firstIndexOf(r);
					
				}
				addRowNodes(colNode, r, seqInMtx, seqInHSeries, seqInSub, seqInAnalyze, hSeriesSub.getLevelInfo(), seqs);
			}

			Enumeration en;
			CubeTreeNode checkNode;
			//3. 先将所有树结点都置为非选中状态
			en = colNode.depthFirstEnumeration();
			while (en.hasMoreElements()) {
				checkNode = (CubeTreeNode) en.nextElement();
				checkNode.setSelectedState(CubeTreeNode.NOT_SELECTED);
			}
			// isInSlice lists members at the bottom level of the original series and compares each
			// leaf with them.
			String lastHName = hNames[hNames.length - 1];
			
			Sequence slicedSeries = dds[i].getSlicedSeries();
			if (slicedSeries != null && slicedSeries.count() != 0) 
			{
				//有切片时只选中切片范围内的叶子结点，并更新其祖先结点的状态
				en = colNode.depthFirstEnumeration();
				CubeTreeRecord record = null;
				while (en.hasMoreElements()) {
					checkNode = (CubeTreeNode) en.nextElement();
					record = checkNode.getCubeTreeRecord();
					if (record != null) {
						// Only leaves are tested; after each selected leaf, updateAncestorStates
						// recomputes every ancestor, so the final states reflect all leaves
						// selected so far.
						if (checkNode.isLeaf() && isInSlice(dds[i], checkNode, lastHName)) {
							checkNode.setSelectedState(CubeTreeNode.SELECTED);
							updateAncestorStates(checkNode);
						}
					}
				}
			} else {//没有切片时将维度结点及其孩子结点全部选中
				colNode.setSelectedState(CubeTreeNode.SELECTED);
				setSubNodesSelected(colNode, CubeTreeNode.SELECTED);
			}
		}
		Date d2 = new Date();
		Logger.debug("create tree time --- " + (d2.getTime() - d1.getTime()));
		DefaultTreeModel model = new DefaultTreeModel(root);
		if (tree != null)
			tree.setModel(model);
		for (int i = 0; i < root.getChildCount(); i++) {
			CubeTreeNode sub = (CubeTreeNode) root.getChildAt(i);
			DimensionDefine[] ddsTmp = config.getDimensionDefine();
			for (int j = 0; j < dds.length; j++) {
				// Defines are matched to dimension nodes by exact column name so that each node
				// gets its own top level and sequence.
				if (ddsTmp[j].getColName().equals(sub.getColName())) {
					setTop(sub, ddsTmp[j].getTopLevel(), ddsTmp[j].getTopSeq(), tree);
				}
			}
		}
		return model;
	}

	public static DefaultTreeModel generateSlicedTreeModel(BaseConfig config) {
		// Flag 1 builds the tree from the sub series and installs it in no JTree.
		return generateSlicedTreeModel(config, null, 1);
	}

	/**
	 * 获取水平或垂直方向上参与分析的维度的列名
	 * @param config
	 * @param isHorizon
	 * @return
	 */
	public static String[] getColNames(BaseConfig config, boolean isHorizon) {
		// Returns the column names of the analysed dimensions in analyze index order, or an empty
		// array when there are none.
		byte type;
		if (isHorizon)
			type = CubeUtils.EXTRACT_HANALYZED;
		else 
			type = CubeUtils.EXTRACT_VANALYZED;
		DimensionDefine[] dds = extractDimensionDefines(config.getDimensionDefine(), type);
		Section names = new Section();
		if (dds == null)
			return names.toStringArray();
		for (int i = 0; i < dds.length; i++)
			names.addSection(dds[i].getColName());
		
		return names.toStringArray();
	}

	/**
	 * 根据分组记录生成对象的唯一标志
	 * @param tableObject
	 * @param colName
	 * @param record
	 * @return
	 */
	public static Object getCubeTreeNodeKey(String tableObject, String colName, CubeTreeRecord record) {
		//tableObject为所引用的表对象名，可为空
		String key = "";
		// Concatenates the table object name when present, the column name and each value's text,
		// with Record values written as r[name field value]. Example: no table, column region,
		// values East and 3 give regionEast3.
		if (tableObject != null)
			key +=tableObject;
		key += colName;
		String[] aNames = record.getColumns();
		Object o;
		for (int i = 0; i < aNames.length; i++) {
			o = record.getFieldValue(aNames[i]);
			if (o instanceof Record) {
				Record r = (Record) o;
				key += "r[" + r.getNameFieldValue() + "]";				
			} else {
				key += o.toString();
			}
		}
		return key;
	}

	public static DimensionDefine getDimensionDefine(DimensionDefine[] dds, String colName) {
		// Lookup is case-insensitive, as in dimensionIndex, and null means no define matched.
		int index = dimensionIndex(dds, colName);
		if (index == -1)
			return null;
		return dds[index];
	}

	public static void getDimensionTop(BaseConfig config, CubeTreeNode node, DefaultTreeModel model, HashMap map) {
		// Follows the same walk and matching as adjustDimensionTop but leaves config unchanged and
		// records "level_seq" per column name in map, outer dimensions included. Example: a match
		// on pivot layer index 1 with seq 4 stores "2_4".
		if (node == null) return;
		String col = node.getColName();
		TreeNode p = node.getParent();
		while (p != null && p instanceof CubeTreeNode) {
			CubeTreeNode curr = (CubeTreeNode) p;
			if (curr.getColName().equals(col)) {
				p = p.getParent();
				continue;
			} else {
				getDimensionTop(config, curr, model, map);
				break;
			}
		}
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
		CubeTreeNode ctn;
		for (int i = 0; i < root.getChildCount(); i++) {
			ctn = (CubeTreeNode) root.getChildAt(i);
			if (ctn.getColName().equals(node.getColName())) {
				DimensionDefine dd = config.getDim(node.getColName());
				Record r = (Record) dd.getHSeries4Analyze(config.isReallySlice(), true) .get(node.getCubeTreeRecord().getSeqInAnalyze());
				Enumeration enums = ctn.depthFirstEnumeration();
				CubeTreeNode curr;
				int level;
				level = dd.getPivotLayerIndex(node.getCubeTreeRecord().getHierarchyName());
				while (enums.hasMoreElements()) {
					Object o = enums.nextElement();
					curr = (CubeTreeNode) o;
						
					if (curr.getCubeTreeRecord() == null)
						continue;
					if (dd.getPivotLayerIndex(curr.getCubeTreeRecord().getHierarchyName()) != level)
						continue;
					if (matchesRecord(curr.getCubeTreeRecord(), r)) {
						// 记录为"层次_序号"
						map.put(node.getColName(), (level + 1) + "_" + curr.getCubeTreeRecord().getSeq());
						break; 
					}
				}
			}
		}
		
	}

	/**
	 * 获取指定维度的层次序列
	 * @param config
	 * @param colName
	 * @return
	 */
	public static Sequence getHSeries(BaseConfig config, String colName) {
		// Returns the sub series of the named dimension, or null when config has no define for it.
		DimensionDefine dd = CubeUtils.getDimensionDefine(config.getDimensionDefine(), colName);
		if (dd == null)
			return null;
		return dd.getHSeriesSub();
	}

	/**
	 * 返回层次序列中有效记录的序号；某层为空的记录，只有在其上层值与前后记录都不同时才保留
	 */
	public static Sequence getMtxNullSeries(Sequence hSeries) {
		// For each row, finds the first level that is null or empty; rows without one are kept,
		// and rows blank at the first level are dropped. For a blank at a deeper level, the texts
		// of the levels above are concatenated and compared with those of the previous and next
		// rows; the row is kept only if it differs from both. Example: levels [country, city] and
		// rows (A,""), (A,x), (B,"") keep positions 2 and 3. Positions are 1-based.
		Sequence s = new Sequence();
		String[] fields = hSeries.getLevelInfo();
		
		Record r;
		Record rBefore;
		Record rAfter;
		Object v;
		for (int i = 1; i <= hSeries.count(); i++) {
			r = (Record) hSeries.get(i);
			rBefore = null;
			rAfter = null;
			if (i > 1) 
				rBefore =  (Record) hSeries.get(i - 1);
			if (i < hSeries.count()) 
				rAfter =  (Record) hSeries.get(i + 1);

			boolean notNull = true;
			for (int j = 0; j < fields.length; j++) {
				v = r.getFieldValue(fields[j]);
				if (v == null || "".equals(v.toString())) {
					notNull = false;
					if (j != 0) {
						String curr = "";
						String before = "";
						String after = "";
						for (int k = 0; k < j; k++) {
							curr += r.getFieldValue(fields[k]);
							if (rBefore != null)
								before += rBefore.getFieldValue(fields[k]);
							if (rAfter != null)
								after += rAfter.getFieldValue(fields[k]);
						}
						if (!curr.equals(before) && !curr.equals(after)) {
							notNull = true;
						}
					}
					break;
				}
			}
				
			if (notNull)
				s.add(new Integer(i));
		}
		return s;
	}


	/**
	 * Joins names from the topmost CubeTreeNode ancestor down to the node, comma-separated,
	 * stopping at the first parent that is not a CubeTreeNode, then appends ";" and calcTitle when
	 * it is valid. Example: ancestor P, node N and title T give "P,N;T". A null or root node gives
	 * null.
	 */
	public static String getNodeFullName(CubeTreeNode node, String calcTitle) {
		if (node == null || node.isRoot())
			return null;
		String fullName = node.getName();
		while (node.getParent() instanceof CubeTreeNode && !node.isRoot()) {
			node = (CubeTreeNode) node.getParent();
			fullName = node.getName() + "," + fullName;
		}
		
		if (StringUtils.isValidString(calcTitle))
			fullName +=  ";" + calcTitle;
		
		return fullName;
	}

	public static Sequence getNodePosInfoes(CubeTreeNode node, Sequence hSeries) {
		// Collects every 1-based row position that matches the node's record on all of its
		// columns: Record values are compared by getSeq and others by text, and a null in the row
		// means no match. Only the node's own levels are compared, so an upper-level node can
		// match many rows.
		Sequence poses = new Sequence();
		int rowCount = hSeries.count();
		CubeTreeRecord r = node.getCubeTreeRecord();
		String[] names = r.getColumns();
		Object[] allValues = r.getValues();
		Record record;
		Object o;
		boolean find;
		int colCount = allValues.length;
		int index = -1;
		for (int i = 1;i <= rowCount; i++) {
			index = i;
			record = (Record) hSeries.get(index);
			find = true;
			for (int j = 0; j < colCount; j++) {
				o = record.getFieldValue(names[j]);
				if (o == null) {
					find = false;
					break;
				}
				if (o instanceof Record) {
					if (((Record) o).getSeq() != ((Record) allValues[j]).getSeq()) {
						find = false;
						break;
					}
				} else {
					if (!o.toString().equals(allValues[j].toString())) {
						find = false;
						break;
					}
				}
			}
			if (find)
				poses.add(new Integer(index));
		}
		return poses;
	}

	



	/**
	 * Takes the positions of selected leaves within hSeries in depth-first order, then sorts them;
	 * a leaf with no matching row contributes 0.
	 */
	private static Sequence collectSlicedSeries(Sequence hSeries, CubeTreeNode colNode) {
		Sequence sliceSeries = new Sequence();
		CubeTreeNode node;
		Enumeration nodes = colNode.depthFirstEnumeration();
		// 深度优先遍历树
		while (nodes.hasMoreElements()) {
			node = (CubeTreeNode) nodes.nextElement();
			if (node.getCubeTreeRecord() == null)
				continue;
			// 如果树结点是选中的，计算出对应的结点序列号，放入slicedSeries
			if (node.isLeaf() && node.getSelectedState() == CubeTreeNode.SELECTED) {
				sliceSeries.add(new Integer(indexOfRecord(hSeries, node.getCubeTreeRecord())));
			}
		}
		return sliceSeries.sort("");
	}
	
	
	/**
	 * Returns the level after hName, or null when hName is the last level or not among the names.
	 */
	private static String nextHierarchyName(String hName, String[] hNames) {
		for (int i = 0; i < hNames.length; i++) {
			if (hNames[i].equals(hName) && i != hNames.length - 1) 
				return hNames[i + 1];
		}
		return null;
	}
	
	/**
	 * Looks at children in order: the first SELECTED child is returned at once, while the first
	 * DONT_CARE child is searched and its result returned even when that result is null, so later
	 * siblings are never reached.
	 */
	private static CubeTreeNode findTipNode(CubeTreeNode node) {
		CubeTreeNode colNode;
		for (int i = 0; i < node.getChildCount(); i++) {
			colNode = (CubeTreeNode) node.getChildAt(i);
			if (colNode.getSelectedState() == CubeTreeNode.DONT_CARE) {
				return findTipNode(colNode);
			} else if (colNode.getSelectedState() == CubeTreeNode.SELECTED) {
				return colNode;
			}
		}
		
		return null;
	}

	/**
	 * Only a CubeCell holding a tree node can be expandable; any other cell gives false.
	 */
	public static boolean isCellExpandable(CellSet cellSet, int row, short col) {
		INormalCell nc = cellSet.getCell(row, col);
		if (nc instanceof CubeCell) {
			CubeCell cc = (CubeCell) nc;
			CubeTreeNode node = cc.getCubeTreeNode();
			if (node != null) {
				return node.isExpandable();
			}
		}
		return false;
	}

	/**
	 * 判断record是否是ancestor的子结点
	 * @param ancestor
	 * @param record
	 * @return
	 */
	public static boolean isDescendant(CubeTreeRecord ancestor, CubeTreeRecord record) {
		// Compares only the ancestor's columns; because deeper records repeat the upper-level
		// columns, a child record matches, and so does a record equal to the ancestor. Record
		// values are compared by getSeq and others by equals, and a null on either side gives
		// false.
		String[] colNames = ancestor.getColumns();
		int count = colNames.length;
		for (int i = 0; i < count; i++) {
			Object o1 = ancestor.getFieldValue(colNames[i]);
			Object o2 = record.getFieldValue(colNames[i]);
			if (o1 == null || o2 == null)
				return false;
			if (o1 instanceof  Record && o2 instanceof Record) {
				if (((Record) o1).getSeq() != ((Record) o2).getSeq())
					return false;				
			} else {
				if (!o1.equals(o2)) 
					return false;
			}
		}
		return true;
	}

	/**
	 * 判断node是否在dd切片划定的范围内
	 * @param dd
	 * @param node
	 * @param hName
	 * @return
	 */
	private static boolean isInSlice(DimensionDefine dd, CubeTreeNode node, String hName) {
		// Without a slice everything counts as inside. Otherwise the members at hName are listed
		// from the analysed series, and the node is inside when recordEquals matches it with any
		// of them.
		CubeTreeRecord[] selectedMembers;
		CubeTreeRecord r1, r2;
		Sequence slicedSeries = dd.getSlicedSeries();
		if (slicedSeries == null)
			return true;
		
		selectedMembers = listHierarchyMembers(dd, hName, dd.getHSeries4Analyze(true, false));
		
		for (int i = 0; i < selectedMembers.length; i++) {
			r1 = node.getCubeTreeRecord();
			r2 = selectedMembers[i];
			if (recordEquals(r1, r2))
				return true;
		}
		//只要有一个匹配上就是在切片范围内
		return false;
	}

	public static boolean isUsedSubNode(Object key) {
		return subNodeCache.get(key) != null;
	}
	
	/**
	 * @param levelPos
	 * @param count
	 * @return
	 */
	public static Sequence levelPos(Sequence levelPos, int count) {
		// Turns ascending 1-based group start positions into a map from each row position to its
		// group number. Example: starts [1, 3, 4] with count 5 give [1, 1, 2, 3, 3]; the last
		// group runs through count.
		Sequence result = new Sequence();		
		for (int i = 1; i <= levelPos.count(); i++) {
			int begin = ((Integer) levelPos.get(i)).intValue();
			int end;
			if (i == levelPos.count()) {
				end = count + 1;
			} else {
				end = ((Integer) levelPos.get(i + 1)).intValue();
			}
			
			for (int j = begin; j < end; j++) {
				result.set(j, new Integer(i));				
			}				
		}
		return result;
	}

	public static CubeTreeNode[] listDiffDimParentNode(CubeTreeNode node) {
		// Walks up from node and keeps a node each time the column name changes, so the deepest
		// node of each dimension is listed first. Example: starting at a city node under a region
		// node under a year node gives [city, year].
		ArrayList al = new ArrayList();
		String colName = null;
		while (node != null) {
			if (colName == null || !node.getColName().equals(colName)) {
				colName = node.getColName();
				al.add(node);
			}
			if (!(node.getParent() instanceof CubeTreeNode)) 
				break;
			node = (CubeTreeNode) node.getParent();		
		}
		return convertCubeTreeNode(al);
	}

	
	public static CubeTreeRecord[] listHierarchyMembers(DimensionDefine dd, CubeTreeRecord ancestor, String hierarchyName, boolean caseSlice, boolean allLayer, HashMap layerCache) {
		// The cache key joins the level name with both flags, for example month, false and true
		// give "monthfalsetrue". The cache holds the unfiltered list; each call filters it to
		// descendants of ancestor, or takes all members when ancestor is null, and drops records
		// with any null field. An empty result is returned as null rather than an empty array.
		CubeTreeRecord[] hierarchyMembers = null;
		String key = hierarchyName + caseSlice + allLayer;
		if (layerCache.get(key) != null) {
			hierarchyMembers = (CubeTreeRecord[]) layerCache.get(key);
		} else {
			hierarchyMembers = listHierarchyMembers(dd, hierarchyName, allLayer ? dd.getHSeriesSub() : dd.getHSeries4Analyze(caseSlice, true));
			layerCache.put(key, hierarchyMembers);
		}
		
		boolean hasNulValue;
		
		ArrayList al = new ArrayList();
		for (int i = 0; i < hierarchyMembers.length; i++) {
			CubeTreeRecord r = hierarchyMembers[i];
			if (ancestor == null || isDescendant(ancestor, r)) {
				hasNulValue = false;

				int count = r.getFieldCount();
				for (int j = 0; j < count; j++) {
					if (r.getFieldValue(j) == null) {
						hasNulValue = true;						
						break;
					}
				}
				if (!hasNulValue) {
					al.add(r);
				}
			}			
		}
		if (al.size() == 0) 
			return null;
		
		CubeTreeRecord[] hMembers = new CubeTreeRecord[al.size()];
		for (int i = 0; i < al.size(); i++) 
			hMembers[i] = (CubeTreeRecord) al.get(i);
		
		return hMembers;
	}

	
	public static CubeTreeRecord[] listHierarchyMembers(DimensionDefine dd, String hName, Sequence destSeries) {
		// Level names run from the top of the original series down to hName. plevel gives the
		// destSeries rows on that level; each row becomes a record whose seq is its 1-based rank
		// among them and whose seqInHSeries is its first position in the define's full series.
		String[] hNames = listHierarchyNames(dd.getOriginalHSeries(), hName);
		Sequence indexes = destSeries.plevel(hNames[hNames.length - 1]);

		CubeTreeRecord[] ctrs = new CubeTreeRecord[indexes.length()];
		for (int i = 1; i <= indexes.length(); i++) {
			int n = ((Number) indexes.get(i)).intValue();
			Record r = (Record) destSeries.get(n);
			CubeTreeRecord ctr = new CubeTreeRecord();
			ctr.setColumns(hNames);
			Object[] vs = new Object[hNames.length];
			for (int j = 0; j < hNames.length; j++) 
				vs[j] = r.getFieldValue(hNames[j]);

			ctr.setValues(vs);
			ctr.setSeq(i);
			ctr.setSeqInHSeries(dd.getHSeries().firstIndexOf(r));
			ctrs[i - 1] = ctr;
		}
		return ctrs;
	}
	
	/**
	 * 列出指定分析字段在指定层次处属于ancestor且各字段值都不为空的数据
	 * @param dd
	 * @param ancestor
	 * @param hierarchyName
	 * @param ctx
	 * @param layerCache
	 */
	public static CubeTreeRecord[] listHierarchyMembers2(Dimension dd, CubeTreeRecord ancestor, String hierarchyName, Context ctx, HashMap layerCache) {
		// Filters like the DimensionDefine version, but the cache key is the level name alone, and
		// a null ancestor accepts every member.
		CubeTreeRecord[] hierarchyMembers = null;
		if (layerCache.get(hierarchyName) != null) {
			hierarchyMembers = (CubeTreeRecord[]) layerCache.get(hierarchyName);
		} else {
			hierarchyMembers = listHierarchyMembers2(dd, hierarchyName, ctx);
			layerCache.put(hierarchyName, hierarchyMembers);
		}
		boolean hasNulValue;
		
		ArrayList al = new ArrayList();
		for (int i = 0; i < hierarchyMembers.length; i++) {
			CubeTreeRecord r = hierarchyMembers[i];
			// 测试是否是ancestor的合法子结点
			if (ancestor == null || isDescendant(ancestor, r)) {
				hasNulValue = false;

				int count = r.getFieldCount();
				for (int j = 0; j < count; j++) {
					if (r.getFieldValue(j) == null) {
						hasNulValue = true;						
						break;
					}
				}
				if (!hasNulValue) {
					al.add(r);
				}
			}			
		}
		
		if (al.size() == 0) 
			return null;
		
		CubeTreeRecord[] hMembers = new CubeTreeRecord[al.size()];
		for (int i = 0; i < al.size(); i++) 
			hMembers[i] = (CubeTreeRecord) al.get(i);
		
		return hMembers;
	}

	/**
	 * 列出维度层次序列在指定层次处的所有成员
	 * */
	public static CubeTreeRecord[] listHierarchyMembers2(Dimension dd, String hName, Context ctx) {
		// Works like the DimensionDefine version, except that the source is the Dimension's own
		// series evaluated in ctx and ranks and positions both refer to that series.
		Sequence hSeries = dd.getHSeries(ctx); 
		String[] hNames = listHierarchyNames(hSeries, hName);//存放当前层次及其以上各层
		Sequence indexes = hSeries.plevel(hNames[hNames.length - 1]);

		CubeTreeRecord[] ctrs = new CubeTreeRecord[indexes.length()];
		for (int i = 1; i <= indexes.length(); i++) {
			int n = ((Number) indexes.get(i)).intValue();
			Record r = (Record) hSeries.get(n);
			CubeTreeRecord ctr = new CubeTreeRecord();
			ctr.setColumns(hNames);
			Object[] vs = new Object[hNames.length];
			for (int j = 0; j < hNames.length; j++) 
				vs[j] = r.getFieldValue(hNames[j]);

			ctr.setValues(vs);
			ctr.setSeq(i);
			// ctr的seqInHSeries 在hSeries里面是第几个
			ctr.setSeqInHSeries(hSeries.firstIndexOf(r));
			ctrs[i - 1] = ctr;
		}
		return ctrs;
	}
	
	
	public static String[] listHierarchyNames(Sequence hSeries, String hName) {
		// Returns the level names down to and including hName, or all of them when hName is
		// absent. Example: [year, quarter, month] with "quarter" gives [year, quarter].
		String[] levelNames = hSeries.getLevelInfo();
		Section hNames = new Section();
		String name;
		
		for (int i = 0; i < levelNames.length; i++) {
			name = levelNames[i];
			hNames.addSection(name);
			if (name.equals(hName)) 
				break;
		}
		return hNames.toStringArray();
	}

	private static Record unwrapRecord(Record r) {
		// A record whose only normal field is a non-empty Sequence is replaced by the element
		// returned by s.ifn(); any other record is returned as is.
		if (r.getNormalFieldCount() == 1 && r.getFieldValue(0) instanceof Sequence) {
			Sequence s = (Sequence) r.getFieldValue(0);
			if (s != null && s.count() > 0)
				r = (Record) s.ifn();
		}
		return r;
	}

	/**
	 * to test two CubeTreeRecords are equal. if any field in r1 is not equal field in r2, return false, otherwise return true;
	 * if a field of r1 is null, the same field of r2 must be null, otherwise return false
	 * @param r1
	 * @param r2
	 * @return
	 */
	public static boolean recordEquals(CubeTreeRecord r1, Object r2) {
		// r2 may be a Record or a CubeTreeRecord, and only r1's columns are compared, so extra
		// fields in r2 are ignored. Any exception, such as a ClassCastException for another type
		// of r2, yields false.
		try {
			String[] nNames = r1.getColumns();
			for (int i = 0; i < nNames.length; i++) {
				Object o1 = r1.getFieldValue(nNames[i]);			
				Object o2;
				if (r2 instanceof Record) {
					o2 = ((Record) r2).getFieldValue(nNames[i]);
				} else {
					o2 = ((CubeTreeRecord) r2).getFieldValue(nNames[i]);
				}
				if (o1 == null) {
					if (o2 != null) 
						return false;				
				} else {
					if (!o1.equals(o2))
						return false;
				}
			}
			return true;		
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean setCellExpanded(CellSet cellSet, int row, short col) {
		// Toggles the expanded flag of the cell's node and returns what setExpanded returns; cells
		// without a CubeCell node give false.
		INormalCell nc = cellSet.getCell(row, col);
		if (nc instanceof CubeCell) {
			CubeCell cc = (CubeCell) nc;
			CubeTreeNode node = cc.getCubeTreeNode();
			if (node != null) {
				return node.setExpanded(!node.isExpanded());
			}
		}
		return false;
	}

	/**
	 * 根据树结点上的置顶节点，重新设置维度的置顶层次和序号
	 * @param dd
	 * @param colNode
	 */
	private static void setDimensionTopFromTree(DimensionDefine dd, CubeTreeNode colNode) {
		// Applies every node flagged as top, in depth-first order, so when several are flagged the
		// last one processed wins. A dimension node sets level and seq to 0; any other node takes
		// its hierarchy level, and seq counts the nodes on that level, from the dimension node
		// onward, up to and including it. Example: nodes on level 2 visited as a, b, node give seq
		// 3.
		CubeTreeNode node, dimRoot, tmp;
		int level, seq;
		Enumeration nodes  = colNode.depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			node = (CubeTreeNode) nodes.nextElement();
			if (node.isTop()) {
				if (node.getCubeTreeRecord() == null) {
					dd.setTopLevel(0);
					dd.setTopSeq(0);
					dd.refreshTopSeries();
					continue;
				}
				level = node.getHierarchyLevel(); // 层次结点的深度号<表示置顶对象所在的层次>
				dd.setTopLevel(level);
				 // 取得维度结点（无对应记录）
				dimRoot = (CubeTreeNode) node.getParent();
				while (dimRoot.getCubeTreeRecord() != null) {
					dimRoot = (CubeTreeNode) dimRoot.getParent();
				}

				Enumeration enums = dimRoot.depthFirstEnumeration();
				// 取得所选被置顶对象的树结点在同层中的序号
				seq = 0;
				while (enums.hasMoreElements()) {
					tmp = (CubeTreeNode) enums.nextElement();
					if (tmp != dimRoot && tmp.getHierarchyLevel() == level)
						seq++;
					if (tmp == node) {
						dd.setTopSeq(seq);
						break;
					}
				}
				dd.refreshTopSeries();
			}
		}
	}
	
	/**
	 * Sets the node and all its descendants to state and mirrors it into AnalyzeValue.show. Each
	 * ancestor then takes the largest state value among its children, turned into DONT_CARE when
	 * that value is SELECTED but not every child is selected.
	 */
	public static void setMeasureNodeSelect(MeasureTreeNode node, byte state) {
		MeasureTreeNode pNode;
		//度量节点对象本身的状态
		node.setSelectedState(state);
		if (node.getUserObject() instanceof AnalyzeValue) {
			((AnalyzeValue) node.getUserObject()).setShow(state == MeasureTreeNode.SELECTED);
		}
		setSubNodesSelected(node, state);// 从当前度量节点开始孩子结点设置
		MeasureTreeNode tempNode = node;// 初始化将tempNode设置为当前度量节点
		while (tempNode.getParent() instanceof MeasureTreeNode) {// 只要父亲节点是度量节点
			pNode = (MeasureTreeNode) tempNode.getParent();// 取得父亲节点
			byte tempState = MeasureTreeNode.NOT_SELECTED;// 初始化父亲节点状态
			boolean selected = true;
			// 遍历父亲节点的所有孩子节点
			for (int i = 0; i < pNode.getChildCount(); i++) {
				// 当前孩子节点是否是选中
				MeasureTreeNode subNode = (MeasureTreeNode) pNode.getChildAt(i);
				if (subNode.getSelectedState() != MeasureTreeNode.SELECTED) {
					selected = false;
				}
				
				if (subNode.getSelectedState() > tempState) 
					tempState = subNode.getSelectedState();
			}

			if (tempState == MeasureTreeNode.SELECTED && !selected)// 孩子节点没有全部选中
				tempState = MeasureTreeNode.DONT_CARE;// 父亲节点置为部分选中
			pNode.setSelectedState(tempState);
			tempNode = pNode;// 继续向上处理
		}
	}
	
	/**
	 * Walks up from the given node: a parent becomes SELECTED only when every child is SELECTED,
	 * and DONT_CARE otherwise, so no ancestor of a selected leaf stays NOT_SELECTED.
	 */
	private static void updateAncestorStates(CubeTreeNode pNode) {
		CubeTreeNode parent, child;
		boolean allSelected;
		while (pNode.getParent() instanceof CubeTreeNode) {
			parent = (CubeTreeNode) pNode.getParent();
			allSelected = true;
			// 遍历父亲节点的所有孩子节点
			for (int i = 0; i < parent.getChildCount(); i++) {
				// 当前孩子节点是否是选中
				child = (CubeTreeNode) parent.getChildAt(i);
				if (child.getSelectedState() != CubeTreeNode.SELECTED) {
					allSelected = false;
					break;
				}
			}
			// 所有孩子节点都是选中的才将父节点设置为选中状态，否则为部分选中
			if (allSelected) {
				parent.setSelectedState(CubeTreeNode.SELECTED);
			} else {
				parent.setSelectedState(CubeTreeNode.DONT_CARE);
			}			
			pNode = parent;
		}
	}
	
	/**
	 * @param pNode
	 * @param state
	 */
	public static void setSubNodesSelected(MeasureTreeNode pNode, byte state) {
		//孩子结点的状态直接和父亲保持一致,除了他自己
		for (int i = 0; i < pNode.getChildCount(); i++) {
			// Recursion sets the whole subtree and mirrors the state into each AnalyzeValue.show.
			MeasureTreeNode subNode = (MeasureTreeNode) pNode.getChildAt(i);
			subNode.setSelectedState(state);
			if (subNode.getUserObject() instanceof AnalyzeValue) {
				((AnalyzeValue) subNode.getUserObject()).setShow(state == MeasureTreeNode.SELECTED);
			}
			setSubNodesSelected(subNode, state);
		}
	}
	
	/**
	 * @param pNode
	 * @param state
	 */
	public static void setSubNodesSelected(CubeTreeNode pNode, byte state) {
		//孩子结点的状态直接和父亲保持一致,除了他自己
		for (int i = 0; i < pNode.getChildCount(); i++) {
			// Recursion gives every descendant the same state; the node passed in keeps its own.
			CubeTreeNode subNode = (CubeTreeNode) pNode.getChildAt(i);
			subNode.setSelectedState(state);
			setSubNodesSelected(subNode, state);
		}
	}

	/**
	 * @param node
	 * @param topLevel
	 * @param topSeq
	 * @param tree
	 */
	public static void setTop(CubeTreeNode node, int topLevel, int topSeq, JTree tree) {
		// Climbs to the dimension node, the first ancestor without a record, then scans its
		// subtree depth-first. The dimension node is top only when topLevel is 0; a member node is
		// top when both its level and seq match, and its parent path is expanded; any other node
		// that was top is cleared. nodeChanged lets the tree repaint each node that was touched.
		CubeTreeNode subNode, ddNode;
		ddNode = node;
		while (ddNode.getCubeTreeRecord() != null) { // 查找对应的非层次树结点（即维度结点：无对应记录）
			ddNode = (CubeTreeNode) ddNode.getParent();
		}
		// 遍历树，将指定的被置顶树结点置顶，其他结点置为非置顶状态
		Enumeration enums = ddNode.depthFirstEnumeration();
		DefaultTreeModel model = null;
		if (tree != null)
			model = (DefaultTreeModel) tree.getModel();			
		while (enums.hasMoreElements()) {
			subNode = (CubeTreeNode) enums.nextElement();
			if (subNode.getCubeTreeRecord() == null) {
				if (topLevel == 0) {
					subNode.setTop(true);
				} else {
					subNode.setTop(false);
				}
				if (model != null)
					model.nodeChanged(subNode);
				continue;
			}
			if (subNode.getHierarchyLevel() == topLevel
					&& subNode.getCubeTreeRecord().getSeq() == topSeq) {
				subNode.setTop(true);
				if (model != null)
					model.nodeChanged(subNode);
				if (tree != null && subNode.getParent() != null && subNode.getParent() instanceof CubeTreeNode)
					tree.expandPath(new TreePath(((CubeTreeNode) subNode.getParent()).getPath()));
			} else if (subNode.isTop()) {
				if (model != null)
					model.nodeChanged(subNode);
				subNode.setTop(false);
			}
		}
	}

	/**
	 * 切片配置操作
	 * @param config
	 * @param root
	 */
	public static void slice(BaseConfig config, DefaultMutableTreeNode root) {
		// 遍历二维结点的所有孩子
		for (int i = 0; i < root.getChildCount(); i++) {
			// Each dimension records its leaves' seqInHSeries in depth-first order as its
			// hierarchy order. A partially selected dimension gets the sorted positions of its
			// selected leaves in the sub series as its slice; a fully selected or fully cleared
			// one has its slice removed. After the top is taken from the tree, analyze indexes are
			// closed up as needed, and reCalcMatrix runs once after all dimensions.
			CubeTreeNode colNode = (CubeTreeNode) root.getChildAt(i);
			String colName = colNode.getColName();// 得到colNode的对应分析字段名
			// 找到colName对应分析字段的DimensionDefine对象
			DimensionDefine dd = getDimensionDefine(config.getDimensionDefine(), colName);
			Enumeration enums = colNode.depthFirstEnumeration();
			Sequence all = new Sequence();
			while (enums.hasMoreElements()) {
				CubeTreeNode curr = (CubeTreeNode) enums.nextElement();
				if (curr.getChildCount() == 0) {
					all.add(new Integer(curr.getCubeTreeRecord().getSeqInHSeries()));
				}
			}
			dd.setHSeriesOrder(all);
			
			if (colNode.getSelectedState() == CubeTreeNode.DONT_CARE) { // 如果是部分选中的维度结点，收集选中叶子结点的序号作为切片
				Sequence hSeries = dd.getHSeriesSub();				
				Sequence slicedSeries = collectSlicedSeries(hSeries, colNode);
				dd.setSlicedSeries(slicedSeries);
			} else {
				dd.setSlicedSeries(null);
			}
			byte vIndex = dd.getVAnalyzeIndex();
			byte hIndex = dd.getHAnalyzeIndex();
			setDimensionTopFromTree(dd, colNode);
			
			if (vIndex > 0 && dd.getVAnalyzeIndex() == 0)
				adjustAnalyzeIndex(config, vIndex, true);							
			if (hIndex > 0 && dd.getHAnalyzeIndex() == 0)
				adjustAnalyzeIndex(config, hIndex, false);							
		}		
		config.reCalcMatrix();
	}
	
	
	/**
	 * 将指定节点的一级子节点按键存入缓存
	 * @param node
	 */
	public static void storeSubNode(CubeTreeNode node, boolean expand) {
		// Keys are computed for each direct child, but the cache is written only when expand is
		// true; a null node does nothing.
		if (node == null)
			return;
		
		CubeTreeNode subNode;
		Object key;
		for (int i = 0; i < node.getChildCount(); i++) {
			subNode = (CubeTreeNode) node.getChildAt(i);
			
			key = getCubeTreeNodeKey(subNode.getTableObjectName(), subNode.getColName(), subNode.getCubeTreeRecord());
			if (expand)
				subNodeCache.put(key, subNode);
		}
	}
	
	public static void tip(BaseConfig config, DefaultMutableTreeNode root) {
		// 遍历二维结点的所有孩子
		for (int i = 0; i < root.getChildCount(); i++) {
			CubeTreeNode colNode = (CubeTreeNode) root.getChildAt(i);
			String colName = colNode.getColName();// 得到colNode的对应分析字段名
			
			// 找到colName对应分析字段的DimensionDefine对象
			DimensionDefine dd = getDimensionDefine(config.getDimensionDefine(), colName);
			if (colNode.getSelectedState() == CubeTreeNode.DONT_CARE) {
				CubeTreeNode tip = findTipNode(colNode);
				dd.setTopLevel(tip.getHierarchyLevel());
				dd.setTopSeq(tip.getCubeTreeRecord().getSeq());
				dd.refreshTopSeries();
			} else {
				dd.setTopLevel(0);
				dd.setTopSeq(0);
				dd.refreshTopSeries();
			}
		}
	}

}
