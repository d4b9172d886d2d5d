package com.valtavan.cellset.datamodel;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.IColCell;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.IRowCell;
import com.valtavan.cellset.Pager;
import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;
import com.valtavan.common.CellLocation;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.EditStyle;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;

/**
 * Cell-set view over a Table. Columns are numbered from 1, with normal fields first and computed
 * columns after them. Per-column settings are keyed by column name, and rowCells runs parallel to
 * the table's records.
 */
public class TableCellSet implements ICellSet
{
	private Table table; //序表的每一行对应rowCells数组的每一行，序表的每一列对应colCells/colEditStyles/colFormats的每一个元素
	private Object calcExp; //子集计算表达式
	private transient CalcNormalCell normalCell = new CalcNormalCell();
	private transient HashMap colCells;
	private transient HashMap colEditStyles;
	private transient HashMap colFormats;
	private transient IRowCell[] rowCells;

	public TableCellSet()
	{
	}

	public TableCellSet(Table table)
	{
		setTable(table);
	}

	/**
	 * Moves the entry only when its value is non-null; a key mapped to null stays under the old
	 * name.
	 */
	private void renameKey(HashMap hashMap, String originalName, String newName)
	{
		Object value;
		if ((value = hashMap.get(originalName)) != null) {
			hashMap.remove(originalName);
			hashMap.put(newName, value);
		}
	}
	
	/**
	 * 增加一个基本列
	 * @param name 新列的名称 
	 */
	public void addCol(String name)
	{
		// name不能为空
		String[] colNames = table.dataStruct().getNormalFieldNames();
		// Appends after the last normal field, so every computed column's index shifts up by one.
		// Name-keyed settings are unaffected.
		String[] newColNames = new String[colNames.length + 1];
		System.arraycopy(colNames, 0, newColNames, 0, colNames.length);
		newColNames[colNames.length] = name;
		table.alter(newColNames, null);
	}

	/**
	 * 增加一个计算列
	 * @param name 新列的名称
	 * @param expression 计算列的计算表达式
	 */
	public void addCompute(String name, String expression) {
		// name和expression不能为空
		String[] aliasNames = table.dataStruct().getAliasNames();
		String[] newAliasNames = new String[aliasNames.length + 1];
		String[] aliasExpStrings = table.dataStruct().getAliasExpStrings();
		String[] newAliasExpStrings = new String[aliasNames.length + 1];
		System.arraycopy(aliasNames, 0, newAliasNames, 0, aliasNames.length);
		System.arraycopy(aliasExpStrings, 0, newAliasExpStrings, 0, aliasExpStrings.length);
		newAliasNames[aliasNames.length] = name;
		newAliasExpStrings[aliasExpStrings.length] = expression;
		table.dsc(newAliasNames, newAliasExpStrings);
	}

	/**
	 * 增加一行
	 */
	public void addRow() {
		addRow(1);
	}

	/**
	 * 增加多行
	 * @param rowCount 增加的行数
	 */
	public void addRow(int rowCount) {
		// A count of zero or less changes nothing.
		if(rowCount < 1) return;

		for (int i = 0; i < rowCount; i++) {
			table.newLast();
		}

		// Requires rowCells to be set by setTable. Existing RowCell objects keep their positions
		// and only the new tail slots get fresh ones.
		int length = table.length();
		IRowCell[] newRowCells = new IRowCell[length];
		System.arraycopy(rowCells, 0, newRowCells, 0, rowCells.length);
		for (int i = 0; i < length; i++) {
			if (newRowCells[i] == null) {
				newRowCells[i] = new RowCell();
			}
		}
		rowCells = newRowCells;
	}

