/*
 * Builds the parameter page for an SQL or stored-procedure source: a parameter table,
 * add/delete/move buttons above it, and fields for the begin row, end row and listener class below
 * it. The isProc flag is fixed at construction. It decides both the table's column count (five for
 * procedures, three otherwise) and the shape of each new row, so the two must stay in step. The
 * table and text fields are public for the owning dialog to read and fill. The buttons reach the
 * jb*Clicked methods through adapter objects that are given this panel.
 */
package com.valtavan.ide.dwx.base;

import com.valtavan.cellset.series.ProcSeriesConfig;
import com.valtavan.common.MessageManager;
import com.valtavan.common.Types;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.dwx.resources.IdeDwxMessage;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * SQL或存储过程数据源的参数页：参数表(序号、表达式、类型，存储过程还有模式和输出名)，
 * 取数的起止行和监听类
 */
public class JLayeredPaneParameter extends JLayeredPane {
  /** 参数表：0序号，1表达式，2类型，3模式，4输出名 */
  public JTableEx paramTable;
  public JTextField jTFBeginRow = new JTextField();
  public JTextField jTFEndRow = new JTextField();
  public JTextField jTFClassListener = new JTextField();
  private JButton jbAdd = new JButton();
  private JButton jbDel = new JButton();
  private JButton jbShiftUp = new JButton();
  private JButton jbShiftDown = new JButton();
  private boolean isProc;

  /**
   * @param isProc 是否存储过程，存储过程的参数有模式和输出名
   */
  public JLayeredPaneParameter(boolean isProc) {
    this.isProc = isProc;
    // Any failure while building is shown to the user, and the panel is kept even if only some
    // components were added.
    try {
      initComponents();
    } catch (Exception e) {
      GM.showException(e);
    }
  }

  private void initComponents() throws Exception {
    MessageManager mm = IdeDwxMessage.get();
    String[] titles = isProc
        ? new String[] {mm.getMessage("paramtable.index"), mm.getMessage("paramtable.exp"),
            mm.getMessage("paramtable.type"), mm.getMessage("paramtable.mode"),
            mm.getMessage("paramtable.outname")}
        : new String[] {mm.getMessage("paramtable.index"), mm.getMessage("paramtable.exp"),
            mm.getMessage("paramtable.type")};
    paramTable = new JTableEx(titles);
    paramTable.setIndexCol(0);
    Vector codes = new Vector(), disps = new Vector();
    MessageManager cm = IdeCommonMessage.get();
    // Each byte code from DT_DEFAULT to DT_STRING inclusive becomes a choice in the type column,
    // labelled by the common message "datatype." plus the code.
    for (byte t = Types.DT_DEFAULT; t <= Types.DT_STRING; t++) {
      codes.add(new Byte(t));
      disps.add(cm.getMessage("datatype." + t));
    }
    // Column 2 is the type column; column 3, which exists only for procedures, holds the mode.
    paramTable.setColumnDropDown(2, codes, disps);
    if (isProc) {
      Vector modes = new Vector(), modeDisps = new Vector();
      modes.add(new Byte(ProcSeriesConfig.MODE_IN));
      modes.add(new Byte(ProcSeriesConfig.MODE_OUT));
      modes.add(new Byte(ProcSeriesConfig.MODE_INOUT));
      // The mode labels are fixed text listed in the same order as the codes, so each code lines
      // up with its label by position.
      modeDisps.add("IN");
      modeDisps.add("OUT");
      modeDisps.add("INOUT");
      paramTable.setColumnDropDown(3, modes, modeDisps);
    }

    jbAdd.setIcon(GM.getImageIcon(GC.PATH_RESOURCES + "b_add.gif"));
    jbAdd.setToolTipText(mm.getMessage("paramtable.add"));
    jbAdd.addActionListener(new JLayeredPaneParameter_jbAdd_actionAdapter(this));
    jbDel.setIcon(GM.getImageIcon(GC.PATH_RESOURCES + "b_delete.gif"));
    jbDel.setToolTipText(mm.getMessage("paramtable.delete"));
    jbDel.addActionListener(new JLayeredPaneParameter_jbDel_actionAdapter(this));
    jbShiftUp.setIcon(GM.getImageIcon(GC.PATH_RESOURCES + "m_shiftup.gif"));
    jbShiftUp.setToolTipText(mm.getMessage("paramtable.shiftup"));
    jbShiftUp.addActionListener(new JLayeredPaneParameter_jbShiftUp_actionAdapter(this));
    jbShiftDown.setIcon(GM.getImageIcon(GC.PATH_RESOURCES + "m_shiftdown.gif"));
    jbShiftDown.setToolTipText(mm.getMessage("paramtable.shiftdown"));
    jbShiftDown.addActionListener(new JLayeredPaneParameter_jbShiftDown_actionAdapter(this));

    JPanel buttons = new JPanel();
    buttons.add(jbAdd);
    buttons.add(jbDel);
    buttons.add(jbShiftUp);
    buttons.add(jbShiftDown);
    JPanel fields = new JPanel(new GridBagLayout());
    fields.add(new JLabel(mm.getMessage("paramtable.beginrow")), GM.getGBC(1, 1));
    fields.add(jTFBeginRow, GM.getGBC(1, 2, true));
    fields.add(new JLabel(mm.getMessage("paramtable.endrow")), GM.getGBC(1, 3));
    fields.add(jTFEndRow, GM.getGBC(1, 4, true));
    fields.add(new JLabel(mm.getMessage("paramtable.listener")), GM.getGBC(2, 1));
    java.awt.GridBagConstraints gbc = GM.getGBC(2, 2, true);
    // The listener field spans three grid cells.
    gbc.gridwidth = 3;
    fields.add(jTFClassListener, gbc);

    setLayout(new BorderLayout());
    add(buttons, BorderLayout.NORTH);
    add(new JScrollPane(paramTable), BorderLayout.CENTER);
    add(fields, BorderLayout.SOUTH);
  }

  /**
   * 增加一个参数，缺省类型为不指定，存储过程缺省为输入参数
   */
  void jbAddClicked(ActionEvent e) {
    // Each handler calls acceptText on the table before it changes any rows.
    paramTable.acceptText();
    // A new row starts with an empty index and expression and the default type; for procedures it
    // also gets IN mode and no output name. The array length must match the table's column count.
    int row = isProc
        ? paramTable.addRow(new Object[] {null, null, new Byte(Types.DT_DEFAULT),
            new Byte(ProcSeriesConfig.MODE_IN), null})
        : paramTable.addRow(new Object[] {null, null, new Byte(Types.DT_DEFAULT)});
    // addRow returns the new row's index, which is then selected so the user can fill it in.
    paramTable.selectRow(row);
  }

  void jbDelClicked(ActionEvent e) {
    paramTable.acceptText();
    paramTable.deleteSelectedRows();
  }

  void jbShiftUpClicked(ActionEvent e) {
    paramTable.acceptText();
    paramTable.shiftUp();
  }

  void jbShiftDownClicked(ActionEvent e) {
    paramTable.acceptText();
    paramTable.shiftDown();
  }
}
