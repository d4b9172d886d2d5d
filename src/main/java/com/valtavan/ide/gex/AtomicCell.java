/*
 * An undoable command that changes one property of a spreadsheet cell, row or column, picked by
 * one of the byte keys below. The caller builds it on a target, calls setProperty and setValue,
 * then execute. execute writes the stored value into the target through setCellProperty. It
 * returns a copy that holds the value read just before the write, so executing that copy puts the
 * old value back. The static getCellProperty and setCellProperty pick each key's field with a
 * switch. isPropertyApplicable filters the pair first, so a key that does not fit the object is
 * ignored.
 */
package com.valtavan.ide.gex;

import com.valtavan.cellset.datamodel.CalcNormalCell;
import com.valtavan.cellset.datamodel.CellProperty;
import com.valtavan.cellset.datamodel.ColCell;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.cellset.datamodel.RowCell;
import com.valtavan.common.ByteMap;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.IAtomicCmd;
import com.valtavan.ide.common.swing.BorderDefine;

/**
 * 单元格属性的原子操作
 * 
 */
public class AtomicCell implements IAtomicCmd {
	/** 属性：格值 */
	public static final byte CELL_VALUE = 0;
	/** 属性：公式 */
	public static final byte CELL_EXP = 1;
	/** 属性：取所有属性，这种情况value应该是一个新的CellProperty对象 */
	public static final byte CELL_PROPERTY = 5;
	/** 属性：格式，value是一个Byte类型的对象 */
	public static final byte CELL_FORMAT = 11;
	/** 属性：左边框，value是一个BorderDefine类型的对象 */
	public static final byte CELL_LEFTBORDER = 51;
	/** 属性：右边框，value是一个BorderDefine类型的对象 */
	public static final byte CELL_RIGHTBORDER = 52;
	/** 属性：上边框，value是一个BorderDefine类型的对象 */
	public static final byte CELL_TOPBORDER = 53;
	/** 属性：下边框，value是一个BorderDefine类型的对象 */
	public static final byte CELL_BOTTOMBORDER = 54;
	/** 属性：粗体，value是一个Boolean类型的对象 */
	public static final byte CELL_BOLD = 61;
	/** 属性：斜体，value是一个Boolean类型的对象 */
	public static final byte CELL_ITALIC = 63;
	/** 属性：下划线，value是一个Boolean类型的对象 */
	public static final byte CELL_UNDERLINE = 65;
	/** 属性：前景色，value是一个Integer类型的对象 */
	public static final byte CELL_FORECOLOR = 67;
	/** 属性：后景色，value是一个Integer类型的对象 */
	public static final byte CELL_BACKCOLOR = 69;
	/** 属性：字体名，value是一个String类型的对象 */
	public static final byte CELL_FONTNAME = 71;
	/** 属性：字体大小，value是一个Short类型的对象 */
	public static final byte CELL_FONTSIZE = 73;
	/** 属性：缩进值，value是一个Float类型值 */
	public static final byte CELL_INDENT = 76;
	/** 属性：水平对齐方式，value是一个Byte类型的对象 */
	public static final byte CELL_HALIGN = 77;
	/** 属性：垂直对齐方式，value是一个Byte类型的对象 */
	public static final byte CELL_VALIGN = 78;
	/** 属性：合并单元格数，value是一个整型数组 */
	public static final byte CELL_MERGE = 79;
	/** 属性：附加属性，value是一个ByteMap */
	public static final byte CELL_EXPMAP = 81;

	/** 属性：栏宽，value是一个Float对象 */
	public static final byte COL_WIDTH = 100;
	/** 属性：行高，value是一个Float对象 */
	public static final byte ROW_HEIGHT = 101;
	/** 属性：栏隐藏，value是一个Boolean对象 */
	public static final byte COL_VISIBLE = 103;
	/** 属性：行隐藏，value是一个Boolean对象 */
	public static final byte ROW_VISIBLE = 104;
	/** 属性：栏分级，value是一个Integer对象 */
	public static final byte COL_LEVEL = 105;
	/** 属性：行分级，value是一个Integer对象 */
	public static final byte ROW_LEVEL = 106;

