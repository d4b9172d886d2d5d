/*
 * Renders the value cells of a per-row property table, choosing a delegate on every paint from the
 * Byte type code in model column 4. Boolean-style properties get a checkbox renderer and the two
 * color properties a color renderer. Coded properties get a JComboBoxExRenderer over the same
 * PropertyMap combo that EachRowEditor uses. All other types, including numeric and font
 * properties, fall through to a DefaultTableCellRenderer, so this switch covers fewer types than
 * the editor's.
 */
package com.valtavan.ide.dwx.base;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.CheckBoxRenderer;
import com.valtavan.ide.common.swing.ColorCellRenderer;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JComboBoxExRenderer;
import com.valtavan.ide.dwx.AtomicCell;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class EachRowRenderer implements TableCellRenderer {
  private JComboBoxExRenderer adjustRenderer;
  private JComboBoxExRenderer fieldCellRenderer;
  private CheckBoxRenderer checkBoxRenderer;
  private ColorCellRenderer colorRenderer;
  private JComboBoxExRenderer cellTypeRenderer;
  private TableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
  private JComboBoxExRenderer exportModeRenderer;
  private JComboBoxExRenderer focusableRenderer;
  private JComboBoxExRenderer hAlignRenderer;
  private JComboBoxExRenderer editableRenderer;
  /**
   * Delegate picked by the latest call; it is overwritten each time and read nowhere else in this
   * class.
   */
  private TableCellRenderer currentRenderer;
  private JComboBoxExRenderer rowTypeRenderer;
  private DefaultTableCellRenderer highlightRenderer;
  private JComboBoxExRenderer vAlignRenderer;

  /**
   * All delegates are made once and shared by every cell; each combo renderer wraps the
   * PropertyMap combo for one property constant.
   */
  public EachRowRenderer() {
    checkBoxRenderer = new CheckBoxRenderer();
    colorRenderer = new ColorCellRenderer();
    highlightRenderer = new DefaultTableCellRenderer();
    highlightRenderer.setForeground(Color.blue.darker().darker());
    highlightRenderer.setBackground(new Color(240, 240, 240));

    rowTypeRenderer = createRenderer(AtomicCell.ROW_TYPE);
    cellTypeRenderer = createRenderer(AtomicCell.CELL_TYPE);
    hAlignRenderer = createRenderer(AtomicCell.CELL_HALIGN);
    vAlignRenderer = createRenderer(AtomicCell.CELL_VALIGN);
    adjustRenderer = createRenderer(AtomicCell.CELL_ADJUST);
    editableRenderer = createRenderer(AtomicCell.CELL_EDITABLE);
    focusableRenderer = createRenderer(AtomicCell.CELL_FOCUSABLE);
    exportModeRenderer = createRenderer(AtomicCell.CELL_EXPORTMODE);
    fieldCellRenderer = createRenderer(AtomicCell.CELL_FIELD);
  }

  /**
   * Wraps the PropertyMap combo for one property constant in a renderer; the constructor calls it
   * once per coded property.
   */
  private JComboBoxExRenderer createRenderer(byte property) {
    JComboBoxEx combo = PropertyMap.getComboBoxEx(property);
    return new JComboBoxExRenderer(combo);
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus, int row,
                                                 int column) {

    byte propertyType = 0;
    try {
      //得到单元格的属性
      Object tmp = table.getModel().getValueAt(row, 4);
      // A row whose column 4 holds null or any non-Byte value gets no component: the method
      // returns null.
      if (!(tmp instanceof Byte)) return null;
      propertyType = ( (Byte) tmp).byteValue();
    }
    catch (ArrayIndexOutOfBoundsException ee) {
      // An out-of-range row only reports the error; propertyType stays 0, and rendering continues
      // with the case for 0.
      GM.showException(ee);
    }

    currentRenderer = null;
    switch (propertyType) {
      case AtomicCell.ROW_TYPE:
        currentRenderer = rowTypeRenderer;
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
        currentRenderer = checkBoxRenderer;
        break;
      case AtomicCell.CELL_FIELD:
        currentRenderer = fieldCellRenderer;
        break;
      case AtomicCell.CELL_TYPE:
        currentRenderer = cellTypeRenderer;
        break;
      case AtomicCell.CELL_BACKCOLOR:
      case AtomicCell.CELL_FORECOLOR:
        currentRenderer = colorRenderer;
        break;
      case AtomicCell.CELL_ADJUST:
        currentRenderer = adjustRenderer;
        break;
      case AtomicCell.CELL_HALIGN:
        currentRenderer = hAlignRenderer;
        break;
      case AtomicCell.CELL_VALIGN:
        currentRenderer = vAlignRenderer;
        break;
      case AtomicCell.CELL_EDITABLE:
        currentRenderer = editableRenderer;
        break;
      case AtomicCell.CELL_FOCUSABLE:
        currentRenderer = focusableRenderer;
        break;
      case AtomicCell.CELL_EXPORTMODE:
        currentRenderer = exportModeRenderer;
        break;
      // Properties with no special renderer, such as ROW_HEIGHT, CELL_LIMIT, CELL_FONTNAME or
      // ROW_GROUPFIELDS, draw their value through the plain default renderer.
      default:
        currentRenderer = defaultRenderer;
    }

    return currentRenderer.getTableCellRendererComponent(table, value,
        isSelected, hasFocus, row, column);
  }
}
