/*
 * Groups a workbook's cell sets, held in parallel name and object lists, with a parameter list and
 * a space manager, and resolves table names across all of them. addCellSet links each cell set's
 * context back to this session. Renaming, removal and recalculation are passed on to every CellSet
 * in the list. getTable and getTableName search in the same order: '@'-prefixed cell set names for
 * TableCellSets, then session parameters, then parameters of loaded spaces. The load methods wrap
 * any exception in RQException.
 */
package com.valtavan.dm;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.TableCellSet;
import com.valtavan.common.RQException;
import com.valtavan.util.CellSetUtil;
import com.valtavan.util.SpaceUtil;

import java.util.ArrayList;
import java.util.List;

public class Session {
	private ParamList paramList; 	// 参数列表
	/**
	 * Parallel to cellSets: entry i names cell set i, so every add and remove touches both lists
	 * at the same index.
	 */
	private List cellSetNames; 		// 网格名表
	private List cellSets; 			// 网格
	private SpaceManager spaceManager; 	// 空间管理器

	/**
	 * 构造函数
	 */
	public Session() {
		paramList = new ParamList();
		cellSetNames = new ArrayList();
		cellSets = new ArrayList();
		spaceManager = new SpaceManager();
	}

	/**
	 * 向工作簿中添加一个网格
	 * @param name 网格名称
	 * @param cs 网格
	 */
	public void addCellSet(String name, ICellSet cs) {
		cellSetNames.add(name);
		cellSets.add(cs);
		Context ctx = cs.getContext();
		// A cell set without a context is still added, just not linked back to this session.
		if (ctx != null) ctx.setSession(this);
	}

	/**
	 * 向工作簿中添加一个参数
	 * @param p 参数对象
	 */
	public void addParam(Param p) {
		paramList.add(p);
	}

	/**
	 * 更改网格名称
	 * @param oldName 网格名称
	 * @param newName 网格新名称
	 */
	public void changeCellSetName(String oldName, String newName) {
		// indexOf finds the first match, so if two cell sets share a name only the first is
		// renamed.
		int idx = cellSetNames.indexOf(oldName);
		if (idx == -1) return;
		cellSetNames.set(idx, newName); // 更改工作簿名字表

		ICellSet cs;
		int len = cellSets.size();
		for (int i = 0; i < len; ++i) {
			cs = (ICellSet)cellSets.get(i);
			// Only CellSet instances are told about the rename; other ICellSet kinds are skipped.
			if (cs instanceof CellSet) {
				((CellSet)cs).changeCellSetName(oldName, newName);
			}
		}
	}

	/**
	 * 清除参数列表
	 */
	public void clearParam() {
		paramList.clear();
	}

	/**
	 * 根据网格名得到网格对象
	 * @param name 网格名 String
	 * @return 网格对象 ICellSet
	 */
	public ICellSet getCellSet(String name) {
		int index = cellSetNames.indexOf(name);
		return (index == -1) ? null : (ICellSet)cellSets.get(index);
	}

	/**
	 * 得到工作簿中所有网格的列表
	 * @return ICellSet的列表
	 */
	public List getCellSetList() {
		// Returns the session's own list, so changes made through it change the session.
		return cellSets;
	}

	/**
	 * 返回网格对象的名称
	 * @param cs 网格 ICellSet
	 * @return 找不到返回null
	 */
	public String getCellSetName(ICellSet cs) {
		int index = cellSets.indexOf(cs);
		return (index == -1) ? null : (String)cellSetNames.get(index);
	}

	/**
	 * 得到工作簿中所有网格的名字
	 * @return 网格名字的列表
	 */
	public List getCellSetNameList() {
		return cellSetNames;
	}

	/**
	 * 根据参数名得到参数
	 * @param name 参数名
	 * @return Param
	 */
	public Param getParam(String name) {
		return paramList.get(name);
	}

	/**
	 * 取参数列表
	 * @return
	 */
	public ParamList getParamList() {
		return paramList;
	}

	/**
	 * 取空间管理器
	 * @return
	 */
	public SpaceManager getSpaceManager() {
		return spaceManager;
	}

