/*
 * Keeps a grid of expression cells that can be recalculated, and fills it from a sequence of
 * records whose values become expression strings. It reshapes the grid by outline level with sort,
 * group, align, enumerate, filter, distinct and expand. Most reshaping is planned as a rank array,
 * where sortIndex[newRow] = oldRow and slot 0 is unused, and reorderRows applies it to cellMatrix.
 * Each operation returns a result object, and the matching undo method takes that object back.
 * When autoCalc is set, a change ends in rerun, which resets and reruns every CalcCellSet in the
 * session. It also shifts cell references when a cell is copied, and saves itself in two byte
 * layouts and through Externalizable.
 */
package com.valtavan.cellset.datamodel;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.IRowCell;
import com.valtavan.cellset.Pager;
import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;
import com.valtavan.common.ByteMap;
import com.valtavan.common.CellLocation;
import com.valtavan.common.ICloneable;
import com.valtavan.common.IntArrayList;
import com.valtavan.common.Matrix;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.common.Sentence;
import com.valtavan.dm.ComputeStack;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.KeyWord;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Session;
import com.valtavan.dm.Table;
import com.valtavan.dm.comparator.BaseComparator;
import com.valtavan.dm.comparator.DescComparator;
import com.valtavan.dm.comparator.PSortComparator;
import com.valtavan.dm.print.PrintSetupCalc;
import com.valtavan.expression.Col;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Row;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.EnvUtil;
import com.valtavan.util.Variant;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 支持重算的格子集
 */
public class CalcCellSet extends CellSet{
	private static final long serialVersionUID = 33619984L;
	/**
	 * Written by writeExternal as a marker byte; readExternal reads it back and discards it.
	 */
	private static final byte version = 0x01;

	/**
	 * Holds TypeFormat items; serialize writes them as a count followed by records, and deepClone
	 * copies the list but shares its elements.
	 */
	private List typeFormatList = new ArrayList(); // 类型格式列表
	private PrintSetupCalc printSetup;
	private boolean dispLayer = true;
	/**
	 * Gates the rerun at the end of every reshaping method; fillRecord, fillRecord2 and
	 * readExternal force it false while loading, then read the saved value last.
	 */
	private boolean autoCalc = true;//是否自动重算

	/**
	 * Holds the cell passed to setCurrent; runFinished clears it, so it is null outside a run.
	 */
	private transient INormalCell current;
	/**
	 * Stored by calcCurrentPage and returned by getPager; transient, so it is lost on
	 * serialization and not copied by deepClone.
	 */
	private transient Pager pager;

	transient LinkedList queue = new LinkedList();
	/**
	 * Exposed through getActiveSet and replaced through swapActiveSet, which hands back the
	 * previous set so a caller can restore it.
	 */
	transient Set activeSet;

	/**
	 * Leaves the grid to be built afterwards; deepClone uses it and then assigns cellMatrix
	 * itself.
	 */
	public CalcCellSet() {}

	/**
	 * 构造函数
	 * @param rowSize 新格子集的行数
	 * @param colSize 新格子集的列数
	 * 初始化格子集的大小为给定参数，返回空格子集
	 */
	public CalcCellSet(int rowSize, int colSize) {
		super(rowSize, colSize);
	}

	public CalcCellSet(Sequence sequence, Context ctx) {
		// Without column names the first record lands in row 1 instead of row 2.
		this(sequence, ctx, false);
	}

	/**
	 * 构造函数
	 * @param sequence 原序表
	 * @param ctx 计算上下文
	 * @param isWithColName 首行是否放字段名
	 * 用序表的记录填充格子表达式，然后计算
	 */
	public CalcCellSet(Sequence sequence, Context ctx, boolean isWithColName) {
		// Starts as a 1x1 grid and is grown below once the record and field counts are known.
		super(1, 1);
		DataStruct ds;
		// Only a sequence with a data structure (a pure table) is accepted; anything else throws
		// before the grid is touched.
		if ((ds = sequence.dataStruct()) == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("engine.needPurePmt"));
		}
		int rowCount = sequence.length();
		int colCount = ds.getNormalFieldCount();
		
		// Grows the 1x1 grid by colCount-1 columns and by rowCount rows (header plus records) or
		// rowCount-1 rows. For example, 3 records of 2 fields with names gives 4 rows by 2
		// columns, and without names gives 3 rows by 2 columns.
		addCol(colCount - 1);
		if (isWithColName) {//判断首行是否放字段名
			addRow(rowCount);
		} else {
			addRow(rowCount - 1);
		}
		// Caches the name looked up for each Table, so records from the same table share one
		// lookup across all cells.
		HashMap tableToNameMap = new HashMap();
		//设置单元格的表达式
		if (isWithColName ) {
			// The header row gets the normal field names as plain expression strings, one per
			// column.
			String []fieldNames = ds.getNormalFieldNames();
			for (int i = 0; i < colCount; ++i) {
				INormalCell cell = getCell(1, i + 1);
				cell.setExpString(fieldNames[i]);
			}

			// Record r goes to row r+1 because row 1 holds the names. A nested Record becomes
			// "=name(seq)" and a nested Sequence becomes a bracket list or table name. Other
			// values become text through Variant.toString.
			for (int r = 1; r <= rowCount; ++r) {
				Record rec = (Record)sequence.get(r);
				for (int c = 0; c < colCount; ++c) {
					INormalCell cell = getCell(r + 1, c + 1);
					Object tmp = rec.getFieldValue(c);
					// For example, a field holding record 5 of a table registered as T becomes
					// "=T(5)". If the table has no name the helper returns null and the cell gets
					// a null expression.
					if (tmp instanceof Record) {
						cell.setExpString(recordExpString((Record)tmp, ctx, true,
								tableToNameMap));
					} else if (tmp instanceof Sequence) {
						cell.setExpString(sequenceExpString((Sequence)tmp, ctx, true,
								tableToNameMap));
					} else {
						cell.setExpString(Variant.toString(tmp));
					}
				}
			}
		} else {
			// Same conversion as above, but record r goes straight to row r since there is no
			// header row.
			for (int r = 1; r <= rowCount; ++r) {
				Record rec = (Record)sequence.get(r);
				for (int c = 0; c < colCount; ++c) {
					INormalCell cell = getCell(r, c + 1);
					Object tmp = rec.getFieldValue(c);
					if (tmp instanceof Record) {
						cell.setExpString(recordExpString((Record)tmp, ctx, true,
								tableToNameMap));
					} else if (tmp instanceof Sequence) {
						cell.setExpString(sequenceExpString((Sequence)tmp, ctx, true,
								tableToNameMap));
					} else {
						cell.setExpString(Variant.toString(tmp));
					}
				}
			}
		}

