/*
 * Acts as the single cell editor for a property table in which each row holds a different
 * property, identified by a Byte type code in model column 4. When an edit starts, isCellEditable
 * calls selectEditor, which points currentEditor at one prebuilt delegate: a text area, a
 * checkbox, a color combo, or a code/display combo from PropertyMap. The other TableCellEditor
 * methods forward to that delegate. getCellEditorValue also converts numbers typed into the two
 * numeric text editors, and falls back to the model's column 2 value when conversion fails.
 */
package com.valtavan.ide.dwx.base;

import com.valtavan.app.common.Section;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.ColorComboBox;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JComboBoxExEditor;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.common.swing.JTextAreaEditor;
import com.valtavan.ide.dwx.AtomicCell;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

public class EachRowEditor implements TableCellEditor{
  private DefaultCellEditor adjustEditor;
  private DefaultCellEditor fieldCellEditor;
  private DefaultCellEditor checkBoxEditor;
  private DefaultCellEditor colorEditor;
  /**
   * Row of the edit in progress, set by selectEditor; getCellEditorValue reads column 2 of this
   * row when the typed text cannot be converted.
   */
  int currentRow;
  private DefaultCellEditor cellTypeEditor;
  private TableCellEditor textEditor;
  /**
   * Delegate chosen by selectEditor; it is null until the first isCellEditable call and is
   * replaced on each later one.
   */
  private TableCellEditor currentEditor;
  private DefaultCellEditor exportModeEditor;
  private TableCellEditor memoEditor;
  private DefaultCellEditor focusableEditor;
  private JComboBoxExEditor fontNameEditor;
  private JComboBoxExEditor fontSizeEditor;
  private DefaultCellEditor hAlignEditor;
  private TableCellEditor shortMemoEditor;
  private DefaultCellEditor editableEditor;
  private DefaultCellEditor rowTypeEditor;
  private JTableEx table;
  private DefaultCellEditor vAlignEditor;

  /**
   * Every delegate except the ROW_GROUPFIELDS one is built once here, so selectEditor only
   * switches references; memoEditor and shortMemoEditor get 6 and 4 as their extra argument.
   */
  public EachRowEditor(JTableEx table) {
    this.table = table;
    textEditor = new JTextAreaEditor(table);
    memoEditor = new JTextAreaEditor(table, 6);
    shortMemoEditor = new JTextAreaEditor(table, 4);
    JCheckBox checkBox = new JCheckBox();
    checkBox.setHorizontalAlignment(JLabel.CENTER);
    checkBoxEditor = new DefaultCellEditor(checkBox);
    colorEditor = new ColorEditor(new ColorComboBox());

    rowTypeEditor = createEditor(AtomicCell.ROW_TYPE);
    cellTypeEditor = createEditor(AtomicCell.CELL_TYPE);
    hAlignEditor = createEditor(AtomicCell.CELL_HALIGN);
    vAlignEditor = createEditor(AtomicCell.CELL_VALIGN);
    adjustEditor = createEditor(AtomicCell.CELL_ADJUST);
    editableEditor = createEditor(AtomicCell.CELL_EDITABLE);
    focusableEditor = createEditor(AtomicCell.CELL_FOCUSABLE);
    exportModeEditor = createEditor(AtomicCell.CELL_EXPORTMODE);
    fieldCellEditor = createEditor(AtomicCell.CELL_FIELD);

    JComboBoxEx cbe = new JComboBoxEx();
    // Section's vector serves as both the code list and the display list, so the code picked
    // equals the entry shown.
    com.valtavan.app.common.Section ss = new com.valtavan.app.common.Section(GM.getFontNames());
    cbe.x_setData(ss.toVector(), ss.toVector());
    fontNameEditor = createEditor(cbe);
    fontSizeEditor = createEditor(GM.getFontSizes());

  }

  /**
   * Listener, cancel, stop and select calls all act on whichever delegate the last isCellEditable
   * chose, so they rely on that call having come first.
   */
  public void addCellEditorListener(CellEditorListener l) {
    currentEditor.addCellEditorListener(l);
  }

  public void cancelCellEditing() {
    currentEditor.cancelCellEditing();
  }

  /**
   * For shortMemoEditor, text is parsed as an int and negatives become 0: "-3" gives 0, "12" gives
   * 12, and an Integer passes through unclamped. For memoEditor, text is parsed as a float and
   * made positive: "-2.5" gives 2.5f, and a Double passes through. Values from other delegates
   * return as they are. Any exception, such as NumberFormatException on "abc" or
   * ClassCastException on a value that is not a String, returns column 2 of currentRow instead.
   */
  public Object getCellEditorValue() {
    Object value = currentEditor.getCellEditorValue();

    try {
      if (currentEditor == shortMemoEditor) { //整数值，负数取0
        if (value instanceof Integer) return value;
        int v = Integer.parseInt( (String) value);
        if (v < 0) v = 0;
        return new Integer(v);
      }
      else if (currentEditor == memoEditor) { //浮点值，取绝对值
        if (value instanceof Double) return value;
        float v = Float.parseFloat( (String) value);
        return new Float(Math.abs(v));
      }
      else return currentEditor.getCellEditorValue();
    }
    catch (Exception e) {
      //输入的数据类型错则把原单元格的数据返回
      value = table.getModel().getValueAt(currentRow, 2);
      return value;
    }
  }

