/*
 * Chooses the cell editor for a parameter table row from that parameter's input type, so rows in
 * one column can each be edited in their own way. selectEditor maps each type to an editor. The
 * code-valued types share one combo box built by getCodeBox, and EachRowRenderer reuses that same
 * box so the stored codes and the shown names match. The gradient-colour editor needs the dialog
 * set through setOwner before it is created, and line styles go through LineStyleEditor, which
 * converts between the combo's Byte items and the Integer kept in the cell.
 */
package com.valtavan.ide.chart2.edit.box;

import com.valtavan.chartengine.ParamInfo;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.ColorComboBox;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JComboBoxExEditor;
import com.valtavan.ide.common.swing.JTextAreaEditor;
import com.valtavan.ide.common.swing.LineCellStyleComboBox;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

/**
 * 按参数的编辑方式选择单元格编辑器。编辑方式：
 * 1普通，3普通颜色，4线型，5字体名称，6填充样式，7端点形状，8字体样式，12渐近色，
 * 20字体大小，21水平对齐，22垂直对齐，23图例图标形状。
 * 除渐近色外，单元格中的值都是Integer代码或串。
 */
public class EachRowEditor
{
  // 渐近色编辑对话框的父窗口
  private static Dialog owner;

  /**
   * The owner is read only when a gradient-colour editor is constructed, so call this before
   * selectEditor; editors made earlier keep the previous owner, which may be null.
   */
  public static void setOwner(Dialog dlg)
  {
    owner = dlg;
  }

  /**
   * 每次返回新的编辑器，各列各行不共用编辑控件
   */
  public static TableCellEditor selectEditor(int inputType)
  {
    // Each case builds a fresh editor, so a combo box is never shared between two cells being
    // edited at once.
    switch(inputType)
    {
      case ParamInfo.COLOR:
        return new DefaultCellEditor(new ColorComboBox());
      case ParamInfo.LINE_STYLE:
        return new LineStyleEditor();
      case ParamInfo.ARROW:
        return new DefaultCellEditor(new ArrowComboBox());
      case ParamInfo.CHART_COLOR:
        return new ChartColorEditor(owner);
      case ParamInfo.FONT_NAME:
      case ParamInfo.FILL_STYLE:
      case ParamInfo.FONT_STYLE:
      case ParamInfo.FONT_SIZE:
      case ParamInfo.H_ALIGN:
      case ParamInfo.V_ALIGN:
      case ParamInfo.LEGEND_ICON:
        return new JComboBoxExEditor(getCodeBox(inputType));
      default:
        // Any type not listed, such as plain input, falls back to a one-line text area editor.
        return new JTextAreaEditor(null,1);
    }
  }

  /**
   * 有代码值的编辑方式所用的下拉框，代码都是Integer；字体名称和字体大小可以输入列表外的值
   */
  static JComboBoxEx getCodeBox(int inputType)
  {
    // codes and disps are parallel lists: the item at each index is the value stored in the cell,
    // and the string at the same index is what the user sees.
    Vector codes = new Vector();
    Vector disps = new Vector();
    JComboBoxEx box = new JComboBoxEx();
    switch(inputType)
    {
      case ParamInfo.FONT_NAME:
        // For font names the code and the shown text are the same string, so the cell stores the
        // name itself rather than an Integer.
        String[] fonts = GM.getFontNames();
        for(int i = 0;i < fonts.length;i++)
        {
          codes.add(fonts[i]);
          disps.add(fonts[i]);
        }
        // Only the font name box accepts text typed outside the list.
        box.setEditable(true);
        break;
      case ParamInfo.FONT_SIZE:
        int[] sizes = {8,9,10,11,12,14,16,18,20,22,24,28,36,48,72};
        for(int i = 0;i < sizes.length;i++)
        {
          // Font sizes keep the number as an Integer code and show its decimal text, for example
          // code 14 shown as "14".
          codes.add(new Integer(sizes[i]));
          disps.add(Integer.toString(sizes[i]));
        }
        break;
      case ParamInfo.FILL_STYLE:
        addCodes(codes,disps,new int[]{0,1,2,3,4},new String[]{"实心","横线","竖线","斜线","网格"});
        break;
      case ParamInfo.FONT_STYLE:
        // 与java.awt.Font的样式常量相同
        addCodes(codes,disps,new int[]{Font.PLAIN,Font.BOLD,Font.ITALIC,Font.BOLD|Font.ITALIC},new String[]{"普通","粗体","斜体","粗斜体"});
        break;
      case ParamInfo.H_ALIGN:
        // 与javax.swing.SwingConstants的常量相同
        addCodes(codes,disps,new int[]{SwingConstants.LEFT,SwingConstants.CENTER,SwingConstants.RIGHT},new String[]{"左对齐","居中","右对齐"});
        break;
      case ParamInfo.V_ALIGN:
        addCodes(codes,disps,new int[]{SwingConstants.TOP,SwingConstants.CENTER,SwingConstants.BOTTOM},new String[]{"靠上","居中","靠下"});
        break;
      case ParamInfo.LEGEND_ICON:
        addCodes(codes,disps,new int[]{1,2,3,4,5},new String[]{"矩形","圆形","三角形","菱形","线段"});
        break;
    }
    // An input type with no case here leaves both lists empty, so the box has no items.
    box.x_setData(codes,disps);
    return box;
  }

  /**
   * cs and ds are read pairwise by index, so ds needs at least cs.length entries; extra entries in
   * ds are ignored.
   */
  private static void addCodes(Vector codes,Vector disps,int[] cs,String[] ds)
  {
    for(int i = 0;i < cs.length;i++)
    {
      codes.add(new Integer(cs[i]));
      disps.add(ds[i]);
    }
  }

  /**
   * 线型下拉框的项是Byte，单元格中存Integer
   */
  static class LineStyleEditor extends DefaultCellEditor
  {
    private LineCellStyleComboBox box;

    LineStyleEditor()
    {
      super(new LineCellStyleComboBox());
      box = (LineCellStyleComboBox)getComponent();
    }

    public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,
                                                 int row,int column)
    {
      // A value that is not a Number, including null, selects style 0; an Integer 3 becomes Byte 3
      // so it equals the combo's item.
      byte style = value instanceof Number ? ((Number)value).byteValue() : 0;
      box.setSelectedItem(new Byte(style));
      return box;
    }

    public Object getCellEditorValue()
    {
      // The combo's line style is wrapped back into an Integer so the cell keeps the same type it
      // was given.
      return new Integer(box.getLineStyle());
    }
  }
}
