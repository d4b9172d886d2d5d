/*
 * Shows the chosen style code as an icon on a JLabel instead of a text field. setItem stores the
 * Byte and looks up its icon through GM. The label swaps etched and lowered bevel borders on press
 * and release so it looks pushed.
 */
package com.valtavan.ide.common.swing;

import com.valtavan.ide.common.GM;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.Border;

class BorderComboBoxEditor extends AbstractComboBoxEditor {
  JLabel editorLabel;
  Border lowerBorder; 
  Border etchedBorder;
  Object item;
  JComboBox parentContainer=null;
  public BorderComboBoxEditor(JComboBox c) { 
    editorLabel=new JLabel();
    // Placeholder until the combo first calls setItem, so getItem never returns null.
    item=new Object();
    parentContainer=c;    
    lowerBorder=BorderFactory.createLoweredBevelBorder();
    etchedBorder=BorderFactory.createEtchedBorder();
    editorLabel.setBorder(etchedBorder);
    editorLabel.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        editorLabel.setBorder(lowerBorder);
      }
      
      public void mouseReleased(MouseEvent e) {
        editorLabel.setBorder(etchedBorder);
        // JComboBox fires an action event even when the same item is selected again, so releasing
        // the mouse on the label notifies the combo's listeners without changing the choice.
        parentContainer.setSelectedItem(parentContainer.getSelectedItem());
      }
    });
  }

  //编辑选定的对象不起作用
  public void selectAll() {
 
  }

  public Component getEditorComponent() {
    return editorLabel;
  }

    
  public Object getItem() {
    return item;
  }
  public ImageIcon getIcon(Byte b){
    return GM.getImageIcon(b.byteValue());
  }
  public void setItem(Object itemToSet) {
    item=itemToSet;
    // Items must be Byte, since any other object fails this cast.
    Byte tt=(Byte)item;
    editorLabel.setIcon(getIcon(tt));  
    editorLabel.setText(" ");
  }
}
