/*
 * Wraps a shared RowCell as a per-calculation row view. Overrides of height, visibility, page
 * breaking, repeat-per-page and notes live in a byte-keyed map, and each getter falls back to the
 * source cell when the map has no value of the right type. Unlike the column view, the row view
 * keeps its own row index. That index starts as the source's row and changes only through setRow.
 * The setters ending in 1, and setVisibleProperty, alter only this view. The plain setters write
 * to the source cell and clear the matching override.
 */
package com.valtavan.cellset.datacalc;

import com.valtavan.cellset.IRowCell;
import com.valtavan.common.ByteMap;
import com.valtavan.common.IByteMap;
import com.valtavan.common.RQException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class CalcRowCell implements IRowCell {
	private static final long serialVersionUID = 67240193L;
	
	public static final byte TYPE_NORMAL = 0;
	public static final byte TYPE_PAGEHEADER = 1;
	public static final byte TYPE_PAGEFOOTER = 2;

	/**
	 * Each key holds one value type: Number for height, Boolean for the flags and String for
	 * notes.
	 */
	private static final byte KEY_HEIGHT = 1;
	private static final byte KEY_VISIBLE = 2;
    private static final byte KEY_BREAK_PAGE = 3;
    private static final byte KEY_REPEAT_PER_PAGE = 4;
	private static final byte KEY_NOTES = 5;
	
	private RowCell sourceCell;
	/**
	 * This is the row number of this view, separate from the source cell's row, which getSourceRow
	 * returns.
	 */
	private int row;

	protected IByteMap propMap;

	public CalcRowCell() {
	}

	public CalcRowCell(CalcRowCell sourceRowCell) {
		// The copy shares the source cell and row number but gets its own deep-cloned override
		// map.
		sourceCell = sourceRowCell.sourceCell;
		row = sourceRowCell.row;
		if (sourceRowCell.propMap != null)
			propMap = (IByteMap) sourceRowCell.propMap.deepClone();
	}

	public CalcRowCell(RowCell row) {
		sourceCell = row;
		// The row index is copied once here; later changes to the source row do not reach this
		// view.
		this.row = row.getRow();
	}

	private void setProperty(byte key, Object value) {	
		// A null value removes the key, as setNotes1(null) does. The map is created with capacity
		// 2 on the first non-null value.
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
		return new CalcRowCell(this);
	}

	public void fillRecord(byte[] buffer) throws IOException,
			ClassNotFoundException {
		// The IRecord byte methods, fillRecord and serialize, always throw RQException.
		throw new RQException("IRecord inteface is unimplemented!");
	}

	public float getHeight() {
		if (propMap != null) {
			Object tmp = propMap.get(KEY_HEIGHT);
			// Any Number is accepted, although setHeight1 stores a Float.
			if (tmp instanceof Number) {
				return ((Number) tmp).floatValue();
			}
		}

		return getSourceCell().getHeight();
	}

	public int getLevel() {
		return getSourceCell().getLevel();
	}

	public String getNotes() {
		if (propMap != null) {
			Object tmp = propMap.get(KEY_NOTES);
			// A stored value that is not a String falls through to the source cell's notes.
			if (tmp instanceof String) {
				return (String) tmp;
			}
		}

		return getSourceCell().getNotes();
	}

	public int getRow() {
		return row;
	}

	public RowCell getSourceCell() {
		return sourceCell;
	}

	public int getSourceRow() {
		return getSourceCell().getRow();
	}

	public byte getType() {
		return getSourceCell().getType();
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

    public boolean isRepeatPerPage(){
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
		// The fields are read as version byte, source cell, row int and override map; this order
		// must match writeExternal.
		in.readByte(); // 版本号，便于今后升级
		sourceCell = (RowCell) in.readObject();
		row = in.readInt();
		propMap = (IByteMap) in.readObject();
	}

	public byte[] serialize() throws IOException {
		throw new RQException("IRecord inteface is unimplemented!");
	}

	public void setBreakPage1(boolean isBreakPage) {
		// This affects only this view; other views sharing the source cell keep their own value.
		setProperty(KEY_BREAK_PAGE, new Boolean(isBreakPage));
	}
	
    public void setBreakPage(boolean isBreakPage){
		// The source is written first, then the override is dropped, and the map is set to null
		// once it is empty, so isBreakPage now reflects the source.
		getSourceCell().setBreakPage(isBreakPage);

		// 清除当前性质表中的BreakPage属性
		if (propMap != null) {
			propMap.remove(KEY_BREAK_PAGE);
			if (propMap.size() == 0)
				propMap = null;
		}
	}

	public void setHeight1(float height) {
		setProperty(KEY_HEIGHT, new Float(height));
	}
	
	public void setHeight(float height) {
		// After the override is removed, getHeight returns this height from the source cell.
		getSourceCell().setHeight(height);

		// 清除当前性质表中的Height属性
		if (propMap != null) {
			propMap.remove(KEY_HEIGHT);
			if (propMap.size() == 0)
				propMap = null;
		}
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

    public void setRepeatPerPage(boolean isRepeatPerPage){
		getSourceCell().setRepeatPerPage(isRepeatPerPage);

		// 清除当前性质表中的RepeatPerPage属性
		if (propMap != null) {
			propMap.remove(KEY_REPEAT_PER_PAGE);
			if (propMap.size() == 0)
				propMap = null;
		}
	}

	public void setRow(int row) {
		// This changes only this view's row number, not the source cell's row.
		this.row = row;
	}

	public void setType(byte type) {
		getSourceCell().setType(type);
	}

	public void setVisibleProperty(boolean isVisible) {
		// This is the override-only counterpart of setVisible.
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

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // 版本号，便于今后升级
		out.writeObject(sourceCell);
		// The row number is written between the source cell and the map, the same order
		// readExternal reads.
		out.writeInt(row);
		out.writeObject(propMap);
	}
}