	/**
	 * 根据名称取表
	 * @param tableName 表名，以'@'开头时表示网格名
	 * @param ctx 计算上下文
	 * @return 表
	 */
	public Table getTable(String tableName, Context ctx) {
		if (tableName == null || tableName.length() == 0) {
			return null;
		}

		// For example "@orders" looks for a cell set named "orders"; a match that is not a
		// TableCellSet returns null and does not fall through to the parameter lookup.
		if (tableName.charAt(0) == '@') {
			String csName = tableName.substring(1); // 网格名
			int i = 0, len = cellSetNames.size();
			for (; i < len; ++i) {
				if (csName.equals(cellSetNames.get(i))) {
					ICellSet cs = (ICellSet)cellSets.get(i);
					if (cs instanceof TableCellSet) {
						return ((TableCellSet)cs).getTable();
					} else {
						return null;
					}
				}
			}

			return null; // 找不到
		}

		// Session parameters win over space parameters with the same name.
		Param param = paramList.get(tableName);
		if (param != null) {
			// A parameter whose calculated value is not a Table yields null; the spaces are not
			// searched after such a match.
			Object value = param.getCalcValue(ctx);
			return (value instanceof Table) ? (Table)value : null;
		}
		
		// spaceManager can be null after setSpaceManager(null).
		param = (spaceManager == null) ? null : spaceManager.getParam(tableName);
		if (param != null) {
			Object value = param.getCalcValue(ctx);
			return (value instanceof Table) ? (Table)value : null;
		}

		return null; // 找不到
	}

	/**
	 * 取表的名字
	 * @param table Table
	 * @return 表名称 String
	 */
	public String getTableName(Table table) {
		int len = cellSets.size();

		for (int i = 0; i < len; ++i) {
			ICellSet cs = (ICellSet)cellSets.get(i);
			if (cs instanceof TableCellSet) {
				// Compares by identity, so an equal but distinct Table does not match.
				if (((TableCellSet)cs).getTable() == table) {
					return ('@' + (String)cellSetNames.get(i));
				}
			}
		}

		Param param = paramList.getByValue(table);
		if (param != null) {
			return param.getName();
		}

		// Spaces are scanned in manager order, and the first one holding a parameter with this
		// table as its value supplies the name.
		len = (spaceManager == null) ? 0 : spaceManager.count();

		//在每个空间中查找
		for (int i = 0; i < len; ++i) {
			Space space =  spaceManager.get(i);
			ParamList spaceParams = space.getParamList();
			if (spaceParams != null) {
				param = spaceParams.getByValue(table);
				if (param != null) {
					return param.getName();
				}
			}
		}

		return null;
	}

	/**
	 * 从一个文件中读取一个网格到网格名表中
	 * @param fileName 文件名 String
	 * @return 网格 CellSet 
	 */
	public ICellSet loadCellSet(String fileName) {
		try {
			CellSet cs = CellSetUtil.readCellSet(fileName);
			addCellSet(fileName, cs);
			return cs;
		} catch (Exception e) {
			throw new RQException(e.getMessage(), e);
		}
	}

	/**
	 * 从一个文件中读取一个网格到网格名表中
	 * @param fileName 文件名 String
	 * @param password 密码 String
	 * @return 网格 CellSet
	 */
	public ICellSet loadCellSet(String fileName, String password) {
		try {
			CellSet cs = CellSetUtil.readCellSet(fileName, password);
			addCellSet(fileName, cs);
			return cs;
		} catch (Exception e) {
			throw new RQException(e.getMessage(), e);
		}
	}

	/**
	 * 读数据文件，把每条记录的名字和表设为参数
	 * @param fileName
	 * @return
	 */
	public Table loadDataFile(String fileName) {
		// The load runs in a new Context bound to this session.
		Context ctx = new Context(this);
		FileObject fo = new FileObject(fileName);
		try {
			Table table = fo.load(ctx, null);
			int len = table.length();
			// Table positions are 1-based here, hence i runs from 1 to len.
			for (int i = 1; i <= len; ++i) {
				Record r = (Record)table.get(i);
				if (r != null) {
					// Field 0 of each record must be a String name and field 1 a Table; any other
					// value makes the cast fail, and that failure is rethrown as RQException.
					setParamValue((String)r.getFieldValue(0), (Table)r.getFieldValue(1));
				}
			}
			
			return table;
		} catch (Exception e) {
			throw new RQException(e.getMessage(), e);
		}
	}
	