		// The context must be set before run so that table names written into the expressions can
		// be resolved when every cell is calculated once.
		setContext(ctx);
		run();
	}

	Set getActiveSet(){
		return this.activeSet;
	}

	/*
	 * 收集当前组中被筛掉的行，放入rowList
	 */
	private void collectFilteredRows(int filterCount, int currentLevel,
			boolean isReverse, boolean isAll, boolean isTop, int sr, int er, int rowCount,
			IntArrayList rowList) {
		// Works on one group, rows sr to er-1, where rowCount is the number of currentLevel rows
		// in it and filterCount is the number to keep. With isTop the rows appended are the ones
		// cut off; without it (the x option) the complement is appended. When the group is not
		// larger than filterCount nothing is cut, so only the complement mode appends the whole
		// group. The unbounded loops below end only on their count test, so they rely on rowCount
		// being the exact level-row count of the range.
		if (rowCount <= filterCount) {//如果当前组的行数不超过筛选条数
			if (!isTop) {
				for (int i = sr; i < er; ++i) {
					rowList.addInt(i);
				}
			}

			return;
		}

		if (isTop) {
			if (isAll) {
				// The traces below assume five level rows L1..L5 and filterCount 2. Here, counting
				// down from the end stops when rowCount reaches 2 at L3, so L3 and every row after
				// it are appended.
				if (isReverse) {
					int last = -1;
					//从尾部向前找
					for (int i = er - 1; true; --i) {
						if (getRowLevel(i) == currentLevel) {
							last = i;
							if (--rowCount == filterCount) {
								break;
							}
						}
					}

					for (int i = last; i < er; ++i) {
						rowList.addInt(i);
					}			
				} else {
					// Counting down stops when rowCount drops below 2, which happens at L2
					// (5->4->3->2->1). Everything after L2 itself, from the row following L2 to
					// er-1, is appended.
					int last = -1;
					for (int i = er - 1; true; --i) {
						if (getRowLevel(i) == currentLevel) {
							last = i;
							if (--rowCount < filterCount) {
								break;
							}
						}
					}

					for (int i = last + 1; i < er; ++i) {
						rowList.addInt(i);
					}			
				}
			} else {
				// Walking forward, each row is appended until a level row drops rowCount below 2.
				// That happens at L4, so rows from sr up to but not including L4 are appended.
				if (isReverse) {
					for (int i = sr; true; ++i) {
						if (getRowLevel(i) == currentLevel) {
							if (--rowCount < filterCount) {
								break;
							}
						}

						rowList.addInt(i);
					}
				} else {
					// Each row is appended before it is tested, and the walk stops after the level
					// row that brings rowCount to 2. That is L3, so rows from sr through L3 are
					// appended.
					for (int i = sr; true; ++i) {
						rowList.addInt(i);
						if (getRowLevel(i) == currentLevel) {
							if (--rowCount == filterCount) {
								break;
							}
						}
					}
				}
			}
		} else {
			if (isAll) {
				if (isReverse) {
					// Counting up from sr, a level row that makes rc exceed 2 (L3) stops the walk
					// before it is appended, so rows from sr up to just before L3 are appended.
					int rc = 0;
					for (int i = sr; true; ++i) {
						if (getRowLevel(i) == currentLevel) {
							if (++rc > filterCount) {
								break;
							}
						}

						rowList.addInt(i);
					}
				} else {
					// The row is appended first and the walk stops when rc reaches 2, so rows from
					// sr through L2 inclusive are appended.
					int rc = 0;
					for (int i = sr; true; ++i) {
						rowList.addInt(i);
						if (getRowLevel(i) == currentLevel) {
							++rc;
							if (rc == filterCount) {
								break;
							}
						}
					}
				}
			} else {
				if (isReverse) {
					// Counting up from the end, the walk stops at the second level row from the
					// bottom (L4), and L4 through er-1 are appended.
					int rc = 0;
					int last = -1;
					//从尾部向前找
					for (int i = er - 1; true; --i) {
						if (getRowLevel(i) == currentLevel) {
							last = i;
							if (++rc == filterCount) {
								break;
							}
						}
					}

					for (int i = last; i < er; ++i) {
						rowList.addInt(i);
					}			
				} else {
					// Counting up from the end, the walk stops at the third level row from the
					// bottom (L3). Only the rows after L3 are appended, from the row following L3
					// to er-1.
					int rc = 0;
					int last = -1;
					for (int i = er - 1; true; --i) {
						if (getRowLevel(i) == currentLevel) {
							last = i;
							if (++rc > filterCount) {
								break;
							}
						}
					}

					for (int i = last + 1; i < er; ++i) {
						rowList.addInt(i);
					}				
				}
			}
		}
	}

	//调整表达式中的格子引用，使其在同级别的行列间保持相对位置
	private String adjustExpString(ICellSet source, String expString, NormalCell cell, int rowOffset, int colOffset, boolean[] isRefChange) {
		// Rewrites the cell references in one expression for a cell moved by rowOffset/colOffset
		// and returns the new text, or the same string object when nothing changes. A reference
		// into this cell set moves only across rows or columns of its own level. A reference into
		// another named cell set moves by the plain offset. If any moved reference would leave the
		// grid, the whole expression is returned as "#REF!" plus the original text and
		// isRefChange[0] is set.
		Context ctx = getContext();
		isRefChange[0] = false;

		// An expression already marked "#REF!" is never rewritten again, so a broken reference
		// stays visible.
		if (expString == null || expString.length() == 0 || 
			expString.startsWith("#REF!")) {
			return expString;
		}

		// rowLevels holds the levels of the |rowOffset| rows adjacent to the cell in the direction
		// of the move. For example, a cell in row 5 with rowOffset -3 records the levels of rows
		// 4, 3 and 2. colLevels is the same for columns.
		int rowLen = rowOffset < 0 ? -rowOffset : rowOffset;
		int colLen = colOffset < 0 ? -colOffset : colOffset;
		int []rowLevels = new int[rowLen];
		int []colLevels = new int[colLen];

		//偏移经过的行的级别
		if (rowOffset < 0) {
			for (int i = 0, r = cell.getRow() - 1; i < rowLen; ++i, --r) {
				rowLevels[i] = getRowLevel(r);
			}
		} else {
			for (int i = 0, r = cell.getRow() + 1; i < rowLen; ++i, ++r) {
				rowLevels[i] = getRowLevel(r);
			}
		}

		//偏移经过的列的级别
		if (colOffset < 0) {
			for (int i = 0, c = cell.getCol() - 1; i < colLen; ++i, --c) {
				colLevels[i] = getColLevel(c);
			}
		} else {
			for (int i = 0, c = cell.getCol() + 1; i < colLen; ++i, ++c) {
				colLevels[i] = getColLevel(c);
			}
		}

		// The buffer is created only when the first reference actually changes; it then receives
		// the untouched prefix and every later token, so unchanged text costs no copying.
		StringBuffer sb = null;
		int len = expString.length();
		for (int i = 0; i < len; ++i) {
			char c = expString.charAt(i);
			// Quoted text is copied verbatim. An unterminated quote copies the rest of the string
			// and ends the scan.
			if (c == '\'' || c == '"') {
				int q = Sentence.scanQuotation(expString, i);
				if (q >= 0) {
					if (sb != null) {
						sb.append(expString.substring(i, q + 1));
					}

					i = q;
				} else {
					if (sb != null) {
						sb.append(expString.substring(i));
					}

					break;
				}
			} else if (KeyWord.isSymbol(c)) {
				if (sb != null) {
					sb.append(c);
				}

				continue;
			} else if (c == '#') {//变换整列表达式
				int end;
				int start = i + 1;
				if ((end = KeyWord.scanId(expString, start)) != start &&
					expString.charAt(start) != '$') {
					String cellId, setid;
					int atIndex = -1;
					// The '@' search starts one character after the identifier start, so a set
					// name needs at least one column character before it.
					for (int j = start + 1; j < end; ++j) {
						if (expString.charAt(j) == '@') {
							atIndex = j;
							break;
						}
					}

					int sourceCols = 0, posCols = 0;

					// Without '@' the owning cell set comes from getPrevCellSet; a trailing '@'
					// with no name means this cell set.
					if (atIndex == -1) {
						cellId = expString.substring(start, end);
						setid = getPrevCellSet(expString, i);
					} else {
						cellId = expString.substring(start, atIndex);
						if (atIndex + 1 == end) {
							setid = null;
						} else {
							setid = expString.substring(atIndex + 1, end);
						}
					}

					// 与格子集有关
					if (setid == null) {
						sourceCols = getColCount();
						posCols = source.getColCount();
					} else {
						ICellSet cs;
						if ((cs = EnvUtil.getCellSet(setid, ctx)) != null) {
							posCols = sourceCols = cs.getColCount();
							
							if (cs == this) {//与本格子集有关
								setid = null;
							}
						}
					}

					int col;
					if ((col = CellLocation.parseCol(cellId)) != -1 && col <= posCols) {
						if (setid == null) {//与本格子集有关
							// adjustCount is the number of crossed columns at the referenced
							// column's level, signed like colOffset. For example, colOffset +3
							// crossing levels [1,2,1] with a level-1 reference gives 2, which
							// moves the reference to the second later level-1 column.
							int level = getColLevel(col);//获得级别

							int adjustCount = 0;//同级别的列数
							for (int i1 = 0; i1 < colLen; ++i1) {
								if (colLevels[i1] == level) {
									++adjustCount;
								}
							}

							// No crossed column shares the reference's level, so the reference
							// keeps its text.
							if (adjustCount != 0) {
								if (colOffset < 0) {
									adjustCount = -adjustCount;
								}

								String newID = colAtLevelOffset(col, level, adjustCount);
								if (newID == null) {
									isRefChange[0] = true; //拷贝后引用关系改变
									// Returns at once; the "#REF!" prefix also makes any later
									// call on this text return it unchanged.
									return new StringBuffer("#REF!").append(expString).toString();
								} else {
									if (sb == null) {
										sb = new StringBuffer(64);
										sb.append(expString.substring(0, i));
									}

									sb.append(c);
									sb.append(newID);
									if (atIndex != -1) {
										sb.append(expString.substring(atIndex, end));
									}
								}
							} else {
								if (sb != null) {
									sb.append(expString.substring(i, end));
								}
							}
						} else {
							// References into another cell set move by the raw column offset,
							// bounded by that set's column count.
							String newID = relativeCol(col, colOffset, sourceCols);
							if (newID == null) {
								isRefChange[0] = true; //拷贝后引用关系改变
								return new StringBuffer("#REF!").append(expString).toString();
							} else {
								if (sb == null) {
									sb = new StringBuffer(64);
									sb.append(expString.substring(0, i));
								}

								sb.append(c);
								sb.append(newID);
								if (atIndex != -1) {
									sb.append(expString.substring(atIndex, end));
								}
							}
						}

						// Skips past the identifier and any @suffix; the loop's own increment
						// lands on the next character.
						i = end - 1;
					} else {
						if (sb != null) {
							sb.append(c);
						}
					}
				} else {
					if (sb != null) {
						sb.append(c);
					}
				}
			} else if (c == '~') {//变换整行或整列表达式
				int end;
				int start = i + 1;
				if ((end = KeyWord.scanId(expString, start)) != start) {
					if (expString.charAt(start) == '$') {
						if (sb != null) {
							sb.append(expString.substring(i, end));
						}

						i = end - 1;
						continue;
					}

					String cellId, setid;
					int atIndex = -1;
					for (int j = start + 1; j < end; ++j) {
						if (expString.charAt(j) == '@') {
							atIndex = j;
							break;
						}
					}

					int sourceRows = 0, sourceCols = 0, posRows = 0, posCols = 0;
					if (atIndex == -1) {
						cellId = expString.substring(start, end);
						setid = getPrevCellSet(expString, i);
					} else {
						cellId = expString.substring(start, atIndex);
						if (atIndex + 1 == end) {
							setid = null;
						} else {
							setid = expString.substring(atIndex + 1, end);
						}
					}

					if (setid == null) {
						sourceRows = getRowCount();
						sourceCols = getColCount();
						posRows = source.getRowCount();
						posCols = source.getColCount();
					} else {
						ICellSet cs;
						if ((cs = EnvUtil.getCellSet(setid, ctx)) != null) {
							sourceRows = cs.getRowCount();
							sourceCols = cs.getColCount();
							posRows = sourceRows;
							posCols = sourceCols;
							
							if (cs == this) {//与本格子集有关
								setid = null;
							}
						}
					}

					int row;
					// Same level-aware shift as for columns, but for the row, using rowLevels and
					// rowAtLevelOffset.
					if ((row = CellLocation.parseRow(cellId)) != -1 && row <= posRows) {
						if (setid == null) {
							int level = getRowLevel(row);
							int adjustCount = 0;
							for (int i1 = 0; i1 < rowLen; ++i1) {
								if (rowLevels[i1] == level) {
									++adjustCount;
								}
							}

							if (adjustCount != 0) {
								if (rowOffset < 0) {
									adjustCount = -adjustCount;
								}

								String newID = rowAtLevelOffset(row, level, adjustCount);
								if (newID == null) {
									isRefChange[0] = true; //拷贝后引用关系改变
									return new StringBuffer("#REF!").append(expString).toString();
								} else {
									if (sb == null) {
										sb = new StringBuffer(64);
										sb.append(expString.substring(0, i));
									}

									sb.append(c);
									sb.append(newID);
									if (atIndex != -1) {
										sb.append(expString.substring(atIndex, end));
									}
								}
							} else {
								if (sb != null) {
									sb.append(expString.substring(i, end));
								}
							}
						} else {
							String newID = relativeRow(row, rowOffset, sourceRows);
							if (newID == null) {
								isRefChange[0] = true; //拷贝后引用关系改变
								return new StringBuffer("#REF!").append(expString).toString();
							} else {
								if (sb == null) {
									sb = new StringBuffer(64);
									sb.append(expString.substring(0, i));
								}

								sb.append(c);
								sb.append(newID);
								if (atIndex != -1) {
									sb.append(expString.substring(atIndex, end));
								}
							}
						}
					} else {
						// The identifier is not a valid row within bounds, so it is read as a
						// column and shifted the same way as after '#'.
						int col;
						if ((col = CellLocation.parseCol(cellId)) != -1 && col <= posCols) {
							if (setid == null) {
								int level = getColLevel(col);
								int adjustCount = 0;
								for (int i1 = 0; i1 < colLen; ++i1) {
									if (colLevels[i1] == level) {
										++adjustCount;
									}
								}

								if (adjustCount != 0) {
									if (colOffset < 0) {
										adjustCount = -adjustCount;
									}

									String newID = colAtLevelOffset(col, level, adjustCount);
									if (newID == null) {
										isRefChange[0] = true; //拷贝后引用关系改变
										return new StringBuffer("#REF!").append(expString).toString();
									} else {
										if (sb == null) {
											sb = new StringBuffer(64);
											sb.append(expString.substring(0, i));
										}

										sb.append(c);
										sb.append(newID);
										if (atIndex != -1) {
											sb.append(expString.substring(atIndex, end));
										}
									}
								} else {
									if (sb != null) {
										sb.append(expString.substring(i, end));
									}
								}
							} else {
								String newID = relativeCol(col, colOffset, sourceCols);
								if (newID == null) {
									isRefChange[0] = true; //拷贝后引用关系改变
									return new StringBuffer("#REF!").append(expString).toString();
								} else {
									if (sb == null) {
										sb = new StringBuffer(64);
										sb.append(expString.substring(0, i));
									}

									sb.append(c);
									sb.append(newID);
									if (atIndex != -1) {
										sb.append(expString.substring(atIndex, end));
									}
								}
							}
						} else {
							if (sb != null) {
								sb.append(expString.substring(i, end));
							}
						}
					}

					i = end - 1;
				} else {
					if (sb != null) {
						sb.append(c);
					}

					continue;
				}
			} else {
				// Handles plain cell references such as A3, $A3 or A$3: an uppercase letter or '$'
				// followed by at least one more identifier character, and not preceded by a dot.
				int end;
				if ((end = KeyWord.scanId(expString, i + 1)) - i >= 2 && 
					(isUpperLetter(c) || c == '$') &&
					!isPrecededByDot(expString, i)) {
					int c2i = -1;
					int rowIndex = -1;
					// Scans the column letters. A '$' after them marks an absolute row, with c2i
					// at the '$' and rowIndex after it, while a digit starts a relative row. Any
					// other character means this is not a cell reference.
					for (int j = i + 1; j < end; ++j) {
						char ch = expString.charAt(j);
						if (ch == '$') {
							c2i = j;
							rowIndex = j + 1;
							break;
						} else if (isDigit(ch)) {
							rowIndex = j;
							break;
						}

						if (!isUpperLetter(ch)) {
							break;
						}
					}

					// No row part was found, such as a plain name, so the whole identifier is
					// copied unchanged.
					if (rowIndex == -1) {
						if (sb != null) {
							sb.append(expString.substring(i, end));
						}

						i = end - 1;
						continue;
					}

					String setid;
					int atIndex = -1;

					// '@' is searched only after the row part begins, so letters of the column
					// never match it.
					for (int j = rowIndex + 1; j < end; ++j) {
						if (expString.charAt(j) == '@') {
							atIndex = j;
							break;
						}
					}

					if (atIndex == -1) {
						setid = getPrevCellSet(expString, i);
					} else if (atIndex + 1 == end) {
						setid = null;
					} else {
						setid = expString.substring(atIndex + 1, end);
					}

					int sourceRows = 0, sourceCols = 0, posRows = 0, posCols = 0;
					if (setid == null) {
						sourceRows = getRowCount();
						sourceCols = getColCount();
						posRows = source.getRowCount();
						posCols = source.getColCount();
					} else {
						ICellSet cs;
						if ((cs = EnvUtil.getCellSet(setid, ctx)) != null) {
							sourceRows = cs.getRowCount();
							sourceCols = cs.getColCount();
							posRows = sourceRows;
							posCols = sourceCols;
							
							if (cs == this) {
								setid = null;
							}
						}
					}

					// "$A3": the column is absolute, so only the row is shifted, and the text up
					// to rowIndex ("$A") is kept before the new row number.
					if (c == '$') {
						if (c2i == -1) {
							CellLocation cellLoc;
							if (atIndex == -1) {
								cellLoc = CellLocation.parse(expString.substring(i + 1, end));
							} else {
								cellLoc = CellLocation.parse(expString.substring(i + 1, atIndex));
							}

							// A location that does not parse or lies outside the bounds is left as
							// typed.
							if (cellLoc == null || cellLoc.getRow() > posRows ||
								cellLoc.getCol() > posCols) {
								if (sb != null) {
									sb.append(expString.substring(i, end));
								}

								i = end - 1;
								continue;
							} else {
								if (setid == null) {
									int row = cellLoc.getRow();
									int level = getRowLevel(row);
									int adjustCount = 0;
									for (int i1 = 0; i1 < rowLen; ++i1) {
										if (rowLevels[i1] == level) {
											++adjustCount;
										}
									}

									if (adjustCount != 0) {
										if (rowOffset < 0) {
											adjustCount = -adjustCount;
										}

										String newID = rowAtLevelOffset(row, level, adjustCount);
										if (newID == null) {
											isRefChange[0] = true; //拷贝后引用关系改变
											return new StringBuffer("#REF!").append(expString).toString();
										} else {
											if (sb == null) {
												sb = new StringBuffer(64);
												sb.append(expString.substring(0, i));
											}

											sb.append(expString.substring(i, rowIndex));
											sb.append(newID);
											if (atIndex != -1) {
												sb.append(expString.substring(atIndex, end));
											}
										}
									} else {
										if (sb != null) {
											sb.append(expString.substring(i, end));
										}
									}
								} else {
									String newID = relativeRow(cellLoc.getRow(), rowOffset, sourceRows);
									if (newID == null) {
										isRefChange[0] = true; //拷贝后引用关系改变
										return new StringBuffer("#REF!").append(expString).toString();
									} else {
										if (sb == null) {
											sb = new StringBuffer(64);
											sb.append(expString.substring(0, i));
										}

										sb.append(expString.substring(i, rowIndex));
										sb.append(newID);
										if (atIndex != -1) {
											sb.append(expString.substring(atIndex, end));
										}
									}
								}
							}
						} else {
							// "$A$3" is absolute in both parts and is copied unchanged.
							if (sb != null) {
								sb.append(expString.substring(i, end));
							}
						}
					} else {
						// "A3": both parts are relative. The column is shifted first and then the
						// row, and either one leaving the grid turns the whole expression into
						// #REF!.
						if (c2i == -1) {
							CellLocation cellLoc;
							if (atIndex == -1) {
								cellLoc = CellLocation.parse(expString.substring(i, end));
							} else {
								cellLoc = CellLocation.parse(expString.substring(i, atIndex));
							}

							if (cellLoc == null || cellLoc.getRow() > posRows ||
								cellLoc.getCol() > posCols) {
								if (sb != null) {
									sb.append(expString.substring(i, end));
								}
							} else {
								// 调整列和行
								if (setid == null) {
									int colNo = cellLoc.getCol();
									int level = getColLevel(colNo);
									int adjustCount1 = 0;
									for (int i1 = 0; i1 < colLen; ++i1) {
										if (colLevels[i1] == level) {
											++adjustCount1;
										}
									}

									int rowNo = cellLoc.getRow();
									int level2 = getRowLevel(rowNo);
									int adjustCount2 = 0;
									for (int i1 = 0; i1 < rowLen; ++i1) {
										if (rowLevels[i1] == level2) {
											++adjustCount2;
										}
									}

									// A zero count in one part makes colAtLevelOffset or
									// rowAtLevelOffset return that part unchanged, so only the
									// crossed dimension actually moves.
									if (adjustCount1 != 0 || adjustCount2 != 0) {
										if (colOffset < 0) {
											adjustCount1 = -adjustCount1;
										}
										if (rowOffset < 0) {
											adjustCount2 = -adjustCount2;
										}

										String newID1 = colAtLevelOffset(colNo, level, adjustCount1);
										if (newID1 == null) {
											isRefChange[0] = true; //拷贝后引用关系改变
											return new StringBuffer("#REF!").append(expString).toString();
										} else {
											String newID2 = rowAtLevelOffset(rowNo, level2, adjustCount2);
											if (newID2 == null) {
												isRefChange[0] = true; //拷贝后引用关系改变
												return new StringBuffer("#REF!").append(expString).toString();
											} else {
												if (sb == null) {
													sb = new StringBuffer(64);
													sb.append(expString.substring(0, i));
												}

												sb.append(newID1);
												sb.append(newID2);
												if (atIndex != -1) {
													sb.append(expString.substring(atIndex, end));
												}
											}
										}
									} else {
										if (sb != null) {
											sb.append(expString.substring(i, end));
										}
									}
								} else {
									String newID1 = relativeCol(cellLoc.getCol(), colOffset, sourceCols);
									if (newID1 == null) {
										isRefChange[0] = true; //拷贝后引用关系改变
										return new StringBuffer("#REF!").append(expString).toString();
									} else {
										String newID2 = relativeRow(cellLoc.getRow(), rowOffset, sourceRows);
										if (newID2 == null) {
											isRefChange[0] = true; //拷贝后引用关系改变
											return new StringBuffer("#REF!").append(expString).toString();
										} else {
											if (sb == null) {
												sb = new StringBuffer(64);
												sb.append(expString.substring(0, i));
											}

											sb.append(newID1);
											sb.append(newID2);
											if (atIndex != -1) {
												sb.append(expString.substring(atIndex, end));
											}
										}
									}
								}
							}
						} else {
							// "A$3": only the column moves. The text from the '$' to end,
							// including any @suffix, is kept verbatim, so the suffix is not
							// appended again here.
							int colNo = CellLocation.parseCol(expString.substring(i, c2i));
							int rowNo;
							if (atIndex == -1) {
								rowNo = CellLocation.parseRow(expString.substring(rowIndex, end));
							} else {
								rowNo = CellLocation.parseRow(expString.substring(rowIndex, atIndex));
							}

							if (colNo == -1 || rowNo == -1 || colNo > posCols ||
								rowNo > posRows) {
								if (sb != null) {
									sb.append(expString.substring(i, end));
								}
							} else {
								if (setid == null) {
									int level = getColLevel(colNo);
									int adjustCount = 0;
									for (int i1 = 0; i1 < colLen; ++i1) {
										if (colLevels[i1] == level) {
											++adjustCount;
										}
									}

									if (adjustCount != 0) {
										if (colOffset < 0) {
											adjustCount = -adjustCount;
										}

										String newID = colAtLevelOffset(colNo, level, adjustCount);
										if (newID == null) {
											isRefChange[0] = true; //拷贝后引用关系改变
											return new StringBuffer("#REF!").append(expString).toString();
										} else {
											if (sb == null) {
												sb = new StringBuffer(64);
												sb.append(expString.substring(0, i));
											}

											sb.append(newID);
											sb.append(expString.substring(c2i, end));
										}
									} else {
										if (sb != null) {
											sb.append(expString.substring(i, end));
										}
									}
								} else {
									String newID = relativeCol(colNo, colOffset, sourceCols);
									if (newID == null) {
										isRefChange[0] = true; //拷贝后引用关系改变
										return new StringBuffer("#REF!").append(expString).toString();
									} else {
										if (sb == null) {
											sb = new StringBuffer(64);
											sb.append(expString.substring(0, i));
										}

										sb.append(newID);
										sb.append(expString.substring(c2i, end));
									}
								}
							}
						}
					}

					i = end - 1;
				} else {
					if (sb != null) {
						sb.append(expString.substring(i, end));
					}

					i = end - 1;						
				}
			}
		}

		// Returning the original object lets callers keep the old expression when no reference
		// moved.
		if (sb == null) {
			return expString;
		} else {
			return sb.toString();
		}
	}

	void setCurrent(INormalCell cell) {
		current = cell;//缓存当前格子
	}

	/**
	 * 收编同级别行的下级子行
	 * @param rows IntArrayList 行号列表
	 * @param currentLevel int 级别
	 * @param isAll boolean 为true时收编其后的子行，否则收编其前的子行
	 * @return int[]
	 */
	private int[] collectSubRows(IntArrayList rows, int currentLevel, boolean isAll) {
		// For each listed row, emits the row together with its sub rows (rows with a deeper
		// level). With isAll the sub rows are the ones after it, and otherwise the ones just
		// before it. For example, row 4 followed by deeper rows 5 and 6 gives [4,5,6] with isAll.
		// Row 4 preceded by deeper rows 2 and 3 gives [2,3,4] without it.
		int size = rows.size();
		int rowCount = getRowCount();

		IntArrayList tempList = new IntArrayList(size * 4);
		if (isAll) {
			for (int i = 0; i < size; ++i) {
				int r = rows.getInt(i);//行
				tempList.addInt(r);
				for (++r; r <= rowCount; ++r) {
					if (getRowLevel(r) > currentLevel) {
						tempList.addInt(r);
					} else {
						break;
					}
				}
			}
		} else {
			int temp;
			for (int i = 0; i < size; ++i) {
				int r = temp = rows.getInt(i);
				// Walks upward while rows are deeper. It stops on the first row that is not
				// deeper, or at row 0, and the next loop starts one below that stop.
				for (--r; r > 0; --r) {
					if (getRowLevel(r) > currentLevel) {
						continue;
					} else {
						break;
					}
				}

				for (++r; r < temp; ++r) {
					tempList.addInt(r);
				}

				tempList.addInt(temp);
			}
		}

		return tempList.toIntArray();
	}

	/** 
	 * 寻找对当前格子值成立的第一个表达式
	 * @param cs ComputeStack 计算栈
	 * @param expArray 表达式集合
	 * @param currentRow 行
	 * @param currentCol 列
	 * @param startIndex 开始查找的下标
	 * @return int 表达式的下标，找不到返回-1
	 */
	private int findTrueExpression(ComputeStack cs, Expression []expArray, int currentRow, int currentCol, int startIndex) {
		// A startIndex of -1 returns -1 without evaluating anything. A caller that passes the
		// previous match index therefore stays at -1 once no expression has matched.
		if (startIndex == -1) {
			return -1;
		}
		// The cell value is pushed as the expressions' argument and is popped in finally, even
		// when an expression throws.
		cs.pushArg(getCell(currentRow, currentCol).getValue());
		try {
			Context ctx = getContext();
			Object result;
			// The search starts at startIndex, so earlier expressions are never tried again. For
			// example, after a match at 1, expression 0 cannot match later rows.
			for (int i = startIndex, len = expArray.length; i < len; ++i) {
				result = expArray[i].calculate(ctx);
				if (result instanceof Boolean) {
					if (((Boolean)result).booleanValue()) {
						return i;
					}
				} else {
					// Every tested expression must yield a Boolean; any other result aborts with
					// an error.
					MessageManager mm = EngineMessage.get();
					throw new RQException(mm.getMessage("engine.needBoolExp"));
				}
			}
		} finally {
			cs.popArg();
		}

		return -1;
	}

	private static String recordExpString(Record rec, Context ctx, boolean isEq,
			Map tableToNameMap) {
		// Builds "name(seq)", prefixed with '=' when isEq is set. For example, record 3 of a table
		// named T gives "=T(3)". The table name comes from the cache map when one is given, and a
		// name found is added to it. Returns null when the table has no name.
		String name;
		Table table = rec.home();
		if (tableToNameMap == null) {
			if ((name = EnvUtil.getTableName(table, ctx)) == null) {
				return null;
			}
		} else {
			if ((name = (String) tableToNameMap.get(table)) == null) {
				if ((name = EnvUtil.getTableName(table, ctx)) == null) {
					return null;
				}

				tableToNameMap.put(table, name);
			}
		}

		StringBuffer sb = new StringBuffer(name.length() + 10);
		if (isEq) {
			sb.append('=');
		}

		sb.append(name);
		sb.append('(');
		sb.append(rec.getSeq());
		sb.append(')');
		return sb.toString();
	}

	private static boolean isColSequence(Sequence seq) {
		// True only for a non-empty sequence whose members are all Row or Col objects.
		int len = seq.length();
		if (len == 0) {
			return false;
		}

		for (int i = 1; i <= len; ++i) {
			Object o = seq.get(i);
			if (!(o instanceof Row) && !(o instanceof Col)) {
				return false;
			}
		}

		return true;
	}

	//把序列转成格子表达式串
	private static String sequenceExpString(Sequence seq, Context ctx,
			boolean isEq, Map tableToNameMap) {
		// A Table becomes its name, with '=' when isEq is set, or null when unnamed. Any other
		// sequence becomes a bracket list whose members are converted recursively without '='. For
		// example, [1, record 2 of T] gives "=[1,T(2)]".
		if (seq instanceof Table) {
			String name;
			if (tableToNameMap == null) {
				if ((name = EnvUtil.getTableName((Table)seq, ctx)) == null) {
					return null;
				}
			} else {
				if ((name = (String)tableToNameMap.get(seq)) == null) {
					if ((name = EnvUtil.getTableName((Table)seq, ctx)) == null) {
						return null;
					}

					tableToNameMap.put(seq, name);
				}
			}

			if (isEq) {
				return new StringBuffer("=").append(name).toString();
			} else {
				return name;
			}
		}

		int len = seq.length();
		StringBuffer sb = new StringBuffer(50 * len);
		if (isEq) {
			sb.append('=');
		}

		sb.append('[');
		for (int i = 1; i <= len; ++i) {
			if (i > 1) {
				sb.append(',');
			}

			Object o = seq.get(i);
			String tmp;
			if (o instanceof Record) {
				tmp = recordExpString((Record)o, ctx, false, tableToNameMap);
			} else if (o instanceof Sequence) {
				tmp = sequenceExpString((Sequence)o, ctx, false, tableToNameMap);
			} else {
				tmp = Variant.toString(o);
			}

			sb.append(tmp);
		}

		sb.append(']');
		return sb.toString();
	}

	private Object toCellValue(Object obj, Context ctx) {
		// Turns Row and Col values, and sequences made only of them, into '=' expression text so
		// the reference survives being stored in a table. All other values are returned as they
		// are.
		if (obj instanceof Row) {
			return new StringBuffer(String.valueOf('='))
					.append(((Row)obj).toString(ctx))
					.toString();
		} else if (obj instanceof Col) {
			return new StringBuffer(String.valueOf('='))
					.append(((Col)obj).toString(ctx))
					.toString();
		} else if (obj instanceof Sequence) {
			Sequence seq = (Sequence)obj;
			if (!isColSequence(seq)) {
				return obj;
			}

			int len = seq.length();
			StringBuffer sb = new StringBuffer(20 * len);
			sb.append('=');
			sb.append('[');
			for (int i = 1; i <= len; ++i) {
				if (i > 1) {
					sb.append(',');
				}

				Object o = seq.get(i);
				if (o instanceof Row) {
					sb.append(((Row)o).toString(ctx));
				} else {
					sb.append(((Col)o).toString(ctx));
				}
			}

			sb.append(']');
			return sb.toString();
		} else {
			return obj;
		}
	}

	Set swapActiveSet(Set activeSet) {
		Set old = this.activeSet;
		this.activeSet = activeSet;
		return old;
	}
	
	/*
	 * 按秩数组重排行
	 * isRerun 重排后是否重算
	 */
	private void reorderRows(int []sortIndex, boolean isRerun) {
		// sortIndex[i] is the old row placed at new position i. sortIndex2 is built as the inverse
		// for moved rows only: sortIndex2[old] = new. For example, [0,3,1,2] yields
		// sortIndex2[3]=1, [1]=2, [2]=3.
		int sortIndexLen = sortIndex.length;
		int []sortIndex2 = new int[sortIndexLen];
		boolean isChanged = false;
		for (int i = 1; i < sortIndexLen; ++i) {
			int index = sortIndex[i];//排序后此位置的原行
			if (index != i) {
				isChanged = true;
				sortIndex2[index] = i;
			}
		}

		// An identity order skips all work, including the rerun.
		if (isChanged) {
			regulateRowOrder(sortIndex2);
			// Slot 0 is pinned to 0 so the header row at index 0 of cellMatrix keeps its place.
			sortIndex[0] = 0;
			cellMatrix.changeRowOrder(sortIndex); // 记录重排
			resetRowIndexes(1);
			
			// align and enumerate pass false because they still remove and group rows, and each
			// reruns once at the end.
			if (isRerun && autoCalc) {
				rerun();//排序后重算
			}
		}
	}

	/*
	 * 按多个关键字段逐级排序
	 * level 当前关键字段的序号
	 */
	private static void sortByKeys(PSortComparator.Item []values,
			Object [][]keys, Comparator [] comparators, int level, int i, int end) {
		// Sorts values[i, end) by the key at this level. Each run of equal items is then loaded
		// with its next-level key, read from keys[level2] by the item's original index, and sorted
		// recursively. For example, first keys [A,B,A] with second keys [2,1,1] become order
		// 0,2,1, and the two A items then sort by 2 and 1 into 2,0,1.
		Comparator cmp = comparators[level];
		Arrays.sort(values, i, end, cmp);//进行排序
		
		int level2 = level + 1;
		if (level2 == keys.length) { // 已经排序到最后一个关键字段
			return;
		}

		Object [] secKeys = keys[level2];
		int prev = i;
		PSortComparator.Item prevItem = values[prev];
		for (int j = i + 1; j < end; ++j) {
			// prevItem still holds the current-level key here, because items are overwritten with
			// the next key only after the run has been closed.
			if (cmp.compare(prevItem, values[j]) != 0) {
				if (j - prev > 1) {
					// 更新第二关键字段
					for (int m = prev; m < j; ++m) {
						PSortComparator.Item item = values[m];
						item.value = secKeys[item.index];
					}

					sortByKeys(values, keys, comparators, level2, prev, j);
				}

				prev = j;
				prevItem = values[j];
			}
		}

		// The last run is not closed inside the loop, so it gets the same treatment here.
		if (end - prev > 1) {
			// 更新第二关键字段
			for (int m = prev; m < end; ++m) {
				PSortComparator.Item item = values[m];
				item.value = secKeys[item.index];
			}

			sortByKeys(values, keys, comparators, level2, prev, end);
		}
	}
	
	/*
	 * 按表达式分组，分组行的格子写入对应的组值
	 */
	private int[] groupByExpressions(Expression []expressions, String []levels, 
			int col, int startRow, int endRow, int level, boolean isInplace) {
		// groupResult records the level, the first row and the last row after insertion, which
		// undoGroup uses to find the inserted header rows.
		int []groupResult = new int[3];
		groupResult[0] = level;			// 级别
		groupResult[1] = startRow;		// 第一行

		int rowNum = getRowCount();				// 行数
		String defaultValue = null;
		//组值比表达式多一个时，最后一个为默认值
		if (levels.length> expressions.length) {
			defaultValue = levels[expressions.length];
		}

		Context ctx = getContext();//上下文
		ComputeStack ccs = ctx.getComputeStack();//计算栈

		IntArrayList rowList = new IntArrayList();//插入分组行的位置
		ArrayList exprList = new ArrayList();
		int childLevel = level + 1;//子级别
		// One Row object is pushed for the whole pass and repositioned with setRow, so expressions
		// read the row under test. The pop is in finally.
		Row row = new Row(this, startRow);
		ccs.push(row);
		try {
			// In place: a header row goes before each run of level rows with the same matching
			// expression. Those rows drop to childLevel and deeper rows drop one more level. The
			// scan stops at a row above the level.
			if (isInplace) {//如果就地
				for (int r = startRow; r <= endRow; r++) {
					IRowCell rowCell = getRowCell(r);
					if (rowCell.getLevel() == level) {
						rowList.addInt(r);
						rowCell.setLevel(childLevel);
						row.setRow(r);//设置行

						int currentIndex;//当前成立的表达式下标
						if ((currentIndex = findTrueExpression(ccs, 
								expressions, r, col, 0)) != -1) {
							exprList.add(levels[currentIndex]);
						} else {//如果没有成立的，就用默认值
							exprList.add(defaultValue);
						}

						for (++r; r <= endRow; ++r) {						
							IRowCell tmp = getRowCell(r);
							int l = tmp.getLevel();
							if (l == level) {
								tmp.setLevel(childLevel);
								row.setRow(r);//设置行

								// A new header is needed only when the matching expression index
								// changes from the previous row.
								int i = findTrueExpression(ccs, expressions, r, col, currentIndex);
								if (currentIndex != i) {
									rowList.addInt(r);
									currentIndex = i;
									if (i != -1) {
										exprList.add(levels[i]);
									} else {
										exprList.add(defaultValue);
									}
								}
							} else if (l > level) {
								tmp.setLevel(l + 1);
							} else {
								break;
							}
						}
					}
				}
			} else {
				// Not in place: a header goes after each run, so its position is the first row of
				// the next run, and it is labelled with the run that just ended.
				for (int r = startRow; r <= endRow; r++) {
					IRowCell rowCell = getRowCell(r);
					int lvl = rowCell.getLevel();//行级别
					if (lvl == level) {
						rowCell.setLevel(childLevel);
						row.setRow(r);

						int currentIndex = findTrueExpression(ccs, expressions, r, col, 0);
						for (++r; r <= endRow; ++r) {
							IRowCell tmp = getRowCell(r);
							int l = tmp.getLevel();
							if (l == level) {
								tmp.setLevel(childLevel);
								row.setRow(r);

								int i = findTrueExpression(ccs, expressions, r, col, currentIndex);
								if (currentIndex != i) {
									rowList.addInt(r);
									if (currentIndex != -1) {
										exprList.add(levels[currentIndex]);
									} else {
										exprList.add(defaultValue);
									}

									currentIndex = i;
								}
							} else if (l > level) {
								tmp.setLevel(l + 1);
							} else {
								// A row above the level ends the run, so the header is placed
								// before it.
								rowList.addInt(r);
								if (currentIndex != -1) {
									exprList.add(levels[currentIndex]);
								} else {
									exprList.add(defaultValue);
								}

								break;
							}
						}
					} else if (lvl > level) {
						rowCell.setLevel(lvl + 1);
					}
				}

				// If the range ends inside a run, its header goes just after endRow.
				if (getRowLevel(endRow) == childLevel) {
					rowList.addInt(endRow + 1);
					row.setRow(endRow);

					int currentIndex;
					if ((currentIndex = findTrueExpression(ccs, expressions, 
							endRow, col, 0)) != -1) {
						exprList.add(levels[currentIndex]);
					} else {
						exprList.add(defaultValue);
					}
				}
			}
		} finally {
			ccs.pop();
		}

		// Each earlier insertion pushes later positions down one row, so header i sits at
		// rows[i]+i. For example, positions [3,6] give headers in rows 3 and 7.
		int []rows = rowList.toIntArray();
		insertRows(rows, level);

		int len = rows.length;
		for (int i = 0; i < len; ++i) {
			INormalCell cell = getCell(rows[i] + i, col);
			cell.setExpString((String)exprList.get(i));
		}

		if (autoCalc) {
			rerun();
		}

		// The new last row is endRow plus the number of rows inserted.
		groupResult[2] = endRow + getRowCount() - rowNum;
		return groupResult;
	}
	
	/*
	 * 获得对应相对行号
	 */
	private static String relativeRow(int row, int rowOffset, int rowCount) {
		// Plain shift without regard to levels. For example, row 3 with offset -5 gives -2 and so
		// null.
		row += rowOffset;
		if (row > 0 && row <= rowCount) {
			return CellLocation.toRow(row);
		} else {
			return null;
		}
	}
	
	void moveCells(int pos, int count) {
		throw new RQException("unimplemented!");
	}
	
	/*
	 * 获得对应相对列号
	 */
	private static String relativeCol(int col, int colOffset, int colCount) {
		col += colOffset;
		if (col > 0 && col <= colCount) {
			return CellLocation.toCol(col);
		} else {
			return null;
		}
	}
	
	/*
	 * 在同一行级别上偏移rowOffset行后的行号，负数表示向上偏移
	 */
	private String rowAtLevelOffset(int row, int level, int rowOffset) {
		// Moves by rowOffset counting only rows at the given level, and returns the row text or
		// null when the grid runs out first. For example, from row 2 with offset +2 over levels
		// 1,2,1,1 in rows 3 to 6, the second level-1 row reached is row 5. An offset of 0 returns
		// the row itself.
		if (rowOffset > 0) {
			int rowCount = getRowCount();
			for (++row; row <= rowCount; ++row) {
				if (getRowLevel(row) == level) {
					--rowOffset;
				}

				if (rowOffset == 0) {
					return CellLocation.toRow(row);
				}
			}
			return null;
		} else if (rowOffset < 0) {
			for (--row; row > 0; --row) {
				if (getRowLevel(row) == level) {
					++rowOffset;
				}

				if (rowOffset == 0) {
					return CellLocation.toRow(row);
				}
			}
			return null;
		} else {
			return CellLocation.toRow(row);
		}
	}
	
	/*
	 * 在同一列级别上偏移colOffset列后的列号
	 */
	private String colAtLevelOffset(int col, int level, int colOffset) {
		// Column twin of rowAtLevelOffset: counts only columns at the given level and returns null
		// when the grid runs out first.
		if (colOffset > 0) {
			int colCount = getColCount();
			for (++col; col <= colCount; ++col) {
				if (getColLevel(col) == level) {
					if (--colOffset == 0) {
						return CellLocation.toCol(col);
					}
				}
			}
			return null;
		} else if (colOffset < 0) {
			for (--col; col > 0; --col) {
				if (getColLevel(col) == level) {
					if (++colOffset == 0) {
						return CellLocation.toCol(col);
					}
				}
			}
			return null;
		} else {
			return CellLocation.toCol(col);
		}
	}

	public List adjustCell(ICellSet cs, NormalCell cell, int rowOffset, int colOffset) {
		// Cells owned by another cell set are left to the superclass.
		if (cell.getCellSet() != this) {
			return super.adjustCell(cs, cell, rowOffset, colOffset);
		}

		// A copy taken before editing is returned in the list only when some reference became
		// #REF!, giving the caller the cell's prior state.
		NormalCell clone = (NormalCell)cell.deepClone();
		boolean refChange = false;
		boolean []isRefChange = new boolean[1];
		List result = new ArrayList();

		if (cell.isCalculableCell()) {
			String newExp = adjustExpString(cs, cell.getExpString(), cell, rowOffset, colOffset, isRefChange);
			cell.setExpString(newExp);
			if (isRefChange[0]) {
				refChange = true;
			}
		}

		// The cell's extra expressions from getExpMap(true) are shifted the same way and written
		// back through applyExpMap. Any one of them hitting #REF! marks the result.
		ByteMap bm = cell.getExpMap(true);
		if (bm != null) {
			int size = bm.size();
			for (int i = 0; i < size; ++i) {
				String newExp = adjustExpString(cs, (String)bm.getValue(i), cell, rowOffset, colOffset, isRefChange);
				bm.setValue(i, newExp);
				if (isRefChange[0]) {
					refChange = true;
				}
			}

			cell.applyExpMap(bm);
		}

		if (refChange) {
			result.add(clone);
		}

		return result;
	}

	/**
	 * 按给定的值序列对齐同级别的行
	 * @param values Object[] 对齐的值序列
	 * @param col int 比较值所在的列
	 * @param startRow int 起始行
	 * @param endRow int 结束行
	 * @param level int 行级别
	 * @param isInplace boolean 是否就地
	 * @param opt String 选项
	 * @return Object 用于撤销的对齐结果
	 */
	public Object align(Object [] values, int col, int startRow, int endRow, 
			int level, boolean isInplace, String opt) {
		// Options: '1' keeps only the first row matching each value; 'n' keeps rows that match no
		// value, which are otherwise removed.
		boolean isSinggle = false, isNull = false;
		if (opt != null) {
			if (opt.indexOf('1') != -1) {
				isSinggle = true;
			}

			if (opt.indexOf('n') != -1) {
				isNull = true;
			}
		}

		int valueCount = values.length;
		int rowNum = getRowCount();							// 行数
		// Starts as the identity rank; only rows inside processed groups are overwritten.
		int [] sortIndex = new int[rowNum +1];
		for (int i = 0, len = sortIndex.length; i < len; ++i) {					// 秩
			sortIndex[i] = i;
		}

		// prev is the last row above the current group. Non-in-place blocks start just after it,
		// because there sub rows precede their level row.
		int prev = startRow - 1;
		IntArrayList alignRowList = new IntArrayList(100);
		IntArrayList removeRowList = new IntArrayList(100);

		for (int r = startRow; r <= endRow; ++r) {
			int lvl = getRowLevel(r);			// 行级别
			if (lvl < level) {
				prev = r;
				continue;
			} else if (lvl == level) {
				alignRowList.clear();
				alignRowList.addInt(r);

				// end is the first row after the group, either the next row above the level or
				// endRow+1.
				int end = endRow + 1;			// 组结束位置
				for (++r; r <= endRow; ++r) {
					int l = getRowLevel(r);
					if (l == level) {			// 扫描同一级别所有行
						alignRowList.addInt(r);
					} else if (l < level) {
						end = r;
						break;
					}
				}

				int []alignRows = alignRowList.toIntArray();
				int len = alignRows.length;

				boolean []localRemoved = new boolean[len];		// 相应行是否已取出
				Object []localEquals = new Object[len];
				for (int m = 0; m < len; ++m) {
					INormalCell cell = getCell(alignRows[m], col);
					if (cell != null) {
						localEquals[m] = cell.getValue();
					} else {
						localEquals[m] = null;
					}
				}

				int []resultRows = new int[len];
				int localCount = 0;
				boolean []isUndefined = new boolean[len];			// 是否要删除
				// Values are taken in order, and every unused row equal to a value moves up in row
				// order. With '1', the second and later matches of the same value are marked for
				// removal. For example, values [B,A] over rows holding A,B,A gives order B,A,A.
				for (int m = 0; m < valueCount; ++m) {
					Object obj = values[m];
					boolean isFound = false;
					for (int j = 0; j < len; ++j) {
						if (localRemoved[j]){
							continue;
						}

						if (Variant.isEquals(obj, localEquals[j])) {
							if (isSinggle) {
								if (isFound) {//同一个值只保留第一行
									isUndefined[localCount] = true;
								}
							}

							resultRows[localCount] = j;
							localRemoved[j] = true;
							isFound = true;
							localCount++;
						}
					}
				}

				// 插入未被取出的行
				if (localCount < len) {
					for (int m = 0; m < len; ++m) {
						if (!localRemoved[m]) {
							if (!isNull) {
								isUndefined[localCount] = true;
							}

							resultRows[localCount] = m;
							localCount++;
						}
					}
				}

				// In place each level row carries the rows after it up to the next level row. For
				// example, alignRows [3,5] with end 8 and order [1,0] fills positions 3 to 7 with
				// 5,6,7,3,4.
				if (isInplace) {
					int act = alignRows[0];
					for (int m = 0; m < len; ++m) {
						int a = resultRows[m];
						int sr = alignRows[a];
						int er = (a + 1 < len)? alignRows[a + 1] : end;
						boolean isVal = isUndefined[m];						
						
						for (; sr < er; ++sr) {
							if (isVal) {
								removeRowList.addInt(act);
							}

							sortIndex[act++] = sr;
						}
					}
				} else {
					int act = prev + 1;
					int act2 = act;
					for (int m = 0; m < len; ++m) {
						int a = resultRows[m];
						int sr = (a > 0)? alignRows[a - 1] + 1 : act;
						int er = alignRows[a];
						boolean isVal = isUndefined[m];
						
						for (; sr <= er; ++sr) {
							if (isVal) {
								removeRowList.addInt(act2);
							}

							sortIndex[act2++] = sr;
						}
					}

					prev = end;
				}
			}
		}

		// The sort, removal and group results are kept together so undoAlign can revert them in
		// reverse order.
		AlignResult result = new AlignResult();
		result.sortIndex = sortIndex;
		reorderRows(sortIndex, false);//重排行

		int []removeIndexes = removeRowList.toIntArray();
		// The marked positions are new row numbers, so removal must come after reorderRows.
		result.removeResult = removeRows(removeIndexes);

		// Without '1' the remaining rows are grouped by the same column, with endRow reduced by
		// the rows removed; grouping reruns by itself.
		if (!isSinggle) {
			result.groupResult = group(col, startRow, endRow - removeIndexes.length, level, isInplace);
		} else if (autoCalc) {
			rerun();
		}

		return result;
	}

	public void calcCurrentPage(Pager pager) {
		// All page cells are reset in a first pass and calculated in a second, so no page cell is
		// calculated while another still holds a value from before.
		this.pager = pager;

		int []rows = pager.getCurrentPageRows();
		int []cols = pager.getCurrentPageCols();
		int rowLen = rows.length;
		int colLen = cols.length;

		//先清除格子
		for (int i = 0; i < rowLen; i++) {
			int r = rows[i];
			for (int j = 0; j < colLen; j++) {
				int c = cols[j];
				NormalCell cell = getNormalCell(r, c);
				if (cell != null) {
					cell.reset();
				}
			}
		}

		for (int i = 0; i < rowLen; i++) {
			int r = rows[i];
			for (int j = 0; j < colLen; j++) {
				int c = cols[j];
				NormalCell cell = getNormalCell(r, c);
				if (cell != null) {
					cell.calculate();
				}
			}
		}
	}

	public Object deepClone() {
		// Auto recalculation is off while the copy is built and the original flag is set at the
		// end. Context, current cell and pager are not copied.
		CalcCellSet cellSet = new CalcCellSet();
		cellSet.setIsAutoCalc(false);//不自动重算
		int colCount = cellMatrix.getColSize();
		int rowCount = cellMatrix.getRowSize();

		cellSet.cellMatrix = new Matrix(rowCount, colCount);
		// cellMatrix sizes count the header row and column at index 0, so normal cells run from 1
		// to size-1. Each cloned cell is reattached to the new set.
		for (int i = 1; i < colCount; i++) {
			for (int j = 1; j < rowCount; j++) {
				Object o = getCell(j, i);
				if (o != null) {
					INormalCell c = (INormalCell)((ICloneable)o).deepClone();
					c.setCellSet(cellSet);
					cellSet.cellMatrix.set(j, i, c);
				}
			}
		}

		// Column and row header cells in row 0 and column 0 are cloned separately.
		for (int i = 1; i < colCount; i++) {
			cellSet.cellMatrix.set(0, i, getColCell(i).deepClone());
		}

		for (int i = 1; i < rowCount; i++) {
			cellSet.cellMatrix.set(i, 0, getRowCell(i).deepClone());
		}

		ParamList pl = getParamList();
		if (pl != null) {
			cellSet.setParamList((ParamList)pl.deepClone());
		}

		if (typeFormatList != null) {
			cellSet.setTypeFormatList(new ArrayList(typeFormatList));
		}

		if (printSetup != null) {
			PrintSetupCalc o = (PrintSetupCalc)printSetup.deepClone();
			cellSet.setPrintSetup(o);
		}

		cellSet.setIsDispLayer(isDispLayer());
		cellSet.setIsAutoCalc(isAutoCalc());
		return cellSet;
	}

	public int[] deleteLevel(int level, int startIndex, int endIndex) {
		// Returns every row in the range at the given level or deeper without removing any; the
		// filters use it when nothing may be kept.
		IntArrayList rows = new IntArrayList();
		for (int r = startIndex; r <= endIndex; r++) {
			if (getRowLevel(r) >= level) {
				rows.addInt(r);
			}
		}

		return rows.toIntArray();
	}

	/*
	 * 去重distinct，找出与前一行在cols列上都相同的行
	 */
	public int[] distinct(int[] cols, int startRow, int endRow, int level, boolean isDeep) {	
		// Returns the level rows whose values in all given columns equal those of the previous
		// level row in the same parent group, plus their sub rows. For example, values A,A,B,B
		// return the second and fourth rows.
		if (cols == null || cols.length == 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("distinct" + mm.getMessage("function.invalidParam"));
		}

		int len = cols.length;
		int row;
		Object []prevValues = new Object[len];
		IntArrayList resultList = new IntArrayList();
		boolean canUse ;
		INormalCell cell;

		for (row = startRow; row <= endRow; ++row) {
			if (getRowCell(row).getLevel() == level) {
				for (int j = 0; j < len; ++j) {
					if ((cell = getCell(row, cols[j])) != null) {
						prevValues[j] = cell.getValue();//值放入prevValues
					} else {
						prevValues[j] = null;
					}
				}

				for (++row; row <= endRow; ++row) {
					IRowCell rowCell = getRowCell(row);
					int r = rowCell.getLevel();
					if (r == level) {
						// Once a column differs, the remaining columns are still copied, so
						// prevValues always holds the row just compared.
						canUse = true;//是否重复
						for (int j = 0; j < len; ++j) {
							if ((cell = getCell(row, cols[j])) != null) {
								Object o = cell.getValue();
								if (canUse) {
									if (!Variant.isEquals(prevValues[j], o)) {
										canUse = false;//不相等
										prevValues[j] = o;
									}
								} else {
									prevValues[j] = o;
								}
							} else {
								Object o = null;
								if (canUse) {
									if (!Variant.isEquals(prevValues[j], o)) {
										canUse = false;
										prevValues[j] = o;
									}
								} else {
									prevValues[j] = o;
								}
							}
						}

						if (canUse) {
							resultList.addInt(row);
						}
					} else if (r < level) {
						// A row above the level ends the group; the outer increment then moves
						// past it to start the next comparison chain.
						break;
					}
				}
			}
		}

		// isDeep chooses whether sub rows are taken after or before each duplicate row.
		return this.collectSubRows(resultList, level, isDeep);
	}

	public Object enumerate(String []exprs, String [] values, int col, int startRow, int endRow, int level, boolean isInplace, String opt) {
		// Works like align, except that each group's rows are ordered by the first expression that
		// is true for them. The row's value in col is passed as the argument. Grouping then labels
		// each run with the matching entry of values.
		boolean isSinggle = false, isNull = false;
		if (opt != null) {
			if (opt.indexOf('1') != -1) {
				isSinggle = true;
			}

			if (opt.indexOf('n') != -1) {
				isNull = true;
			}
		}

		int len = exprs.length; // 表达式数
		Expression []expressions = new Expression[len];
		Context ctx = getContext();
		for (int i = 0; i < len; ++i) {
			// The expressions are parsed once against this cell set and reused for every row.
			expressions[i] = new Expression(this, ctx, exprs[i]);
		}

		int rowNum = getRowCount(); // 行数
		int [] sortIndex = new int[rowNum + 1];
		for (int i = 0, alen = sortIndex.length; i < alen; ++i) { // 秩
			sortIndex[i] = i;
		}

		int prev = startRow - 1;
		IntArrayList alignRowList = new IntArrayList(100);
		IntArrayList removeRowList = new IntArrayList(100);
		ComputeStack cs = ctx.getComputeStack();
		Row row = new Row(this, startRow);
		cs.push(row);
		try {
			for (int r = startRow; r <= endRow; ++r) {
				int lvl = getRowLevel(r); // 行级别
				if (lvl < level) {
					prev = r;
					continue;
				} else if (lvl == level) {
					alignRowList.clear();
					alignRowList.addInt(r);

					int end = endRow + 1; // 组结束位置
					for (++r; r <= endRow; ++r) {
						int l = getRowLevel(r);
						if (l == level) { // 扫描同一级别所有行
							alignRowList.addInt(r);
						} else if (l < level) {
							end = r;
							break;
						}
					}

					int []alignRows = alignRowList.toIntArray();
					int alignRowsLen = alignRows.length;

					boolean []localRemoved = new boolean[alignRowsLen]; // 相应行是否已取出
					Object []localEquals = new Object[alignRowsLen];
					for (int m = 0; m < alignRowsLen; ++m) {
						INormalCell cell = getCell(alignRows[m], col);
						if (cell != null) {
							localEquals[m] = cell.getValue();
						} else {
							localEquals[m] = null;
						}
					}

					int []resultRows = new int[alignRowsLen];
					int localCount = 0;
					boolean []isUndefined = new boolean[alignRowsLen]; // 是否要删除

					// Expressions are tried in order and each takes every still-unused row it
					// accepts. A row taken by an earlier expression is never tested again.
					for (int i = 0; i < len; ++i) {
						Expression exp = expressions[i];
						boolean isFound = false;
						for (int j = 0; j < alignRowsLen; ++j) {
							if (localRemoved[j]) {
								continue;
							}

							// The row and its col value are set before evaluation, and the
							// argument is popped in finally even on error.
							row.setRow(alignRows[j]);
							cs.pushArg(localEquals[j]);
							try {
								Object result = exp.calculate(ctx);
								if (result instanceof Boolean) {
									if (((Boolean)result).booleanValue()) {
										if (isSinggle) {
											if (isFound) { // 同一个表达式只保留第一行
												isUndefined[localCount] = true;
											}
										}

										resultRows[localCount] = j;
										localRemoved[j] = true;
										isFound = true;
										localCount++;
									}
								} else {
									MessageManager mm = EngineMessage.get();
									throw new RQException(mm.getMessage("engine.needBoolExp"));
								}
							} finally {
								cs.popArg();
							}
						}
					}

					// 插入未被取出的行
					if (localCount < alignRowsLen) {
						for (int m = 0; m < alignRowsLen; ++m) {
							if (!localRemoved[m]) {
								if (!isNull) {
									isUndefined[localCount] = true;
								}

								resultRows[localCount] = m;
								localCount++;
							}
						}
					}

					if (isInplace) {
						int act = alignRows[0];
						for (int m = 0; m < alignRowsLen; ++m) {
							int a = resultRows[m];
							int sr = alignRows[a];
							int er = (a + 1 < alignRowsLen)? alignRows[a + 1] : end;
							boolean isVal = isUndefined[m];
							for (; sr < er; ++sr) {
								if (isVal) {
									removeRowList.addInt(act);
								}
								sortIndex[act++] = sr;
							}
						}
					} else {
						int act = prev + 1;
						int act2 = act;
						for (int m = 0; m < alignRowsLen; ++m) {
							int a = resultRows[m];
							int sr = (a > 0)? alignRows[a - 1] + 1 : act;
							int er = alignRows[a];
							boolean isVal = isUndefined[m];
							for (; sr <= er; ++sr) {
								if (isVal) {
									removeRowList.addInt(act2);
								}

								sortIndex[act2++] = sr;
							}
						}

						prev = end;
					}
				}
			}
		} finally {
			cs.pop();
		}

		AlignResult result = new AlignResult();
		result.sortIndex = sortIndex;
		reorderRows(sortIndex, false); // 重排行

		int []removeIndexes = removeRowList.toIntArray();
		result.removeResult = removeRows(removeIndexes);

		if (!isSinggle) {
			// Without '1' the rows are grouped by the same expressions, and the labels come from
			// values.
			result.groupResult = groupByExpressions(expressions, values, col, startRow, endRow - removeIndexes.length, level, isInplace);
		} else if (autoCalc) {
			rerun();
		}

		return result;
	}

	public Object expand(int row, int col, String opt) {
		// Option 'c' keeps the new rows at the same level; by default they go one level deeper.
		boolean isCurLevel = false;
		isCurLevel = opt != null && opt.indexOf('c') != -1;

		INormalCell cell = getCell(row, col);
		Object value = cell.getValue();
		int len;
		// A non-sequence or empty sequence changes nothing and returns an empty array, which
		// undoExpand ignores.
		if (value instanceof Sequence && (len = ((Sequence)value).length()) > 0) {
			int curRow = row + 1;
			int lvl = getRowLevel(row);
			if (!isCurLevel) {
				lvl++;
			}

			// For example, cell B3 holding a 3-item sequence inserts rows 4 to 6 with "=B3(1)",
			// "=B3(2)" and "=B3(3)" in column B.
			String expPrefix = new StringBuffer().append('=').append(cell.getCellId()).append('(').toString();

			insertRow(curRow, len);//插入记录
			// Holds the insertion row and count, which undoExpand removes.
			int []result = new int[]{curRow, len};

			for (int i = 1; i <= len; ++i, ++curRow) {
				setRowLevel(curRow, lvl);

				cell = getCell(curRow, col);
				cell.setExpString(new StringBuffer(expPrefix).append(i).append(')').toString());
			}

			if (autoCalc) {
				rerun();
			}

			return result;
		} else {
			return new int[0];
		}
	}

	/*
	 * 把一列中的序列值展开成多行
	 */
	public Object expand(int col, String opt) {
		boolean isCurLevel = false;
		isCurLevel = opt != null && opt.indexOf('c') != -1;

		INormalCell cell;
		Object value;
		int len;
		int rowNum = getRowCount();

		IntArrayList resultList = new IntArrayList();
		// Works from the bottom up, so an insertion never shifts a row still to be visited. The
		// result holds (row, count) pairs in that order.
		for (int row = rowNum; row > 0; --row) {
			if ((cell = getCell(row, col)) != null && (value = cell.getValue()) instanceof Sequence && (len = ((Sequence)value).length()) > 0) {
				int curRow = row + 1;
				int lvl = getRowLevel(row);
				if (!isCurLevel) {
					lvl++;
				}

				String expPrefix = new StringBuffer().append('=').append(cell.getCellId()).append('(').toString();

				insertRow(curRow, len);//插入记录
				resultList.addInt(curRow);
				resultList.addInt(len);

				for (int i = 1; i <= len; ++i, ++curRow) {
					setRowLevel(curRow, lvl);

					cell = getCell(curRow, col);
					cell.setExpString(new StringBuffer(expPrefix).append(i).append(')').toString());
				}
			}
		}

		if (resultList.size() > 0 && autoCalc) {
			rerun();
		}

		return resultList.toIntArray();
	}

	public Object expand(int row, int []cols, String opt) {
		// Options: '1' takes the length from the first column, 'f' takes the longest sequence, and
		// the default takes the shortest. 'c' keeps the current level, and 's' writes non-sequence
		// values only in the first new row. '1' together with 'f' is rejected.
		boolean isTwoSeq = false;
		boolean isFixedCol = false;
		boolean isCurLevel = false;
		boolean isRedundant = true;
		if (opt != null) {
			if (opt.indexOf('1') != -1) {
				isTwoSeq = true;
			}
			if (opt.indexOf('f') != -1) {
				isFixedCol = true;
			}
			if (opt.indexOf('c') != -1) {
				isCurLevel = true;
			}
			if (opt.indexOf('s') != -1) {
				isRedundant = false;
			}
		}

		if (isTwoSeq && isFixedCol) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(String.valueOf(opt) + mm.getMessage("engine.optConflict"));
		}

		int colCount = cols.length;
		String []expPrefixs = new String[colCount];// 格子表达式前缀
		for (int i = 0; i < colCount; ++i) {
			// Prefixes are '=' plus the column letters; the row number and "(i)" are appended
			// later.
			expPrefixs[i]= new StringBuffer().append('=').append(CellLocation.toCol(cols[i])).toString();
		}

		Object []values = new Object[colCount];//字段值
		String []tempExpPrefixs = new String[colCount];// 临时的格子表达式前缀
		int []lengths = new int[colCount];	// 序列长度，非序列为-1

		INormalCell cell;
		int len;
		// Stays true only when no column holds a sequence, in which case nothing is expanded.
		boolean isContRows = true;
		for (int i = 0; i < colCount; ++i) {
			cell = getCell(row, cols[i]);
			values[i] = cell.getValue();
			if (values[i] instanceof Sequence) {
				isContRows = false;
				lengths[i] = ((Sequence)values[i]).length();
			} else {
				lengths[i] = -1;
			}
		}

		if (isContRows) { //没有序列值
			return new int[0];
		}

		len = 0;//展开的行数
		// With '1', a first column that is not a sequence still yields one row.
		if (isTwoSeq) {// 以第一列为准
			if ((len = lengths[0]) == -1) {
				len = 1;
			}
		} else if (isFixedCol) {// 以最长的为准
			// Longest wins, and a non-sequence counts as length 1 only when nothing longer exists.
			// For example, lengths [3,-1,5] give 5 and [0,-1] give 1.
			for (int i = 0; i < colCount; ++i) {
				if (lengths[i] > len) {
					len = lengths[i];
				} else if (lengths[i] == -1 && len < 1) {
					len = 1;
				}
			}
		} else {// 以最短的序列为准
			// Shortest sequence wins and non-sequences are ignored. For example, [3,-1,5] gives 3,
			// and a zero-length sequence gives 0, which expands nothing.
			len = Integer.MAX_VALUE;
			for (int i = 0; i < colCount; ++i) {
				if (lengths[i] != -1 && lengths[i] < len) {
					len = lengths[i];
				}
			}
		}

		if (len > 0) {
			int curRow = row + 1;
			int lvl = getRowLevel(row);
			if (!isCurLevel) {
				lvl++;
			}

			String suffix = CellLocation.toRow(row);
			for (int i = 0; i < colCount; ++i) {
				tempExpPrefixs[i] = new StringBuffer()
					.append(expPrefixs[i]).append(suffix).toString();
			}

			insertRow(curRow, len);//插入len条记录
			int []result = new int[]{curRow, len};

			// Sequence columns get "=B3(i)" while i is within their own length and stay empty
			// beyond it. Non-sequence columns repeat "=B3" on every new row, or only the first
			// with 's'.
			for (int i = 1; i <= len; ++i, ++curRow) {
				setRowLevel(curRow, lvl);

				for (int j = 0; j < colCount; ++j) {
					if (lengths[j] >= i) {
						cell = getCell(curRow, cols[j]);
						cell.setExpString(new StringBuffer().append(tempExpPrefixs[j]).append('(').append(i).append(')').toString());
					} else if (lengths[j] == -1) {
						if (isRedundant || i == 1) {
							cell = getCell(curRow, cols[j]);
							cell.setExpString(tempExpPrefixs[j]);
						}
					}
				}
			}

			if (autoCalc) {
				rerun();
			}

			return result;
		} else {
			return new int[0];
		}
	}

	/**
	 * Same as the single-row version, applied to every row from the bottom up; it returns (row,
	 * count) pairs and reruns once.
	 */
	public Object expand(int []cols, String opt) {
		boolean isTwoSeq = false;
		boolean isFixedCol = false;
		boolean isCurLevel = false;
		boolean isRedundant = true;
		if (opt != null) {
			if (opt.indexOf('1') != -1) {
				isTwoSeq = true;
			}
			if (opt.indexOf('f') != -1) {
				isFixedCol = true;
			}
			if (opt.indexOf('c') != -1) {
				isCurLevel = true;
			}
			if (opt.indexOf('s') != -1) {
				isRedundant = false;
			} 
		}

		if (isTwoSeq && isFixedCol) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(String.valueOf(opt) + mm.getMessage("engine.optConflict"));
		}

		int colCount = cols.length;
		String []expPrefixs = new String[colCount];// 格子表达式前缀
		for (int i = 0; i < colCount; ++i) {
			expPrefixs[i]= new StringBuffer().append('=').append(CellLocation.toCol(cols[i])).toString();
		}

		Object []values = new Object[colCount];//字段值
		String []tempExpPrefixs = new String[colCount];// 临时的格子表达式前缀
		int []lengths = new int[colCount];	// 序列长度，非序列为-1

		INormalCell cell;
		int len;
		boolean isContRows;

		int rowNum = getRowCount();
		IntArrayList resultList = new IntArrayList();
		// Lengths and values are recomputed for each row, since the arrays are reused.
		for (int row = rowNum; row > 0; --row) {
			isContRows = true;
			for (int i = 0; i < colCount; ++i) {
				cell = getCell(row, cols[i]);
				if ((values[i] = cell.getValue()) instanceof Sequence) {
					isContRows = false;
					lengths[i] = ((Sequence)values[i]).length();
				} else {
					lengths[i] = -1;
				}
			}

			if (isContRows) {
				continue;
			}

			len = 0;
			if (isTwoSeq) {
				if ((len = lengths[0]) == -1) {
					len = 1;
				}
			} else if (isFixedCol) {
				// 以最长的为准
				for (int i = 0; i < colCount; ++i) {
					if (lengths[i] > len) {
						len = lengths[i];
					} else if (lengths[i] == -1 && len < 1) {
						len = 1;
					}
				}
			} else {
				// 以最短的序列为准
				len = Integer.MAX_VALUE;
				for (int i = 0; i < colCount; ++i) {
					if (lengths[i] != -1 && lengths[i] < len) {
						len = lengths[i];
					}
				}
			}

			if (len > 0) {
				int curRow = row + 1;
				int lvl = getRowLevel(row);
				if (!isCurLevel) {
					lvl++;
				}

				String suffix = CellLocation.toRow(row);
				for (int i = 0; i < colCount; ++i) {
					tempExpPrefixs[i] = new StringBuffer()
						.append(expPrefixs[i]).append(suffix).toString();
				}

				insertRow(curRow, len);
				resultList.addInt(curRow);
				resultList.addInt(len);

				for (int i = 1; i <= len; ++i, ++curRow) {
					setRowLevel(curRow, lvl);

					for (int j = 0; j < colCount; ++j) {
						if (lengths[j] >= i) {
							cell = getCell(curRow, cols[j]);
							cell.setExpString(new StringBuffer().append(tempExpPrefixs[j]).append('(').append(i).append(')').toString());
						} else if (lengths[j] == -1) {
							if (isRedundant || i == 1) {
								cell = getCell(curRow, cols[j]);
								cell.setExpString(tempExpPrefixs[j]);
							}
						}
					}
				}
			}
		}

		if (resultList.size() > 0 && autoCalc) {
			rerun();
		}

		return resultList.toIntArray();
	}

	public void fillRecord(byte []buf) throws IOException, ClassNotFoundException {
		// Reads the layout written by serialize in the same order: sizes, row cells, column cells,
		// normal cells row by row, params, formats, print setup, flags. autoCalc stays false until
		// its saved value, read last, arrives.
		ByteArrayInputRecord ir = new ByteArrayInputRecord(buf);
		autoCalc = false;
		int rowCount = ir.readInt();
		int colCount = ir.readInt();

		// The matrix is one larger in each dimension for the header row and column at index 0.
		cellMatrix = new Matrix(rowCount + 1, colCount + 1);
		for (int i = 1; i <= rowCount; ++i) {
			RowCell rc = (RowCell) ir.readRecord(newRowCell(i));
			cellMatrix.set(i, 0, rc);
		}

		for (int i = 1; i <= colCount; ++i) {
			ColCell cc = (ColCell)ir.readRecord(newColCell(i));
			cellMatrix.set(0, i, cc);
		}

		for (int i = 1; i <= rowCount; ++i) {
			for (int j = 1; j <= colCount; ++j) {
				NormalCell cell = (NormalCell)ir.readRecord(newCell(i, j));
				cellMatrix.set(i, j, cell);
			}
		}

		paramList = (ParamList) ir.readRecord(new ParamList());

		int typeFormatCount = ir.readInt();
		typeFormatList = new ArrayList(typeFormatCount);
		for (int i = 0; i < typeFormatCount; ++i) {
			TypeFormat typeFormat = (TypeFormat) ir.readRecord(new TypeFormat());
			typeFormatList.add(typeFormat);
		}

		printSetup = (PrintSetupCalc) ir.readRecord(new PrintSetupCalc());
		dispLayer = ir.readBoolean();
		autoCalc = ir.readBoolean();
	}

	public void fillRecord2(byte []buf) throws IOException, ClassNotFoundException {
		// Same as fillRecord, except that an executeOnly flag is read before the parameter list,
		// matching serialize2.
		ByteArrayInputRecord ir = new ByteArrayInputRecord(buf);
		autoCalc = false;
		int rowCount = ir.readInt();
		int colCount = ir.readInt();

		cellMatrix = new Matrix(rowCount + 1, colCount + 1);
		for (int i = 1; i <= rowCount; ++i) {
			RowCell rc = (RowCell) ir.readRecord(newRowCell(i));
			cellMatrix.set(i, 0, rc);
		}

		for (int i = 1; i <= colCount; ++i) {
			ColCell cc = (ColCell)ir.readRecord(newColCell(i));
			cellMatrix.set(0, i, cc);
		}

		for (int i = 1; i <= rowCount; ++i) {
			for (int j = 1; j <= colCount; ++j) {
				NormalCell cell = (NormalCell)ir.readRecord(newCell(i, j));
				cellMatrix.set(i, j, cell);
			}
		}

		super.executeOnly = ir.readBoolean();
		paramList = (ParamList) ir.readRecord(new ParamList());

		int typeFormatCount = ir.readInt();
		typeFormatList = new ArrayList(typeFormatCount);
		for (int i = 0; i < typeFormatCount; ++i) {
			TypeFormat typeFormat = (TypeFormat) ir.readRecord(new TypeFormat());
			typeFormatList.add(typeFormat);
		}

		printSetup = (PrintSetupCalc) ir.readRecord(new PrintSetupCalc());
		dispLayer = ir.readBoolean();
		autoCalc = ir.readBoolean();
	}

	/*
	 * 按比例筛选，返回被筛掉的行
	 * ratio 保留的比例
	 * isShortcutKey 选项，z和x
	 */
	public int[] filter(double ratio, int currentLevel, int sr, int er, boolean isReverse, String isShortcutKey) {
		// 'z' clears isAll and 'x' clears isTop. A ratio of 0 keeps nothing: it returns every row
		// at the level or deeper, or null with 'x'.
		boolean isAll = isShortcutKey == null || isShortcutKey.indexOf('z') == -1;
		boolean isTop = isShortcutKey == null || isShortcutKey.indexOf('x') == -1;	
		if (ratio == 0) {
			if (isTop) {
				return this.deleteLevel(currentLevel, sr, er);
			} else {
				return null;
			}
		}

		IntArrayList rowList = new IntArrayList();
		int rowCount = 0;
		int asr = sr;//当前组的起始行
		int lvl;//行级别
		// Groups are split by rows above the level. Each group ends at that row, exclusive, and
		// the next group starts after it.
		for (int r = sr; r <= er; ++r) {
			if ((lvl = getRowLevel(r)) == currentLevel) {
	    		rowCount++;
			} else {
				if (lvl < currentLevel) {//当前组结束
					// The kept count rounds down. For example, 7 level rows with ratio 0.5 keep 3.
					int size = (int)(rowCount * ratio);//得到筛选记录条数
					
					collectFilteredRows(size, currentLevel, isReverse, isAll, isTop, asr, r, rowCount, rowList);
					rowCount = 0;
					asr = r + 1;//跳过当前行
				}
			}
		}

		// The last group has no closing row, so it ends at er+1.
		if (rowCount > 0) {
			collectFilteredRows((int)(rowCount * ratio), currentLevel, isReverse, 
					isAll, isTop, asr, er + 1, rowCount, rowList);
		}

		return rowList.toIntArray();
	}

	public int[] filter(int count, int currentLevel, int sr, int er, boolean isReverse, String isShortcutKey) {
		// Same grouping as the ratio version, but with a fixed kept count per group. A count of 0
		// returns every row at the level or deeper, or null with 'x'.
		boolean isAll = isShortcutKey == null || isShortcutKey.indexOf('z') == -1;
		boolean isTop = isShortcutKey == null || isShortcutKey.indexOf('x') == -1;
		if (count == 0) {
			if (isTop) {
				return this.deleteLevel(currentLevel, sr, er);
			} else {
				return null;
			}
		}

		IntArrayList rowList = new IntArrayList();
		int rowCount = 0;
		int asr = sr;
		int lvl;
		for (int r = sr; r <= er; ++r) {
			if ((lvl = getRowLevel(r)) == currentLevel) {
	    		rowCount++;
			} else {
				if (lvl < currentLevel) {
					collectFilteredRows(count, currentLevel, isReverse, isAll, isTop, 
							asr, r, rowCount, rowList);
					asr = r + 1;
					rowCount = 0;
				}
			}
		}

		if (rowCount > 0) {
			collectFilteredRows(count, currentLevel, isReverse, isAll, isTop, 
					asr, er + 1, rowCount, rowList);
		}

		return rowList.toIntArray();
	}

	/*
	 * 按条件筛选，返回条件不成立的行；带x选项时返回条件成立的行
	 */
	public int[] filter(Expression exp, int startRow, int endRow, int currentLevel, 
			boolean isAll, String opt) {
		// Without 'x' the rows where the condition is false are returned; with 'x' the rows where
		// it is true. Sub rows are attached per isAll.
		boolean isExclude = opt != null && opt.indexOf('x') != -1;

		Object result;
		Context ctx = getContext();
		Row row = new Row(this, startRow);

		ComputeStack cs = ctx.getComputeStack();
		cs.push(row);
		IntArrayList resultList = new IntArrayList((endRow - startRow) / 2);
		try {
			for (int r = startRow; r <= endRow; ++r) {
				if (getRowLevel(r) == currentLevel) {
					row.setRow(r);
					result = exp.calculate(ctx);
					if (result instanceof Boolean) {
						// Any non-Boolean result aborts the whole filter.
						if (((Boolean)result).booleanValue() == isExclude) {
							resultList.addInt(r);
						}
					} else {
						MessageManager mm = EngineMessage.get();
						throw new RQException(mm.getMessage("engine.needBoolExp"));
					}
				}
			}
		} finally {
			cs.pop();
		}

		return this.collectSubRows(resultList, currentLevel, isAll);
	}

	/*
	 * 按序号筛选，cols为组内行的序号
	 */
	public int[] filter(int []cols, int currentLevel, int sr, int er, boolean isAll, String opt) {
		// Here 'x' selects the listed rows instead of the rest. cols are 1-based positions of
		// level rows inside each group and must be ascending, since a position is consumed only
		// when it is reached. For example, cols [1,3] select the first and third level rows of
		// every group.
		boolean isTop = (opt != null && opt.indexOf('x') != -1);
		if (cols == null || cols.length == 0) {
			if (isTop) {
				return null;
			} else {
				return this.deleteLevel(currentLevel, sr, er);
			}
		}

		int stepCount = cols.length;
		int rowCount = 0;
		int stepIndex = 0;
		int lvl;//行级别
		IntArrayList rowList = new IntArrayList();
		if (isTop) {
			int grpsr = 0;//子行起始
			if (isAll) {
				// The listed rows are returned with the deeper rows that follow them.
				for (int r = sr; r <= er; ++r) {
					if ((lvl = getRowLevel(r)) == currentLevel) {
						rowCount++;
						if (stepIndex < stepCount && rowCount == cols[stepIndex]) {
							++stepIndex;
							rowList.addInt(r);
							for (++r; r <= er; ++r) {//添加下一级行全部
				    			if (getRowLevel(r) > currentLevel) {
				    				rowList.addInt(r);
				    			} else {
				    				// Steps back so the outer loop revisits the row that ended the
				    				// sub rows.
				    				r--;
				    				break;
				    			}
				    		}
						}
					} else if (lvl < currentLevel) {//新的组，重新计数
						stepIndex = 0;
						rowCount = 0;
					}
				}
			} else {
				// Sub rows precede their level row here. grpsr remembers the first deeper row
				// since the last level row, and that block is added only with a listed row.
				for (int r = sr; r <= er; ++r) {
					if ((lvl = getRowLevel(r)) == currentLevel) {
						rowCount++;
						if (stepIndex < stepCount && rowCount == cols[stepIndex]) {
							++stepIndex;

							if (grpsr > 0) {//添加之前的子行
								for (;  grpsr < r; ++grpsr) {
						    		rowList.addInt(grpsr);
						    	}
							}
				    		rowList.addInt(r);
				    	}
				    	grpsr = 0;
					} else if (lvl < currentLevel) {
						stepIndex = 0;
						rowCount = 0;
						grpsr = 0;
					} else if (grpsr == 0) {
						grpsr = r;
					}
				}
			}
		} else {
			// Without 'x', every unlisted level row is returned with its following sub rows; the
			// labelled continue keeps scanning from the row that stopped them.
			if (isAll) {
				sr1:
				for (int r = sr; r <= er; ++r) {
					if ((lvl = getRowLevel(r)) == currentLevel) {
						rowCount++;
						if (stepIndex < stepCount && rowCount == cols[stepIndex]) {
							stepIndex++;
						} else {
							rowList.addInt(r);
							for (++r; r <= er; ++r) {
				    			if (getRowLevel(r) > currentLevel) {
				    				rowList.addInt(r);
				    			} else {
				    				r--;
				    				continue sr1;
				    			}
				    		}
						}
					} else if (lvl < currentLevel) {
						stepIndex = 0;
						rowCount = 0;
					}
				}
			} else {
				// Without 'x', each unlisted level row is returned with the deeper rows just
				// before it.
				int grpsr = 0;
				for (int r = sr; r <= er; ++r) {
					if ((lvl = getRowLevel(r)) == currentLevel) {
						rowCount++;
						if (stepIndex < stepCount && rowCount == cols[stepIndex]) {
							++stepIndex;
						} else {
							if (grpsr > 0) {
								for (;  grpsr < r; ++grpsr) {
						    		rowList.addInt(grpsr);
						    	}
							}
				    		rowList.addInt(r);

				    	}
				    	grpsr = 0;
					} else if (lvl < currentLevel) {
						stepIndex = 0;
						rowCount = 0;
						grpsr = 0;
					} else if (grpsr == 0) {
						grpsr = r;
					}
				}
			}
		}

		return rowList.toIntArray();
	}

	/**
	 * 获取计算格
	 * @param row int 行坐标
	 * @param col int 列坐标
	 * @return CalcNormalCell 计算格
	 */
	public CalcNormalCell getCalcCell(int row, int col) {
		// Cells created through newCell are CalcNormalCell, so this cast holds for grid cells.
		return (CalcNormalCell)cellMatrix.get(row, col);
	}

	/**
	 *当前运行或求值的格子
	 * @return INormalCell
	 */
	public INormalCell getCurrent() {
		return current;
	}

	public String getMacroReplaceString(String funcName) {
		throw new RQException("$():unimplemented!");
	}

	public Pager getPager() {
		return pager;
	}

	public PrintSetupCalc getPrintSetup() {
		return printSetup;
	}

	public List getTypeFormatList() {
		return typeFormatList;
	}

	/**
	 * Groups consecutive level rows whose value in col is equal, by Variant.isEquals, by inserting
	 * an empty header row at the given level per run. Grouped rows drop to childLevel and deeper
	 * rows drop one more level. In place the header precedes each run; otherwise it follows it.
	 */
	public Object group(int col, int startRow, int endRow, int level, boolean isInplace) {
		int [] groupResult = new int[3];
		groupResult[0] = level; // 级别
		groupResult[1] = startRow; // 第一行

		int rowNum = getRowCount(); // 行数

		IntArrayList rowList = new IntArrayList(); // 插入分组行的位置
		int childLevel = level + 1; // 子级别
		if (isInplace) {
			for (int r = startRow; r <= endRow; r++) {
				IRowCell rowCell = getRowCell(r);
				if (rowCell.getLevel() == level) {
					rowList.addInt(r);
					rowCell.setLevel(childLevel);

					INormalCell cell = getCell(r, col);
					Object e = (cell != null) ? cell.getValue() : null;

					for (++r; r <= endRow; ++r) {
						IRowCell tmp = getRowCell(r);
						int l = tmp.getLevel();
						if (l == level) {
							tmp.setLevel(childLevel);
							cell = getCell(r, col);
							Object value = (cell != null) ? cell.getValue() : null;
							// A value change starts a new run.
							if (!Variant.isEquals(e, value)) {
								e = value;
								rowList.addInt(r);//新的一组
							}
						} else if (l > level) {
							tmp.setLevel(l + 1);
						} else {
							break;
						}
					}
				}
			}
		} else {
			for (int r = startRow; r <= endRow; r++) {
				IRowCell rowCell = getRowCell(r);
				int lvl = rowCell.getLevel();
				if (lvl == level) {
					rowCell.setLevel(childLevel);//子等级

					INormalCell cell = getCell(r, col);
					Object e = (cell != null)? cell.getValue() : null;

					for (++r; r <= endRow; ++r) {
						IRowCell tmp = getRowCell(r);
						int l = tmp.getLevel();
						if (l == level) {
							tmp.setLevel(childLevel);
							cell = getCell(r, col);
							Object value = (cell != null)? cell.getValue() : null;
							if (!Variant.isEquals(e, value)) {
								e = value;
								rowList.addInt(r);
							}
						} else if (l > level) {
							tmp.setLevel(l + 1);
						} else {
							// A row above the level closes the run, so the header goes before it.
							rowList.addInt(r);
							break;
						}
					}
				} else if (lvl > level) {
					rowCell.setLevel(lvl + 1);
				}
			}

			// A run reaching endRow gets its header after endRow.
			if (getRowLevel(endRow) == childLevel) {
				rowList.addInt(endRow + 1);
			}
		}

		insertRows(rowList.toIntArray(), level);

		if (autoCalc) {
			rerun();
		}

		// The new last row is endRow plus the number of inserted rows, for undoGroup.
		groupResult[2] = endRow + getRowCount() - rowNum;
		return groupResult;
	}

	/**
	 * 按多列分组
	 * @param cols int[] 用于分组的列
	 * @param startRow int 起始行
	 * @param endRow int 结束行
	 * @param level int 行级别
	 * @param isInplace boolean 是否就地
	 * @return Object 用于撤销的分组结果
	 */
	public Object group(int [] cols, int startRow, int endRow, int level, 
			boolean isInplace) {
		// An empty column list is rejected, and a single column goes to the one-column version.
		if (cols == null || cols.length == 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("group" + mm.getMessage("function.invalidParam"));
		} else {
			int len = cols.length;
			if (len == 1) {
				return group(cols[0], startRow, endRow, level, isInplace);
			}
		}

		int [] groupResult = new int[3];
		groupResult[0] = level; // 级别
		groupResult[1] = startRow; // 第一行

		int rowNum = getRowCount(); // 行数

		IntArrayList rowList = new IntArrayList(); // 插入分组行的位置
		int childLevel = level + 1; // 子级别

		int len = cols.length;
		Object []prevValues = new Object[len];
		if (isInplace) {
			for (int r = startRow; r <= endRow; r++) {
				IRowCell rowCell = getRowCell(r);
				if (rowCell.getLevel() == level) {
					rowList.addInt(r);
					rowCell.setLevel(childLevel);

					for (int j = 0; j < len; ++j) {
						INormalCell cell = getCell(r, cols[j]);
						if (cell != null) {
							prevValues[j] = cell.getValue();
						} else {
							prevValues[j] = null;
						}
					}

					for (++r; r <= endRow; ++r) {
						IRowCell tmp = getRowCell(r);
						int l = tmp.getLevel();
						if (l == level) {
							tmp.setLevel(childLevel);
							// A new run starts when any column differs. After the first difference
							// the rest of the row's values are still copied, so prevValues always
							// holds the latest row.
							boolean isMatch = true;
							for (int j = 0; j < len; ++j) {
								INormalCell cell = getCell(r, cols[j]);
								Object value = (cell != null)? cell.getValue() : null;

								if (isMatch) {//前面都相同
									if (!Variant.isEquals(prevValues[j], value)) {
										prevValues[j] = value;
										isMatch = false;//标记一个不同
									}
								} else {
									prevValues[j] = value;
								}
							}

							if (!isMatch) {
								rowList.addInt(r);
							}
						} else if (l > level) {
							tmp.setLevel(l + 1);
						} else {
							break;
						}
					}
				}
			}
		} else {
			for (int r = startRow; r <= endRow; r++) {
				IRowCell rowCell = getRowCell(r);
				int lvl = rowCell.getLevel();
				if (lvl == level) {
					rowCell.setLevel(childLevel);

					for (int j = 0; j < len; ++j) {
						INormalCell cell = getCell(r, cols[j]);
						if (cell != null) {
							prevValues[j] = cell.getValue();
						} else {
							prevValues[j] = null;
						}
					}

					for (++r; r <= endRow; ++r) {
						IRowCell tmp = getRowCell(r);
						int l = tmp.getLevel();
						if (l == level) {
							tmp.setLevel(childLevel);
							boolean isMatch = true;
							for (int j = 0; j < len; ++j) {
								INormalCell cell = getCell(r, cols[j]);
								Object value = (cell != null)? cell.getValue() : null;
								if (isMatch) {
									if (!Variant.isEquals(prevValues[j], value)) {
										prevValues[j] = value;
										isMatch = false;
									}
								} else {
									prevValues[j] = value;
								}
							}

							if (!isMatch) {//不等
								rowList.addInt(r);
							}
						} else if (l > level) {
							tmp.setLevel(l + 1);
						} else {
							rowList.addInt(r);
							break;
						}
					}
				} else if (lvl > level) {
					rowCell.setLevel(lvl + 1);
				}
			}

			if (getRowLevel(endRow) == childLevel) {
				rowList.addInt(endRow + 1);
			}
		}

		insertRows(rowList.toIntArray(), level);

		if (autoCalc) {
			rerun();
		}

		groupResult[2] = endRow + getRowCount() - rowNum;
		return groupResult;
	}

	public boolean isAutoCalc() {
		return autoCalc;
	}

	public boolean isDispLayer() {
		return dispLayer;
	}

	public NormalCell newCell(int row, int col) {
		return new CalcNormalCell(this, row, col);
	}

	public ColCell newColCell(int col) {
		return new ColCell(col);
	}

	public RowCell newRowCell(int row) {
		return new RowCell(row);
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// The superclass data is read first and the version byte is skipped, mirroring
		// writeExternal. autoCalc stays false until its own saved value is read.
		super.readExternal(in);
		in.readByte();
		autoCalc = false;
		typeFormatList = (List)in.readObject();
		printSetup = (PrintSetupCalc)in.readObject();
		dispLayer = in.readBoolean();
		autoCalc = in.readBoolean();
	}

	public void rerun() {
		// Without a session only this set is reset and rerun.
		Context ctx = getContext();
		Session se = ctx == null? null : ctx.getSession();
		if (se == null) {
			reset();
			run();
			return;
		}

		// All CalcCellSets in the session are reset first and only then run, so no set calculates
		// while another still holds values from the previous pass.
		List csList = se.getCellSetList();
		int len = csList.size();
		for (int i = 0; i < len; ++i) {
			Object cs = csList.get(i);
			if (cs instanceof CalcCellSet) {
				((CalcCellSet)cs).reset();
			}
		}

		for (int i = 0; i < len; ++i) {
			CellSet cs = (CellSet) csList.get(i);
			if (cs instanceof CalcCellSet) {
				((CalcCellSet)cs).run();
			}
		}
	}

	public void run() {
		NormalCell cell;
		int rowNum = getRowCount();
		int colNum = getColCount();
		// Calculates every cell row by row, then clears the current cell through runFinished.
		for (int r = 1; r <= rowNum; ++r) {
			for (int c = 1; c <= colNum; ++c) {
				cell = getNormalCell(r, c);
				if (cell != null) {
					cell.calculate();
				}
			}
		}

		runFinished();
	}

	public void runCell(int row, int col) {
		NormalCell cell = getNormalCell(row, col);
		if (cell != null) {
			cell.calculate();
		}
	}

	public void runFinished() {
		super.runFinished();
		current = null;
	}

	public byte[] serialize() throws IOException {
		// Execute-only sets are refused. The write order must match fillRecord exactly.
		if (isExecuteOnly()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("cellset.executeOnly"));
		}

		ByteArrayOutputRecord out = new ByteArrayOutputRecord();
		int rowCount = getRowCount();
		int colCount = getColCount();
		out.writeInt(rowCount);
		out.writeInt(colCount);

		for (int i = 1; i <= rowCount; ++i) {
			out.writeRecord(getRowCell(i));
		}

		for (int i = 1; i <= colCount; ++i) {
			out.writeRecord(getColCell(i));
		}

		for (int i = 1; i <= rowCount; ++i) {
			for (int j = 1; j <= colCount; ++j) {
				out.writeRecord(getCell(i, j));
			}
		}

		out.writeRecord(paramList);//记录参数表

		// A null format list is written as a count of 0.
		int typeFormatCount = typeFormatList == null ? 0 : typeFormatList.size();
		out.writeInt(typeFormatCount);
		for (int i = 0; i < typeFormatCount; ++i) {
			out.writeRecord((TypeFormat)typeFormatList.get(i));
		}

		out.writeRecord(printSetup);//打印信息

		out.writeBoolean(dispLayer);
		out.writeBoolean(autoCalc);
		return out.toByteArray();
	}

	public byte[] serialize2() throws IOException {
		// Unlike serialize there is no execute-only check, and the true written before the params
		// makes fillRecord2 load the set as execute-only.
		ByteArrayOutputRecord out = new ByteArrayOutputRecord();
		int rowCount = getRowCount();
		int colCount = getColCount();
		out.writeInt(rowCount);
		out.writeInt(colCount);

		for (int i = 1; i <= rowCount; ++i) {
			out.writeRecord(getRowCell(i));
		}

		for (int i = 1; i <= colCount; ++i) {
			out.writeRecord(getColCell(i));
		}

		for (int i = 1; i <= rowCount; ++i) {
			for (int j = 1; j <= colCount; ++j) {
				out.writeRecord(getCell(i, j));
			}
		}

		out.writeBoolean(true);
		out.writeRecord(paramList);

		int typeFormatCount = typeFormatList == null ? 0 : typeFormatList.size();
		out.writeInt(typeFormatCount);
		for (int i = 0; i < typeFormatCount; ++i) {
			out.writeRecord((TypeFormat)typeFormatList.get(i));
		}

		out.writeRecord(printSetup);

		out.writeBoolean(dispLayer);
		out.writeBoolean(autoCalc);
		return out.toByteArray();
	}

	public void setIsAutoCalc(boolean autoCalc) {
		this.autoCalc = autoCalc;
	}

	public void setIsDispLayer(boolean dispLayer) {
		this.dispLayer = dispLayer;
	}

	public void setPrintSetup(PrintSetupCalc printSetup) {
		this.printSetup = printSetup;
	}

	public void setTypeFormatList(List typeFormatList) {
		this.typeFormatList = typeFormatList;
	}

	public Object sort(int col, boolean isInverse, int sr, 
			int er, int currentLevel, boolean isInplace) {
		// Sorts the level rows of each group by their value in col and moves their sub rows with
		// them. The result is returned as a rank array for undoSort.
		int rowCount = getRowCount();
		int []sortIndex = new int[rowCount + 1];
		for (int i = 0; i < sortIndex.length; ++i) {
			sortIndex[i] = i;
		}

		// Items pair each row's position in the group with its value. PSortComparator compares
		// them through the base comparator, reversed by DescComparator when isInverse is set.
		Comparator cmp = new BaseComparator();//比较器
		if (isInverse) {
			cmp = new DescComparator(cmp);
		}
		cmp = new PSortComparator(cmp);

		int prev = sr - 1;
		IntArrayList rowList = new IntArrayList(100);
		for (int r = sr; r <= er; r++) {
			int lvl = getRowLevel(r);
			if (lvl < currentLevel) {
				prev = r;
				continue;
			} else if (lvl == currentLevel) {
				rowList.clear();
				rowList.addInt(r);

				int end = er + 1;
				for (++r; r <= er; r++) {
					int l = getRowLevel(r);
					if (l == currentLevel) {
						rowList.addInt(r); // 扫描同一级别所有行
					} else if (l < currentLevel) {
						end = r;
						break;
					}
				}

				int []rowArray = rowList.toIntArray();
				PSortComparator.Item []values = new PSortComparator.Item[rowArray.length];
				for (int i = 0, len = values.length; i < len; i++) {
					INormalCell cell = getCell(rowArray[i], col);
					values[i] = new PSortComparator.Item(i, cell != null ? cell.getValue() : null);
				}

				// Arrays.sort on objects is stable, so rows with equal values keep their order.
				Arrays.sort(values, cmp);
				// In place each level row carries the rows after it up to the next level row.
				// Otherwise it carries the rows back to the previous one, as in align.
				if (isInplace) {
					int act = rowArray[0];
					for (int i = 0, len = values.length; i < len; ++i) {
						int index = values[i].index;
						int sr1 = rowArray[index];
						int sr2 = (index + 1 < len)? rowArray[index + 1] : end; // 下一条记录

						while (sr1 < sr2) {
							sortIndex[act++] = sr1++;
						}
					}
				} else {
					int act = prev + 1;
					int act2 = act;
					for (int i = 0, len = values.length; i < len; ++i) {
						int a = values[i].index;
						int sr1 = (a > 0)? rowArray[a - 1] + 1 : act;
						int sr2 = rowArray[a];

						while (sr1 <= sr2) {
							sortIndex[act2++] = sr1++;
						}
					}

					prev = end;
				}
			}
		}

		// Applies the order and reruns when autoCalc is set.
		reorderRows(sortIndex, true);

		return sortIndex;
	}

	/**
	 * 格子集按多列排序
	 * @param cols int[]
	 * @param isInverse boolean[]
	 * @return Object
	 */
	public Object sort(int []cols, boolean []isInverse, int sr, int er, 
			int currentLevel, boolean isInplace) {
		// Each column needs its own direction flag. A single column is handed to the one-column
		// sort.
		if (cols == null || cols.length == 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("sort" + mm.getMessage("function.invalidParam"));
		} else if (isInverse == null || cols.length != isInverse.length) {//排序方向个数不对
			MessageManager mm = EngineMessage.get();
			throw new RQException("sort" + mm.getMessage("function.paramCountNotMatch"));
		} else {
			int len = cols.length;
			if (len == 1) {//只有一个比较器
				return sort(cols[0], isInverse[0], sr, er, currentLevel, isInplace);
			}
		}

		int rowCount = getRowCount();
		int []sortIndex = new int[rowCount + 1];
		for (int i = 0; i < sortIndex.length; ++i) {
			sortIndex[i] = i;
		}

		int col;
		int len = cols.length;
		// The ascending and descending comparators are built once and shared by all key levels.
		Comparator [] cmps = new Comparator[len];
		BaseComparator base = new BaseComparator();
		PSortComparator asc = new PSortComparator(base);
		PSortComparator desc = new PSortComparator(new DescComparator(base));
		for (int i = 0; i < len; ++i) {
			cmps[i] = isInverse[i] ? desc : asc;
		}

		int prev = sr - 1;
		IntArrayList rowList = new IntArrayList(100);//同级别行号集合
		for (int r = sr; r <= er; r++) {
			int lvl = getRowLevel(r);
			if (lvl < currentLevel) {
				prev = r;
				continue;
			} else if (lvl == currentLevel) {
				rowList.clear();
				rowList.addInt(r);

				int end = er + 1;
				for (++r; r <= er; r++) {
					int l = getRowLevel(r);
					if (l == currentLevel) {
						rowList.addInt(r);
					} else if (l < currentLevel) {
						end = r;
						break;
					}
				}

				int []rowArray = rowList.toIntArray();
				int alen = rowArray.length;
				//多个字段
				Object [][] data = new Object[len][];
				for (int i = 0; i < len; ++i) {
					col = cols[i];
					Object []values = new Object[alen];
					for (int j = 0; j < alen; j++) {
						INormalCell cell = getCell(rowArray[j], col);
						if (cell != null) {
							values[j] = cell.getValue();
						}
					}

					data[i] = values;
				}

				Object []values = data[0];
				PSortComparator.Item []values_ = new PSortComparator.Item[alen];
				for(int i = 0; i < alen; ++i) {
					values_[i] = new PSortComparator.Item(i, values[i]);
				}

				// The items start with the first key, and sortByKeys refines equal runs by the
				// later keys.
				sortByKeys(values_, data, cmps, 0, 0, alen);

				if (isInplace) {
					int act = rowArray[0];
					for (int i = 0, index; i < alen; ++i) {
						index = values_[i].index;
						int sr1 = rowArray[index];
						int sr2 = (index + 1 < alen) ? rowArray[index + 1] : end;
						while (sr1 < sr2) {
							sortIndex[act++] = sr1++;
						}
					}
				} else {
					int act = prev + 1;
					int act2 = act;
					for (int i = 0, a; i < alen; ++i) {
						a = values_[i].index;
						int sr1 = (a > 0)? rowArray[a - 1] + 1 : act;
						int sr2 = rowArray[a];
						while (sr1 <= sr2) {
							sortIndex[act2++] = sr1++;
						}
					}

					prev = end;
				}
			}
		}

		reorderRows(sortIndex, true);
		return sortIndex;
	}

	/**
	 * Converts one value to cell expression text without a name cache. Records and sequences are
	 * written as in the record constructor.
	 */
	public static String toCellExpression(Object obj, Context ctx) {
		if (obj instanceof Record) {
			return recordExpString((Record)obj, ctx, true, null);
		} else if (obj instanceof Sequence) {
			return sequenceExpString((Sequence)obj, ctx, true, null);
		} else {
			return Variant.toString(obj);
		}
	}

	public Table toTable() {
		// Row 1 supplies the field names and each later row becomes a record. Missing cells leave
		// a null name or field. Row and Col values are stored as '=' expression text through
		// toCellValue.
		Context ctx = getContext();
		int rowCount = getRowCount();
		int colCount = getColCount();

		String []names = new String[colCount];
		for (int col = 1; col <= colCount; ++col) {
			INormalCell cell = getCell(1, col);
			if (cell != null) {//首行作为字段名
				names[col - 1] = Variant.toString(cell.getValue());
			}
		}

		Table table = new Table(names, rowCount - 1);
		for (int row = 2; row <= rowCount; ++row) {
			Record rec = table.newLast();
			for (int col = 1; col <= colCount; ++col) {
				INormalCell cell = getCell(row, col);
				if (cell != null) {
					rec.set(col - 1, toCellValue(cell.getValue(), ctx));
				}
			}
		}

		return table;
	}

	/**
	 * Every row becomes a record. A null names array gives unnamed fields, one per column.
	 */
	public Table toTable(String []names) {
		Context ctx = getContext();
		int rowCount = getRowCount();
		int colCount = getColCount();

		if (names == null) {
			names = new String[colCount];
		}

		Table table = new Table(names, rowCount);
		for (int row = 1; row <= rowCount; ++row) {
			Record rec = table.newLast();
			for (int col = 1; col <= colCount; ++col) {
				INormalCell cell = getCell(row, col);
				if (cell != null) {
					rec.set(col - 1, toCellValue(cell.getValue(), ctx));
				}
			}
		}

		return table;
	}
	
	public void undoAlign(Object obj) {
		// Undoes the steps in reverse order of align: grouping, then the removed rows, then the
		// reordering.
		if (obj == null) {
			return;
		} else {
			AlignResult result = (AlignResult)obj;
			this.undoGroup(result.groupResult);
			this.undoRemoveRows(result.removeResult);
			this.undoSort(result.sortIndex);
		}
	}

	public void undoEnum(Object obj) {
		// enumerate returns the same AlignResult shape, so the same reversal applies.
		this.undoAlign(obj);
	}

	public void undoExpand(Object obj) {
		int []expandResult;
		if (obj == null) {
			return;
		} else {
			expandResult = (int [])obj;
			int len = expandResult.length;
			if (len == 0) {
				return;
			}

			// Pairs are read from the end. Expansion ran bottom up, so the last pair is the
			// topmost insertion. Removing it first restores the positions recorded for the lower
			// pairs, which later insertions above them had shifted.
			for (int i = len - 1; i > 0;) {
				int count = expandResult[i--];
				int row = expandResult[i--];
				removeRow(row, count, null);
			}

			if (autoCalc) {
				this.rerun();
			}
		}
	}

	public void undoGroup(Object obj) {
		if (obj == null) {
			return;
		} else {
			// Between the first row and the recorded last row, rows still at the group level are
			// the inserted headers and are removed. Deeper rows move back up one level.
			int []groupResult = (int [])obj;
			if (groupResult == null) {
				return;
			} else {
				int level = groupResult[0];
				int first = groupResult[1];
				int next = groupResult[2];
				boolean modified = false;

				IntArrayList removeRowList = new IntArrayList();
				for (int r = first; r <= next; r++) {
					int lvl = getRowLevel(r);
					if (lvl == level) {
						removeRowList.addInt(r);
						modified = true;
					} else if (lvl > level) {
						setRowLevel(r, lvl - 1);
						modified = true;
					}
				}

				removeRows(removeRowList.toIntArray());
				// Reruns only when something changed and autoCalc is set.
				if (modified && autoCalc) {
					rerun();
				}
			}
		}
	}

	public void undoSort(Object obj) {
		if (obj == null) {
			return;
		} else {
			// sortIndex[i] is the old row now at position i. sortIndex2 inverts it, with
			// sortIndex2[old] = i, to move rows back. For example, [0,3,1,2] gives [0,2,3,1]. The
			// two arrays are used in the mirror roles of reorderRows.
			int []sortIndex = (int [])obj;
			int len = sortIndex.length;
			int []sortIndex1 = new int[len];
			int []sortIndex2 = new int[len];//还原秩
			boolean isChanged = false;

			int index;
			for (int i = 1; i < len; ++i) {
				if ((index = sortIndex[i]) != i) {
					isChanged = true;
					sortIndex1[i] = index;
				}
				
				sortIndex2[index] = i;
			}

			if (isChanged) {
				regulateRowOrder(sortIndex1);
				sortIndex2[0] = 0;

				cellMatrix.changeRowOrder(sortIndex2); // 记录重排
				resetRowIndexes(1);
				
				if (autoCalc) {
					rerun();//重排后重算
				}
			}
		}
	}
	
	/**
	 * The superclass data comes first, then the version byte and this class's fields, in the order
	 * readExternal reads them.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeByte(version);
		out.writeObject(typeFormatList);
		out.writeObject(printSetup);
		out.writeBoolean(dispLayer);
		out.writeBoolean(autoCalc);
	}

	/**
	 * Bundles the rank array, the row-removal result and the grouping result of align or enumerate
	 * for undoAlign.
	 */
	private static class AlignResult {
		private int []sortIndex;
		Object removeResult;
		private Object groupResult;
	}

	private static class GroupResult {
		private Object value;
		Object removeResult;
		private int []rows;
	}
}