  /**
   * Builds a separate combo from an existing one: display items are read one by one out of the
   * box's data model, while its codeData vector is handed over as is. The result is wrapped as a
   * cell editor; the font-name list is built this way.
   */
  private JComboBoxExEditor createEditor(JComboBoxEx box) {
    Vector disp = new Vector();
    Vector code = box.codeData;

    for (int i = 0; i < box.data.getSize(); i++) {
      disp.add(box.data.getElementAt(i));
    }

    JComboBoxEx combo = new JComboBoxEx();
    combo.x_setData(code, disp);
    return new JComboBoxExEditor(combo);
  }

  /**
   * Wraps the PropertyMap combo for one property constant as an editor; EachRowRenderer builds its
   * combo renderers through the same PropertyMap call.
   */
  private JComboBoxExEditor createEditor(byte property) {
    JComboBoxEx combo = PropertyMap.getComboBoxEx(property);
    return new JComboBoxExEditor(combo);
  }

  public Component getTableCellEditorComponent(JTable table, Object value,
                                               boolean isSelected, int row,
                                               int column) {
    return currentEditor.getTableCellEditorComponent(table, value, isSelected,
        row, column);
  }

  public boolean isCellEditable(EventObject anEvent) {
    // The editor is chosen here because JTable asks isCellEditable before it requests the editor
    // component. A mouse event locates the row under the pointer; any other event passes null, so
    // the selection anchor row is used.
    selectEditor(anEvent instanceof MouseEvent ? (MouseEvent) anEvent : null);
    return currentEditor.isCellEditable(anEvent);
  }

  public void removeCellEditorListener(CellEditorListener l) {
    currentEditor.removeCellEditorListener(l);
  }

  protected void selectEditor(MouseEvent e) {

    if (e == null)
      currentRow = table.getSelectionModel().getAnchorSelectionIndex();
    else
      currentRow = table.rowAtPoint(e.getPoint());

    // Cleared first so that no delegate from an earlier row carries over; the switch below always
    // assigns one, and its default is the plain text editor.
    currentEditor = null;

    byte propertyType = 0;
    try {
      //得到单元格的属性
      Object tmp = table.getModel().getValueAt(currentRow, 4);
      // If the type is not a Byte, the type stays 0 and the text editor is chosen.
      if (tmp instanceof Byte)
      propertyType = ( (Byte) tmp).byteValue();
    }
    catch (ArrayIndexOutOfBoundsException ee) {
      // A bad row index only reports the error; propertyType stays 0, and the switch takes
      // whatever case 0 matches.
      GM.showException(ee);
    }

    switch (propertyType) {
      case AtomicCell.ROW_LEVEL:
      case AtomicCell.CELL_LIMIT:
        currentEditor = shortMemoEditor;
        break;
      case AtomicCell.ROW_HEIGHT:
      case AtomicCell.COL_WIDTH:
      case AtomicCell.CELL_INDENT:
        currentEditor = memoEditor;
        break;
      case AtomicCell.ROW_TYPE:
        currentEditor = rowTypeEditor;
        break;
      case AtomicCell.ROW_VISIBLE:
      case AtomicCell.ROW_BREAKPAGE:
      case AtomicCell.ROW_REPEATPERPAGE:
      case AtomicCell.COL_VISIBLE:
      case AtomicCell.CELL_VISIBLE:
      case AtomicCell.CELL_TEXTWRAP:
      case AtomicCell.CELL_BOLD:
      case AtomicCell.CELL_ITALIC:
      case AtomicCell.CELL_UNDERLINE:
      case AtomicCell.CELL_SPLITTED:
        currentEditor = checkBoxEditor;
        break;
      case AtomicCell.ROW_GROUPFIELDS:
        // Unlike the other combos, this editor is built anew on every selection instead of being
        // kept in a field.
        currentEditor = createEditor(AtomicCell.ROW_GROUPFIELDS) ;
        break;
      case AtomicCell.CELL_FIELD:
        currentEditor = fieldCellEditor;
        break;
      case AtomicCell.CELL_TYPE:
        currentEditor = cellTypeEditor;
        break;
      case AtomicCell.CELL_BACKCOLOR:
      case AtomicCell.CELL_FORECOLOR:
        currentEditor = colorEditor;
        break;
      case AtomicCell.CELL_ADJUST:
        currentEditor = adjustEditor;
        break;
      case AtomicCell.CELL_HALIGN:
        currentEditor = hAlignEditor;
        break;
      case AtomicCell.CELL_VALIGN:
        currentEditor = vAlignEditor;
        break;
      case AtomicCell.CELL_FONTNAME:
        currentEditor = fontNameEditor;
        break;
      case AtomicCell.CELL_FONTSIZE:
        currentEditor = fontSizeEditor;
        break;
      case AtomicCell.CELL_EDITABLE:
        currentEditor = editableEditor;
        break;
      case AtomicCell.CELL_FOCUSABLE:
        currentEditor = focusableEditor;
        break;
      case AtomicCell.CELL_EXPORTMODE:
        currentEditor = exportModeEditor;
        break;
      default:
        currentEditor = textEditor;
    }
  }

  public boolean shouldSelectCell(EventObject anEvent) {
    return currentEditor.shouldSelectCell(anEvent);
  }

  public boolean stopCellEditing() {
    return currentEditor.stopCellEditing();
  }

}
