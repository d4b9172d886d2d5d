/*
 * Picks one of two renderers for each cell from a type byte read from model column 4, so every
 * cell in a row gets the same look. The chosen DefaultTableCellRenderer then builds the component.
 */
package com.valtavan.ide.dwx.base;

import com.valtavan.ide.common.GM;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

// 属性类型(第4列)为-1的行高亮显示，其余行使用默认渲染
class PropertyExpressionRender implements TableCellRenderer{
  private DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
  private TableCellRenderer renderer;
  /**
   * Set once in the constructor to dark blue text on light gray; for DefaultTableCellRenderer
   * these are the unselected colors.
   */
  private DefaultTableCellRenderer highlightRenderer = new DefaultTableCellRenderer();
  
  public PropertyExpressionRender() {
    highlightRenderer.setForeground(Color.blue.darker().darker());
    highlightRenderer.setBackground(new Color(240, 240, 240));
  }

  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column) {

    //属性类型
    byte propertyType = 0;
    try {
      // Reads column 4 of the model at the given row, whichever column is being drawn.
      Object tmp = table.getModel().getValueAt(row, 4);
      // If the type cell holds no Byte, including null, no component is returned.
      if(!(tmp instanceof Byte)) return null;
      propertyType = ((Byte) tmp).byteValue();
    } catch (ArrayIndexOutOfBoundsException ee) {
      GM.showException(ee);
    }

    // The field is overwritten on every call and used only within that call.
    renderer=null;
    switch (propertyType) {
      case -1: { //有表达式
      	renderer =  highlightRenderer;
        break;
      }
      
      default : {
      	renderer =  defaultRenderer;
      }
    }
    
    return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column );
  }
}
