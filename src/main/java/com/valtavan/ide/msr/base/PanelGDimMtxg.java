/*
 * Abstract Swing panel for editing a list of dimensions, where each row holds a name and a layer
 * value that is either an expression string or an evaluated Sequence. The left half is the
 * dimension table with add, delete, up and down buttons. The right half is a CardLayout that
 * switches between an expression editor and a constant-value table. Row focus drives updateEditor,
 * which picks the card for the focused row. Edits, drops, calc and clear write column 2 of
 * dimTable.data and report to subclasses through dataChanged and dimChanged. The updating flag
 * silences those callbacks while the panel fills rows itself.
 */
package com.valtavan.ide.msr.base;

import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.TransferableObject;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.msr.GMMsr;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtxg.Dimension;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 矩阵维度编辑基础面板
 *
 */
public abstract class PanelGDimMtxg extends JPanel {

  /**
   * Kind codes passed to Dimension.setHObject by getDimensions to say how the layer object should
   * be read.
   */
  final private byte seriesKind = 0; //序列 
  final private byte expressionKind = 1; //表达式
  final private byte constantKind = 2; //常量 
  
  /**
   * Localized column titles: nameTitle is also the label used when verifying the name column, and
   * layerTitle is the key used to hide the layer column.
   */
  final private String nameTitle;
  final private String layerTitle;
  
  private CardLayout cardLayout;
  private JButton calcButton;
  private JButton clearButton;
  private JButton addButton;
  private JButton deleteButton;
  private JButton downButton;
  private JButton upButton;
  private JScrollPane dimScroll;
  private JLabel dimLabel;
  private MessageManager messages = IdeMsrMessage.get();
  private JPanel dimPanel;
  private JPanel cardPanel;
  /**
   * True while the panel changes rows or selection itself; the table overrides and updateEditor
   * check it so those programmatic changes are not reported as user edits.
   */
  private boolean updating;
  private JTableValue valueTable;
  private JTableEx dimTable;
  private JTextArea expArea;

  public PanelGDimMtxg() {
    nameTitle = messages.getMessage("panelmsr.name");
    layerTitle = messages.getMessage("panelmsr.layer");
    // Model columns are 0 = index, 1 = name, 2 = layer; the layer column is hidden but still read
    // and written through dimTable.data.
    dimTable = new JTableEx(messages.getMessage("panelmsr.index") + "," +
                           nameTitle + "," + layerTitle) {
      // Refreshes the right-hand card to match the newly focused row, unless the panel is filling
      // rows itself.
      public void rowfocusChanged(int oldRow, int newRow) {
        if (updating)
          return;
        updateEditor(newRow);
      }

      // Unchanged values return early; changed ones are stored even while updating, but the
      // callbacks fire only afterwards, and dimChanged only for the name column.
      public void setValueAt(Object aValue, int row, int column) {        
        if (!isItemDataChanged(row, column, aValue))
          return;
        
        super.setValueAt(aValue, row, column);
        if (updating)
          return;
        dataChanged();
        if (column == 1)
          dimChanged();
      }
    };
    dimScroll = new JScrollPane(dimTable);
    dimPanel = new JPanel();
    dimLabel = new JLabel(messages.getMessage("sheetmsr.dimension"));
    addButton = new JButton();
    deleteButton = new JButton();
    upButton = new JButton();
    downButton = new JButton();
    cardPanel = new JPanel();
    expCardName = messages.getMessage("panelmsr.exp");
    constCardName = messages.getMessage("panelmsr.const");
    cardLayout = new CardLayout();
    expArea = new JTextArea();
    // Edits in the constant table are written back into the Sequence stored on the selected
    // dimension row. Table row r maps to element r+1, so table row 0 updates s.get(1), at the same
    // column index.
    valueTable = new JTableValue() {
      public void setValueAt(Object aValue, int row, int column) {
        if (!isItemDataChanged(row, column, aValue))
          return;

        super.setValueAt(aValue, row, column);
        if (updating)
          return;
        dataChanged();
        int r = dimTable.getSelectedRow();
        Sequence s = (Sequence)dimTable.data.getValueAt(r, 2);
        Record record = (Record) s.get(row + 1);
        record.set(column, aValue);
      }
    };
    calcButton = new JButton();
    clearButton = new JButton();
    // Keeps listeners that fire during component setup from calling the abstract callbacks, which
    // would otherwise run before the subclass constructor has finished.
    updating = true;
    try {
      updating = true;
      initComponents();
      initAppearance();
    } finally {
      updating = false;
    }
  }