	/**
	 * 重命名一个列的名称
	 * @param colIndex 需要重命名的列的索引
	 * @param newColName 新的列名
	 */
	public void changeColName(int colIndex, String newColName) {

		// 改名前先取原列名
		String oldColName = getColName(colIndex);
		DataStruct dataStruct = table.dataStruct();
		if(isComputeCol(colIndex)){
			String[] aliasNames = dataStruct.getAliasNames();
			String[] newAliasNames = new String[aliasNames.length];
			// Converts to a 0-based alias index. With 3 normal fields, column 5 gives alias index
			// 1.
			int computeIndex = colIndex - dataStruct.getNormalFieldCount() - 1;
			for (int i = 0; i < aliasNames.length; i++) {
				if (i == computeIndex) {
					newAliasNames[i] = newColName;
				}else{
					newAliasNames[i] = aliasNames[i];
				}
			}
			table.dsc(newAliasNames, dataStruct.getAliasExpStrings());
		} else {
			String[] fieldNames = dataStruct.getNormalFieldNames();
			String[] newFieldNames = new String[fieldNames.length];
			for (int i = 0; i < fieldNames.length; i++) {
				if (i == colIndex - 1) {
					newFieldNames[i] = newColName;
				}else{
					newFieldNames[i] = fieldNames[i];
				}
			}
			table.alter(newFieldNames, fieldNames);
		}
		
		// Settings are keyed by name, so they must follow the rename. The old name was read before
		// the table changed, because getColName reads the current structure.
		renameKey(colCells, oldColName, newColName);
		renameKey(colEditStyles, oldColName, newColName);
		renameKey(colFormats, oldColName, newColName);
	}

	/**
	 * 深度拷贝一个子集对象
	 * @return 深度拷贝后得到的对象
	 */
	public Object deepClone() {
		// The table and the three column maps are duplicated; map values are shared, row cells
		// start fresh, and calcExp stays null.
		TableCellSet tableCellSet = new TableCellSet();
		if(this.table != null){
			tableCellSet.setTable((Table)this.table.dup("t"));
		}
		tableCellSet.colCells = colCells == null ? null : new HashMap(colCells);
		tableCellSet.colEditStyles = colEditStyles == null ? null : new HashMap(colEditStyles);
		tableCellSet.colFormats = colFormats == null ? null : new HashMap(colFormats);
		return tableCellSet;
	}

