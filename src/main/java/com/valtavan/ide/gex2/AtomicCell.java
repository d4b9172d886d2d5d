/*
 * Executes one undoable change to one property of a sheet cell, a column header cell or a row
 * header cell. The command holds a target cell, a property code and a new value. execute() clones
 * the command as the undo command. applyValue then reads the old value through getCellProperty,
 * writes the new one through setCellProperty, and stores the old value in the clone, so executing
 * the clone restores the cell. isApplicable limits row header cells to row codes and column header
 * cells to column codes. Conditional-format expressions travel together as one ByteMap keyed by
 * the same property codes.
 */
package com.valtavan.ide.gex2;

import com.valtavan.cellset.datacalc.CalcColCell;
import com.valtavan.cellset.datacalc.CalcNormalCell;
import com.valtavan.cellset.datacalc.CalcRowCell;
import com.valtavan.cellset.datacalc.NormalCell;
import com.valtavan.common.ByteMap;
import com.valtavan.common.IByteMap;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.IAtomicCmd;
import com.valtavan.ide.common.swing.BorderDefine;

public class AtomicCell implements IAtomicCmd
{
  /**
   * Property codes chosen by setProperty; the trailing comments give the value type that
   * getCellProperty returns and setCellProperty casts to for each code.
   */
  public static final byte CELL_VALUE = 0; // 对象
  public static final byte CELL_EXP = 1; // 字符串
  public static final byte CELL_FORMAT = 11; // 字符串
  public static final byte CELL_LEFTBORDER = 51; // com.valtavan.ide.common.swing.BorderDefine
  public static final byte CELL_RIGHTBORDER = 52; // com.valtavan.ide.common.swing.BorderDefine
  public static final byte CELL_TOPBORDER = 53; // com.valtavan.ide.common.swing.BorderDefine
  public static final byte CELL_BOTTOMBORDER = 54; // com.valtavan.ide.common.swing.BorderDefine
  public static final byte CELL_BOLD = 61; // Boolean
  public static final byte CELL_ITALIC = 63; // Boolean
  public static final byte CELL_UNDERLINE = 65; // Boolean
  public static final byte CELL_FORECOLOR = 67; // Integer
  public static final byte CELL_BACKCOLOR = 69; // Integer
  public static final byte CELL_FONTNAME = 71; // 字符串
  public static final byte CELL_FONTSIZE = 73; // Short
  public static final byte CELL_INDENT = 76; // Float
  public static final byte CELL_HALIGN = 77; // Byte
  public static final byte CELL_VALIGN = 78; // Byte
  public static final byte CELL_MERGE = 79; // 单元格合并

  /**
   * Only the nine codes listed in getExpMap ever appear as keys in this map.
   */
  public static final byte CELL_EXPMAP = 81; // ByteMap：属性代码 -> 表达式串(条件格式)
  public static final byte COL_WIDTH = 100; // Float
  public static final byte ROW_HEIGHT = 101; // Float
  public static final byte COL_VISIBLE = 103; // Boolean
  public static final byte ROW_VISIBLE = 104; // Boolean
  public static final byte COL_LEVEL = 105;
  public static final byte ROW_LEVEL = 106;

  /**
   * The target; it may be a CalcNormalCell, CalcRowCell, CalcColCell or null, in which case
   * execute does nothing.
   */
  private Object cell;
  private byte property;
  /**
   * Before execute this is the value to apply; in the undo command that execute returns it holds
   * the value read before the change.
   */
  private Object value;

  public AtomicCell(Object cell) {
    this.cell = cell;
  }

  /**
   * 克隆操作
   * 
   * @return Object
   */
  public Object clone() {
    // The copy refers to the same cell object, so the undo command edits the same cell.
    AtomicCell ac = new AtomicCell(cell);
    ac.setProperty(property);
    ac.setValue(value);
    return ac;
  }

  /**
   * 执行命令
   * 
   * @return IAtomicCmd
   */
  public IAtomicCmd execute() {
    // The clone starts with the new value; applyValue overwrites its value with the old one only
    // when a change is actually applied, otherwise the clone is returned as copied.
    AtomicCell undoAn = (AtomicCell) this.clone();
    if (cell == null) return undoAn;

    // A value equal to the GCGex.NULL marker skips the write entirely, whereas a plain null is
    // passed on to setCellProperty.
    if (value != GCGex.NULL) { // 设置值
      applyValue(undoAn, value);
    }

    return undoAn;
  }

