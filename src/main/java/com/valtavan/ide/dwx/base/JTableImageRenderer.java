/*
 * Draws tree-line icons in a table column by mapping a Byte state to a GIF under the common
 * resources directory and loading it through GM.getImageIcon. One label instance serves every
 * cell, so each call first resets foreground, background and border before it sets the icon.
 */
package com.valtavan.ide.dwx.base;

import com.valtavan.ide.common.GM;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws tree-line icons for Byte values 0 to 5. For -1 it shows no icon.
 */
public class JTableImageRenderer extends JLabel implements TableCellRenderer {
  public JTableImageRenderer() {
    setHorizontalAlignment(JLabel.CENTER);
  }

  public Component getTableCellRendererComponent(JTable table,
      Object value, boolean isSelected, boolean hasFocus, int row,
      int column) {
    // Colors follow the table's own selection colors, so the icon cell highlights together with
    // the rest of the selected row.
    if (isSelected) {
      setForeground(table.getSelectionForeground());
      setBackground(table.getSelectionBackground());
    } else {
      setForeground(table.getForeground());
      setBackground(table.getBackground());
    }

    setBorder(BorderFactory.createEmptyBorder());

    if (value != null && value instanceof Byte) {
      // The file name for the state is appended to this directory; for example, a value of 3
      // yields a path ending in lastplus.gif.
      String path = "/com/valtavan/ide/common/resources/";
      switch (((Byte) value).byteValue()) {
      case -1:
        this.setIcon(null);
        return this;
      case 0:
        path += "plus.gif";
        break;
      case 1:
        path += "minus.gif";
        break;
      case 2:
        path += "node.gif";
        break;
      case 3:
        path += "lastplus.gif";
        break;
      case 4:
        path += "lastminus.gif";
        break;
      case 5:
        path += "lastnode.gif";
        break;
      }

      ImageIcon icon = GM.getImageIcon(path);
      this.setIcon(icon);
    }

    return this;
  }
}
