/*
 * Chooses the cell renderer for a parameter table row from its input type, mirroring EachRowEditor
 * so a cell looks the same whether or not it is being edited. Code-valued types draw through a box
 * from EachRowEditor.getCodeBox, so codes show as their names. Combo-style types reuse the combo's
 * list renderer through ListRenderer. Gradient colours are painted as an icon filling the cell by
 * ChartColorRenderer.
 */
package com.valtavan.ide.chart2.edit.box;

import com.valtavan.chartengine.ParamInfo;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.swing.ColorCellRenderer;
import com.valtavan.ide.common.swing.JComboBoxExRenderer;
import com.valtavan.ide.common.swing.LineCellStyleComboBox;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * 按参数的编辑方式选择单元格渲染器，编辑方式见EachRowEditor。
 * 普通方式返回null，即使用表格的缺省渲染器。
 */
public class EachRowRenderer
{
  public static TableCellRenderer selectRenderer(int inputType)
  {
    switch(inputType)
    {
      case ParamInfo.COLOR:
        return new ColorCellRenderer();
      case ParamInfo.LINE_STYLE:
        // The line-style combo's own list renderer is borrowed; true makes ListRenderer turn the
        // cell's Integer into the Byte that renderer expects.
        return new ListRenderer(new LineCellStyleComboBox().getRenderer(),true);
      case ParamInfo.ARROW:
        return new ListRenderer(new ArrowRender(),false);
      case ParamInfo.CHART_COLOR:
        return new ChartColorRenderer();
      case ParamInfo.FONT_NAME:
      case ParamInfo.FILL_STYLE:
      case ParamInfo.FONT_STYLE:
      case ParamInfo.FONT_SIZE:
      case ParamInfo.H_ALIGN:
      case ParamInfo.V_ALIGN:
      case ParamInfo.LEGEND_ICON:
        return new JComboBoxExRenderer(EachRowEditor.getCodeBox(inputType));
      default:
        return null;
    }
  }

  /**
   * 用下拉框的列表项渲染器画单元格
   */
  static class ListRenderer implements TableCellRenderer
  {
    /**
     * A list cell renderer paints with the colours of the list it is given, so a private JList
     * stands in for the table.
     */
    private ListCellRenderer renderer;
    private boolean isByte;
    private JList list = new JList();

    ListRenderer(ListCellRenderer renderer,boolean isByte)
    {
      this.renderer = renderer;
      this.isByte = isByte;
    }

    public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,
                                                   boolean hasFocus,int row,int column)
    {
      // 线型下拉框的项是Byte
      if(isByte && value instanceof Number)value = new Byte(((Number)value).byteValue());
      // The table's colours are copied on every call so the borrowed list renderer paints with the
      // same background and selection colours as the table around it.
      list.setBackground(table.getBackground());
      list.setForeground(table.getForeground());
      list.setSelectionBackground(table.getSelectionBackground());
      list.setSelectionForeground(table.getSelectionForeground());
      // Index -1 is passed because the cell is not really an item of any list.
      return renderer.getListCellRendererComponent(list,value,-1,isSelected,hasFocus);
    }
  }

  /**
   * 渐近色：整个单元格画成ChartColorIcon
   */
  static class ChartColorRenderer extends DefaultTableCellRenderer
  {
    /**
     * One icon serves every cell this renderer paints; its colour and size are reset on each call
     * before it is shown.
     */
    private ChartColorIcon icon = new ChartColorIcon();

    public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,
                                                   boolean hasFocus,int row,int column)
    {
      // Passing null as the value leaves the label without text, so only the icon appears.
      JLabel label = (JLabel)super.getTableCellRendererComponent(table,null,isSelected,hasFocus,
                                                                row,column);
      if(value instanceof Sequence)
      {
        icon.setChartColor(ChartColor.parse((Sequence)value));
        // The icon is 2 pixels smaller than the cell each way, for example 98 by 18 for a
        // 100-pixel column and a 20-pixel row.
        icon.setSize(table.getColumnModel().getColumn(column).getWidth() - 2,table.getRowHeight(row) - 2);
        label.setIcon(icon);
      }else
      {
        // The icon is cleared so a cell without a Sequence does not keep the icon set for the
        // previous cell.
        label.setIcon(null);
      }
      return label;
    }
  }
}
