/*
 * Cell editor that edits through a color combo box and returns its chosen color, not the selected
 * item; the constructor needs a ColorComboBox, otherwise the cast throws ClassCastException.
 */
package com.valtavan.ide.dwx.base;

import com.valtavan.ide.common.swing.ColorComboBox;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

class ColorEditor extends DefaultCellEditor {
  ColorComboBox thisEditor;

  public ColorEditor(JComboBox ccb) {
    super(ccb);
    this.thisEditor = (ColorComboBox)ccb;
  }

  public Object getCellEditorValue() {
    return thisEditor.getColor();
  }

}
