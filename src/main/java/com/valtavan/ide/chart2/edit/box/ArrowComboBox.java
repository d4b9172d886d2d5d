/*
 * A combo box that offers a fixed set of integer codes, each drawn as an arrow icon by ArrowRender
 * in the list and by ArrowIcon in the editor. The inner editor keeps the last item it was given
 * and shows it as an icon on an etched label, and getValue reads that item back.
 */
package com.valtavan.ide.chart2.edit.box;

import com.valtavan.ide.common.swing.AbstractComboBoxEditor;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * 端点形状
 */

public class ArrowComboBox extends JComboBox
{
  public ArrowComboBox()
  {
    // The items are multiples of 256 from 256 to 1280, then 0; the chosen one goes unchanged to
    // ArrowIcon.setIconType.
    super(new Object[]{new Integer(256),new Integer(512),new Integer(768),new Integer(1024),
    		new Integer(1280),new Integer(0)});
    
    setPreferredSize(new Dimension(80,25));
    setEditor(new ArrowComboBoxEditor());
    setRenderer(new ArrowRender());
  }

  public int getValue()
  {
    // Reads the item last passed to the editor's setItem rather than getSelectedItem; the cast
    // expects one of the Integer items.
    return ((Integer)getEditor().getItem()).intValue();
  }

  class ArrowComboBoxEditor extends AbstractComboBoxEditor
  {
    ArrowIcon     editorIcon = new ArrowIcon();
    JLabel        editorLabel = new JLabel(editorIcon);
    Object        item = new Object();

    public ArrowComboBoxEditor()
    {
      editorLabel.setBorder(BorderFactory.createEtchedBorder());
    }

    public Component getEditorComponent()
    {
      return editorLabel;
    }

    public Object getItem()
    {
      return item;
    }

    public void selectAll(){}

    public void setItem(Object itemToSet)
    {
      item = itemToSet;
      // The icon shows the item, so the cast means only Integer items can be set.
      editorIcon.setIconType(((Integer)itemToSet).intValue());
      editorLabel.setText(" ");
    }
  }
}
