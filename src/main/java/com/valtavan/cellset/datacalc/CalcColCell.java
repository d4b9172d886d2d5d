/*
 * Wraps a shared ColCell as a per-calculation column view, holding overrides in a small byte-keyed
 * map. Getters check the map for their key and expected value type, then fall back to the source
 * cell. The setters ending in 1, and setVisibleProperty, write only the map. The plain setters
 * write to the source cell and drop the matching override so the new value shows through. The map
 * is set to null when it becomes empty. Externalization writes a version byte, then the source
 * cell, then the map, and readExternal reads them back in that same order.
 */
package com.valtavan.cellset.datacalc;

import com.valtavan.cellset.IColCell;
import com.valtavan.common.ByteMap;
import com.valtavan.common.IByteMap;
import com.valtavan.common.RQException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class CalcColCell implements IColCell {
	private static final long serialVersionUID = 67240194L;
	
	public static final byte TYPE_NORMAL = 0;
	public static final byte TYPE_TABLEHEADER = 5;
	public static final byte TYPE_TABLETAIL = 6;

	/**
	 * Each key holds one value type: Number for width, Boolean for the flags and String for notes.
	 */
	private static final byte KEY_WIDTH = 1;
	private static final byte KEY_VISIBLE = 2;
	private static final byte KEY_BREAK_PAGE = 3;
	private static final byte KEY_REPEAT_PER_PAGE = 4;
	private static final byte KEY_NOTES = 5;
	
	private ColCell sourceCell;
	protected IByteMap propMap;

	public CalcColCell() {
	}

	public CalcColCell(CalcColCell sourceColCell) {
		// The source cell is shared by reference while the override map is deep-cloned, so
		// overrides set on the copy leave this cell's map unchanged.
		sourceCell = sourceColCell.sourceCell;
		if (sourceColCell.propMap != null)
			propMap = (IByteMap) sourceColCell.propMap.deepClone();
	}

	public CalcColCell(ColCell col) {
		sourceCell = col;
	}

	/**
	 * A null value removes the key. The first non-null value creates the map with capacity 2 and
	 * uses add, because the new map cannot already contain the key.
	 */
	private void setProperty(byte key, Object value) {	
		if (value == null) {
			if(propMap != null)
				propMap.remove(key);
		}else {
			if (propMap == null) {
				propMap = new ByteMap((short)2);
				propMap.add(key, value);
			} else
				propMap.put(key, value);
		}
	}
	
	public Object deepClone() {
		return new CalcColCell(this);
	}

	public void fillRecord(byte[] buffer) throws IOException,
			ClassNotFoundException {
		// The IRecord byte methods, fillRecord and serialize, always throw RQException.
		throw new RQException("IRecord inteface is unimplemented!");
	}

	public int getCol() {
		// getCol and getSourceCol both return the source cell's column; column position is not
		// overridden here.
		return getSourceCell().getCol();
	}

	public int getLevel() {
		return getSourceCell().getLevel();
	}

	public String getNotes() {
		if (propMap != null) {
			// A stored value that is not a String falls through to the source cell's notes.
			Object tmp = propMap.get(KEY_NOTES);
			if (tmp instanceof String) {
				return (String) tmp;
			}
		}

		return getSourceCell().getNotes();
	}

	public ColCell getSourceCell() {
		return sourceCell;
	}

	public int getSourceCol() {
		return getSourceCell().getCol();
	}

	public byte getType() {
		return getSourceCell().getType();
	}

	public float getWidth() {
		if (propMap != null) {
			Object tmp = propMap.get(KEY_WIDTH);
			// Any Number is accepted, although setWidth1 stores a Float.
			if (tmp instanceof Number) {
				return ((Number) tmp).floatValue();
			}
		}

		return getSourceCell().getWidth();
	}

    public boolean isBreakPage(){
		if (propMap != null) {
			Object tmp = propMap.get(KEY_BREAK_PAGE);
			if (tmp instanceof Boolean) {
				return ((Boolean) tmp).booleanValue();
			}
		}

		return getSourceCell().isBreakPage();
    }

	public boolean isRepeatPerPage() {
		if (propMap != null) {
			Object tmp = propMap.get(KEY_REPEAT_PER_PAGE);
			if (tmp instanceof Boolean) {
				return ((Boolean) tmp).booleanValue();
			}
		}

		return getSourceCell().isRepeatPerPage();
	}

	public boolean isVisible() {
		if (propMap != null) {
			Object tmp = propMap.get(KEY_VISIBLE);
			if (tmp instanceof Boolean) {
				return ((Boolean) tmp).booleanValue();
			}
		}

		return getSourceCell().isVisible();
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// The version byte is read and ignored, and the order of reads must match writeExternal.
		in.readByte(); // 版本号，便于今后升级
		sourceCell = (ColCell) in.readObject();
		propMap = (IByteMap) in.readObject();
	}

	public byte[] serialize() throws IOException {
		throw new RQException("IRecord inteface is unimplemented!");
	}

	public void setBreakPage1(boolean isBreakPage) {
		// This changes only the view; the source cell and other views sharing it are unaffected.
		setProperty(KEY_BREAK_PAGE, new Boolean(isBreakPage));
	}

    public void setBreakPage(boolean isBreakPage){
        // The source is written first, then the override is removed, so isBreakPage returns the
        // value just set.
        getSourceCell().setBreakPage(isBreakPage);

		// 清除当前性质表中的BreakPage属性
		if (propMap != null) {
			propMap.remove(KEY_BREAK_PAGE);
			if (propMap.size() == 0)
				propMap = null;
		}
	}

	public void setCol(int col) {
		getSourceCell().setCol(col);
	}

	public void setLevel(int level) {
		getSourceCell().setLevel(level);
	}

	public void setNotes1(String notes) {
		setProperty(KEY_NOTES, notes);
	}
	
	public void setNotes(String notes) {
		getSourceCell().setNotes(notes);

		// 清除当前性质表中的Notes属性
		if (propMap != null) {
			propMap.remove(KEY_NOTES);
			if (propMap.size() == 0)
				propMap = null;
		}
	}

	public void setRepeatPerPage1(boolean isRepeatPerPage) {
		setProperty(KEY_REPEAT_PER_PAGE, new Boolean(isRepeatPerPage));
	}
	
	public void setRepeatPerPage(boolean isRepeatPerPage) {
		getSourceCell().setRepeatPerPage(isRepeatPerPage);

		// 清除当前性质表中的RepeatPerPage属性
		if (propMap != null) {
			propMap.remove(KEY_REPEAT_PER_PAGE);
			if (propMap.size() == 0)
				propMap = null;
		}
	}

	public void setType(byte type) {
		getSourceCell().setType(type);
	}

	/**
	 * This is the override-only counterpart of setVisible.
	 */
	public void setVisibleProperty(boolean isVisible) {
		setProperty(KEY_VISIBLE, new Boolean(isVisible));
	}
	
	public void setVisible(boolean isVisible) {
		getSourceCell().setVisible(isVisible);

		// 清除当前性质表中的Visible属性
		if (propMap != null) {
			propMap.remove(KEY_VISIBLE);
			if (propMap.size() == 0)
				propMap = null;
		}
	}

	public void setWidth1(float width) {
		setProperty(KEY_WIDTH, new Float(width));
	}
	
	public void setWidth(float width) {
		getSourceCell().setWidth(width);

		// 清除当前性质表中的Width属性
		if (propMap != null) {
			propMap.remove(KEY_WIDTH);
			if (propMap.size() == 0)
				propMap = null;
		}
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		// The version byte written here is the one readExternal skips.
		out.writeByte(1); // 版本号，便于今后升级
		out.writeObject(sourceCell);
		out.writeObject(propMap);
	}
}
