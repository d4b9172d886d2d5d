/*
 * Renders each list item as a DefaultListCellRenderer label whose icon is one shared ArrowIcon
 * retyped on every call, which relies on the list painting one cell at a time with the returned
 * component.
 */
package com.valtavan.ide.chart2.edit.box;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * 端点形状下拉框的列表项渲染器：Integer项画成ArrowIcon，0显示“无”
 */
public class ArrowRender implements ListCellRenderer
{
  private DefaultListCellRenderer label = new DefaultListCellRenderer();
  private ArrowIcon icon = new ArrowIcon();

  public Component getListCellRendererComponent(JList list,Object value,int index,
                                                boolean isSelected,boolean cellHasFocus)
  {
    // Items that are not numbers, null included, are treated as type 0 and show the text only.
    int type = value instanceof Number ? ((Number)value).intValue() : 0;
    label.getListCellRendererComponent(list,type == 0 ? "无" : " ",index,isSelected,cellHasFocus);
    icon.setIconType(type);
    label.setIcon(type == 0 ? null : icon);
    return label;
  }
}
