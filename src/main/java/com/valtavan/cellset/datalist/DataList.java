/*
 * Lays a row-and-column cell template over a sequence of records and treats it as a banded list.
 * initBands splits the rows into runs of equal row level and classifies each run as page header,
 * group header, detail, group tail or page footer, while the sequence's tree of LevelNode groups
 * says which records each group instance covers. A list position is a RowID pairing a template
 * source row with the record its band is evaluated at; getNextRowID and getPrevRowID step through
 * positions one band instance at a time, and getAbsoluteIndex and getRowIDAt convert to and from a
 * 1-based count in which each band instance counts once. Cell evaluation shares one mutable state,
 * currentCell plus the sequence's current record, so every evaluating method sets both first, and
 * only getCellValue and getCellValues restore them afterwards. setSequence must run before any
 * record work, because it rebuilds the field-name map, resets the compute stack and builds the
 * group tree.
 */
package com.valtavan.cellset.datalist;

import com.valtavan.cellset.BaseCell;
import com.valtavan.cellset.BaseReport;
import com.valtavan.cellset.CSS;
import com.valtavan.cellset.CSSManager;
import com.valtavan.cellset.IColCell;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.IRowCell;
import com.valtavan.cellset.Pager;
import com.valtavan.cellset.common.PrintSetup;
import com.valtavan.cellset.common.ReportUtil;
import com.valtavan.cellset.series.ISeriesConfig;
import com.valtavan.common.CellLocation;
import com.valtavan.common.IntArrayList;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.ComputeStack;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.LevelNode;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;
import com.valtavan.resources.ReportMessage;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * Every grid cell is a NormalCell and every row header a RowCell, as made by the factory methods
 * near the end, and the casts throughout the class rely on that.
 */
public class DataList extends BaseReport {
	private static final long serialVersionUID = 67174404L;

	/**
	 * All bands in source-row order, indexed by their band sequence; null until initBands runs,
	 * and each band accessor checks for null, so clearing it means a rebuild on next access.
	 */
	private transient Band[] bands;

	private transient Band headerBand;
	/**
	 * Group bands from outermost (index 0) to innermost; stays null, not empty, when the template
	 * has no grouped band, so callers test for null.
	 */
	private transient GroupBand[] groupBands;
	private transient Band detailBand;
	private transient Band footerBand;

	private ISeriesConfig seriesConfig;
	private UpdateProperty updateProperty;
	private String sortAfterRetrieve;
	private String modelListener;
	private String recordChangeListener;

	/**
	 * Records being listed; its current index is the record cell expressions are evaluated
	 * against, and its root LevelNode array holds the group tree that row navigation walks.
	 */
	private transient Sequence sequence;
	/**
	 * Maps a field name to the origin cell bound to it; rebuilt by buildNameMap whenever
	 * setSequence runs.
	 */
	private transient Map cellsByName = new HashMap();

	/**
	 * Cell whose expressions are being evaluated, read back through getCurrent; evaluating code
	 * sets it together with the sequence's current record.
	 */
	private transient NormalCell currentCell;
	private transient Pager pager;
	/**
	 * Created on first use by getContext and shared with clones by deepClone.
	 */
	private transient Context context;

	/**
	 * Format byte written ahead of this class's fields by writeExternal; readExternal reads and
	 * discards it.
	 */
	private static final byte VERSION = 1;

	public DataList() {
	}

	public DataList(int rowCount, int colCount) {
		super(rowCount, colCount);
	}

	private Sequence getSequence() {
		return sequence;
	}

	/**
	 * A hidden row contributes nothing: getRowHeight returns 0 for it and width adjustment skips
	 * its cells.
	 */
	boolean isRowVisible(int row) {
		return ((RowCell)getRowCell(row)).isVisible();
	}

	NormalCell getNormalCell(int row, int col) {
		// A position inside a merged area can return a cell whose own row and column differ from
		// the position, which is why callers compare getRow and getCol with it before treating the
		// cell as new.
		return (NormalCell) cellMatrix.get(row, col);
	}

	/**
	 * Leaves the cell and record current after formatting; null means no cell at that position.
	 */
	String getCellDisplayValue(int row, int col, int recordIndex) {
		NormalCell cell = getNormalCell(row, col);
		if (cell == null) {
			return null;
		} else {
			setCurrent(cell, recordIndex);
			return cell.getFormattedValue();
		}
	}

	/**
	 * Changes only the cell; the sequence's current record is left as it was.
	 */
	void setCurrent(INormalCell cell) {
		currentCell = (NormalCell) cell;
	}

	void setPager(Pager pager) {
		this.pager = pager;
	}

	/**
	 * Sets both halves of the evaluation state; the sequence must be non-null.
	 */
	private void setCurrent(NormalCell cell, int recordIndex) {
		currentCell = cell;
		sequence.setCurrent(recordIndex);
	}

	float getRowHeight(RowID rowID) {
		return getRowHeight(rowID.getSourceRow(), rowID.getRecordIndex());
	}

	/**
	 * Walks forward one band instance at a time until the cell in column col is focusable there,
	 * returning null past the end; each test leaves that cell and record current.
	 */
	RowID findNextRowID(RowID rowID, int col) {
		for (rowID = getNextRowID(rowID); rowID != null; rowID = getNextRowID(rowID)) {
			if (hasCellValue(rowID.getSourceRow(), col, rowID.getRecordIndex())) {
				return rowID;
			}
		}

		return null;
	}

	/**
	 * cellIndex is a one-element in/out column holder: the search resumes just right of
	 * cellIndex[0] in the current row, then scans later rows from column 1, and on success
	 * cellIndex[0] holds the found column. Example: with 5 columns and cellIndex[0] = 5 the first
	 * loop runs zero times and the search moves straight to the next row.
	 */
	RowID findNextCell(RowID rowID, int []cellIndex) {
		int colCount = getColCount();
		int recordIndex = rowID.getRecordIndex();
		int sourceRow = rowID.getSourceRow();
		int col;
		for (col = cellIndex[0] + 1; col <= colCount; ++col) {
			if (hasCellValue(sourceRow, col, recordIndex)) {
				cellIndex[0] = col;
				return rowID;
			}
		}

		// A hit in the starting row returns the same RowID object; later rows return the new
		// objects made by getNextRowID.
		rowID = getNextRowID(rowID);
		while (rowID != null) {
			recordIndex = rowID.getRecordIndex();
			sourceRow = rowID.getSourceRow();
			for (col = 1; col <= colCount; ++col) {
				if (hasCellValue(sourceRow, col, recordIndex)) {
					cellIndex[0] = col;
					return rowID;
				}
			}

			rowID = getNextRowID(rowID);
		}

		return null;
	}

	/**
	 * Depth is counted from the innermost group, so a band of the last group band gives 0.
	 * Example: with three groups, a band owned by groupBands[0] gives 2 - 0 = 2, which
	 * getNextRowID uses as the number of parent steps from a leaf node to that group's node.
	 */
	private int getBandDepth(Band band) {
		GroupBand []groupBands = getGroupBands();
		int depth = groupBands.length - 1;
		for (int i = depth; i >= 0; --i) {
			if (groupBands[i].contains(band)) {
				return depth - i;
			}
		}

		// Reached when no group band claims the band, such as a detail or page band.
		throw new RuntimeException();
	}

	/**
	 * Hidden rows and non-origin cells of a merge are skipped. The cell is made current before
	 * calcVisible because its evaluation depends on it.
	 */
	private void adjustBandColWidth(Band band, int col) {
		int row = band.getStartRow();
		int endRow = band.getEndRow();
		for (; row <= endRow; ++row) {
			NormalCell cell = getNormalCell(row, col);
			RowCell rowCell = (RowCell) getRowCell(row);
			if (!rowCell.isVisible()) {
				continue;
			}
			if (cell != null && cell.getRow() == row &&
				cell.getCol() == col && cell.isAdjustWidth()) {
				setCurrent(cell);
				if (cell.calcVisible()) {
					CellSizeAdjuster.adjustColWidth(cell);
				}
			}
		}
	}

	/**
	 * Counts how many nested groups close together at this node: start at 1 and climb while the
	 * node is the last child of its parent. Example: a leaf that is last in its parent, whose
	 * parent is not last in the grandparent, gives 2, and getNextRowID then jumps to
	 * groupBands[length - 2], the header of the outermost group that restarts.
	 */
	private int getNodeDepth(LevelNode node) {
		int depth = 1;
		LevelNode parent;
		while ((parent = node.getParent()) != null) {
			LevelNode []nodes = parent.getSubs();
			if (nodes[nodes.length - 1] == node) {
				++depth;
				node = parent;
			} else {
				break;
			}
		}
		return depth;
	}

	/**
	 * Must run before any record is evaluated: it rebinds field names, empties both compute stacks
	 * so nothing from the previous sequence remains, pushes the new sequence so expressions
	 * resolve against it, and rebuilds the group tree. With null the stacks are left empty and no
	 * tree is built.
	 */
	void setSequence(Sequence sequence) {
		this.sequence = sequence;
		// Runs first so the name map matches the new sequence's data structure before any
		// expression is evaluated.
		buildNameMap();

		Context ctx = getContext();
		ComputeStack stack = ctx.getComputeStack();
		stack.clearStackList();
		stack.clearArgStackList();
		if (sequence != null) {
			stack.push(sequence);
			setupLevelExpressions();
		}
	}
	
	NormalCell getCellByName(String cellName) {
		return (NormalCell)cellsByName.get(cellName);
	}
	