  /**
   * Returns false, with a message, when there are no rows or when the name column fails
   * verification. Each row's layer is then evaluated and checked against its name. Any exception
   * from that evaluation is not caught here and reaches the caller.
   */
  public boolean checkData() {
    if (dimTable.getRowCount() == 0) {
      JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("panelmsr.emptydim"));
      return false;
    }

    if (!dimTable.verifyColumnData(1, nameTitle))
      return false;

    for (int i = 0; i < dimTable.getRowCount(); i++) {
      Sequence h = GMMsr.calcHSeries(dimTable.data.getValueAt(i, 2));
      GMMsr.checkHSeries(h, (String)dimTable.data.getValueAt(i, 1));
    }

    return true;
  }

  /**
   * 维度或分层有变化
   */
  public abstract void dataChanged();
  
  
  /**
   * 维度有变化
   */
  public abstract void dimChanged();
  
  /**
   * 检查维度是否被引用
   */
  public abstract String isUsedDim(String dimName);
  
  /**
   * 取维度信息
   */
  public Dimension[] getDimensions() {
    // Commits any cell edit still in progress, so typed text is included in the result.
    dimTable.acceptText();
    
    int count = dimTable.getRowCount();
    Dimension[] dims = new Dimension[count];
    for (int i = 0; i < count; i++) {
      dims[i] = new Dimension();
      dims[i].setName((String) dimTable.data.getValueAt(i, 1));
      Object h = dimTable.data.getValueAt(i, 2);
      // A Sequence is marked as a series; anything else, including a string or null, is marked as
      // an expression.
      dims[i].setHObject(h instanceof Sequence ? seriesKind : expressionKind, h);
    }

    return dims;
  }

  private void initAppearance() {
    addButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_add.gif"));
    deleteButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_delete.gif"));
    upButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftup.gif"));
    downButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftdown.gif"));
    calcButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_exec.gif"));
    clearButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_clear.gif"));

    sizeButton(addButton);
    sizeButton(deleteButton);
    sizeButton(upButton);
    sizeButton(downButton);
    sizeButton(calcButton);
    sizeButton(clearButton);

    addButton.setToolTipText(messages.getMessage("public.add"));
    deleteButton.setToolTipText(messages.getMessage("public.delete"));
    upButton.setToolTipText(messages.getMessage("public.up"));
    downButton.setToolTipText(messages.getMessage("public.down"));
    calcButton.setToolTipText(messages.getMessage("panelmsr.calclayer"));
    clearButton.setToolTipText(messages.getMessage("panelmsr.clearlayer"));

    // Hiding the layer column only affects the view; model column 2 keeps the data.
    dimTable.setIndexCol(0);
    dimTable.setRowHeight(22);
    dimTable.getTableHeader().setReorderingAllowed(false);
    dimTable.setColumnVisible(layerTitle, false);
    valueTable.setStatic(true);
    expArea.setLineWrap(true);
    expArea.setEnabled(false);
    // Drop handler for the expression area. It works only while the area is enabled, which means a
    // row with a non-Sequence layer is focused. If the transfer data cannot be read, nothing
    // changes.
    DropTargetListener dtl = new DropTargetListener() {

      public void dragEnter(DropTargetDragEvent dtde) {
      }

      public void dragExit(DropTargetEvent dte) {
      }

      public void dragOver(DropTargetDragEvent dtde) {
      }

      public void drop(DropTargetDropEvent dtde) {
        if (!expArea.isEnabled())
          return;

        dimTable.acceptText();
        String name = null;
        String exp = null;
        try {
          TransferHConfig tc = (TransferHConfig) dtde.getTransferable().getTransferData(TransferableObject.objectFlavor);
          exp = tc.getExp();
          name = tc.getName();
        } catch (Exception e) {
          return;
        }

        int row = dimTable.getSelectedRow();
        if (row < 0)
          return;
        
        if (StringUtils.isValidString(name)) {
          boolean exist = false;
          for (int i = 0; i < dimTable.getRowCount(); i++) {
            if (dimTable.data.getValueAt(i, 1) != null && name.equals(dimTable.data.getValueAt(i, 1))) {
              exist = true;
              break;
            }
          }
  
          if (!exist) {
            Object old = dimTable.data.getValueAt(row, 1);
            if (StringUtils.isValidString(old)) {
              String oldName = (String) old;
              if (oldName.startsWith(dimPrefix) && oldName.length()>1) {
                oldName = oldName.substring(dimPrefix.length());
                try {
                  Integer.parseInt(oldName);
                  dimTable.data.setValueAt(name, row, 1);
                } catch (Exception e) {
                }
              }
            } else {
              dimTable.data.setValueAt(name, row, 1);
            }
          }
        }
        
        // The expression is applied whether or not the rename happened.
        dimTable.data.setValueAt(exp, row, 2);
        expArea.setText(exp);
        dataChanged();
        dimChanged();
      }

      public void dropActionChanged(DropTargetDragEvent dtde) {
      }

    };
    DropTarget dt = new DropTarget(expArea, dtl);
    expArea.setDropTarget(dt);

    // Drop handler for the dimension table. A dropped name that matches an existing row only
    // replaces that row's expression and selects it, firing dataChanged but not dimChanged.
    // Otherwise a new row is appended.
    dtl = new DropTargetListener() {
      public void dragEnter(DropTargetDragEvent dtde) {
      }

      public void dragExit(DropTargetEvent dte) {
      }

      public void dragOver(DropTargetDragEvent dtde) {
      }

      public void drop(DropTargetDropEvent dtde) {
        dimTable.acceptText();
        String name = null;
        String exp = null;
        try {
          TransferHConfig tc = (TransferHConfig) dtde.getTransferable().getTransferData(TransferableObject.objectFlavor);
          exp = tc.getExp();
          name = tc.getName();
        } catch (Exception e) {
          return;
        }

        //如果已经存在同名的，仅更新其值而不是增加一个新的
        for (int i = 0; i < dimTable.getRowCount(); i++) {
          Object temp = dimTable.data.getValueAt(i, 1);
          if (StringUtils.isValidString(temp) && temp.equals(name)) {
            dimTable.data.setValueAt(exp, i, 2);
            dimTable.setRowSelectionInterval(i, i);
            updateEditor(i);
            dataChanged();
            return;
          }
        }
        
        // Suppresses rowfocusChanged while the new row is filled and selected. The editor is then
        // refreshed explicitly once the flag is cleared.
        updating = true;
        int row = dimTable.addRow();
        if (!StringUtils.isValidString(name))
          name = GM.getTableUniqueName(dimTable, 1, dimPrefix);
        dimTable.data.setValueAt(name, row, 1);
        dimTable.data.setValueAt(exp, row, 2);
        dimTable.setRowSelectionInterval(row, row);
        updating = false;
        updateEditor(row);
        dataChanged();
        dimChanged();
      }

      public void dropActionChanged(DropTargetDragEvent dtde) {
      }
    };
    dt = new DropTarget(dimTable, dtl);
    dimTable.setDropTarget(dt);
    // Registering on the scroll pane as well lets drops over the empty viewport area below the
    // rows add a dimension too.
    dt = new DropTarget(dimScroll, dtl);
    dimScroll.setDropTarget(dt);
    
    // Two equal halves: the dimension list on the left and the editor cards on the right.
    this.setLayout(new GridLayout(1, 2));
    this.add(dimPanel);
    this.add(cardPanel);
  }

  /**
   * Pins each icon button to 22 by 22 pixels by setting its preferred, maximum and minimum sizes.
   */
  private void sizeButton(JButton b) {
    java.awt.Dimension d = new java.awt.Dimension(22, 22);
    b.setPreferredSize(d);
    b.setMaximumSize(d);
    b.setMinimumSize(d);
  }

  /**
   * Evaluates the expression text into a Sequence. On success it replaces the row's string layer
   * with that Sequence and switches to the constant card. A null result changes nothing. An
   * exception is shown to the user and leaves the row as it was.
   */
  void jBCalc_actionPerformed(ActionEvent e) {
    if (!expArea.isEnabled())
      return;

    int row = dimTable.getSelectedRow();
    if (row < 0)
      return;

    try {
      Sequence s = GMMsr.calcHSeries(expArea.getText());
      if (s != null) {
        valueTable.setValue(s, true);
        dimTable.data.setValueAt(s, row, 2);
        cardLayout.show(cardPanel, constCardName);
        dataChanged();
        dimChanged();
      }
    } catch (Exception ex) {
      GM.showException(ex);
      return;
    }
  }

  private final String constCardName;
  private final String expCardName;
  private final String dimPrefix = "d";

  /**
   * Turns a constant layer back into an empty, editable expression. It refuses when isUsedDim
   * returns a matrix name. It fires dataChanged only.
   */
  void jBClear_actionPerformed(ActionEvent e) {
    int row = dimTable.getSelectedRow();
    if (row < 0)
      return;
    String dimName = (String)dimTable.data.getValueAt(row, 1);
    String mtxName = isUsedDim(dimName);
    if (mtxName!=null) {
      JOptionPane.showMessageDialog(GV.appFrame, "该维度被矩阵："+mtxName+"引用，无法清空！");
      return;
    }
    dimTable.data.setValueAt(null, row, 2);
    cardLayout.show(cardPanel, expCardName);
    expArea.setText(null);
    expArea.setEnabled(true);
    dataChanged();
  }

  /**
   * Appends a row with a unique prefixed name, regardless of the current selection.
   */
  void jBDimAdd_actionPerformed(ActionEvent e) {
    int r = dimTable.addRow();
    String newName = GM.getTableUniqueName(dimTable, 1, dimPrefix);
    dimTable.data.setValueAt(newName, r, 1);
    dataChanged();
    dimChanged();
  }

  /**
   * Every selected row is checked first. If any one of them is referenced, the whole deletion is
   * cancelled and no row is removed.
   */
  void jBDimDel_actionPerformed(ActionEvent e) {
    int row = dimTable.getSelectedRow();
    if (row < 0)
      return;
    int[] rows = dimTable.getSelectedRows();
    for (int i = 0; i < rows.length; i++) {
      String dimName = (String)dimTable.data.getValueAt(rows[i], 1);
      String mtxName = isUsedDim(dimName);
      if (mtxName!=null) {
        JOptionPane.showMessageDialog(GV.appFrame, "该维度被矩阵："+mtxName+"引用，无法删除！");
        return;
      }
    }
    // Callbacks fire only when the table reports that rows were actually deleted.
    if (dimTable.deleteSelectedRows()) {
      dataChanged();
      dimChanged();
    }
  }

  void jBDimDown_actionPerformed(ActionEvent e) {
    if (updating)
      return;

    int row = dimTable.getSelectedRow();
    // No selection or the last row is a no-op, since there is nothing below to swap with.
    if (row < 0 || row == dimTable.getRowCount() - 1)
      return;

    dimTable.shiftRowDown(row);
    dataChanged();
    dimChanged();
  }

  void jBDimUp_actionPerformed(ActionEvent e) {
    if (updating)
      return;

    int row = dimTable.getSelectedRow();
    // row < 1 covers both no selection (-1) and the first row.
    if (row < 1)
      return;

    dimTable.shiftRowUp(row);
    dataChanged();
    dimChanged();
  }

  /**
   * Wires each button and the expression area to its adapter, then lays out the dimension list and
   * the two editor cards.
   */
  private void initComponents() {
    addButton.addActionListener(new PanelGDimMtxg_jBDimAdd_actionAdapter(this));
    deleteButton.addActionListener(new PanelGDimMtxg_jBDimDel_actionAdapter(this));
    dimPanel.setLayout(new GridBagLayout());
    expArea.addKeyListener(new PanelGDimMtxg_textExp_keyAdapter(this));
    calcButton.addActionListener(new PanelGDimMtxg_jBCalc_actionAdapter(this));
    clearButton.addActionListener(new PanelGDimMtxg_jBClear_actionAdapter(this));
    upButton.addActionListener(new PanelGDimMtxg_jBDimUp_actionAdapter(this));
    downButton.addActionListener(new PanelGDimMtxg_jBDimDown_actionAdapter(this));
    dimPanel.add(dimLabel, GM.getGBC(1, 1, true));
    dimPanel.add(addButton, GM.getGBC(1, 2));
    dimPanel.add(deleteButton, GM.getGBC(1, 3));
    dimPanel.add(upButton, GM.getGBC(1, 4));
    dimPanel.add(downButton, GM.getGBC(1, 5));
    GridBagConstraints gbc = GM.getGBC(2, 1, true, true);
    // Spans the five components placed in the first row: the label and four buttons.
    gbc.gridwidth = 5;
    dimPanel.add(dimScroll, gbc);
    cardPanel.setLayout(cardLayout);
    JPanel panelExp = new JPanel();
    panelExp.setLayout(new GridBagLayout());
    panelExp.add(new JLabel(messages.getMessage("panelmsr.layerexp")), GM.getGBC(1, 1, true));
    panelExp.add(calcButton, GM.getGBC(1, 2));
    gbc = GM.getGBC(2, 1, true, true);
    gbc.gridwidth = 2;
    panelExp.add(new JScrollPane(expArea), gbc);
    // Cards are registered under the localized names that cardLayout.show uses later, so the two
    // must stay identical.
    cardPanel.add(expCardName, panelExp);
    JPanel panelConst = new JPanel();
    panelConst.setLayout(new GridBagLayout());
    panelConst.add(new JLabel(messages.getMessage("panelmsr.layer")), GM.getGBC(1, 1, true));
    panelConst.add(clearButton, GM.getGBC(1, 2));
    gbc = GM.getGBC(2, 1, true, true);
    gbc.gridwidth = 2;
    panelConst.add(new JScrollPane(valueTable), gbc);
    cardPanel.add(constCardName, panelConst);
  }

  /**
   * Replaces all rows with the given dimensions. Null leaves the table empty with no selection and
   * no editor refresh. The updating flag suppresses callbacks during the fill. No change callback
   * fires, so loading is not reported as an edit.
   */
  public void setDimensions(Dimension[] dims) {
    dimTable.acceptText();
    dimTable.removeAllRows();
    if (dims == null) {
      return;
    }

    updating = true;
    for (int i = 0; i < dims.length; i++) {
      dimTable.addRow();
      dimTable.data.setValueAt(dims[i].getName(), i, 1);
      dimTable.data.setValueAt(dims[i].getHObject(), i, 2);
    }
    updating = false;
    // With at least one row, the first row is selected and its editor shown; an empty array leaves
    // the editor as it was.
    if (dims.length > 0) {
      dimTable.setRowSelectionInterval(0, 0);
      updateEditor(0);
    }
  }

  /**
   * Chooses the card for a row. A negative row shows a blank, disabled expression area. A Sequence
   * shows the constant table. Any other value shows the expression card, enabled, with the string
   * or empty text.
   */
  private void updateEditor(int row) {
    if (updating)
      return;
    
    if (row < 0) {
      cardLayout.show(cardPanel, expCardName);
      expArea.setText(null);
      expArea.setEnabled(false);
    } else {
      Object h = dimTable.data.getValueAt(row, 2);
      if (h instanceof Sequence) {
        valueTable.setValue(h, true);
        cardLayout.show(cardPanel, constCardName);
      } else {
        if (StringUtils.isValidString(h))
          expArea.setText((String)h);
        else {
          expArea.setText("");
        }
        cardLayout.show(cardPanel, expCardName);
        expArea.setEnabled(true);
      }  
    }
  }

  /**
   * Stores the expression text on every key release. It skips only when the stored layer is a
   * valid string equal to the text. Otherwise the text replaces the layer and both callbacks fire.
   */
  void textExp_keyReleased(KeyEvent e) {
    int row = dimTable.getSelectedRow();
    if (row < 0)
      return;
    
    Object old = dimTable.data.getValueAt(row, 2);
    if (StringUtils.isValidString(old) && old.equals(expArea.getText()))
        return;
    
    dimTable.data.setValueAt(expArea.getText(), row, 2);
    dataChanged();
    dimChanged();
  }

}