	/**
	 * 载入空间文件
	 * @param fileName
	 */
	public Space loadSpace(String fileName) {
		try {
			Space space =  SpaceUtil.readSpace(fileName);
			// Recreates the manager if it was set to null, so loading a space still works
			// afterwards.
			if (spaceManager == null) {
				spaceManager = new SpaceManager();
			}
			
			spaceManager.add(space);
			return space;
		} catch (Exception e) {
			throw new RQException(e.getMessage(), e);
		}
	}

	/**
	 * 重置并重新计算工作簿中所有网格
	 */
	public void recalculate() {
		ICellSet cs;
		int len = cellSets.size();
		// Every CellSet is reset in this first pass before the second pass runs any of them, so
		// each run starts with all cell sets already reset.
		for (int i = 0; i < len; ++i) {
			cs = (ICellSet)cellSets.get(i);
			if (cs instanceof CellSet) {
				((CellSet)cs).reset();
			}
		}

		for (int i = 0; i < len; ++i) {
			cs = (ICellSet)cellSets.get(i);
			if (cs instanceof CellSet) {
				((CellSet)cs).run();
			}
		}
	}

	/**
	 * 移出工作簿中指定位置的网格
	 * @param index 指定的位置 int(从0开始) 
	 * @return 返回网格的系统参数名表
	 */
	public List removeCellSet(int index) {
		List removeNames = new ArrayList();
		// A negative index, such as -1 from an indexOf miss in the overloads below, returns an
		// empty list; an index at or past the size fails in List.get.
		if (index < 0) return removeNames;

		String name = (String)cellSetNames.get(index);
		cellSetNames.remove(index);
		cellSets.remove(index);
		ICellSet cs;
		int len = cellSets.size();
		for (int i = 0; i < len; ++i) {
			cs = (ICellSet)cellSets.get(i);
			// Each remaining CellSet receives the closed cell set's name and adds names to
			// removeNames, which the caller gets back.
			if (cs instanceof CellSet) {
				((CellSet)cs).onCellSetClose(name, removeNames);
			}
		}

		return removeNames;
	}

	/**
	 * 移出工作簿中指定的网格
	 * @param cs 网格对象
	 * @return 返回网格的系统参数名表
	 */
	public List removeCellSet(ICellSet cs) {
		return removeCellSet(cellSets.indexOf(cs));
	}

	/**
	 * 移出工作簿中指定名字的网格
	 * @param name 网格的名字 String
	 * @return 返回网格的系统参数名表
	 */
	public List removeCellSet(String name) {
		// An unknown name gives -1 and therefore an empty list.
		return removeCellSet(cellSetNames.indexOf(name));
	}

	/**
	 * 从工作簿中删除一个参数
	 * @param name 参数名
	 * @return Param
	 */
	public Param removeParam(String name) {
		return paramList.remove(name);
	}

	/**
	 * 设置参数列表，为null时清空当前参数列表
	 * @param pl
	 */
	public void setParamList(ParamList pl) {
		// Null clears the current list in place instead of storing null, so paramList never
		// becomes null through this method.
		if (pl == null) paramList.clear();
		else paramList = pl;
	}

	/**
	 * 设置指定参数的值
	 * @param name 参数名
	 * @param value 参数值
	 */
	public void setParamValue(String name, Object value) {
		Param p = getParam(name);
		if (p == null) {
			// A name not yet present creates a new parameter of kind 0 holding the value.
			p = new Param(name, (byte) 0, value);
			addParam(p);
		} else {
			// Kind 2 parameters take the value through setCalcValue; all other kinds use setValue.
			if (p.getKind() == 2) {
				p.setCalcValue(value);
			} else {
				p.setValue(value);
			}
		}
	}

	/**
	 * 设置空间管理器
	 * @param spaceManager
	 */
	public void setSpaceManager(SpaceManager spaceManager) {
		this.spaceManager = spaceManager;
	}
}