	// 判断参数obj是否需要处理参数index指定的属性
	private static boolean isPropertyApplicable(Object obj, byte index) {
		// Row keys fit only RowCell and column keys only ColCell. For example, ROW_HEIGHT on a
		// RowCell passes, but CELL_BOLD on a RowCell and COL_WIDTH on a NormalCell do not.
		boolean isRowProperty = (index == ROW_HEIGHT || index == ROW_LEVEL || index == ROW_VISIBLE);
		boolean isColProperty = (index == COL_WIDTH || index == COL_LEVEL || index == COL_VISIBLE);

		if (obj instanceof RowCell) {
			return isRowProperty;
		} else if (obj instanceof ColCell) {
			return isColProperty;
		} else {
			// Any other object accepts every key that is not a row or column key, including bytes
			// outside the constants; those match no switch case, so get returns null and set does
			// nothing.
			return !isRowProperty && !isColProperty;
		}
	}

	/**
	 * The object that get and set act on; execute does nothing when it is null.
	 */
	private Object target;
	private byte property;
	/**
	 * After execute, the returned command holds the target's previous value here, not the value
	 * that was written.
	 */
	private Object value; // 属性值的原始值

	public AtomicCell(Object target) {
		this.target = target;
	}

	// 交换当前值和新值
	private void exchangeValue(AtomicCell cmd, Object newValue) {
		// 取出真实的值
		Object v = getCellProperty(target, property);

		// 无效字符串及0x7f视为空值
		if (newValue instanceof String) {
			// An invalid string, or the one-character string 0x7f, becomes null before writing;
			// for CELL_VALUE this makes setCellProperty reset the cell instead of storing text.
			if (!StringUtils.isValidString(newValue) || newValue.equals(new String(new char[] { 0x7f }))) {
				newValue = null;
			}
		}

		// The old value must be read before this write, since the write changes the target and the
		// read would then return the new value.
		setCellProperty(target, property, newValue);
		// Saving the old value in the returned command lets executing that command undo this one;
		// strings pass through setValue's filter again.
		cmd.setValue(v);
	}

	/**
	 * @see Object#clone()
	 */
	public Object clone() {
		// The copy shares the same target and value references; only the object holding them is
		// new.
		AtomicCell cmd = new AtomicCell(target);
		cmd.setProperty(property);
		cmd.setValue(value);
		return cmd;
	}

	/**
	 * @see IAtomicCmd#execute()
	 */
	public IAtomicCmd execute() {
		// The copy is returned even when nothing is written, so the caller always gets a command
		// back.
		AtomicCell cmd = (AtomicCell) clone();
		if (target == null) {
			return cmd;
		}

		// With value equal to GC.NULL nothing is written, and the returned copy also carries
		// GC.NULL, so executing it also writes nothing.
		if (value != GC.NULL) {
			exchangeValue(cmd, value);
		}
		return cmd;
	}