  /**
   * Returns null when isApplicable rejects the pair and for codes without a case.
   */
  public static Object getCellProperty(Object _cell, byte _property) {
    Object oldValue = null;
    if (!isApplicable(_cell, _property)) {
      return null;
    }

    CalcNormalCell cnc = null;
    // cnc stays null for row and column header cells; the row and column cases below cast _cell
    // themselves instead.
    if (_cell instanceof CalcNormalCell) cnc = (CalcNormalCell) _cell; // 有可能是行列焦点

    switch (_property) {
    case CELL_VALUE: // 表达式的值
      oldValue = cnc.getValue();
      break;
    case CELL_EXP: // 表达式
      oldValue = cnc.getExpString();
      break;
    case CELL_FORMAT: // 格式
      oldValue = cnc.getFormat();
      break;
    case CELL_LEFTBORDER: // 左边框样式
      // Each border is read as a single BorderDefine of style, color and width, the form the
      // matching setCellProperty case takes apart again.
      oldValue = new BorderDefine(cnc.getLBStyle(), cnc.getLBColor(), cnc.getLBWidth());
      break;
    case CELL_TOPBORDER: // 上边框样式
      oldValue = new BorderDefine(cnc.getTBStyle(), cnc.getTBColor(), cnc.getTBWidth());
      break;
    case CELL_RIGHTBORDER: // 右边框样式
      oldValue = new BorderDefine(cnc.getRBStyle(), cnc.getRBColor(), cnc.getRBWidth());
      break;
    case CELL_BOTTOMBORDER: // 下边框样式
      oldValue = new BorderDefine(cnc.getBBStyle(), cnc.getBBColor(), cnc.getBBWidth());
      break;
    case CELL_BOLD: // 粗体
      oldValue = new Boolean(cnc.isBold());
      break;
    case CELL_ITALIC: // 斜体
      oldValue = new Boolean(cnc.isItalic());
      break;
    case CELL_UNDERLINE: // 下划线
      oldValue = new Boolean(cnc.isUnderline());
      break;
    case CELL_FORECOLOR: // 前景色
      oldValue = new Integer(cnc.getForeColor());
      break;
    case CELL_BACKCOLOR: // 背景色
      oldValue = new Integer(cnc.getBackColor());
      break;
    case CELL_FONTNAME: // 字体
      oldValue = cnc.getFontName();
      break;
    case CELL_FONTSIZE: // 字号
      oldValue = new Short(cnc.getFontSize());
      break;
    case CELL_INDENT: // 缩进
      oldValue = new Float(cnc.getIndent());
      break;
    case CELL_HALIGN: // 水平对齐
      oldValue = new Byte(cnc.getHAlign());
      break;
    case CELL_VALIGN: // 垂直对齐
      oldValue = new Byte(cnc.getVAlign());
      break;
    case CELL_EXPMAP: // 条件格式
      // Conditional formats are read from the source cell, not from the CalcNormalCell itself.
      oldValue = getExpMap(cnc.getSourceCell());
      break;
    case CELL_MERGE: // 合并单元格
      // Stored as {rowMergedCount, colMergedCount}, the same order setCellProperty reads back as
      // counts[0] and counts[1].
      oldValue = new int[] { cnc.getRowMergedCount(), cnc.getColMergedCount() };
      break;
    case COL_WIDTH: // 宽度
      oldValue = new Float(((CalcColCell) _cell).getWidth());
      break;
    case ROW_HEIGHT: // 高度
      oldValue = new Float(((CalcRowCell) _cell).getHeight());
      break;
    case COL_VISIBLE: // 是否可见
      oldValue = new Boolean(((CalcColCell) _cell).isVisible());
      break;
    case ROW_VISIBLE: // 是否可见
      oldValue = new Boolean(((CalcRowCell) _cell).isVisible());
      break;
    case COL_LEVEL: // 节点级别
      oldValue = new Integer(((CalcColCell) _cell).getLevel());
      break;
    case ROW_LEVEL: // 节点级别
      oldValue = new Integer(((CalcRowCell) _cell).getLevel());
      break;
    }

    return oldValue;
  }

  public byte getProperty() {
    return property;
  }

