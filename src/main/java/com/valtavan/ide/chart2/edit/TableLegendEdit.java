/*
 * Holds a legend property editor as a table with a fixed pool of twenty columns, where the first
 * propCount columns are shown and the rest are kept minimized. The constructor, addProp2Edit and
 * deleteProp keep that split in step with propCount, and every shown column stores its input type
 * as an Integer identifier. myAddRow reads that identifier to fill default cells, and save writes
 * the shown columns to a file.
 */
package com.valtavan.ide.chart2.edit;

import com.valtavan.chartengine.params.PVUtil;
import com.valtavan.dm.FileObject;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.ide.chart2.edit.box.EachRowEditor;
import com.valtavan.ide.chart2.edit.box.EachRowRenderer;
import com.valtavan.ide.common.swing.JTableEx;

import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class TableLegendEdit extends JTableEx{

    // 可同时编辑的最多属性个数
    private int MAX_PROPS = 20;

    // 当前编辑的属性的个数
    private int propCount;

    // 属性的名称或序号
    private String[] propNames = new String[MAX_PROPS];

    /**
     * Header used for unused or placeholder columns.
     */
    public static String PROPNAME = "fieldName";

    public TableLegendEdit(String[] initPropNames, ArrayList rows) {
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      // 只有一个占位列名时，视为没有编辑中的属性
      if (initPropNames.length==1 && initPropNames[0].equals(PROPNAME)) {
        propCount = 0;
      }
      else {
        propCount = initPropNames.length;
      }
      // Pads unused slots with the placeholder so every one of the twenty columns gets a header,
      // type, editor and width.
      for (int i = 0; i < propNames.length; i++) {
        if (i < initPropNames.length) {
          propNames[i] = initPropNames[i];
        }
        else {
          propNames[i] = PROPNAME;
        }
      }
      data.setColumnIdentifiers(propNames);

      for (int i = 0; i < rows.size(); i++) {
        // Each row element must be an Object[], or this cast throws.
        data.addRow((Object[]) rows.get(i));
      }

        setRowHeight(25);
        // 将属性对应到表格中，按照初始属性的个数将一些列最小化（宽度为零）
        for (int i = 0; i < MAX_PROPS; i++) {
            TableColumn column = getColumn(i);
            int sType = LegendProps.getInputType(propNames[i]);
            column.setIdentifier(new Integer(sType));
            column.setHeaderValue(propNames[i]);
            column.setCellEditor(EachRowEditor.selectEditor(sType));
            column.setCellRenderer(EachRowRenderer.selectRenderer(sType));
            column.setPreferredWidth(LegendProps.getWidth(propNames[i]));
            // Minimizes every column, then restores the first initPropNames.length. With {"a","b"}
            // columns 0 and 1 show and 2 to 19 stay hidden. A lone placeholder still shows column
            // 0, although propCount is 0.
            minimizeColumn(i);
            if (i < initPropNames.length)
                recoverColumn(i);
        }
    }

    /**
     * 将一个属性加入到编辑中（功能上相当于显示出某一列的内容）
     * 
     * @param prop 属性名
     */
    public void addProp2Edit(String prop) {
        if (propCount == MAX_PROPS) {
            JOptionPane.showMessageDialog(this,
                "允许最多同时编辑" + MAX_PROPS + "个属性！");
            return;
        }

        TableColumn column;
        int seq;
        // With no properties, column 0 is already showing as the placeholder, so it is reused
        // without being restored.
        if (propCount > 0) {
            seq = propCount;
            column = getColumn(seq);
            recoverColumn(seq);
        }
        else {
            seq = 0;
            column = getColumn(seq);
        }
        column.setPreferredWidth(LegendProps.getWidth(prop));
        int sType = LegendProps.getInputType(prop);
        column.setIdentifier(new Integer(sType));
        column.setHeaderValue(prop);
        column.setCellEditor(EachRowEditor.selectEditor(sType));
        column.setCellRenderer(EachRowRenderer.selectRenderer(sType));
        // Overwrites existing cells in the column with the type's default, so values left from an
        // earlier property don't carry over.
        for (int i = 0; i < getRowCount(); i++) {
            data.setValueAt(PVUtil.getDefaultValue(sType), i, column.getModelIndex());
        }
        propCount++;
    }

    /**
     * 将指定位置的属性删除
     * 
     * @param colIndex 要删除的属性对应的列号，0开始
     */
    public void deleteProp(int colIndex) {
        // 如果没有属性了则忽略删除
        if (propCount == 0){
        	return;
        }else if(propCount == 1){
          // 最后一个属性被删除时，将第一列恢复为占位列
          TableColumn column = getColumn(0);
          column.setHeaderValue(PROPNAME);
          column.setIdentifier(new Integer(1));
          column.setPreferredWidth(120);
          column.setCellRenderer(null);
          column.setCellEditor(null);
          for (int i = 0; i < getRowCount(); i++) {
            data.setValueAt("", i, 0);
          }
         }else{
            // 将被删除的列依次移到最后一个编辑列的位置，再将其最小化
            for (int i = colIndex + 1; i < propCount; i++) {
                getColumnModel().moveColumn(i, i - 1);
            }
            minimizeColumn(propCount - 1);
        }
        propCount--;
        repaint();
    }

    public void myAddRow() {
        int row = addRow();
        for (int i = 0; i < propCount; i++) {
            TableColumn column = getColumn(i);
            // Relies on the Integer identifier set when the column was configured.
            int sType = ((Integer) column.getIdentifier()).intValue();
            data.setValueAt(PVUtil.getDefaultValue(sType), row, column.getModelIndex());
        }
    }

    public void myDelRow() {
        deleteSelectedRows();
    }

    public void save(String file) throws Exception {
        // Runs before reading cells, so an edit still in progress is also saved.
        acceptText();
        String[] fieldNames = new String[propCount];
        for (int i = 0; i < propCount; i++) {
            TableColumn column = getColumn(i);
            fieldNames[i] = column.getHeaderValue().toString();
        }
        Table newTable = new Table(fieldNames);
        for (int i = 0; i < getRowCount(); i++) {
            Object[] record = new Object[propCount];
            for (int j = 0; j < propCount; j++) {
                record[j] = getValueAt(i, j);
                // 渐近色是序列，文本文件中写成[...]，打开时再转回序列
                if (record[j] instanceof Sequence)
                    record[j] = "[" + ((Sequence) record[j]).toString(",", "d") + "]";
            }
            newTable.insert(0, record, null);
        }
        FileOutputStream fos = null;
        try {
          fos = new FileOutputStream(file);
          FileObject.exportSeries(fos, newTable, fieldNames, "t", "UTF-8");
        }finally{
          // Closes the stream even if the export throws.
          if(fos!=null)fos.close();
        }
    }
}