	/**
	 * 根据属性值key获取obj类中对应的属性，key应为上面定义的常量之一
	 * 
	 * @param obj
	 *            单元格对象
	 * @param key
	 *            属性值标识
	 * @return Object 属性值
	 */
	public static Object getCellProperty(Object obj, byte key) {
		Object retObj = null;
		
		// An unsuitable key returns null, so exchangeValue stores null as the old value for it.
		if(!isPropertyApplicable(obj, key)) return null;

		switch (key) {
		case CELL_VALUE:
			NormalCell nc = (NormalCell) obj;
			retObj = nc.getValue();
			break;
		case CELL_EXP:
			NormalCell cnc = (NormalCell) obj;
			retObj = cnc.getExpString();
			break;
		case CELL_PROPERTY:
			NormalCell calcNormalCell = (NormalCell) obj;
			retObj = calcNormalCell.getCellProperty();
			break;
		case CELL_FORMAT:
			retObj = new Byte(((CalcNormalCell) obj).getTypeFormatIndex());
			break;
		case CELL_LEFTBORDER:
			CalcNormalCell b1 = (CalcNormalCell) obj;
			CellProperty cp = b1.getCellProperty();
			// A new BorderDefine is built on each call from the left border's style, color and
			// width, the same three fields setCellProperty copies back.
			retObj = new BorderDefine(cp.getLBStyle(), cp.getLBColor(), cp.getLBWidth());
			break;
		case CELL_RIGHTBORDER:
			CalcNormalCell b2 = (CalcNormalCell) obj;
			cp = b2.getCellProperty();
			retObj = new BorderDefine(cp.getRBStyle(), cp.getRBColor(), cp.getRBWidth());
			break;
		case CELL_TOPBORDER:
			CalcNormalCell b3 = (CalcNormalCell) obj;
			cp = b3.getCellProperty();
			retObj = new BorderDefine(cp.getTBStyle(), cp.getTBColor(), cp.getTBWidth());
			break;
		case CELL_BOTTOMBORDER:
			CalcNormalCell b4 = (CalcNormalCell) obj;
			cp = b4.getCellProperty();
			retObj = new BorderDefine(cp.getBBStyle(), cp.getBBColor(), cp.getBBWidth());
			break;
		case CELL_BOLD:
			CalcNormalCell bold = (CalcNormalCell) obj;
			cp = bold.getCellProperty();
			retObj = new Boolean(cp.isBold());
			break;
		case CELL_ITALIC:
			CalcNormalCell italic = (CalcNormalCell) obj;
			cp = italic.getCellProperty();
			retObj = new Boolean(cp.isItalic());
			break;
		case CELL_UNDERLINE:
			CalcNormalCell underline = (CalcNormalCell) obj;
			cp = underline.getCellProperty();
			retObj = new Boolean(cp.isUnderline());
			break;
		case CELL_FORECOLOR:
			CalcNormalCell color1 = (CalcNormalCell) obj;
			cp = color1.getCellProperty();
			retObj = new Integer(cp.getForeColor());
			break;
		case CELL_BACKCOLOR:
			CalcNormalCell color2 = (CalcNormalCell) obj;
			cp = color2.getCellProperty();
			retObj = new Integer(cp.getBackColor());
			break;
		case CELL_FONTNAME:
			CalcNormalCell fontName = (CalcNormalCell) obj;
			cp = fontName.getCellProperty();
			retObj = cp.getFontName();
			break;
		case CELL_FONTSIZE:
			CalcNormalCell fontSize = (CalcNormalCell) obj;
			cp = fontSize.getCellProperty();
			retObj = new Short(cp.getFontSize());
			break;
		case CELL_INDENT:
			CalcNormalCell indent = (CalcNormalCell) obj;
			cp = indent.getCellProperty();
			retObj = new Float(cp.getIndent());
			break;
		case CELL_HALIGN:
			CalcNormalCell halign = (CalcNormalCell) obj;
			cp = halign.getCellProperty();
			retObj = new Byte(cp.getHAlign());
			break;
		case CELL_VALIGN:
			CalcNormalCell valign = (CalcNormalCell) obj;
			cp = valign.getCellProperty();
			retObj = new Byte(cp.getVAlign());
			break;
		case CELL_MERGE:
			CalcNormalCell merge = (CalcNormalCell) obj;
			cp = merge.getCellProperty();
			// Element 0 is the row count and element 1 the column count. A cell spanning 2 rows
			// and 3 columns yields {2, 3}, the layout setCellProperty expects for CELL_MERGE.
			int mergeData[] = new int[2];
			mergeData[0] = cp.getRowMergedCount();
			mergeData[1] = cp.getColMergedCount();
			retObj = mergeData;
			break;
		case CELL_EXPMAP:
			CalcNormalCell expMap = (CalcNormalCell) obj;
			cp = expMap.getCellProperty();
			retObj = cp.getExpMap();
			break;
		case COL_WIDTH:
			ColCell col = (ColCell) obj;
			retObj = new Float(col.getWidth());
			break;
		case ROW_HEIGHT:
			RowCell row = (RowCell) obj;
			retObj = new Float(row.getHeight());
			break;
		case COL_VISIBLE:
			col = (ColCell) obj;
			// A stored visible byte of 1 gives false and any other byte gives true.
			// setCellProperty writes true as 0, so a stored 2 comes back as 0 after a round trip.
			retObj = new Boolean(col.getVisible() != 1);
			break;
		case ROW_VISIBLE:
			row = (RowCell) obj;
			retObj = new Boolean(row.getVisible() != 1);
			break;
		case COL_LEVEL:
			col = (ColCell) obj;
			retObj = new Integer(col.getLevel());
			break;
		case ROW_LEVEL:
			row = (RowCell) obj;
			retObj = new Integer(row.getLevel());
			break;
		}

		return retObj;
	}

	/**
	 * @see IAtomicCmd#getProperty()
	 */
	public byte getProperty() {
		return property;
	}

