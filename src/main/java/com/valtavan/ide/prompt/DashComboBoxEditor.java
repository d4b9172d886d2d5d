/*
 * Shows a combo box's chosen dash style as an etched-border label carrying a DashIcon instead of
 * editable text. setItem stores the item and switches the icon to that style.
 */
package com.valtavan.ide.prompt;

import com.valtavan.ide.common.swing.AbstractComboBoxEditor;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

class DashComboBoxEditor extends AbstractComboBoxEditor {
  /**
   * The icon and label are built once and reused for every item, so setItem only changes the
   * icon's dash value.
   */
  DashIcon dashIcon = new DashIcon();
  JLabel label = new JLabel(dashIcon);
  Object item = new Object();

  public DashComboBoxEditor() {
    label.setBorder(BorderFactory.createEtchedBorder());
  }

  /**
       * 返回用来编辑项的组件。
       * @return EditorComponent JLabel
       */
  public Component getEditorComponent() {
    return label;
  }

  /**
       * 返回可编辑项的当前值。
       * @return item Object
       */
  public Object getItem() {
    return item;
  }

  /**
   * The editor is a label with no text to select, so there is nothing to do here.
   */
  public void selectAll() {}

  /**
       * 设置要编辑的项，并按该项更新虚线图标。
       * @param obj Object
       */
  public void setItem(Object obj) {
    item = obj;
    // The item must be a Byte, or the cast throws ClassCastException before the label is updated.
    dashIcon.setIconDash( ( (Byte) obj).byteValue());
    label.setText(" ");
  }
}
