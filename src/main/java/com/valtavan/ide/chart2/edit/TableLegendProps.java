/*
 * Edits the list of legend properties as a three-column table: key, input-type id and initial
 * width. The constructor loads rows from LegendProps and sets the input-type column to use a combo
 * box for both editing and display. The width column gets a text-area editor. save writes every
 * table row back to LegendProps, replacing what was stored.
 */
package com.valtavan.ide.chart2.edit;

import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JComboBoxExEditor;
import com.valtavan.ide.common.swing.JComboBoxExRenderer;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.common.swing.JTextAreaEditor;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.TableColumn;

public class TableLegendProps extends JTableEx {

  public TableLegendProps() {
    String[] colNames = new String[3];
    colNames[0] = "字段名";
    colNames[1] = "编辑方式";
    colNames[2] = "初始宽度";
    this.data.setColumnIdentifiers(colNames);

    ArrayList keys = LegendProps.getProps();

    // When no keys are stored, one row is added through addRow instead of loading any.
    if(keys.size() == 0) {
      addRow();
    }


    for (int i=0; i<keys.size(); i++) {

      Object []row = new Object[3];

      String key = (String) keys.get(i);

      row[0] = key;
      // Input type and width are stored as Integer objects because save casts columns 1 and 2 back
      // to Integer.
      row[1] = new Integer(LegendProps.getInputType(key));
      row[2] = new Integer(LegendProps.getWidth(key));
      this.data.addRow(row);
    }

    this.setRowHeight(25);

    TableColumn tc = getColumn(1);
    // One combo instance serves as both editor and renderer, so the label shown for an id matches
    // the one picked.
    JComboBoxEx comboBox = this.createInputTypeBox();
    tc.setCellEditor(new JComboBoxExEditor(comboBox));
    tc.setCellRenderer(new JComboBoxExRenderer(comboBox));

    TableColumn tc1 = getColumn(2);
    tc1.setCellEditor(new JTextAreaEditor(null, 4));

  }

  private JComboBoxEx createInputTypeBox() {
    Vector ids = new Vector();
    Vector vals = new Vector();

    // Ids pair with vals by position: for example, id 12, the third id, is shown with the third
    // label.
    ids.add(new Integer(1));
    ids.add(new Integer(3));
    ids.add(new Integer(12));
    ids.add(new Integer(23));
    ids.add(new Integer(4));
    ids.add(new Integer(6));
    ids.add(new Integer(5));
    ids.add(new Integer(8));
    ids.add(new Integer(20));
    ids.add(new Integer(21));
    ids.add(new Integer(22));


    vals.add("普通");
    vals.add("普通颜色");
    vals.add("渐近色");
    vals.add("图例图标形状");
    vals.add("线型");
    vals.add("填充样式");
    vals.add("字体名称");
    vals.add("字体样式");
    vals.add("字体大小");
    vals.add("水平对齐");
    vals.add("垂直对齐");

    JComboBoxEx box = new JComboBoxEx();
    box.x_setData(ids, vals);
    return box;
  }

  public void myAddRow() {
    int r = this.addRow();
    // New rows default to input id 1, which shows the first label, and to width 120.
    this.setValueAt(new Integer(1), r, 1);
    this.setValueAt(new Integer(120), r, 2);
  }

  public void myDelRow() {
    this.deleteSelectedRows();
  }

  public void save() throws Exception {
    this.acceptText();

    //save to config
    LegendProps.clear();
    for(int r=0; r<this.getRowCount(); r++) {
      String key = (String)this.getValueAt(r, 0);
      Integer inputType = (Integer)this.getValueAt(r,1);
      Integer width = (Integer)this.getValueAt(r,2);

      LegendProps.putProp(key, inputType, width);
    }
    LegendProps.save();
  }

}