	/**
	 * Scans band instances from the first and columns left to right; ints[0] receives the column
	 * of the first focusable cell, and null means no records or no focusable cell.
	 */
	RowID findFirstCell(int[] ints) {
		int colCount = getColCount();
		for (RowID rowID = getFirstRowID(); rowID != null; rowID = getNextRowID(rowID)) {
			int recordIndex = rowID.getRecordIndex(); 
			int sourceRow = rowID.getSourceRow();
			for (int col = 1; col <= colCount; ++col) {
				if (hasCellValue(sourceRow, col, recordIndex)) {
					ints[0] = col;
					return rowID;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Removes record delRow from the group tree in place, shifting later ranges down by one. Nodes
	 * ending before delRow are untouched, nodes after it shift, and a node holding delRow shrinks,
	 * or is dropped if it held only that record. Example: [1-3],[4-4],[5-8] with delRow 4 gives
	 * [1-3],[4-7]. Returns null when the only node is dropped.
	 */
	private LevelNode[] deleteRowNodes(LevelNode[] nodes, int delRow) {
		if (nodes == null) return null;

		int delIdx = -1;
		int size = nodes.length;
		for (int i = 0; i < size; ++i) {
			LevelNode node = nodes[i];
			int startRow = node.getStart();
			int endRow = node.getEnd();
			if (startRow > delRow) {
				node.setStart(startRow - 1);
				node.setEnd(endRow - 1);
				// Every sub-node of a shifted node also starts after delRow, so the recursion
				// shifts them all.
				node.setSubs(deleteRowNodes(node.getSubs(), delRow));
			} else if (endRow >= delRow) {
				--endRow;
				// start > end after the decrement happens only for a single-record node, and at
				// most one node per level can hold delRow, so a single delIdx suffices.
				if (startRow > endRow) {
					delIdx = i;
				} else {
					node.setEnd(endRow);
					node.setSubs(deleteRowNodes(node.getSubs(), delRow));
				}
			}
		}

		if (delIdx == -1) return nodes;
		// A level that loses its only node is reported as null; deleteRow turns a null root back
		// into an empty array when groups exist.
		if (size == 1) return null;

		// Each node after the removed one moves down one slot, and its seq becomes i, which is its
		// new index plus one.
		for (int i = delIdx + 1; i < size; ++i) {
			nodes[i].setSeq(i);
		}

		LevelNode[] newNodes = new LevelNode[size - 1];
		System.arraycopy(nodes, 0, newNodes, 0, delIdx);
		System.arraycopy(nodes, delIdx + 1, newNodes, delIdx, size - delIdx - 1);
		return newNodes;
	}

	/**
	 * Descends level steps down the tree, then for each node at that depth whose range overlaps
	 * [startRow, endRow] adds its first record (isStart, a header cell) or its last record (a tail
	 * cell). The break relies on nodes being ordered by start. Example: level-0 nodes
	 * [1-3],[4-6],[7-9] with range 2..5 and isStart add 1 and 4.
	 */
	private void collectNodes(LevelNode[] nodes, int level, int startRow, int endRow,
							  boolean isStart, IntArrayList list) {
		if (level == 0) {
			for (int i = 0, size = nodes.length; i < size; ++i) {
				LevelNode node = nodes[i];
				int nodeStartRow = node.getStart();
				if (nodeStartRow > endRow) {
					break;
				} else if (node.getEnd() >= startRow) {
					if (isStart) {
						list.addInt(nodeStartRow);
					} else {
						list.addInt(node.getEnd());
					}
				}
			}
		} else {
			--level;
			for (int i = 0, size = nodes.length; i < size; ++i) {
				LevelNode node = nodes[i];
				if (node.getStart() > endRow) {
					break;
				} else if (node.getEnd() >= startRow) {
					collectNodes(node.getSubs(), level, startRow, endRow, isStart, list);
				}
			}
		}
	}

	/**
	 * Adds to indexAry[level], for each depth, how many group nodes come before or contain
	 * recordIndex: a node wholly before it counts all its subs, and the containing node at
	 * position i adds i + 1. Example: level-0 nodes [1-3],[4-6] with subs [1-2],[3-3] and
	 * [4-4],[5-6], recordIndex 5, gives [2, 4].
	 */
	private void accumulateIndex(LevelNode[] subNodes, int recordIndex, int level, int[] indexAry) {
		int startRow = subNodes[0].getStart();
		// A record before the first node at this level adds nothing at this or any deeper level.
		if (recordIndex < startRow) {
			return;
		}

		int size = subNodes.length;
		int subLevel = level + 1;
		if (subLevel < indexAry.length) {
			for (int i = 0; i < size; ++i) {
				LevelNode node = subNodes[i];
				accumulateIndex(node.getSubs(), recordIndex, subLevel, indexAry);
				if (recordIndex <= node.getEnd()) {
					indexAry[level] += i + 1;
					return;
				}
			}
		} else {
			for (int i = 0; i < size; ++i) {
				LevelNode node = subNodes[i];
				if (recordIndex <= node.getEnd()) {
					indexAry[level] += i + 1;
					return;
				}
			}
		}

		// The record lies past every node at this level, so all of them count.
		indexAry[level] += size;
	}

	/**
	 * Number of group header and tail band instances in the tree: each node adds one for its
	 * header and one more when its level has a tail. Example: two root nodes with two subs each
	 * and a tail only on level 0 give (2+2) + (2+2) = 8.
	 */
	private int countRows(LevelNode[] nodes, GroupBand[] groupBands, int level) {
		int size = nodes.length;
		int count = size;
		if (groupBands[level].getTail() != null) {
			count += size;
		}

		++level;
		if (level < groupBands.length) {
			for (int i = 0; i < size; ++i) {
				count += countRows(nodes[i].getSubs(), groupBands, level);
			}
		}

		return count;
	}

	/**
	 * Each group instance is measured with its header evaluated at the group's first record and
	 * its tail at its last record, matching how those bands are shown; recursion covers deeper
	 * levels.
	 */
	private void adjustNodesColWidth(LevelNode[] nodes, GroupBand[] groupBands, int level,
									 int col) {
		int subLevel = level + 1;
		GroupBand groupBand = groupBands[level];
		Band header = groupBand.getHeader();
		Band tail = groupBand.getTail();

		boolean isHeaderAdj = header.needAdjustColWidth(col);
		boolean isTailAdj = tail == null ? false : tail.needAdjustColWidth(col);

		for (LevelNode node : nodes) {
			if (isHeaderAdj) {
				setCurrentRecord(node.getStart());
				adjustBandColWidth(header, col);
			}

			if (isTailAdj) {
				setCurrentRecord(node.getEnd());
				adjustBandColWidth(tail, col);
			}

			LevelNode []subs = node.getSubs();
			if (subs != null) {
				adjustNodesColWidth(subs, groupBands, subLevel, col);
			}
		}
	}

	/**
	 * indexAry[0] is a 1-based position within the group layout that counts down as band instances
	 * are passed: a node's header, then its detail records (when a detail band exists) or its
	 * sub-groups, then its tail. Returns null when this subtree is used up, leaving the remaining
	 * count to the caller's next node.
	 */
	private RowID findRowIDForward(LevelNode[] nodes, GroupBand[] groupBands, int level, int[] indexAry) {
		int subLevel = level + 1;
		GroupBand groupBand = groupBands[level];
		Band header = groupBand.getHeader();
		Band tail = groupBand.getTail();
		Band detailBand = getDetailBand();

		for (LevelNode node : nodes) {
			--indexAry[0];
			if (indexAry[0] == 0) {
				return new RowID(header.getStartRow(), node.getStart());
			}

			LevelNode []subs = node.getSubs();
			if (subs == null) {
				if (detailBand != null) {
					// Remaining count minus the node's record count end - start + 1. Example: node
					// [1-3] with remaining 2 after its header gives -1, so the target is detail
					// record 1 + 2 - 1 = 2.
					int num = indexAry[0] - node.getEnd() + node.getStart() - 1;
					if (num <= 0) {
						return new RowID(detailBand.getStartRow(), node.getStart() + indexAry[0] - 1);
					}
					indexAry[0] = num;
				}
			} else {
				RowID rowID = findRowIDForward(subs, groupBands, subLevel, indexAry);
				if (rowID != null) {
					return rowID;
				}
			}

			if (tail != null) {
				--indexAry[0];
				if (indexAry[0] == 0) {
					return new RowID(tail.getStartRow(), node.getEnd());
				}
			}
		}

		return null;
	}

	/**
	 * Mirror of findRowIDForward counting from the end of the group layout: nodes last to first,
	 * each giving its tail, then detail records from its last record backwards or its sub-groups,
	 * then its header.
	 */
	private RowID findRowIDBackward(LevelNode[] nodes, GroupBand[] groupBands, int level, int[] indexAry) {
		int subLevel = level + 1;
		GroupBand groupBand = groupBands[level];
		Band header = groupBand.getHeader();
		Band tail = groupBand.getTail();
		Band detailBand = getDetailBand();

		for (int i = nodes.length - 1; i >= 0; --i) {
			LevelNode node = nodes[i];
			if (tail != null) {
				--indexAry[0];
				if (indexAry[0] == 0) {
					return new RowID(tail.getStartRow(), node.getEnd());
				}
			}

			LevelNode []subs = node.getSubs();
			if (subs == null) {
				if (detailBand != null) {
					int num = indexAry[0] - node.getEnd() + node.getStart() - 1;
					if (num <= 0) {
						// Example: node [4-6] with remaining 2 after its tail gives num = 2 - 6 +
						// 4 - 1 = -1, so the target is record 6 - 2 + 1 = 5, the second from the
						// end.
						return new RowID(detailBand.getStartRow(), node.getEnd() - indexAry[0] + 1);
					}
					indexAry[0] = num;
				}
			} else {
				RowID rowID = findRowIDBackward(subs, groupBands, subLevel, indexAry);
				if (rowID != null) {
					return rowID;
				}
			}

			--indexAry[0];
			if (indexAry[0] == 0) {
				return new RowID(header.getStartRow(), node.getStart());
			}
		}

		return null;
	}

	private int getCurrentRecordIndex() {
		return sequence.getCurrentIndex();
	}

	/**
	 * Updates the group tree for a removed record and installs the result on the sequence.
	 */
	void deleteRow(int delRow) {
		LevelNode []nodes = deleteRowNodes(getRootNodes(), delRow);
		// With groups, an empty array rather than null is installed, so insertRecord, which treats
		// both alike, rebuilds the tree and code such as countRows can still read its length.
		if (nodes == null && getGroupBands() != null) {
			nodes = new LevelNode[0];
		}

		Sequence sequence = getSequence();
		sequence.setRootLevelNodes(nodes);
	}

	/**
	 * Descends level steps from the roots, each time into the node containing record offset, and
	 * returns the node at that depth; findNode throws if offset lies outside the ranges.
	 */
	LevelNode findNodeAtDepth(int offset, int level) {
		LevelNode []nodes = getRootNodes();
		while (level > 0) {
			LevelNode parent = findNode(nodes, offset);
			nodes = parent.getSubs();
			--level;
		}

		return findNode(nodes, offset);
	}

	/**
	 * Leaves the cell and record current; null when no cell occupies the position.
	 */
	PageCell getPageCell(int row, int col, int recordIndex) {
		NormalCell cell = getNormalCell(row, col);
		if (cell == null) {
			return null;
		}

		setCurrent(cell, recordIndex);
		return cell.toPageCell();
	}

	/**
	 * Inverse of getNextRowID. When the current row starts a band nested deeper than the row
	 * above, that band repeats per record or per group, so the row before it depends on whether
	 * the record opens its group; otherwise the previous position is the source row above at the
	 * same record.
	 */
	RowID getPrevRowID(RowID rowID) {
		int recordIndex = rowID.getRecordIndex();
		int sourceRow = rowID.getSourceRow();

		if (sourceRow > 1) {
			// Record 1 has no earlier record, so its deeper band is preceded by the row above.
			if (getRowLevel(sourceRow) > getRowLevel(sourceRow - 1) &&
				recordIndex != 1) {
				Band band = getBandOfRow(sourceRow);
				LevelNode node;
				// A detail row for the first record of its innermost group follows that group's
				// header, the row above; a later record follows the previous record's last detail
				// row. With no groups findLeafNode gives null and the second case applies.
				if (band.getBandType() == Band.BAND_DETAIL) {
					node = findLeafNode(recordIndex);
					if (node != null && recordIndex <= node.getStart()) {
						return new RowID(sourceRow - 1, recordIndex);
					} else {
						return new RowID(band.getEndRow(), recordIndex - 1);
					}
				}

				// Which group this header opens, counted from the outermost.
				int firstHeader = -1;
				GroupBand []groupBands = getGroupBands();
				for (int i = 0, gcount = groupBands.length; i < gcount; ++i) {
					if (groupBands[i].getHeader() == band) {
						firstHeader = i;
						break;
					}
				}

				// If the record also opens the enclosing group one level out, that group's header
				// directly precedes this one.
				if (firstHeader != 0) {
					node = findNodeAtDepth(recordIndex, firstHeader - 1);
					if (node.getStart() == recordIndex) {
						return new RowID(sourceRow - 1, recordIndex);
					}
				}

				// Otherwise the previous record's groups closed just before, so the last band
				// shown is the tail of the outermost closed group that has one: the smallest index
				// from firstHeader up with a tail, since tails appear innermost first.
				int firstTail = -1;
				for (int j = firstHeader, gcount = groupBands.length; j < gcount; ++j) {
					Band tailBand = groupBands[j].getTail();
					if (tailBand != null) {
						firstTail = j;
						break;
					}
				}
				Band detailBand = getDetailBand();
				// firstTail stays -1 when none of those groups has a tail, which fails this test.
				if (firstHeader <= firstTail) {
					Band tailBand = groupBands[firstTail].getTail();
					return new RowID(tailBand.getEndRow(), recordIndex - 1);
				} else if (detailBand != null) {
					return new RowID(detailBand.getEndRow(), recordIndex - 1);
				} else {
					// No tails and no detail: the last band shown was the innermost header of the
					// leaf group holding the previous record, evaluated at that group's first
					// record.
					node = findLeafNode(recordIndex - 1);
					Band header = groupBands[groupBands.length - 1].getHeader();
					return new RowID(header.getEndRow(), node.getStart());
				}
			} else {
				return new RowID(sourceRow - 1, recordIndex);
			}
		} else {
			// Source row 1 at record 1 is the top of the list.
			if (recordIndex == 1) {
				return null;
			} else {
				Band band = getBandOfRow(sourceRow);
				// A detail band at row 1 repeats per record, so the previous record's last detail
				// row comes before it.
				if (band.getBandType() == Band.BAND_DETAIL) {
					return new RowID(band.getEndRow(), recordIndex - 1);
				}
				// Otherwise row 1 is the outermost group header; the previous group's closing
				// tail, if any, precedes it, searched from the outermost level.
				GroupBand []groupBands = getGroupBands();
				int firstTail = -1;
				for (int i = 0, gcount = groupBands.length; i < gcount; ++i) {
					Band tail = groupBands[i].getTail();
					if (tail != null) {
						firstTail = i;
						break;
					}
				}
				Band detailBand = getDetailBand();
				if (firstTail != -1) {
					Band tailBand = groupBands[firstTail].getTail();
					return new RowID(tailBand.getEndRow(), recordIndex - 1);
				} else if (detailBand != null) {
					return new RowID(detailBand.getEndRow(), recordIndex - 1);
				} else {
					LevelNode node = findLeafNode(recordIndex - 1);
					Band header = groupBands[groupBands.length - 1].getHeader();
					return new RowID(header.getEndRow(), node.getStart());
				}
			}
		}
	}

	/**
	 * Binary search over nodes ordered by start with disjoint ranges, returning the one whose
	 * [start, end] contains offset. Example: [1-3],[4-6],[7-9] and offset 5 check mid 1 first,
	 * where 6 >= 5 and 4 <= 5, so [4-6] is returned. No match throws RQException whose message
	 * starts with the offset.
	 */
	LevelNode findNode(LevelNode[] nodes, int offset) {
		int left = 0, right = nodes.length - 1;
		while (left <= right) {
			int mid = (left + right) >> 1;
			LevelNode node = nodes[mid];
			if (node.getEnd() < offset) {
				left = mid + 1;
			} else if (node.getStart() <= offset) {
				return node;
			} else {
				right = mid - 1;
			}
		}

		MessageManager mm = EngineMessage.get();
		throw new RQException(offset + mm.getMessage("engine.indexOutofBound"));
	}

	/**
	 * Sets each cell's style from the report's CSS file by the cell's style name; nothing happens
	 * without a file name or when the loaded CSS is null or empty.
	 */
	private void applyCSS() {
		String cssFileName = getCSSFileName();
		if (cssFileName == null || cssFileName.length() == 0) {
			return;
		}

		CSSManager cm = new CSSManager();
		CSS css = cm.getCSS(cssFileName, getCSSFileEncoding());
		if (css == null || css.size() == 0) {
			return;
		}

		int rowCount = getRowCount();
		int colCount = getColCount();
		for (int row = 1; row <= rowCount; ++row) {
			for (int col = 1; col <= colCount; ++col) {
				BaseCell cell = getNormalCell(row, col);
				if (cell != null) {
					String styleName = cell.getStyleName();
					if (styleName != null) {
						cell.setCellStyleToCell(css.getCellStyle(styleName));
					}
				}
			}
		}
	}


	/**
	 * Called for a record inserted at index newRow: without a group tree the tree is built from
	 * the group expressions, otherwise existing ranges are widened or shifted.
	 */
	void insertRecord(int newRow) {
		LevelNode []nodes = getRootNodes();
		if (nodes == null || nodes.length == 0) {
			setupLevelExpressions();
		} else {
			insertRowNodes(nodes, newRow);
		}
	}

	/**
	 * Nodes ending before newRow stay; every other node grows by one at its end and shifts its
	 * start only when it starts after newRow, so the new record joins the node that held index
	 * newRow. Example: [1-3],[4-6] with newRow 4 gives [1-3],[4-7]; with newRow 3 it gives
	 * [1-4],[5-7].
	 */
	private void insertRowNodes(LevelNode[] nodes, int newRow) {
		if (nodes == null) return;

		for (LevelNode node : nodes) {
			int startRow = node.getStart();
			int endRow = node.getEnd();
			if (endRow < newRow) {
				continue;
			}

			node.setEnd(endRow + 1);
			if (startRow > newRow) {
				node.setStart(startRow + 1);
			}
			insertRowNodes(node.getSubs(), newRow);
		}
	}

	/**
	 * Record at which the band holding sourceRow is evaluated for the given record: the record
	 * itself for detail, the first or last record of the enclosing group at that band's level for
	 * a header or tail, 1 for the page header and the last record for anything else.
	 */
	int getBandRow(int recordIndex, int sourceRow) {
		Band band = getBandOfRow(sourceRow);
		byte bandType = band.getBandType();
		if (bandType == Band.BAND_DETAIL) {
			return recordIndex;
		} else if (bandType == Band.BAND_GROUPHEADER) {
			LevelNode node = findNodeAtDepth(recordIndex, getBandIndex(band));
			return (node.getStart());
		} else if (bandType == Band.BAND_GROUPTAIL) {
			LevelNode node = findNodeAtDepth(recordIndex, getBandIndex(band));
			return (node.getEnd());
		} else if (bandType == Band.BAND_PAGEHEADER) {
			return 1;
		} else {
			return getSequenceLength();
		}
	}

	/**
	 * True when any visible row in the range holds an origin cell in this column that adjusts its
	 * width to its value.
	 */
	boolean hasCellInRange(int startRow, int endRow, int col) {
		for (int row = startRow; row <= endRow; ++row) {
			NormalCell cell = getNormalCell(row, col);
			RowCell rowCell = (RowCell) getRowCell(row);
			if (!rowCell.isVisible()) {
				continue;
			}

			if (cell != null && cell.isAdjustWidth() &&
				cell.getRow() == row && cell.getCol() == col) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 1-based position of a band instance in the full list, each instance of page header, group
	 * header, detail, tail and footer counting one; getRowIDAt is its inverse. counts[i] from
	 * accumulateIndex is the number of level-i groups opened up to and including the record's
	 * group.
	 */
	int getAbsoluteIndex(RowID rowID) {
		int sourceRow = rowID.getSourceRow();
		int index = rowID.getRecordIndex();

		int totalCount = 0;

		Band headerBand = getHeaderBand();
		if (headerBand != null) {
			if (headerBand.contains(sourceRow)) {
				return totalCount + 1;
			}

			// The page header always takes position 1.
			++totalCount;
		}
    
		GroupBand[] groupBands = getGroupBands();
		if (groupBands == null) {
			Band detailBand = getDetailBand();
			if (detailBand != null) {
				if (detailBand.contains(sourceRow)) {
					// Without groups: page header if any, then one position per record.
					return totalCount + index;
				}

				totalCount += index;
			}

			// Anything else here is the page footer, placed after the counted records.
			++totalCount;
			return totalCount;
		}

		int gcount = groupBands.length;
		int []counts = new int[gcount];
		LevelNode []rootNodes = getRootNodes();
		accumulateIndex(rootNodes, index, 0, counts);

		int firstGroupIndex = -1;
		boolean isTail = false;
		for (int i = 0; i < gcount; ++i) {
			GroupBand groupBand = groupBands[i];
			Band header = groupBand.getHeader();
			Band tail = groupBand.getTail();
			if (header.contains(sourceRow)) {
				firstGroupIndex = i;
				break;
			} else if (tail != null && tail.contains(sourceRow)) {
				firstGroupIndex = i;
				isTail = true;
				break;
			}
		}

		// Neither a group header nor a tail: the row is in the detail band or the page footer.
		if (firstGroupIndex == -1) {
			Band detailBand = getDetailBand();
			if (detailBand != null) {
				if (detailBand.contains(sourceRow)) {
					// Before detail record index come all opened headers, and every tail except
					// the still-open one at each level (counts[i] - 1).
					for (int i = 0; i < gcount; ++i) {
						totalCount += counts[i];
						if (groupBands[i].getTail() != null) {
							totalCount += counts[i] - 1;
						}
					}

					return totalCount + index;
				}

				// The footer follows every header and tail (counts taken at its last record) and
				// every record, then takes the next position.
				for (int i = 0; i < gcount; ++i) {
					totalCount += counts[i];
					if (groupBands[i].getTail() != null) {
						totalCount += counts[i];
					}
				}

				totalCount += index;
			} else {
				for (int i = 0; i < gcount; ++i) {
					totalCount += counts[i];
					if (groupBands[i].getTail() != null) {
						totalCount += counts[i];
					}
				}
			}

			++totalCount;
			return totalCount;
		}

		// Tail at level firstGroupIndex: outer levels still have their current tail open, while
		// this level and all deeper ones have closed their current group, so their tails count
		// fully; detail records up to the group's last record precede it.
		if (isTail) {
			for (int i = 0; i < firstGroupIndex; ++i) {
				totalCount += counts[i];
				if (groupBands[i].getTail() != null) {
					totalCount += counts[i] - 1;
				}
			}

			for (int j = firstGroupIndex; j < gcount; ++j) {
				totalCount += counts[j];
				if (groupBands[j].getTail() != null) {
					totalCount += counts[j];
				}
			}

			if (getDetailBand() != null) {
				totalCount += index;
			}

			return totalCount;
		}

		// Header at level firstGroupIndex: headers up to this level count fully, tails exclude the
		// still-open current group, deeper levels exclude both header and tail of the
		// not-yet-opened current group, and only records before this one count. Example: page
		// header, one header-only group over [1-2],[3-4], detail band, header row at record 3: 1 +
		// 2 + (3 - 1) = 5.
		for (int i = 0; i <= firstGroupIndex; ++i) {
			totalCount += counts[i];
			if (groupBands[i].getTail() != null) {
				totalCount += counts[i] - 1;
			}
		}

		for (int i = firstGroupIndex + 1; i < gcount; ++i) {
			totalCount += counts[i] - 1;
			if (groupBands[i].getTail() != null) {
				totalCount += counts[i] - 1;
			}
		}

		if (getDetailBand() != null) {
			totalCount += index - 1;
		}

		return totalCount;
	}

	// band types: 0 report header, 1 report footer, 2 group header, 3 group tail, 4 detail
	private Band[] initBands() {
		bands = null;
		headerBand = null;
		groupBands = null;
		detailBand = null;
		footerBand = null;

		ArrayList bandList = new ArrayList();
		int rowCount = getRowCount();
		int start = 1;
		RowCell rowCell = (RowCell) getRowCell(1);
		int prevLevel = rowCell.getLevel();
		// Row 1 seeds the first band; a change of level between neighbouring rows closes the band
		// at the row above.
		for (int row = 2; row <= rowCount; ++row) {
			rowCell = (RowCell) getRowCell(row);
			int level = rowCell.getLevel();
			if (prevLevel != level) {
				bandList.add(new Band(start, row - 1, bandList.size(), this));
				prevLevel = level;
				start = row;
			}
		}
		bandList.add(new Band(start, rowCount, bandList.size(), this));
		Band[] bs = new Band[bandList.size()];
		bandList.toArray(bs);

		ArrayList gbList = new ArrayList();
		int prevGroupLevel = Integer.MIN_VALUE;
		boolean isGroupHasTail = false;
		for (int i = 0, bcount = bs.length; i < bcount; ++i) {
			Band band = bs[i];
			int bandLevel = band.getLevel();
			// An explicit page header or page footer row type decides first, and a second one is
			// an error.
			if (band.getRowType() == RowCell.TYPE_PAGEHEADER) {
				if (headerBand != null) {
					MessageManager mm = ReportMessage.get();
					throw new RQException(mm.getMessage("dl.sectionError"));
				}
				headerBand = band;
				band.setBandType(Band.BAND_PAGEHEADER);
			} else if (band.getRowType() == RowCell.TYPE_PAGEFOOTER) {
				if (footerBand != null) {
					MessageManager mm = ReportMessage.get();
					throw new RQException(mm.getMessage("dl.sectionError"));
				}
				footerBand = band;
				band.setBandType(Band.BAND_PAGEFOOTER);
			} else if (band.getGroupFields() != null) {
				// A band with group fields opens a group, and group levels must strictly increase
				// down the template.
				if (bandLevel <= prevGroupLevel) {
					MessageManager mm = ReportMessage.get();
					throw new RQException(mm.getMessage("dl.levelError"));
				}
				prevGroupLevel = bandLevel;
				gbList.add(new GroupBand(band, bandList.size()));
				band.setBandType(Band.BAND_GROUPHEADER);
			} else {
				// A non-group band after group headers becomes the tail of the first group,
				// scanning outermost first, with the same level, stopping at a group that already
				// has a tail. An unmatched band after any tail is the footer; before any tail a
				// level-0 band is the footer and a deeper one the detail.
				if (gbList.size() > 0) {
					boolean foundGroupBand = false;
					for (int j = 0; j < gbList.size(); ++j) {
						GroupBand groupBand = (GroupBand) gbList.get(j);
						if (groupBand.getTail() != null) {
							break;
						}
						int groupLevel = groupBand.getLevel();
						if (groupLevel != bandLevel) {
							continue;
						}
						groupBand.setTail(band);
						isGroupHasTail = true;
						foundGroupBand = true;
						band.setBandType(Band.BAND_GROUPTAIL);
						break;
					}
					if (!foundGroupBand) {
						if (isGroupHasTail) {
							if (footerBand != null) {
								MessageManager mm = ReportMessage.get();
								throw new RQException(mm.getMessage("dl.sectionError"));
							}
							footerBand = band;
							band.setBandType(Band.BAND_PAGEFOOTER);
						} else {
							if (bandLevel == 0) {
								if (footerBand != null) {
									MessageManager mm = ReportMessage.get();
									throw new RQException(mm.getMessage("dl.levelError"));
								} else {
									footerBand = band;
									band.setBandType(Band.BAND_PAGEFOOTER);
								}
							} else{
								if (detailBand != null) {
									MessageManager mm = ReportMessage.get();
									throw new RQException(mm.getMessage("dl.levelError"));
								}
								detailBand = band;
								band.setBandType(Band.BAND_DETAIL);
							}
						}
					}
				} else if (bandLevel == 0) {
					// With no group header seen yet, a level-0 band that is first in the template
					// is the page header and any later one the footer; deeper bands become the
					// detail.
					if (i == 0) {
						headerBand = band;
						band.setBandType(Band.BAND_PAGEHEADER);
					} else {
						if (footerBand != null) {
							MessageManager mm = ReportMessage.get();
							throw new RQException(mm.getMessage("dl.levelError"));
						}
						footerBand = band;
						band.setBandType(Band.BAND_PAGEFOOTER);
					}
				} else {
					if (detailBand != null) {
						MessageManager mm = ReportMessage.get();
						throw new RQException(mm.getMessage("dl.levelError"));
					}
					detailBand = band;
					band.setBandType(Band.BAND_DETAIL);
				}
			}
		}

		GroupBand[] gBands = new GroupBand[gbList.size()];
		gbList.toArray(gBands);

		// Band sequence numbers must follow the layout order without gaps: page header at 0, then
		// group headers, detail, and tails innermost to outermost. Example: header, two groups,
		// detail and a tail on group 0 need sequences 0, 1, 2, 3, 4.
		int sectionIndex = 0;
		if (headerBand != null) {
			if (headerBand.getBandSeq() != sectionIndex) {
				MessageManager mm = ReportMessage.get();
				throw new RQException(mm.getMessage("dl.sectionError"));
			}
			++sectionIndex;
		}
		for (int i = 0, gcount = gBands.length; i < gcount; ++i) {
			GroupBand groupBand = gBands[i];
			if (groupBand.getHeader().getBandSeq() != sectionIndex) {
				MessageManager mm = ReportMessage.get();
				throw new RQException(mm.getMessage("dl.sectionError"));
			}
			++sectionIndex;
		}
		if (detailBand != null) {
			if (detailBand.getBandSeq() != sectionIndex) {
				MessageManager mm = ReportMessage.get();
				throw new RQException(mm.getMessage("dl.sectionError"));
			}
			++sectionIndex;
		}
		for (int i = gBands.length - 1; i >= 0; --i) {
			GroupBand groupBand = gBands[i];
			Band tailBand = groupBand.getTail();
			if (tailBand != null) {
				if (tailBand.getBandSeq() != sectionIndex) {
					MessageManager mm = ReportMessage.get();
					throw new RQException(mm.getMessage("dl.sectionError"));
				}
				++sectionIndex;
			}
		}

		bands = bs;
		// groupBands stays null, not empty, when no group header exists.
		if (gBands.length > 0) {
			groupBands = gBands;
		}
		return bands;
	}

	/**
	 * Widens column col to fit each band instance that shows an adjustable cell there, evaluating
	 * each band at the records it is shown with: detail at every record, group bands through the
	 * tree, page header at record 1 and footer at the last record.
	 */
	private void adjustColWidth(int col) {
		Band header = getHeaderBand();
		Band footer = getFooterBand();
		GroupBand []groupBands = getGroupBands();
		Band detail = getDetailBand();
		int length = getSequenceLength();

		if (detail != null && detail.needAdjustColWidth(col)) {
			for (int i = 1; i <= length; ++i) {
				setCurrentRecord(i);
				adjustBandColWidth(detail, col);
			}
		}

		if (groupBands != null) {
			boolean has = false;
			for (int i = 0, gcount = groupBands.length; i < gcount; ++i) {
				GroupBand groupBand = groupBands[i];
				Band band = groupBand.getHeader();
				Band tail = groupBand.getTail();
				if (band.needAdjustColWidth(col) ||
					(tail != null && tail.needAdjustColWidth(col))) {
					has = true;
					break;
				}
			}

			if (has) {
				LevelNode []rootNodes = getRootNodes();
				adjustNodesColWidth(rootNodes, groupBands, 0, col);
			}
		}

		if (header != null && header.needAdjustColWidth(col)) {
			// With no records the header and footer are measured at whatever record is current.
			if (length > 0) {
				setCurrentRecord(1);
			}
			adjustBandColWidth(header, col);
		}

		if (footer != null && footer.needAdjustColWidth(col)) {
			if (length > 0) {
				setCurrentRecord(length);
			}
			adjustBandColWidth(footer, col);
		}
	}

	Object getRecord(RowID rowID) {
		return getSequence().get(rowID.getRecordIndex());
	}

	/**
	 * Built on first call; each band accessor goes through the same null check.
	 */
	Band[] getBands() {
		if (bands == null) {
			initBands();
		}
		return bands;
	}

	/**
	 * Linear scan of the bands; a row outside all of them throws RQException.
	 */
	Band getBandOfRow(int sourceRow) {
		Band[] bands = getBands();
		for (int i = 0, count = bands.length; i < count; ++i) {
			if (bands[i].contains(sourceRow)) {
				return bands[i];
			}
		}
		MessageManager mm = EngineMessage.get();
		throw new RQException(sourceRow + mm.getMessage("engine.indexOutofBound"));
	}

	GroupBand[] getGroupBands() {
		if (bands == null) {
			initBands();
		}
		return groupBands;
	}

	/**
	 * Innermost group node containing the record, descending until a node has no subs; null when
	 * there is no group tree, and findNode throws for a record outside it.
	 */
	private LevelNode findLeafNode(int recordIndex) {
		LevelNode []nodes = getRootNodes();
		if (nodes == null) {
			return null;
		}

		LevelNode node = null;
		do {
			node = findNode(nodes, recordIndex);
			nodes = node.getSubs();
		} while (nodes != null);

		return node;
	}

	Band getHeaderBand() {
		if (bands == null) {
			initBands();
		}
		return headerBand;
	}

	/**
	 * Inverse of getAbsoluteIndex: position 1 is the first band instance and totalCount the last,
	 * anything between is found by counting band instances, and a position outside 1..totalCount
	 * gives null.
	 */
	RowID getRowIDAt(int index) {
		if (index <= 0) {
			return null;
		} else if (index == 1) {
			return getFirstRowID();
		}

		int totalCount = getTotalCount();
		if (index == totalCount) {
			RowID rowID = getLastRowID();
			Band[] bands = getBands();
			int startRow = bands[bands.length - 1].getStartRow();
			// getLastRowID reports the grid's last row; it is moved to the start row of the last
			// band so a position names a band's first row.
			rowID.setSourceRow(startRow);
			return rowID;
		} else if (index > totalCount) {
			return null;
		} else {
			GroupBand[] groupBands = getGroupBands();
			// Without groups the positions are the page header then one per record, so the record
			// is the index less one when there is a header.
			if (groupBands == null) {
				if (getHeaderBand() != null) {
					--index;
				}

				Band band = getDetailBand();
				return new RowID(band.getStartRow(), index);
			}

			LevelNode []rootNodes = getRootNodes();
			// Searches from whichever end is nearer; with integer division and totalCount 9,
			// indexes up to 4 go forward.
			if (index < totalCount / 2) {
				if (getHeaderBand() != null) {
					--index;
				}
				return findRowIDForward(rootNodes, groupBands, 0, new int[]{index});
			}

			// offset counts from the end, 1 being the last position, less one for the footer so it
			// counts within the group layout. Example: totalCount 10 with a footer and index 8
			// gives 10 - 8 + 1 - 1 = 2.
			int offset = totalCount - index + 1;
			if (getFooterBand() != null) {
				--offset;
			}

			return findRowIDBackward(rootNodes, groupBands, 0, new int[]{offset});
		}
	}

	Band getFooterBand() {
		if (bands == null) {
			initBands();
		}
		return footerBand;
	}

	/**
	 * Root level of the group tree as held by the sequence; needs a non-null sequence.
	 */
	LevelNode[] getRootNodes() {
		Sequence sequence = getSequence();
		return sequence.getRootLevelNodes();
	}

	/**
	 * Prepares each origin cell for evaluation: styles from CSS first, then report parameters
	 * copied into the context, then each cell made current while its expressions are initialised
	 * with that context.
	 */
	void calculateCells() {
		applyCSS();

		Context ctx = getContext();
		setParamToContext();

		int rowCount = getRowCount();
		int colCount = getColCount();
		for (int row = 1; row <= rowCount; ++row) {
			for (int col = 1; col <= colCount; ++col) {
				NormalCell cell = getNormalCell(row, col);
				if (cell != null && cell.getRow() == row && cell.getCol() == col) {
					setCurrent(cell);
					cell.initExpressions(ctx);
				}
			}
		}
	}
	
	/**
	 * Each cell first resolves its field name against the sequence's data structure; the map is
	 * then filled from the bottom-right position upward, so when two origin cells share a field
	 * name the one earliest in row-major order is put last and wins. The map is cleared and left
	 * empty when there is no sequence or data structure.
	 */
	void buildNameMap() {
		cellsByName.clear();
		Sequence sequence = getSequence();
		if (sequence == null) return;
		
		DataStruct ds = sequence.dataStruct();
		if (ds == null) return;
		int rows = getRowCount();
		int cols = getColCount();

		for (int r = 1; r <= rows; ++r) {
			for (int c = 1; c <= cols; ++c) {
				NormalCell cell = getNormalCell(r, c);
				if (cell != null) {
					cell.initFieldName(ds);
				}
			}
		}
		
		for (int r = rows; r > 0; --r) {
			for (int c = cols; c > 0; --c) {
				NormalCell cell = getNormalCell(r, c);
				if (cell == null || cell.getRow() != r || cell.getCol() != c) {
					continue;
				}
				String name = cell.getFieldName();
				if (name != null) {
					cellsByName.put(name, cell);
				}
			}
		}
			
	}

	/**
	 * Builds one expression per group level, outermost first, from each group band's expression
	 * string and hands them to the sequence through setLevelInfo, which owns the resulting group
	 * tree. Nothing happens without a sequence or without groups.
	 */
	void setupLevelExpressions() {
		Context ctx = getContext();

		Sequence sequence = getSequence();
		if (sequence == null) {
			return;
		}

		GroupBand[] groupBands = getGroupBands();
		if (groupBands == null) {
			return;
		}

		int count = groupBands.length;
		Expression[] expressions = new Expression[count];
		for (int i = 0; i < count; ++i) {
			GroupBand groupBand = groupBands[i];
			Expression exp = new Expression(this, ctx, groupBand.getGroupExpString());
			expressions[i] = exp;
		}

		sequence.setLevelInfo(expressions, null, ctx);
	}

	/**
	 * Right to left over columns, adjusting only those where some visible origin cell adjusts its
	 * width.
	 */
	private void autoAdjustColumns() {
		int rowCount = getRowCount();
		for (int col = getColCount(); col > 0; --col) {
			if (hasCellInRange(1, rowCount, col)) {
				adjustColWidth(col);
			}
		}
	}

	void adjustColumns() {
		autoAdjustColumns();
	}

	/**
	 * Lists start at template row 1 with record 1; an empty or absent sequence has no positions.
	 */
	RowID getFirstRowID() {
		if (getSequenceLength() > 0) {
			return new RowID(1, 1);
		} else {
			return null;
		}
	}

	/**
	 * Last position: the last template row at the record its band is evaluated at. A template
	 * ending with a group header (no detail, tails or footer) uses the first record of the last
	 * leaf group, one ending with the page header uses record 1, and any other uses the last
	 * record.
	 */
	RowID getLastRowID() {
		int seqLen = getSequenceLength();
		if (seqLen == 0) return null;

		Band[] bands = getBands();
		Band band = bands[bands.length - 1];
		if (band.getBandType() == Band.BAND_GROUPHEADER) {
			LevelNode []nodes = getRootNodes();
			LevelNode lastNode = null;
			while (nodes != null) {
				LevelNode node = nodes[nodes.length - 1];
				lastNode = node;
				nodes = node.getSubs();
			}

			if (lastNode != null) {
				return new RowID(getRowCount(), lastNode.getStart());
			} else {
				return null;
			}
		} else if (band.getBandType() == Band.BAND_PAGEHEADER) {
			return new RowID(getRowCount(), 1);
		} else {
			return new RowID(getRowCount(), seqLen);
		}
	}

	/**
	 * Number of band instances in the list: one each for page header and footer, one per record
	 * for detail, plus group headers and tails from countRows. Example: header, footer, detail, 10
	 * records, one group level with a tail and 3 groups give 1 + 1 + 10 + 6 = 18. Zero when there
	 * are no records.
	 */
	int getTotalCount() {
		int seqLen = getSequenceLength();
		if (seqLen == 0) {
			return 0;
		} else {
			int totalCount = 0;
			if (getHeaderBand() != null) {
				++totalCount;
			}
			if (getFooterBand() != null) {
				++totalCount;
			}
			if (getDetailBand() != null) {
				totalCount += seqLen;
			}
			GroupBand[] groupBands = getGroupBands();
			if (groupBands != null) {
				totalCount += countRows(getRootNodes(), groupBands, 0);
			}
			return totalCount;
		}
	}

	/**
	 * 0 when no sequence is set, which getFirstRowID, getLastRowID and getTotalCount treat as an
	 * empty list.
	 */
	int getSequenceLength() {
		if (sequence == null) {
			return 0;
		} else {
			return sequence.length();
		}
	}

	private void setCurrentRecord(int i) {
		sequence.setCurrent(i);
	}

	/**
	 * Height of one template row at one record: 0 when hidden, else its set height, which each
	 * visible height-adjusting origin cell may change through CellSizeAdjuster, right to left,
	 * each result feeding the next. A cell merged over several rows gets as maximum this row's
	 * height plus the heights of the rows it covers below, computed recursively at the same
	 * record.
	 */
	float getRowHeight(int row, int recordIndex) {
		RowCell rowCell = (RowCell) getRowCell(row);
		if (!rowCell.isVisible()) {
			return 0;
		}

		float rowHeight = getRowCell(row).getHeight();
		int colCount = getColCount();
		// Set once before the loop; the recursive calls set the same record again but change the
		// current cell.
		setCurrentRecord(recordIndex);
		for (int col = colCount; col > 0; --col) {
			NormalCell cell = getNormalCell(row, col);
			if (cell != null && cell.getRow() == row && cell.getCol() == col) {
				if (!cell.isAdjustHeight()) continue;

				setCurrent(cell);
				if (cell.calcVisible()) {
					float maxHeight = rowHeight;
					for (int i = 1, rows = cell.getRowMergedCount(); i < rows; ++i) {
						maxHeight += getRowHeight(row + i, recordIndex);
					}
					rowHeight = CellSizeAdjuster.adjustRowHeight(cell, rowHeight, maxHeight);
				}
			}
		}

		return rowHeight;
	}

	/**
	 * Validity message of the cell at the given record, or null when the value is valid or the
	 * position holds no cell. The cell and record become current, as in hasCellValue.
	 */
	String checkCell(int row, int col, int recordIndex) {
		NormalCell cell = getNormalCell(row, col);
		if (cell == null) {
			return null;
		}

		setCurrent(cell, recordIndex);
		return cell.calcValidity();
	}

	/**
	 * Side effect: the cell and record become current before the cell's focusability is tested.
	 */
	boolean hasCellValue(int row, int col, int recordIndex) {
		NormalCell cell = getNormalCell(row, col);
		if (cell == null) {
			return false;
		} else {
			setCurrent(cell, recordIndex);
			return cell.calcFocusable();
		}
	}

	/**
	 * Next band instance after rowID. When the next template row is at a shallower level, the
	 * current band repeats per record or per group, so the move depends on whether the current
	 * record or group closes; otherwise the next position is the source row below at the same
	 * record.
	 */
	RowID getNextRowID(RowID rowID) {
		int recordIndex = rowID.getRecordIndex();
		int sourceRow = rowID.getSourceRow();
		int count = getSequenceLength();
		if (sourceRow < getRowCount()) {
			if (getRowLevel(sourceRow) > getRowLevel(sourceRow + 1) && recordIndex != count) {
				Band band = getBandOfRow(sourceRow);
				LevelNode node = findLeafNode(recordIndex);
				// Leaving the detail band at the last record of its innermost group: go to the
				// next band if it is the tail of a group ending at this record, otherwise to the
				// header of the outermost group the next record opens.
				if (band.getBandType() == Band.BAND_DETAIL) {
					if (node != null && recordIndex >= node.getEnd()) {
						Band[] allBands = getBands();
						Band nextBand = allBands[band.getBandSeq() + 1];
						if (nextBand.getBandType() == Band.BAND_GROUPTAIL) {
							// getBandDepth counts from the innermost group, which equals the
							// number of parent steps from the leaf node to the node of the tail's
							// group.
							int depth = getBandDepth(nextBand);
							LevelNode tmpNode = node;
							while (depth > 0) {
								tmpNode = tmpNode.getParent();
								--depth;
							}
							if (tmpNode.getEnd() == recordIndex) {
								return new RowID(sourceRow + 1, recordIndex);
							} else {
								int nodeDepth = getNodeDepth(node);
								GroupBand[] bands = getGroupBands();
								int nodeHeaderRow = bands[bands.length - nodeDepth].getHeaderStartRow();
								return new RowID(nodeHeaderRow, recordIndex + 1);
							}
						} else {
							int nodeDepth = getNodeDepth(node);
							GroupBand[] bands = getGroupBands();
							int nodeHeaderRow = bands[bands.length - nodeDepth].getHeaderStartRow();
							return new RowID(nodeHeaderRow, recordIndex + 1);
						}
					}

					// Not the last record of its group, or no groups: the detail band repeats for
					// the next record.
					return new RowID(band.getStartRow(), recordIndex + 1);
				} else {
					// Leaving the innermost group header when no detail follows it: the header
					// stands for the whole leaf group, so the next step starts from that group's
					// last record.
					int endRow = node.getEnd();
					if (endRow == count) {
						return new RowID(sourceRow + 1, endRow);
					} else {
						Band[] allBands = getBands();
						Band nextBand = allBands[band.getBandSeq() + 1];
						if (nextBand.getBandType() == Band.BAND_GROUPTAIL) {
							int depth = getBandDepth(nextBand);
							LevelNode tmpNode = node;
							while (depth > 0) {
								tmpNode = tmpNode.getParent();
								--depth;
							}
							if (tmpNode.getEnd() == endRow) {
								return new RowID(sourceRow + 1, endRow);
							} else {
								int nodeDepth = getNodeDepth(node);
								GroupBand[] bands = getGroupBands();
								int nodeHeaderRow = bands[bands.length - nodeDepth].getHeaderStartRow();
								return new RowID(nodeHeaderRow, endRow + 1);
							}
						} else {
							int nodeDepth = getNodeDepth(node);
							GroupBand[] bands = getGroupBands();
							int nodeHeaderRow = bands[bands.length - nodeDepth].getHeaderStartRow();
							return new RowID(nodeHeaderRow, endRow + 1);
						}
					}
				}
			} else {
				return new RowID(sourceRow + 1, recordIndex);
			}
		} else {
			// At the last template row: the list ends at the last record; otherwise the band at
			// this row repeats or a new group opens.
			if (recordIndex == getSequenceLength()) {
				return null;
			} else {
				Band band = getBandOfRow(sourceRow);
				LevelNode node = findLeafNode(recordIndex);
				if (band.getBandType() == Band.BAND_DETAIL) {
					if (node != null && recordIndex >= node.getEnd()) {
						int nodeDepth = getNodeDepth(node);
						GroupBand[] groupBands = getGroupBands();
						int nodeHeaderRow = groupBands[groupBands.length - nodeDepth].getHeaderStartRow();
						return new RowID(nodeHeaderRow, recordIndex + 1);
					} else {
						return new RowID(band.getStartRow(), recordIndex + 1);
					}
				} else {
					// Without a group tree, or when the leaf group reaches the last record,
					// nothing follows.
					if (node == null || node.getEnd() == count) {
						return null;
					} else {
						int nodeDepth = getNodeDepth(node);
						GroupBand[] groupBands = getGroupBands();
						int nodeHeaderRow = groupBands[groupBands.length - nodeDepth].getHeaderStartRow();
						return new RowID(nodeHeaderRow, node.getEnd() + 1);
					}
				}
			}
		}
	}

	/**
	 * Backward counterpart of findNextRowID, stopping at the first earlier position where column
	 * col is focusable.
	 */
	RowID findPrevRowID(RowID rowID, int col) {
		for (rowID = getPrevRowID(rowID); rowID != null; rowID = getPrevRowID(rowID)) {
			if (hasCellValue(rowID.getSourceRow(), col, rowID.getRecordIndex())) {
				return rowID;
			}
		}

		return null;
	}

	/**
	 * Backward counterpart of findNextCell: resumes left of cellIndex[0], then scans earlier rows
	 * from the last column leftwards.
	 */
	RowID findPrevCell(RowID rowID, int []cellIndex) {
		int colCount = getColCount();
		int recordIndex = rowID.getRecordIndex();
		int sourceRow = rowID.getSourceRow();
		int col;
		for (col = cellIndex[0] - 1; col > 0; --col) {
			if (hasCellValue(sourceRow, col, recordIndex)) {
				cellIndex[0] = col;
				return rowID;
			}
		}

		rowID = getPrevRowID(rowID);
		while (rowID != null) {
			recordIndex = rowID.getRecordIndex();
			sourceRow = rowID.getSourceRow();
			for (col = colCount; col > 0; --col) {
				if (hasCellValue(sourceRow, col, recordIndex)) {
					cellIndex[0] = col;
					return rowID;
				}
			}

			rowID = getPrevRowID(rowID);
		}

		return null;
	}

	/**
	 * Index, outermost being 0, of the group band whose contains accepts the band; throws
	 * RuntimeException for a band outside every group.
	 */
	int getBandIndex(Band band) {
		GroupBand []groupBands = getGroupBands();
		for (int i = 0, count = groupBands.length; i < count; ++i) {
			if (groupBands[i].contains(band)) {
				return i;
			}
		}

		throw new RuntimeException();
	}

	/**
	 * Scans band instances from the last backwards and columns right to left; ints[0] receives the
	 * column.
	 */
	RowID findLastCell(int[] ints) {
		int colCount = getColCount();
		for (RowID rowID = getLastRowID(); rowID != null; rowID = getPrevRowID(rowID)) {
			int recordIndex = rowID.getRecordIndex();
			int sourceRow = rowID.getSourceRow();
			for (int col = colCount; col > 0; --col) {
				if (hasCellValue(sourceRow, col, recordIndex)) {
					ints[0] = col;
					return rowID;
				}
			}
		}

		return null;
	}

	Band getDetailBand() {
		if (bands == null) {
			initBands();
		}
		return detailBand;
	}

	/**
	 * Evaluates the cell at record levelSeq and then restores the previous current cell and
	 * record, even when evaluation throws.
	 */
	public Object getCellValue(INormalCell cell, int levelSeq) {
		INormalCell currentCell = getCurrent();
		int current = getCurrentRecordIndex();
		try {
			setCurrent((NormalCell)cell, levelSeq);
			return cell.getValue(true);
		} finally {
			setCurrent((NormalCell)currentCell, current);
		}
	}
	
	/**
	 * Values of a cell over records startLevel..endLevel. Outside a group band the cell is
	 * evaluated at every record in the range; in a group band it is evaluated once per group at
	 * its level overlapping the range, at the group's first record for a header cell and last for
	 * a tail cell. Example: groups [1-3],[4-6],[7-9], range 2..5 and a header cell give records 1
	 * and 4, two values. The previous cell and record are restored afterwards.
	 */
	public Sequence getCellValues(INormalCell cell, int startLevel, int endLevel) {
		INormalCell currentCell = getCurrent();
		int current = getCurrentRecordIndex();
		try {
			NormalCell tmpCell = (NormalCell)cell;
			setCurrent(tmpCell);
			int level = getLevel(cell);
			if (level == -1) {
				Sequence rets = new Sequence(endLevel - startLevel + 1);
				for (int i = startLevel; i <= endLevel; ++i) {						
					setCurrentRecord(i);
					Object obj = tmpCell.calcValue();
					rets.add(obj);
				}
				
				return rets;
			} else {
				GroupBand[] groupBands = getGroupBands();
				boolean isStart = groupBands[level].getHeader().contains(cell.getRow());		
	
				IntArrayList list = new IntArrayList(endLevel - startLevel + 1);
				LevelNode[] nodes = getRootNodes();
				collectNodes(nodes, level, startLevel, endLevel, isStart, list);
	
				int size = list.size();
				Sequence rets = new Sequence(size);
				for (int i = 0; i < size; ++i) {
					int levelSeq = list.getInt(i);
					setCurrentRecord(levelSeq);
					Object obj = tmpCell.calcValue();
					rets.add(obj);
				}
				
				return rets;
			}
		} finally {
			setCurrent((NormalCell)currentCell, current);
		}
	}

	/**
	 * Passes each non-null expression of the cell through ReportUtil.relativeRegulateString with
	 * the same row and column separation and the current grid size, replacing it with the result;
	 * null expressions stay null.
	 */
	public void adjustCell(NormalCell originalCell, int rowSeparation, int colSeparation) {
		int rowCount = getRowCount();
		int colCount = getColCount();
		boolean[] isExpHandled = new boolean[1];
		if (originalCell.getExpString() != null) {
			originalCell.setExpString(ReportUtil.relativeRegulateString(
				originalCell.getExpString(), rowSeparation, colSeparation,
				rowCount, colCount, isExpHandled));
		}

		if (originalCell.getFormatExp() != null) {
			originalCell.setFormatExp(ReportUtil.relativeRegulateString(
				originalCell.getFormatExp(), rowSeparation, colSeparation,
				rowCount, colCount, isExpHandled));
		}

		if (originalCell.getDefValExp() != null) {
			originalCell.setDefValExp(ReportUtil.relativeRegulateString(
				originalCell.getDefValExp(), rowSeparation, colSeparation,
				rowCount, colCount, isExpHandled));
		}

		if (originalCell.getValidityExp() != null) {
			originalCell.setValidityExp(ReportUtil.relativeRegulateString(
				originalCell.getValidityExp(), rowSeparation, colSeparation,
				rowCount, colCount, isExpHandled));
		}

		if (originalCell.getEditableExp() != null) {
			originalCell.setEditableExp(ReportUtil.relativeRegulateString(
				originalCell.getEditableExp(), rowSeparation, colSeparation,
				rowCount, colCount, isExpHandled));
		}

		if (originalCell.getFocusableExp() != null) {
			originalCell.setFocusableExp(ReportUtil.relativeRegulateString(
				originalCell.getFocusableExp(), rowSeparation, colSeparation,
				rowCount, colCount, isExpHandled));
		}

		if (originalCell.getIndentExp() != null) {
			originalCell.setIndentExp(ReportUtil.relativeRegulateString(
				originalCell.getIndentExp(), rowSeparation, colSeparation,
				rowCount, colCount, isExpHandled));
		}

		if (originalCell.getVisibleExp() != null) {
			originalCell.setVisibleExp(ReportUtil.relativeRegulateString(
				originalCell.getVisibleExp(), rowSeparation, colSeparation,
				rowCount, colCount, isExpHandled));
		}

		if (originalCell.getBoldExp() != null) {
			originalCell.setBoldExp(ReportUtil.relativeRegulateString(
				originalCell.getBoldExp(), rowSeparation, colSeparation,
				rowCount, colCount, isExpHandled));
		}

		if (originalCell.getItalicExp() != null) {
			originalCell.setItalicExp(ReportUtil.relativeRegulateString(
				originalCell.getItalicExp(), rowSeparation, colSeparation,
				rowCount, colCount, isExpHandled));
		}

		if (originalCell.getUnderlineExp() != null) {
			originalCell.setUnderlineExp(ReportUtil.relativeRegulateString(
				originalCell.getUnderlineExp(), rowSeparation, colSeparation,
				rowCount, colCount, isExpHandled));
		}

		if (originalCell.getForeColorExp() != null) {
			originalCell.setForeColorExp(ReportUtil.relativeRegulateString(
				originalCell.getForeColorExp(), rowSeparation, colSeparation,
				rowCount, colCount, isExpHandled));
		}

		if (originalCell.getBackColorExp() != null) {
			originalCell.setBackColorExp(ReportUtil.relativeRegulateString(
				originalCell.getBackColorExp(), rowSeparation, colSeparation,
				rowCount, colCount, isExpHandled));
		}

		if (originalCell.getFontNameExp() != null) {
			originalCell.setFontNameExp(ReportUtil.relativeRegulateString(
				originalCell.getFontNameExp(), rowSeparation, colSeparation,
				rowCount, colCount, isExpHandled));
		}

		if (originalCell.getFontSizeExp() != null) {
			originalCell.setFontSizeExp(ReportUtil.relativeRegulateString(
				originalCell.getFontSizeExp(), rowSeparation, colSeparation,
				rowCount, colCount, isExpHandled));
		}

		if (originalCell.getNotesExp() != null) {
			originalCell.setNotesExp(ReportUtil.relativeRegulateString(
				originalCell.getNotesExp(), rowSeparation, colSeparation,
				rowCount, colCount, isExpHandled));
		}

		if (originalCell.getTipExp() != null) {
			originalCell.setTipExp(ReportUtil.relativeRegulateString(
				originalCell.getTipExp(), rowSeparation, colSeparation, rowCount,
				colCount, isExpHandled));
		}

		if (originalCell.getLinkExp() != null) {
			originalCell.setLinkExp(ReportUtil.relativeRegulateString(
				originalCell.getLinkExp(), rowSeparation, colSeparation, rowCount,
				colCount, isExpHandled));
		}

		if (originalCell.getLinkWindowExp() != null) {
			originalCell.setLinkWindowExp(ReportUtil.relativeRegulateString(
				originalCell.getLinkWindowExp(), rowSeparation, colSeparation,
				rowCount, colCount, isExpHandled));
		}

		if (originalCell.getVarNameExp() != null) {
			originalCell.setVarNameExp(ReportUtil.relativeRegulateString(
				originalCell.getVarNameExp(), rowSeparation, colSeparation,
				rowCount, colCount, isExpHandled));
		}

		if (originalCell.getHtmlEventExp() != null) {
			originalCell.setHtmlEventExp(ReportUtil.relativeRegulateString(
				originalCell.getHtmlEventExp(), rowSeparation, colSeparation,
				rowCount, colCount, isExpHandled));
		}
	}

	/**
	 * Applies ReportUtil.relativeRegulateString with the from and target locations to every
	 * non-null expression of each cell reached by the row-major scan of the grid.
	 */
	public void adjustReference(CellLocation fromCL, CellLocation targetCL) {
		int rowCount = getRowCount();
		int colCount = getColCount();
		for (int row = 1; row <= rowCount; ++row) {
			for (int col = 1; col <= colCount; ++col) {
				NormalCell cell = getNormalCell(row, col);
				if (cell == null) continue;

				if (cell.getExpString() != null) {
					cell.setExpString(ReportUtil.relativeRegulateString(
						cell.getExpString(), fromCL, targetCL));
				}

				if (cell.getFormatExp() != null) {
					cell.setFormatExp(ReportUtil.relativeRegulateString(
						cell.getFormatExp(), fromCL, targetCL));
				}

				if (cell.getDefValExp() != null) {
					cell.setDefValExp(ReportUtil.relativeRegulateString(
						cell.getDefValExp(), fromCL, targetCL));
				}

				if (cell.getValidityExp() != null) {
					cell.setValidityExp(ReportUtil.relativeRegulateString(
						cell.getValidityExp(), fromCL, targetCL));
				}

				if (cell.getEditableExp() != null) {
					cell.setEditableExp(ReportUtil.relativeRegulateString(
						cell.getEditableExp(), fromCL, targetCL));
				}

				if (cell.getFocusableExp() != null) {
					cell.setFocusableExp(ReportUtil.relativeRegulateString(
						cell.getFocusableExp(), fromCL, targetCL));
				}

				if (cell.getIndentExp() != null) {
					cell.setIndentExp(ReportUtil.relativeRegulateString(
						cell.getIndentExp(), fromCL, targetCL));
				}

				if (cell.getVisibleExp() != null) {
					cell.setVisibleExp(ReportUtil.relativeRegulateString(
						cell.getVisibleExp(), fromCL, targetCL));
				}

				if (cell.getBoldExp() != null) {
					cell.setBoldExp(ReportUtil.relativeRegulateString(
						cell.getBoldExp(), fromCL, targetCL));
				}

				if (cell.getItalicExp() != null) {
					cell.setItalicExp(ReportUtil.relativeRegulateString(
						cell.getItalicExp(), fromCL, targetCL));
				}

				if (cell.getUnderlineExp() != null) {
					cell.setUnderlineExp(ReportUtil.relativeRegulateString(
						cell.getUnderlineExp(), fromCL, targetCL));
				}

				if (cell.getForeColorExp() != null) {
					cell.setForeColorExp(ReportUtil.relativeRegulateString(
						cell.getForeColorExp(), fromCL, targetCL));
				}

				if (cell.getBackColorExp() != null) {
					cell.setBackColorExp(ReportUtil.relativeRegulateString(
						cell.getBackColorExp(), fromCL, targetCL));
				}

				if (cell.getFontNameExp() != null) {
					cell.setFontNameExp(ReportUtil.relativeRegulateString(
						cell.getFontNameExp(), fromCL, targetCL));
				}

				if (cell.getFontSizeExp() != null) {
					cell.setFontSizeExp(ReportUtil.relativeRegulateString(
						cell.getFontSizeExp(), fromCL, targetCL));
				}

				if (cell.getNotesExp() != null) {
					cell.setNotesExp(ReportUtil.relativeRegulateString(
						cell.getNotesExp(), fromCL, targetCL));
				}

				if (cell.getTipExp() != null) {
					cell.setTipExp(ReportUtil.relativeRegulateString(
						cell.getTipExp(), fromCL, targetCL));
				}

				if (cell.getLinkExp() != null) {
					cell.setLinkExp(ReportUtil.relativeRegulateString(
						cell.getLinkExp(), fromCL, targetCL));
				}

				if (cell.getLinkWindowExp() != null) {
					cell.setLinkWindowExp(ReportUtil.relativeRegulateString(
						cell.getLinkWindowExp(), fromCL, targetCL));
				}

				if (cell.getVarNameExp() != null) {
					cell.setVarNameExp(ReportUtil.relativeRegulateString(
						cell.getVarNameExp(), fromCL, targetCL));
				}

				if (cell.getHtmlEventExp() != null) {
					cell.setHtmlEventExp(ReportUtil.relativeRegulateString(
						cell.getHtmlEventExp(), fromCL, targetCL));
				}
			}
		}
	}

	/**
	 * The base clone copies the grid; this adds the configuration fields and shares the same
	 * sequence and context objects, so the clone and this list move through one set of records and
	 * one current record.
	 */
	public Object deepClone() {
		DataList dl = (DataList) super.deepClone();
		dl.seriesConfig = seriesConfig;
		dl.updateProperty = updateProperty;
		dl.sortAfterRetrieve = sortAfterRetrieve;
		dl.modelListener = modelListener;
		dl.recordChangeListener = recordChangeListener;
		dl.sequence = sequence;
		dl.context = context;
		return dl;
	}

	/**
	 * Created on first call; setContext can replace it.
	 */
	public Context getContext() {
		if (context == null) {
			context = new Context();
		}
		return context;
	}

	public INormalCell getCurrent() {
		return currentCell;
	}

	/**
	 * Group level of the band holding the cell, 0 being the outermost; -1 for null or for a cell
	 * outside any group band.
	 */
	public int getLevel(INormalCell cell) {
		if (cell == null) return -1;
		
		Band band = getBandOfRow(cell.getRow());
		if (!band.isGroupBand()) {
			return -1;
		}

		return getBandIndex(band);
	}

	/**
	 * Group expression of the group whose band holds the named cell; a name CellLocation cannot
	 * parse is returned unchanged, and a cell outside any group band gives null.
	 */
	public String getLevel(String cellName) {
		CellLocation cl = CellLocation.parse(cellName);
		if (cl == null) return cellName;

		Band band = getBandOfRow(cl.getRow());
		if (!band.isGroupBand()) {
			return null;
		}

		int index = getBandIndex(band);
		GroupBand []groupBands = getGroupBands();
		GroupBand groupBand = groupBands[index];
		return groupBand.getGroupExpString();
	}

	/**
	 * Element-wise form of getLevel(String), except that any name in a non-group band makes the
	 * whole result null.
	 */
	public String[] getLevel(String []cellNames) {
		if (cellNames == null) return null;

		int count = cellNames.length;
		String []levels = new String[count];
		GroupBand []groupBands = getGroupBands();
		for (int i = 0; i < count; ++i) {
			CellLocation cl = CellLocation.parse(cellNames[i]);
			if (cl == null) {
				levels[i] = cellNames[i];
				continue;
			}

			Band band = getBandOfRow(cl.getRow());
			if (!band.isGroupBand()) {
				return null;
			}

			int index = getBandIndex(band);
			GroupBand groupBand = groupBands[index];
			levels[i] = groupBand.getGroupExpString();
		}

		return levels;
	}

	public String getModelListener() {
		return modelListener;
	}

	public Pager getPager() {
		return pager;
	}

	/**
	 * ps is held by the base class; the cast requires it to be a PrintSetup.
	 */
	public PrintSetup getPrintSetup() {
		return (PrintSetup) ps;
	}

	public String getRecordChangeListener() {
		return recordChangeListener;
	}

	public ISeriesConfig getSeriesConfig() {
		return seriesConfig;
	}

	public String getSortAfterRetrieve() {
		return sortAfterRetrieve;
	}

	public UpdateProperty getUpdateProperty() {
		return updateProperty;
	}

	/**
	 * These factories make each grid cell a NormalCell, each row header a RowCell and each column
	 * header a ColCell, which the casts in this class depend on.
	 */
	protected BaseCell newCell(int row, int col) {
		return new NormalCell(this, row, col);
	}

	protected IColCell newColCell(int col) {
		return new ColCell(col);
	}

	protected BaseReport newReport() {
		return new DataList();
	}

	protected IRowCell newRowCell(int row) {
		return new RowCell(row);
	}

	/**
	 * Reads in the order writeExternal writes: base data, the format byte (discarded), then the
	 * five configuration fields. Transient state such as bands and sequence is not read; bands
	 * rebuild on first access and the sequence comes from setSequence.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);

		in.readByte();
		seriesConfig = (ISeriesConfig) in.readObject();
		updateProperty = (UpdateProperty) in.readObject();
		sortAfterRetrieve = (String) in.readObject();
		modelListener = (String) in.readObject();
		recordChangeListener = (String) in.readObject();
	}

	/**
	 * Rewrites every expression of every cell for a row or column shift described by start,
	 * direction, offset and colOffset. Each cell is deep-cloned before rewriting, and if any of
	 * its expressions is reported handled, that pre-change clone is added to origExps so callers
	 * get the originals of the cells that changed.
	 */
	protected void relativeRegulate(int start, int direction, int offset,
									int colOffset, List origExps) {
		int rowCount = getRowCount();
		int colCount = getColCount();

		// One flag array serves every call; isRelated collects whether any call on the current
		// cell set it.
		boolean[] isExpHandled = new boolean[1];
		for (int row = 1; row <= rowCount; ++row) {
			for (int col = 1; col <= colCount; ++col) {
				NormalCell cell = getNormalCell(row, col);
				if (cell == null) continue;

				NormalCell orig = (NormalCell) cell.deepClone();
				boolean isRelated = false;
				if (cell.getExpString() != null) {
					cell.setExpString(ReportUtil.relativeRegulateString(
						cell.getExpString(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getFormatExp() != null) {
					cell.setFormatExp(ReportUtil.relativeRegulateString(
						cell.getFormatExp(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getDefValExp() != null) {
					cell.setDefValExp(ReportUtil.relativeRegulateString(
						cell.getDefValExp(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getValidityExp() != null) {
					cell.setValidityExp(ReportUtil.relativeRegulateString(
						cell.getValidityExp(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getEditableExp() != null) {
					cell.setEditableExp(ReportUtil.relativeRegulateString(
						cell.getEditableExp(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getFocusableExp() != null) {
					cell.setFocusableExp(ReportUtil.relativeRegulateString(
						cell.getFocusableExp(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getIndentExp() != null) {
					cell.setIndentExp(ReportUtil.relativeRegulateString(
						cell.getIndentExp(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getVisibleExp() != null) {
					cell.setVisibleExp(ReportUtil.relativeRegulateString(
						cell.getVisibleExp(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getBoldExp() != null) {
					cell.setBoldExp(ReportUtil.relativeRegulateString(
						cell.getBoldExp(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getItalicExp() != null) {
					cell.setItalicExp(ReportUtil.relativeRegulateString(
						cell.getItalicExp(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getUnderlineExp() != null) {
					cell.setUnderlineExp(ReportUtil.relativeRegulateString(
						cell.getUnderlineExp(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getForeColorExp() != null) {
					cell.setForeColorExp(ReportUtil.relativeRegulateString(
						cell.getForeColorExp(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getBackColorExp() != null) {
					cell.setBackColorExp(ReportUtil.relativeRegulateString(
						cell.getBackColorExp(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getFontNameExp() != null) {
					cell.setFontNameExp(ReportUtil.relativeRegulateString(
						cell.getFontNameExp(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getFontSizeExp() != null) {
					cell.setFontSizeExp(ReportUtil.relativeRegulateString(
						cell.getFontSizeExp(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getNotesExp() != null) {
					cell.setNotesExp(ReportUtil.relativeRegulateString(
						cell.getNotesExp(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getTipExp() != null) {
					cell.setTipExp(ReportUtil.relativeRegulateString(
						cell.getTipExp(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getLinkExp() != null) {
					cell.setLinkExp(ReportUtil.relativeRegulateString(
						cell.getLinkExp(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getLinkWindowExp() != null) {
					cell.setLinkWindowExp(ReportUtil.relativeRegulateString(
						cell.getLinkWindowExp(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getVarNameExp() != null) {
					cell.setVarNameExp(ReportUtil.relativeRegulateString(
						cell.getVarNameExp(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getHtmlEventExp() != null) {
					cell.setHtmlEventExp(ReportUtil.relativeRegulateString(
						cell.getHtmlEventExp(), start, direction, offset, colOffset,
						rowCount, colCount, isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (isRelated) {
					origExps.add(orig);
				}
			}
		}
	}

	/**
	 * Variant driven by the irow array: only template rows 1..count are scanned, and only the
	 * value, format, indent, visible, bold, italic, underline, colour, font name and size, notes,
	 * tip and link expressions are rewritten, each changed cell's original going to origExps.
	 */
	protected void relativeRegulate(int[] irow, boolean ints, int count,
									List origExps) {
		int colCount = getColCount();

		boolean[] isExpHandled = new boolean[1];
		for (int row = 1; row <= count; ++row) {
			for (int col = 1; col <= colCount; ++col) {
				NormalCell cell = getNormalCell(row, col);
				if (cell == null) continue;

				NormalCell orig = (NormalCell) cell.deepClone();
				boolean isRelated = false;
				if (cell.getExpString() != null) {
					cell.setExpString(ReportUtil.relativeRegulateString(
						cell.getExpString(), irow, ints, count, colCount,
						isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getFormatExp() != null) {
					cell.setFormatExp(ReportUtil.relativeRegulateString(
						cell.getFormatExp(), irow, ints, count, colCount,
						isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getIndentExp() != null) {
					cell.setIndentExp(ReportUtil.relativeRegulateString(
						cell.getIndentExp(), irow, ints, count, colCount,
						isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getVisibleExp() != null) {
					cell.setVisibleExp(ReportUtil.relativeRegulateString(
						cell.getVisibleExp(), irow, ints, count, colCount,
						isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getBoldExp() != null) {
					cell.setBoldExp(ReportUtil.relativeRegulateString(
						cell.getBoldExp(), irow, ints, count, colCount,
						isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getItalicExp() != null) {
					cell.setItalicExp(ReportUtil.relativeRegulateString(
						cell.getItalicExp(), irow, ints, count, colCount,
						isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getUnderlineExp() != null) {
					cell.setUnderlineExp(ReportUtil.relativeRegulateString(
						cell.getUnderlineExp(), irow, ints, count, colCount,
						isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getForeColorExp() != null) {
					cell.setForeColorExp(ReportUtil.relativeRegulateString(
						cell.getForeColorExp(), irow, ints, count, colCount,
						isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getBackColorExp() != null) {
					cell.setBackColorExp(ReportUtil.relativeRegulateString(
						cell.getBackColorExp(), irow, ints, count, colCount,
						isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getFontNameExp() != null) {
					cell.setFontNameExp(ReportUtil.relativeRegulateString(
						cell.getFontNameExp(), irow, ints, count, colCount,
						isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getFontSizeExp() != null) {
					cell.setFontSizeExp(ReportUtil.relativeRegulateString(
						cell.getFontSizeExp(), irow, ints, count, colCount,
						isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getNotesExp() != null) {
					cell.setNotesExp(ReportUtil.relativeRegulateString(
						cell.getNotesExp(), irow, ints, count, colCount,
						isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getTipExp() != null) {
					cell.setTipExp(ReportUtil.relativeRegulateString(
						cell.getTipExp(), irow, ints, count, colCount,
						isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (cell.getLinkExp() != null) {
					cell.setLinkExp(ReportUtil.relativeRegulateString(
						cell.getLinkExp(), irow, ints, count, colCount,
						isExpHandled));
					if (isExpHandled[0]) {
						isRelated = true;
					}
				}

				if (isRelated) {
					origExps.add(orig);
				}
			}
		}
	}

	public void setContext(Context ctx) {
		context = ctx;
	}

	public void setModelListener(String modelListener) {
		this.modelListener = modelListener;
	}

	/**
	 * Copies each report parameter into the context as a new Param unless the context already has
	 * one of that name, so values placed on the context beforehand win.
	 */
	public void setParamToContext() {
		Context ctx = getContext();

		ParamList pl = getParamList();
		if (pl != null) {
			for (int i = 0, count = pl.count(); i < count; ++i) {
				Param param = pl.get(i);
				if (ctx.getParam(param.getName()) == null) {
					ctx.addParam(new Param(param));
				}
			}
		}
	}

	public void setPrintSetup(PrintSetup ps) {
		this.ps = ps;
	}

	public void setRecordChangeListener(String recordChangeListener) {
		this.recordChangeListener = recordChangeListener;
	}

	public void setSeriesConfig(ISeriesConfig seriesConfig) {
		this.seriesConfig = seriesConfig;
	}

	public void setSortAfterRetrieve(String sortAfterRetrieve) {
		this.sortAfterRetrieve = sortAfterRetrieve;
	}

	public void setUpdateProperty(UpdateProperty updateProperty) {
		this.updateProperty = updateProperty;
	}

	/**
	 * Base data first, then the format byte and the five configuration fields in the order
	 * readExternal expects; transient band, sequence and evaluation state is not written.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);

		out.writeByte(VERSION);
		out.writeObject(seriesConfig);
		out.writeObject(updateProperty);
		out.writeObject(sortAfterRetrieve);
		out.writeObject(modelListener);
		out.writeObject(recordChangeListener);
	}
}