	/** 
	 * 根据key的值，覆盖obj对象中的属性值，obj应为NormalCell、RowCell或ColCell对象 
	 */
	public static void setCellProperty(Object obj, byte key, Object value) {
		// Calls with an unsuitable key or object leave the target untouched.
		if(!isPropertyApplicable(obj, key)) return;
		
		switch (key) {
		case AtomicCell.CELL_VALUE:
			// A null value resets the cell rather than storing null; exchangeValue depends on this
			// to clear a cell.
			if (value == null) {
				((NormalCell) obj).reset();
			} else {
				((NormalCell) obj).setValue(value);
			}
			break;
		case AtomicCell.CELL_EXP:
			((NormalCell) obj).setExpString((String) value);
			break;
		case AtomicCell.CELL_PROPERTY:
			((NormalCell) obj).setCellProperty((CellProperty) value);
			break;
		case AtomicCell.CELL_FORMAT:
			((CalcNormalCell) obj).setTypeFormatIndex(((Byte) value).byteValue());
			break;
		case AtomicCell.CELL_LEFTBORDER:
			// The border is edited on the cell's CellProperty, then written back with
			// setCellProperty, the same read-modify-write pattern used by every style key below.
			CellProperty cp = ((CalcNormalCell) obj).getCellProperty();
			BorderDefine bd = (BorderDefine) value;
			cp.setLBColor(bd.getColor());
			cp.setLBStyle(bd.getStyle());
			cp.setLBWidth(bd.getWidth());
			((CalcNormalCell) obj).setCellProperty(cp);
			break;
		case AtomicCell.CELL_RIGHTBORDER:
			cp = ((CalcNormalCell) obj).getCellProperty();
			bd = (BorderDefine) value;
			cp.setRBColor(bd.getColor());
			cp.setRBStyle(bd.getStyle());
			cp.setRBWidth(bd.getWidth());
			((CalcNormalCell) obj).setCellProperty(cp);
			break;
		case AtomicCell.CELL_TOPBORDER:
			cp = ((CalcNormalCell) obj).getCellProperty();
			bd = (BorderDefine) value;
			cp.setTBColor(bd.getColor());
			cp.setTBStyle(bd.getStyle());
			cp.setTBWidth(bd.getWidth());
			((CalcNormalCell) obj).setCellProperty(cp);
			break;
		case AtomicCell.CELL_BOTTOMBORDER:
			cp = ((CalcNormalCell) obj).getCellProperty();
			bd = (BorderDefine) value;
			cp.setBBColor(bd.getColor());
			cp.setBBStyle(bd.getStyle());
			cp.setBBWidth(bd.getWidth());
			((CalcNormalCell) obj).setCellProperty(cp);
			break;
		case AtomicCell.CELL_BOLD:
			CellProperty cp0 = ((CalcNormalCell) obj).getCellProperty();
			// Bold, italic and underline take null as false; the other unboxed keys, such as
			// colors, font size and horizontal alignment, need a non-null value of the listed type
			// or unboxing throws.
			if (value == null) {
				cp0.setBold(false);
			} else {
				cp0.setBold(((Boolean) value).booleanValue());
			}
			((CalcNormalCell) obj).setCellProperty(cp0);
			break;
		case AtomicCell.CELL_ITALIC:
			CellProperty cp1 = ((CalcNormalCell) obj).getCellProperty();
			if (value == null) {
				cp1.setItalic(false);
			} else {
				cp1.setItalic(((Boolean) value).booleanValue());
			}
			((CalcNormalCell) obj).setCellProperty(cp1);
			break;
		case AtomicCell.CELL_UNDERLINE:
			CellProperty cp2 = ((CalcNormalCell) obj).getCellProperty();
			if (value == null) {
				cp2.setUnderline(false);
			} else {
				cp2.setUnderline(((Boolean) value).booleanValue());
			}
			((CalcNormalCell) obj).setCellProperty(cp2);
			break;
		case AtomicCell.CELL_FORECOLOR:
			CellProperty cp3 = ((CalcNormalCell) obj).getCellProperty();
			cp3.setForeColor(((Integer) value).intValue());
			((CalcNormalCell) obj).setCellProperty(cp3);
			break;
		case AtomicCell.CELL_BACKCOLOR:
			CellProperty cp4 = ((CalcNormalCell) obj).getCellProperty();
			cp4.setBackColor(((Integer) value).intValue());
			((CalcNormalCell) obj).setCellProperty(cp4);
			break;
		case AtomicCell.CELL_FONTNAME:
			CellProperty cp5 = ((CalcNormalCell) obj).getCellProperty();
			// The font name may be null, and null is passed on as is.
			cp5.setFontName(value == null ? null : (String) value);
			((CalcNormalCell) obj).setCellProperty(cp5);
			break;
		case AtomicCell.CELL_FONTSIZE:
			CellProperty cp8 = ((CalcNormalCell) obj).getCellProperty();
			cp8.setFontSize(((Short) value).shortValue());
			((CalcNormalCell) obj).setCellProperty(cp8);
			break;
		case AtomicCell.CELL_INDENT:
			CellProperty indent = ((CalcNormalCell) obj).getCellProperty();
			// Any Number is accepted, e.g. a Double 1.5 is stored as 1.5f; getCellProperty always
			// returns a Float.
			indent.setIndent(((Number) value).floatValue());
			((CalcNormalCell) obj).setCellProperty(indent);
			break;
		case AtomicCell.CELL_HALIGN:
			CellProperty cp9 = ((CalcNormalCell) obj).getCellProperty();
			cp9.setHAlign(((Byte) value).byteValue());
			((CalcNormalCell) obj).setCellProperty(cp9);
			break;
		case AtomicCell.CELL_VALIGN:
			CellProperty cp10 = ((CalcNormalCell) obj).getCellProperty();
			// A null vertical alignment leaves the cell unchanged, while exchangeValue still
			// records the old value for undo.
			if (value != null) {
				cp10.setVAlign(((Byte) value).byteValue());
				((CalcNormalCell) obj).setCellProperty(cp10);
			}
			break;
		case AtomicCell.CELL_MERGE:
			CellProperty cp7 = ((CalcNormalCell) obj).getCellProperty();
			// The array must have at least two elements, row count first and column count second,
			// as getCellProperty builds it.
			int meregeCells[] = (int[]) value;
			cp7.setRowMergedCount(meregeCells[0]);
			cp7.setColMergedCount(meregeCells[1]);
			((CalcNormalCell) obj).setCellProperty(cp7);

			// Besides the cell, the editor component's merged areas are updated from the cell's
			// row and column and the new counts. For example, {2, 3} at row 5, column 4 calls
			// adjustMergedAreas(5, 4, 2, 3). This needs GVGex.gexEditor to be set.
			GVGex.gexEditor.getComponent().adjustMergedAreas(((CalcNormalCell) obj).getRow(),
					(short) ((CalcNormalCell) obj).getCol(), meregeCells[0], (short) meregeCells[1]);
			break;
		case AtomicCell.CELL_EXPMAP:
			CellProperty expMap = ((CalcNormalCell) obj).getCellProperty();
			expMap.setExpMap((ByteMap) value);
			((CalcNormalCell) obj).setCellProperty(expMap);
			break;
		case COL_WIDTH:
			ColCell col = (ColCell) obj;
			col.setWidth(((Float) value).floatValue());
			break;
		case ROW_HEIGHT:
			RowCell row = (RowCell) obj;
			row.setHeight(((Float) value).floatValue());
			break;
		case COL_VISIBLE:
			col = (ColCell) obj;
			// The reverse of the mapping in getCellProperty: true is stored as 0 and false as 1.
			col.setVisible(((Boolean) value).booleanValue() ? (byte) 0 : (byte) 1);
			break;
		case ROW_VISIBLE:
			row = (RowCell) obj;
			row.setVisible(((Boolean) value).booleanValue() ? (byte) 0 : (byte) 1);
			break;
		case COL_LEVEL:
			col = (ColCell) obj;
			// Levels accept any Number and keep only its int part, e.g. 2.9 becomes 2.
			col.setLevel(((Number) value).intValue());
			break;
		case ROW_LEVEL:
			row = (RowCell) obj;
			row.setLevel(((Number) value).intValue());
			break;
		}
	}

	/**
	 * @see IAtomicCmd#setProperty(byte)
	 */
	public void setProperty(byte index) {
		property = index;
	}

	/**
	 * @see IAtomicCmd#setValue(Object)
	 */
	public void setValue(Object v) {
		// Only strings that StringUtils.isValidString rejects become null here; the 0x7f string is
		// kept until exchangeValue turns it into null.
		if (v instanceof String) {
			if (!StringUtils.isValidString(v)) {
				v = null;
			}
		}
		value = v;
	}

	/**
	 * @see Object#toString()
	 */
	public String toString() {
		// Produces text such as "cell:<target>#key:11#val:3", with target and value shown through
		// their own toString.
		StringBuffer sb = new StringBuffer();
		sb.append("cell:");
		sb.append(target);
		sb.append("#key:");
		sb.append(property);
		sb.append("#val:");
		sb.append(value);
		return sb.toString();
	}
}
