/*
 * Combo box offering a fixed list of seven Byte style codes, drawn by BorderComboBoxRenderer and
 * shown in the editable slot by a label-based BorderComboBoxEditor.
 */
package com.valtavan.ide.common.swing;

import java.awt.Dimension;

import javax.swing.JComboBox;

public class BorderComboBox extends JComboBox {
  
  public BorderComboBox() { 
    super(new Object[]{new Byte((byte) 0),
                       new Byte((byte) 3), new Byte((byte) 4),
                       new Byte((byte) 1), new Byte((byte) 2),
                       new Byte((byte) 8), new Byte((byte) 9)});
    setRenderer(new BorderComboBoxRenderer());
    setEditor(new BorderComboBoxEditor(this));
 
    setEditable(true);
    setPreferredSize(new Dimension(60,25));
  }

  /**
   * With the editor installed by the constructor, this returns the Byte last passed to that
   * editor's setItem.
   */
  public Object getBorder2(){
    return this.getEditor().getItem();
  }
}
