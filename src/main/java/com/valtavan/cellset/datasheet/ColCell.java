/*
 * Holds the layout settings of one column and the optional expression texts that can drive its
 * width, visibility and page break. Those texts live in a byte-keyed map that is created on first
 * use; each text is trimmed when stored and removed when blank. A non-empty series expression
 * array marks the column as a master column. Instances can be deep-cloned and written to or read
 * from object streams in one fixed field order. The raw record methods `fillRecord` and
 * `serialize` always throw.
 */
package com.valtavan.cellset.datasheet;

import com.valtavan.cellset.IColCell;
import com.valtavan.common.ByteMap;
import com.valtavan.common.IByteMap;
import com.valtavan.common.RQException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 描述分栏信息，记录列的属性。
 *
 */
public class ColCell implements IColCell {
	private static final long serialVersionUID = 67239937L;
	
	//类型
	public static final byte TYPE_NORMAL = 0;//普通格
	public static final byte TYPE_TABLEHEADER = 5;//表头
	public static final byte TYPE_TABLETAIL = 6;//表尾
	public static final byte TYPE_GROUPHEADER = 7;//分组表头
	public static final byte TYPE_GROUPTAIL = 8;//分组表尾
	
	//属性键
	public static final byte KEY_WIDTH = 1;//宽度
	public static final byte KEY_VISIBLE = 2;//可见
	public static final byte KEY_BREAKPAGE = 3;//分页
	
	public static final byte KEY_LEVEL = 4;//层次
	public static final byte KEY_TYPE = 5;//类型
	public static final byte KEY_REPEATPERPAGE = 6;//每页重复
	public static final byte KEY_EXTENDMODE = 7;//扩展方式
	public static final byte KEY_NOTES = 8;//备注
	
	public static final byte KEY_SERIESNAMES = 9;//序列表达式名
	public static final byte KEY_SERIESEXPS = 10;//序列表达式
	
	private int col;
	private int level;
	private int groupLevel;
	private float width = 70;
	private byte type = TYPE_NORMAL;
	private boolean visible = true;
	private boolean breakPage;
	private boolean repeatPerPage;
	private byte extendMode = -1;
	private String notes;//备注
	
	private String[] seriesNames;//头尾表达式对应的名称
	private String[] seriesExps;//头尾表达式，有此项表示是主栏位
	
	/**
	 * Maps a key byte to its expression text; it stays null until the first non-blank expression
	 * is set or getPropExpMap(true) is called.
	 */
	private IByteMap propExpMap = null;//属性及表达式
	
	public ColCell() {
	}
	
	/**
	 * 使用指定的列初始化ColCell的新实例
	 * @param col 列
	 */
	public ColCell(int col) {
		this.col = col;
	}

	/**
	 * Returns null both when no map exists yet and when the key has no entry, so callers cannot
	 * tell those cases apart.
	 */
	private String getPropExp(byte key) {
		return propExpMap == null ? null : (String) propExpMap.get(key);
	}
	
	/**
	 * Null, empty and whitespace-only text all delete the key instead of being stored; other text
	 * is trimmed first. For example, " x " is stored as "x", while "   " removes any earlier entry
	 * for that key.
	 */
	private void setPropExp(byte key, String exp) {
		if (exp == null) {
			if (propExpMap != null) propExpMap.remove(key);
		} else {
			String str = exp.trim();
			if (str.length() == 0) {
				if (propExpMap != null) propExpMap.remove(key);
			} else {
				// The map is created only here, on the first real value, so a cell whose
				// expressions were only ever cleared keeps a null map.
				getPropExpMap(true).put(key, str);
			}
		}
	}

	/**
	 * Series arrays are copied so edits to the clone's arrays do not reach this cell. Each is
	 * copied on its own when set.
	 */
	public Object deepClone() {
		// Col goes through the constructor and the remaining fields are copied one by one, so a
		// new field must be added here as well or clones will silently drop it.
		ColCell cell = new ColCell(col);
		cell.level = level;
		cell.groupLevel = groupLevel;
		cell.width = width;
		cell.type = type;
		cell.visible = visible;
		cell.breakPage = breakPage;
		cell.repeatPerPage = repeatPerPage;
		cell.extendMode = extendMode;
		cell.notes = notes;
		if (seriesNames != null) {
			cell.seriesNames = new String[seriesNames.length];
			System.arraycopy(seriesNames, 0, cell.seriesNames, 0, seriesNames.length);
		}
		if (seriesExps != null) {
			cell.seriesExps = new String[seriesExps.length];
			System.arraycopy(seriesExps, 0, cell.seriesExps, 0, seriesExps.length);
		}
		// The map is copied through its own deepClone call rather than assigned, so the clone does
		// not hold this cell's map reference.
		if (propExpMap != null) {
			cell.propExpMap = (IByteMap) propExpMap.deepClone();
		}

		return cell;
	}
	
