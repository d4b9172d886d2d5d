/*
 * Colors the property-name column of a property table by the type code stored in that row's first
 * model column. The constructor prepares four DefaultTableCellRenderer instances that share a dark
 * blue text color and differ only in background. Each paint call picks one of them and delegates
 * the actual rendering to it.
 */
package com.valtavan.ide.dwx.base;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class PropertyNameRender implements TableCellRenderer{
  /**
   * The yellow, pink, cyan and gray renderers are created once in the constructor and reused on
   * every paint call.
   */
  private DefaultTableCellRenderer yellowRenderer;
  private DefaultTableCellRenderer pinkRenderer;
  /**
   * Holds the renderer chosen by the most recent call; it is overwritten on each call before being
   * used.
   */
  private TableCellRenderer selectedRenderer;
  private DefaultTableCellRenderer cyanRenderer;
  private DefaultTableCellRenderer grayRenderer;

  public PropertyNameRender() {
    // Calling darker twice on blue gives the shared text color; the renderers differ only in their
    // near-white backgrounds.
    Color c = Color.blue.darker().darker();
    cyanRenderer = new DefaultTableCellRenderer();
    cyanRenderer.setForeground(c);
    cyanRenderer.setBackground(new Color(235, 255, 255));
    pinkRenderer = new DefaultTableCellRenderer();
    pinkRenderer.setForeground(c);
    pinkRenderer.setBackground(new Color(255,235,255));
    yellowRenderer = new DefaultTableCellRenderer();
    yellowRenderer.setForeground(c);
    yellowRenderer.setBackground(new Color(255,255,235));
    grayRenderer = new DefaultTableCellRenderer();
    grayRenderer.setForeground(c);
    grayRenderer.setBackground(new Color(240, 240, 240));
 }
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column) {
    // column 0 of the model holds the property type code
    Object tmp = table.getModel().getValueAt(row, 0);
    // The cast assumes column 0 always holds a Byte.
    byte type = ( (Byte) tmp).byteValue();
    // Code 1 gives yellow, 3 gives cyan and 4 gives pink. Every other value, such as 0 or 2, falls
    // to gray.
    switch (type) {
      case 1:
        selectedRenderer = yellowRenderer;
        break;
      case 3:
        selectedRenderer = cyanRenderer;
        break;
      case 4:
        selectedRenderer = pinkRenderer;
        break;
      default:  
        selectedRenderer =  grayRenderer ;
    }
    // The isSelected and hasFocus flags still reach the delegate, so it can apply its own
    // selection styling on top of the background chosen here.
    return selectedRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
  }
}