  private static boolean isApplicable(Object _cell, byte _property) {
    // Examples: ROW_HEIGHT on a CalcRowCell gives true; COL_WIDTH on a CalcRowCell gives false;
    // CELL_BOLD on a CalcRowCell gives false; CELL_BOLD on any other object gives true; ROW_HEIGHT
    // on any other object gives false.
    boolean allEndRowProperty = _property==ROW_HEIGHT||_property==ROW_LEVEL||_property==ROW_VISIBLE;
    boolean allEndColProperty = _property==COL_WIDTH||_property==COL_LEVEL||_property==COL_VISIBLE;
    if ( _cell instanceof CalcRowCell) 
    	return allEndRowProperty;
    else if( _cell instanceof CalcColCell) 
    	return allEndColProperty;
    else if( allEndRowProperty || allEndColProperty) 
    	return false;
    return true;
  }
  /**
   * Applies a value in the form getCellProperty returns for the same code. Null has a meaning for
   * some codes: for CELL_VALUE it resets the cell, for bold, italic and underline it means false,
   * and for CELL_VALIGN it leaves the alignment unchanged.
   */
  public static void setCellProperty(Object _cell, byte _property, Object _newValue) {
    if (!isApplicable(_cell, _property)) {
      return;
    }
    
    CalcNormalCell cnc = null;
    if (_cell instanceof CalcNormalCell) cnc = (CalcNormalCell) _cell; // 有可能是行列焦点.
    
    BorderDefine bd;
    switch (_property) {
    case CELL_VALUE: // 表达式的值 
      if (_newValue == null) {
        cnc.reset();
      } else {
        cnc.setValue(_newValue);
      }
      break;
    case CELL_EXP: // 表达式
      cnc.setExpString((String) _newValue);
      break;
    case CELL_FORMAT: // 格式
      cnc.setFormat((String) _newValue);
      break;
    case CELL_LEFTBORDER: // 左边框样式
      // Color, style and width are copied onto the cell's three separate left-border fields; the
      // other border cases do the same for their side.
      bd = (BorderDefine) _newValue;
      cnc.setLBColor(bd.getColor());
      cnc.setLBStyle(bd.getStyle());
      cnc.setLBWidth(bd.getWidth());
      break;
    case CELL_TOPBORDER: // 上边框样式
      bd = (BorderDefine) _newValue;
      cnc.setTBColor(bd.getColor());
      cnc.setTBStyle(bd.getStyle());
      cnc.setTBWidth(bd.getWidth());
      break;
    case CELL_RIGHTBORDER: // 右边框样式
      bd = (BorderDefine) _newValue;
      cnc.setRBColor(bd.getColor());
      cnc.setRBStyle(bd.getStyle());
      cnc.setRBWidth(bd.getWidth());
      break;
    case CELL_BOTTOMBORDER: // 下边框样式
      bd = (BorderDefine) _newValue;
      cnc.setBBColor(bd.getColor());
      cnc.setBBStyle(bd.getStyle());
      cnc.setBBWidth(bd.getWidth());
      break;
    case CELL_BOLD: // 粗体
      if (_newValue == null) {
        cnc.setBold(false);
      } else {
        cnc.setBold(((Boolean) _newValue).booleanValue());
      }
      break;
    case CELL_ITALIC: // 斜体
      if (_newValue == null) {
        cnc.setItalic(false);
      } else {
        cnc.setItalic(((Boolean) _newValue).booleanValue());
      }
      break;
    case CELL_UNDERLINE: // 下划线
      if (_newValue == null) {
        cnc.setUnderline(false);
      } else {
        cnc.setUnderline(((Boolean) _newValue).booleanValue());
      }
      break;
    case CELL_FORECOLOR: // 前景色
      cnc.setForeColor(((Integer) _newValue).intValue());
      break;
    case CELL_BACKCOLOR: // 背景色
      cnc.setBackColor(((Integer) _newValue).intValue());
      break;
    case CELL_FONTNAME: // 字体
      cnc.setFontName(_newValue == null ? null : (String) _newValue);
      break;
    case CELL_FONTSIZE: // 字号
      cnc.setFontSize(((Short) _newValue).shortValue());
      break;
    case CELL_INDENT: // 缩进
      cnc.setIndent(((Number) _newValue).floatValue());
      break;
    case CELL_HALIGN: // 水平对齐
      cnc.setHAlign(((Byte) _newValue).byteValue());
      break;
    case CELL_VALIGN: // 垂直对齐
      if (_newValue != null) {
        cnc.setVAlign(((Byte) _newValue).byteValue());
      }
      break;
    case CELL_EXPMAP: // 条件格式
      setExpMap(cnc.getSourceCell(), (IByteMap) _newValue);
      break;
    case CELL_MERGE: // 合并单元格
      int[] counts = (int[]) _newValue;
      cnc.setRowMergedCount(counts[0]);
      cnc.setColMergedCount(counts[1]);
      //重设cellset的合并
      GVGex.gexEditor.getComponent().adjustMergedAreas(cnc.getRow(), cnc.getCol(), counts[0], counts[1]);
      break;
    case COL_WIDTH: // 宽度
      ((CalcColCell) _cell).setWidth(((Float)_newValue).floatValue());
      break;
    case ROW_HEIGHT: // 高度
      ((CalcRowCell) _cell).setHeight(((Float)_newValue).floatValue());
      break;
    case COL_VISIBLE: // 是否可见
      ((CalcColCell) _cell).setVisible(((Boolean)_newValue).booleanValue());
      break;
    case ROW_VISIBLE: // 是否可见
      ((CalcRowCell) _cell).setVisible(((Boolean)_newValue).booleanValue());
      break;
    case COL_LEVEL: // 节点级别
    ((CalcColCell) _cell).setLevel(((Number)_newValue).intValue());
      break;
    case ROW_LEVEL: // 节点级别
      ((CalcRowCell) _cell).setLevel(((Number)_newValue).intValue());
      break;
    }

  }

