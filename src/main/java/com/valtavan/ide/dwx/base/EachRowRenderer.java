package com.valtavan.ide.dwx.base;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.CheckBoxRenderer;
import com.valtavan.ide.common.swing.ColorCellRenderer;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JComboBoxExRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Chooses a renderer for each row from the property type in column 4, with the same codes as
 * EachRowEditor. Types without a case here, such as the memo and font types, are drawn by the
 * default renderer.
 */
public class EachRowRenderer implements TableCellRenderer {
  private JComboBoxExRenderer property29Renderer;
  private JComboBoxExRenderer property22Renderer;
  private CheckBoxRenderer checkBoxRenderer;
  private ColorCellRenderer colorRenderer;
  private JComboBoxExRenderer property24Renderer;
  private TableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
  private JComboBoxExRenderer property83Renderer;
  private JComboBoxExRenderer property82Renderer;
  private JComboBoxExRenderer hAlignRenderer;
  private JComboBoxExRenderer property57Renderer;
  private TableCellRenderer currentRenderer;
  private JComboBoxExRenderer property3Renderer;
  private DefaultTableCellRenderer highlightRenderer;
  private JComboBoxExRenderer vAlignRenderer;

  /**
   * Combo renderers are built once per property code and reused for every cell.
   */
  public EachRowRenderer() {
    checkBoxRenderer = new CheckBoxRenderer();
    colorRenderer = new ColorCellRenderer();
    highlightRenderer = new DefaultTableCellRenderer();
    highlightRenderer.setForeground(Color.blue.darker().darker());
    highlightRenderer.setBackground(new Color(240, 240, 240));

    property3Renderer = createRenderer((byte) 3);
    property24Renderer = createRenderer((byte) 24);
    hAlignRenderer = createRenderer((byte) 32);
    vAlignRenderer = createRenderer((byte) 33);
    property29Renderer = createRenderer((byte) 29);
    property57Renderer = createRenderer((byte) 57);
    property82Renderer = createRenderer((byte) 82);
    property83Renderer = createRenderer((byte) 83);
    property22Renderer = createRenderer((byte) 22);
  }

  private JComboBoxExRenderer createRenderer(byte property) {
    JComboBoxEx combo = PropertyMap.getComboBoxEx(property);
    return new JComboBoxExRenderer(combo);
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus, int row,
                                                 int column) {

    byte propertyName = 0;
    try {
      //得到单元格的属性
      Object tmp = table.getModel().getValueAt(row, 4);
      // If the type is not a Byte, no component is returned.
      if (!(tmp instanceof Byte)) return null;
      propertyName = ( (Byte) tmp).byteValue();
    }
    catch (ArrayIndexOutOfBoundsException ee) {
      GM.showException(ee);
    }

    currentRenderer = null;
    switch (propertyName) {
      case 3:
        currentRenderer = property3Renderer;
        break;
      case 4:
      case 5:
      case 6:
      case 12:
      case 26:
      case 31:
      case 38:
      case 39:
      case 40:
      case 45:
        currentRenderer = checkBoxRenderer;
        break;
      case 22:
        currentRenderer = property22Renderer;
        break;
      case 24:
        currentRenderer = property24Renderer;
        break;
      case 27:
      case 28:
        currentRenderer = colorRenderer;
        break;
      case 29:
        currentRenderer = property29Renderer;
        break;
      case 32:
        currentRenderer = hAlignRenderer;
        break;
      case 33:
        currentRenderer = vAlignRenderer;
        break;
      case 57:
        currentRenderer = property57Renderer;
        break;
      case 82:
        currentRenderer = property82Renderer;
        break;
      case 83:
        currentRenderer = property83Renderer;
        break;
      default:
        currentRenderer = defaultRenderer;
    }

    return currentRenderer.getTableCellRendererComponent(table, value,
        isSelected, hasFocus, row, column);
  }
}
