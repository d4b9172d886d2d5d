package com.valtavan.ide.chart2.edit.box;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.ColorComboBox;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JComboBoxExEditor;
import com.valtavan.ide.common.swing.JTextAreaEditor;
import com.valtavan.ide.common.swing.LineCellStyleComboBox;

import java.awt.Component;
import java.awt.Dialog;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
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

  public static void setOwner(Dialog dlg)
  {
    owner = dlg;
  }

  /**
   * 每次返回新的编辑器，各列各行不共用编辑控件
   */
  public static TableCellEditor selectEditor(int inputType)
  {
    switch(inputType)
    {
      case 3:
        return new DefaultCellEditor(new ColorComboBox());
      case 4:
        return new LineStyleEditor();
      case 7:
        return new DefaultCellEditor(new ArrowComboBox());
      case 12:
        return new ChartColorEditor(owner);
      case 5:
      case 6:
      case 8:
      case 20:
      case 21:
      case 22:
      case 23:
        return new JComboBoxExEditor(getCodeBox(inputType));
      default:
        return new JTextAreaEditor(null,1);
    }
  }

  /**
   * 有代码值的编辑方式所用的下拉框，代码都是Integer；字体名称和字体大小可以输入列表外的值
   */
  static JComboBoxEx getCodeBox(int inputType)
  {
    Vector codes = new Vector();
    Vector disps = new Vector();
    JComboBoxEx box = new JComboBoxEx();
    switch(inputType)
    {
      case 5:
        String[] fonts = GM.getFontNames();
        for(int i = 0;i < fonts.length;i++)
        {
          codes.add(fonts[i]);
          disps.add(fonts[i]);
        }
        box.setEditable(true);
        break;
      case 20:
        int[] sizes = {8,9,10,11,12,14,16,18,20,22,24,28,36,48,72};
        for(int i = 0;i < sizes.length;i++)
        {
          codes.add(new Integer(sizes[i]));
          disps.add(Integer.toString(sizes[i]));
        }
        break;
      case 6:
        addCodes(codes,disps,new int[]{0,1,2,3,4},new String[]{"实心","横线","竖线","斜线","网格"});
        break;
      case 8:
        // 与java.awt.Font的样式常量相同
        addCodes(codes,disps,new int[]{0,1,2,3},new String[]{"普通","粗体","斜体","粗斜体"});
        break;
      case 21:
        // 与javax.swing.SwingConstants的常量相同
        addCodes(codes,disps,new int[]{2,0,4},new String[]{"左对齐","居中","右对齐"});
        break;
      case 22:
        addCodes(codes,disps,new int[]{1,0,3},new String[]{"靠上","居中","靠下"});
        break;
      case 23:
        addCodes(codes,disps,new int[]{1,2,3,4,5},new String[]{"矩形","圆形","三角形","菱形","线段"});
        break;
    }
    box.x_setData(codes,disps);
    return box;
  }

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
      byte style = value instanceof Number ? ((Number)value).byteValue() : 0;
      box.setSelectedItem(new Byte(style));
      return box;
    }

    public Object getCellEditorValue()
    {
      return new Integer(box.getLineStyle());
    }
  }
}