  /**
   * 单元格的条件格式：有表达式的属性，按属性代码存放
   */
  public static ByteMap getExpMap(NormalCell nc) {
    // Codes whose expression is null are left out, so an empty map means the cell has no
    // conditional format.
    ByteMap map = new ByteMap();
    putExp(map, CELL_FORMAT, nc.getFormatExp());
    putExp(map, CELL_FORECOLOR, nc.getForeColorExp());
    putExp(map, CELL_BACKCOLOR, nc.getBackColorExp());
    putExp(map, CELL_FONTNAME, nc.getFontNameExp());
    putExp(map, CELL_FONTSIZE, nc.getFontSizeExp());
    putExp(map, CELL_BOLD, nc.getBoldExp());
    putExp(map, CELL_ITALIC, nc.getItalicExp());
    putExp(map, CELL_UNDERLINE, nc.getUnderlineExp());
    putExp(map, CELL_INDENT, nc.getIndentExp());
    return map;
  }

  private static void putExp(ByteMap map, byte property, String exp) {
    if (exp != null) map.put(property, exp);
  }

  // 没有的属性表达式被清除
  private static void setExpMap(NormalCell nc, IByteMap map) {
    // Each of the nine expressions is overwritten, so a code absent from the map, or a null map,
    // sets that expression to null.
    nc.setFormatExp(getExp(map, CELL_FORMAT));
    nc.setForeColorExp(getExp(map, CELL_FORECOLOR));
    nc.setBackColorExp(getExp(map, CELL_BACKCOLOR));
    nc.setFontNameExp(getExp(map, CELL_FONTNAME));
    nc.setFontSizeExp(getExp(map, CELL_FONTSIZE));
    nc.setBoldExp(getExp(map, CELL_BOLD));
    nc.setItalicExp(getExp(map, CELL_ITALIC));
    nc.setUnderlineExp(getExp(map, CELL_UNDERLINE));
    nc.setIndentExp(getExp(map, CELL_INDENT));
  }

  private static String getExp(IByteMap map, byte property) {
    // A null map yields null for every code.
    return map == null ? null : (String) map.get(property);
  }

  public void setProperty(byte property) {
    this.property = property;
  }

  private void applyValue(AtomicCell undoAn, Object _newValue) {
    // The old value has to be read before setCellProperty runs; read afterwards, the undo command
    // would hold the new value.
    Object oldValue = getCellProperty(cell, property);

    if (_newValue instanceof String) {
      // A string that fails StringUtils.isValidString becomes null; for CELL_VALUE that null
      // resets the cell instead of storing the string.
      if (!StringUtils.isValidString(_newValue)) {
        _newValue = null;
      } else if (_newValue.equals(new String("\u007f"))) { // 单独的 DEL 字符视为清空内容
        _newValue = null;
      }
    }

    setCellProperty(cell, property, _newValue);

    // The undo command gets the pre-change value, which was read before any string normalization.
    undoAn.setValue(oldValue);

  }

  public void setValue(Object value) {
    if (value instanceof String) {
      if (!StringUtils.isValidString(value))
        this.value = null;
    }
    this.value = value;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    // Produces text such as "cell:<cell>#key:61#val:true", where key is the numeric property code.
    sb.append("cell:").append(cell).append("#key:").append(property).append("#val:").append(value);
    return sb.toString();
  }
}