	/**
	 * 变成对象
	 * @param buf 串
	 */
	public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
		ByteArrayInputRecord in = new ByteArrayInputRecord(buf);
		// Restores only the table; column settings and row cells are not rebuilt here.
		table = (Table)in.readRecord(new Table());
	}

	/**
	 * 获得子集计算表达式
	 * @return 子集计算表达式
	 */
	public Object getCalcExp() {
		return calcExp;
	}

	/**
	 * 获取指定行列单元格
	 * @param rowIndex 行索引
	 * @param colIndex 列索引
	 * @return 指定行列位置上的单元格对象
	 */
	public INormalCell getCell(int rowIndex, int colIndex) {
		// The row index is passed through unchanged, and the 1-based column becomes a 0-based
		// field index.
		Object value = table.getRecord(rowIndex).getFieldValue(colIndex - 1);
		// Every call returns the same cell object with its value overwritten, so read the value
		// before the next call.
		normalCell.setValue(value);
		return normalCell;
	}

	public INormalCell getCell(String cellId)
	{
		CellLocation cl;
		if ((cl = CellLocation.parse(cellId)) != null) {
			// cellId to (row, col)
			int rowIndex = cl.getRow(),
					colIndex = cl.getCol();
			// Returns null instead of throwing when the parsed location lies outside the current
			// rows or columns.
			if (rowIndex > 0 && rowIndex <= getRowCount() && colIndex > 0 && colIndex <= getColCount()) {
				return getCell(rowIndex, colIndex);
			}
		}
		return null;
	}

	/**
	 * 获取指定列单元格
	 * @param colIndex 列索引
	 * @return 指定列对象
	 */
	public IColCell getColCell(int colIndex) {
		// Creates and registers an empty ColCell on first access, so this never returns null.
		ColCell colCell = (ColCell)colCells.get(getColName(colIndex));
		if(colCell == null){
			colCell = new ColCell();
			colCells.put(getColName(colIndex), colCell);
		}
		return colCell;
	}

	/**
	 * 获得列的总数
	 * @return 列的总数
	 */
	public int getColCount() {
		if(table == null)return 0;
		return table.dataStruct().getAllFieldNames().length;
	}

	/**
	 * 获取指定列编辑风格
	 * @param colIndex 列索引
	 * @return 指定列的编辑风格
	 */
	public EditStyle getColEditStyle(int colIndex){
		// Returns null when no style has been set for the column.
		return (EditStyle)colEditStyles.get(getColName(colIndex));
	}

	/**
	 * 获取指定列格式
	 * @param colIndex 列索引
	 * @return 指定列的格式
	 */
	public String getColFormat(int colIndex){
		Object format = colFormats.get(getColName(colIndex));
		if(format == null) return null;
		return (String)format;
	}

	public int getColLevel(int colIndex)
	{
		return 0;
	}

	/**
	 * 获取指定列的名字
	 * @param colIndex 列索引
	 * @return 指定列的名字
	 */
	public String getColName(int colIndex){
		DataStruct dataStruct = table.dataStruct();
		// Column indexes are 1-based here and 0-based in the DataStruct.
		return dataStruct.getFieldName(colIndex-1);
	}

	/**
	 * 获得所有列的名字
	 * @return 所有列的名称
	 */
	public String[] getColNames(){
		String[] colNames = new String[getColCount()];
		DataStruct dataStruct = table.dataStruct();
		for(int i=0;i<colNames.length;i++){
			colNames[i] = dataStruct.getFieldName(i);
		}
		return colNames;
	}

	/**
	 * 获得子集编辑时用到的上下文环境
	 * @return 子集编辑时用到的上下文环境
	 */
	public Context getContext() {
		return null;
	}

	/**
	 * 获取当前的单元格
	 * @return 当前的单元格
	 */
	public INormalCell getCurrent() {
		return null;
	}

	/**
	 * 获取指定列编辑风格
	 * @param colIndex 列索引
	 * @return 指定列的编辑风格
	 */
	public EditStyle getEditStyle(int colIndex)
	{
		return (EditStyle)colEditStyles.get(getColName(colIndex));
	}

	/**
	 * 获取 pager 对象
	 * @return pager 对象
	 */
	public Pager getPager() {
		return null;
	}

	/**
	 * 获取指定的行
	 * @param rowIndex 行索引
	 * @return 指定行
	 */
	public IRowCell getRowCell(int rowIndex) {
		return rowCells[rowIndex - 1];
	}

	/**
	 * 获得行总数
	 * @return 行的总数
	 */
	public int getRowCount() {
		if(table == null)return 0;
		return table.length();
	}

	public int getRowLevel(int rowIndex)
	{
		return 0;
	}

	/**
	 * 获得序表对象
	 * @return 序表对象
	 */
	public Table getTable() {
		return table;
	}

	/**
	 * 在指定行插入一行
	 * @param rowIndex 开始插入行的索引
	 */
	public void insertRow(int rowIndex)
	{
		insertRows(rowIndex, 1);
	}

	/**
	 * 在指定行开始插入多行
	 * @param rowIndex 开始插入行的索引
	 * @param rowCount 插入的行的数量
	 */
	public void insertRows(int rowIndex, int rowCount) {
		if (rowCount < 1) return;

		table.insert(rowIndex, rowCount);
		int length = table.length();
		IRowCell[] newRowCells = new IRowCell[length];
		// With 5 rows, inserting 2 at row 3 gives length 7. Slots 0-1 are kept, old slots 2-4 move
		// to 4-6, and slots 2-3 are filled below.
		System.arraycopy(rowCells, 0, newRowCells, 0, rowIndex - 1);
		System.arraycopy(rowCells, rowIndex - 1, newRowCells, rowIndex + rowCount - 1, length - rowCount - rowIndex + 1);
		for (int i = 0; i < length; i++) {
			if (newRowCells[i] == null) {
				newRowCells[i] = new RowCell();
			}
		}
		rowCells = newRowCells;
	}

	/**
	 * 判断当前的列是否是计算列
	 * @param colIndex 列的索引
	 * @return true 计算列； false 不是
	 */
	public boolean isComputeCol(int colIndex) {
		// Any index past the normal field count counts as computed, including indexes past the
		// last column.
		if(colIndex <= table.dataStruct().getNormalFieldCount()){
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 反串行化出子集对象
	 * @param in 读取流
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The leading byte is read and ignored; it pairs with the 1 written by writeExternal. The
		// table must come before the info block; setTable rebuilds the transient column maps and
		// row cells that a read-back cell set needs.
		in.readByte();
		setTable((Table) in.readObject());
		readInfo(in);
	}

	public void readInfo(ObjectInput in)throws IOException, ClassNotFoundException{
		in.readByte();
		calcExp = in.readObject();
	}

	/**
	 * 删除指定的列
	 * @param colIndex 列索引
	 */
	public void removeCol(int colIndex) {

		// 删除前先取列名
		String colName = getColName(colIndex);
		DataStruct dataStruct = table.dataStruct();
		if(isComputeCol(colIndex)){
			String[] aliasNames = dataStruct.getAliasNames();
			String[] aliasExpStrings = dataStruct.getAliasExpStrings();
			String[] newAliasNames = new String[aliasNames.length - 1];
			String[] newAliasExpStrings = new String[aliasNames.length - 1];
			int computeIndex = colIndex - dataStruct.getNormalFieldCount() - 1;
			for (int i = 0, j = 0; i < aliasNames.length; i++) {
				if (i != computeIndex) {
					newAliasNames[j] = aliasNames[i];
					newAliasExpStrings[j] = aliasExpStrings[i];
					j++;
				}
			}
			table.dsc(newAliasNames, newAliasExpStrings);
		} else {
			String[] fieldNames = dataStruct.getNormalFieldNames();
			String[] newFieldNames = new String[fieldNames.length - 1];
			for (int i = 0, j = 0; i < fieldNames.length; i++) {
				if (i != colIndex - 1) {
					newFieldNames[j] = fieldNames[i];
					j++;
				}
			}
			table.alter(newFieldNames, newFieldNames);
		}

		// Settings for the removed name are dropped. Columns after it keep their settings because
		// those are keyed by name.
		colCells.remove(colName);
		colEditStyles.remove(colName);
		colFormats.remove(colName);
	}

	/**
	 * 删除一行
	 * @param rowIndex 开始删除行的索引
	 */
	public void removeRow(int rowIndex)
	{
		removeRows(rowIndex, 1);
	}

	/**
	 * 在指定行开始删除多行
	 * @param rowIndex 开始删除行的索引
	 * @param rowCount 删除的行的数量
	 */
	public void removeRows(int rowIndex, int rowCount) {
		// Always deletes at the same index because later rows shift up. The loop stops early once
		// the index passes the end, so 5 rows with removeRows(4, 3) leave 3.
		for(int i=0;i<rowCount;i++){
			if(rowIndex > getRowCount())break;
			table.delete(rowIndex);
		}
		int length = table.length();
		IRowCell[] newRowCells = new IRowCell[length];
		System.arraycopy(rowCells, 0, newRowCells, 0, rowIndex - 1);
		if(rowIndex + rowCount - 1 < rowCells.length){
			System.arraycopy(rowCells, rowIndex + rowCount - 1, newRowCells, rowIndex - 1, rowCells.length - rowIndex - rowCount + 1);
		}
		for (int i = 0; i < length; i++) {
			if (newRowCells[i] == null) {
				newRowCells[i] = new RowCell();
			}
		}
		rowCells = newRowCells;
	}

	/**
	 * 清空子集的一些状态,只保留序表和子集计算表达式
	 */
	public void reset()
	{
		// After this, the column methods and row methods need setTable to be called again. The
		// table and calcExp are kept.
		colCells = null;
		colEditStyles = null;
		colFormats = null;
		rowCells = null;
	}

	/**
	 * 把子集对象写入串
	 * @return 把子集对象写入的串
	 */
	public byte[] serialize() throws IOException {
		ByteArrayOutputRecord result = new ByteArrayOutputRecord();
		result.writeRecord(table);
		// Writes the table, then a trailing int 0 only when colCells is null; fillRecord reads
		// back only the table.
		if(colCells == null){
			result.writeInt(0);
		}
		return result.toByteArray();
	}

	/**
	 * 设置全部行是否可见
	 * @param b true 可见，否则 false
	 */
	public void setAllRowsVisible(boolean b)
	{
		if (rowCells == null) return;
		int count = getRowCount();
		// Visibility is stored inverted: true is stored as 0 and false as 1.
		for (int i = 0; i < count; i++) {
			((RowCell) rowCells[i]).setVisible(b ? (byte) 0 : (byte) 1);
		}
	}

	/**
	 * 设置子集计算表达式
	 * @param ob 子集计算表达式
	 */
	public void setCalcExp(Object ob){
		calcExp = ob;
	}

	public void setCell(int rowIndex, int colIndex, INormalCell cell) {
		Record r = table.getRecord(rowIndex);
		r.set(colIndex-1, cell.getValue());
	}

	/**
	 * 设置指定的列
	 * @param colIndex 列索引
	 * @param colCell 指定的列单元格对象
	 */
	public void setColCell(int colIndex, IColCell colCell) {
		colCells.put(getColName(colIndex), colCell);
	}

	/**
	 * 设置指定列的编辑风格
	 * @param colIndex 列索引
	 * @param editStyle 指定列的编辑风格
	 */
	public void setColEditStyle(int colIndex, EditStyle editStyle)
	{
		colEditStyles.put(getColName(colIndex), editStyle);
	}

	/**
	 * 设置指定列的格式
	 * @param colIndex 列索引
	 * @param format 指定的列的格式
	 */
	public void setColFormat(int colIndex, String format)
	{
		colFormats.put(getColName(colIndex), format);
	}

	/**
	 * 设置指定的行
	 * @param rowIndex 行索引
	 * @param rowCell 用户指定的行对象
	 */
	public void setRowCell(int rowIndex, IRowCell rowCell) {
		// Any IRowCell is accepted, but the visibility methods cast entries to RowCell.
		rowCells[rowIndex - 1] = rowCell;
	}

	/**
	 * 设置多行是否可见
	 * @param rowIndexes 指定的行索引
	 * @param b true 可见，否则 false
	 */
	public void setRowsVisible(Sequence rowIndexes, boolean b)
	{
		RowCell rowCell;
		for (int i = 1; i <= rowIndexes.length(); i++) {
			// Sequence positions start at 1, and each element is a 1-based row number.
			rowCell = (RowCell) getRowCell(((Number) rowIndexes.get(i)).intValue());
			rowCell.setVisible(b ? (byte) 0 : (byte) 1);
		}
	}

	/**
	 * 设置序表对象
	 * @param table 序表对象
	 */
	public void setTable(Table table) {
		// Existing column maps are kept, so name-keyed settings survive a table swap. Row cells
		// are always rebuilt, which drops all row state.
		this.table = table;
		if (colCells == null) {
			colCells = new HashMap();
		}
		if (colEditStyles == null) {
			colEditStyles = new HashMap();
		}
		if (colFormats == null) {
			colFormats = new HashMap();
		}

		int length = table.length();
		rowCells = new IRowCell[length];
		for(int i=0;i<length;i++){
			rowCells[i] = new RowCell();
		}
	}

	/**
	 * 子集对象串行化写入流
	 * @param out ObjectOutput
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// This version byte is skipped by readExternal.
		out.writeByte(1);
		out.writeObject(table);
		writeInfo(out);
	}

	public void writeInfo(ObjectOutput out) throws IOException
	{
		out.writeByte(1);
		out.writeObject(calcExp);
	}
}