	/**
	 * Only the Externalizable stream methods persist this cell; the raw byte-record form always
	 * throws.
	 */
	public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
		throw new RQException("IRecord inteface is unimplemented!");
	}
	
	
	public String getBreakPageExp() {
		return getPropExp(KEY_BREAKPAGE);
	}
	
	/**
	 * 返回列号
	 * @return int
	 */
	public int getCol() {
		return col;
	}
	
	/**
	 * 获得扩展方式
	 * @return byte
	 */
	public byte getExtendMode() {
		return extendMode;
	}
	
	public int getGroupLevel() {
		return groupLevel;
	}
	
	public int getLevel() {
		return level;
	}
	
	public String getNotes() {
		return notes;
	}


	public IByteMap getPropExpMap() {
		return getPropExpMap(false);
	}

	/**
	 * With isCreate false this can return null; with true it creates an empty ByteMap once and
	 * then returns that same map on every later call.
	 */
	public IByteMap getPropExpMap(boolean isCreate) {
		if (propExpMap == null && isCreate) {
			propExpMap = new ByteMap((short)4);
		}
		
		return propExpMap;
	}

	public String[] getSeriesExps() {
		return seriesExps;
	}
	
	public String[] getSeriesNames() {
		return seriesNames;
	}
	
	/**
	 * 获得列的类型
	 * @return byte
	 */
	public byte getType() {
		return type;
	}
	
	public String getVisibleExp() {
		return getPropExp(KEY_VISIBLE);
	}
	
	/**
	 * 返回宽度
	 * @return float
	 */
	public float getWidth() {
		return width;
	}
	
	public String getWidthExp() {
		return getPropExp(KEY_WIDTH);
	}
	
	/**
	 * 返回是否分页
	 * @return boolean
	 */
	public boolean isBreakPage() {
		return breakPage;
	}
		
	/**
	 * setSeriesExps turns an empty array into null, so a zero-length array never makes a column a
	 * master column.
	 */
	public boolean isMasterCol(){//有头尾表达式即为主栏位
		return this.seriesExps==null?false:true;
	}
	
	/**
	 * 返回是否每页重复
	 * @return boolean
	 */
	public boolean isRepeatPerPage() {
		return repeatPerPage;
	}
	
	/**
	 * 返回是否可见
	 * @return boolean
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Fields are read in exactly the order writeExternal writes them. The leading version byte is
	 * read and ignored, so the two methods must change together.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte();//version
		col = in.readInt();
		level = in.readInt();
		groupLevel = in.readInt();
		width = in.readFloat();
		type = in.readByte();
		visible = in.readBoolean();
		breakPage = in.readBoolean();
		repeatPerPage = in.readBoolean();
		extendMode = in.readByte();
		// These four objects may be null, since writeExternal writes null fields as they are.
		notes = (String) in.readObject();
		seriesNames = (String[]) in.readObject();
		seriesExps = (String[]) in.readObject();
		propExpMap = (IByteMap) in.readObject();
	}
	
	public byte[] serialize() throws IOException {
		throw new RQException("IRecord inteface is unimplemented!");
	}
	
	public void setBreakPage(boolean b) {
		breakPage = b;
	}
	
	public void setBreakPageExp(String exp) {
		setPropExp(KEY_BREAKPAGE, exp);
	}

	/**
	 * 设置列号
	 * @see #getCol()
	 * @param i
	 */
	public void setCol(int i) {
		col = i;
	}
	
	/**
	 * 设置扩展方式
	 * @param b
	 */
	public void setExtendMode(byte b) {
		extendMode = b;
	}
	
	public void setGroupLevel(int level) {
		groupLevel = level;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setPropExpMap(IByteMap map) {
		propExpMap = map;
	}

	public void setRepeatPerPage(boolean b) {
		repeatPerPage = b;
	}
	
	/**
	 * Null and zero-length input both become null. Any other array is stored as is, not copied, so
	 * later changes by the caller show through this cell.
	 */
	public void setSeriesExps(String[] exps) {
		if (exps == null || exps.length == 0) {
			seriesExps = null;
		} else {
			seriesExps = exps;
		}
	}

	/**
	 * The same rule as for seriesExps applies: empty becomes null, and other arrays are kept by
	 * reference.
	 */
	public void setSeriesNames(String[] names) {
		if (names == null || names.length == 0) {
			seriesNames = null;
		} else {
			seriesNames = names;
		}
	}

	/**
	 * 设置列的类型
	 * @param b byte
	 */
	public void setType(byte b) {
		type = b;
	}

	/**
	 * 设置是否可见
	 * @param b
	 */
	public void setVisible(boolean b) {
		visible = b;
	}

	public void setVisibleExp(String exp) {
		setPropExp(KEY_VISIBLE, exp);
	}

	/**
	 * 设置宽度
	 * @param f
	 */
	public void setWidth(float f) {
		width = f;
	}
	
	public void setWidthExp(String exp) {
		setPropExp(KEY_WIDTH, exp);
	}


	/**
	 * The version byte 1 comes first, then the primitive fields, then four objects, any of which
	 * may be null.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1);//version
		out.writeInt(col);
		out.writeInt(level);
		out.writeInt(groupLevel);
		out.writeFloat(width);
		out.writeByte(type);
		out.writeBoolean(visible);
		out.writeBoolean(breakPage);
		out.writeBoolean(repeatPerPage);
		out.writeByte(extendMode);
		out.writeObject(notes);
		out.writeObject(seriesNames);
		out.writeObject(seriesExps);
		out.writeObject(propExpMap);
	}
}
