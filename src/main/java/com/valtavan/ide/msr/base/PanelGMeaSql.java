/*
 * Edits the measures of a member matrix in a table with one row per measure: a title, an optional
 * source expression, a checkbox for each calculation type and a count of decimal digits. Rows are
 * filled by setMeasures and then by setMtxMapTable, which adds expressions to the rows already
 * made. Results are read back by getMeasures and getMtxMapTable, which both follow row order, so
 * row i of one matches row i of the other. checkData should pass before reading; it requires a
 * non-empty table, valid titles that differ from other matrices' titles, an expression when
 * withExp is set, and at least one calculation per row.
 */
package com.valtavan.ide.msr.base;

import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtxg.Measure;
import com.valtavan.olap.mtxg.MtxMapTable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 成员矩阵的度量：标题、取自源表的字段或表达式、聚合运算类型(计数、求和、平方和、最小值、最大值)和小数位数。
 * 数据库矩阵的度量的表达式按行依次放在映射表的measureExps中
 */
public class PanelGMeaSql extends JPanel {
  private static final long serialVersionUID = 1L;

  private final byte colTitle = 1;
  private final byte colExp = 2;
  /** 运算类型列从colCalc开始，与CALC_TYPES依次对应，列名为panelgmeasql.calcnames中逗号分隔的各项 */
  private final byte colCalc = 3;
  /**
   * Calculation type codes for checkbox columns colCalc to colCalc+4, in this order. colDigits is
   * computed as colCalc + 5, so adding or removing a type means changing that offset and the
   * calcnames message together.
   */
  private static final byte[] CALC_TYPES = {0, 1, 2, 62, 63};
  private final byte colDigits = colCalc + 5;

  private MessageManager mm = IdeMsrMessage.get();
  private final String titleName = mm.getMessage("panelgmeasql.title");
  /**
   * Column 0 is the index column set in the constructor. With five calculation names the digits
   * header ends up as column 8, matching colDigits.
   */
  private JTableEx table = new JTableEx(mm.getMessage("panelmsr.index") + "," + titleName + ","
      + mm.getMessage("panelmsr.exp") + "," + mm.getMessage("panelgmeasql.calcnames") + ","
      + mm.getMessage("panelgmeasql.digits"));
  /**
   * Titles used by the group's other matrices. They are replaced by setExistMeasureTitles and
   * checked by checkData; the list is empty by default, so no title is rejected until it is set.
   */
  private Vector existTitles = new Vector();
  /** 度量是否取自源表的表达式；序表矩阵和物理矩阵的度量没有表达式 */
  private boolean withExp;

  public PanelGMeaSql() {
    this(true);
  }

  public PanelGMeaSql(boolean withExp) {
    this.withExp = withExp;
    // The expression column is only hidden, not removed, so column indexes stay the same and
    // colCalc and colDigits still address the right cells.
    if (!withExp) table.setColumnVisible(mm.getMessage("panelmsr.exp"), false);
    table.setIndexCol(0);
    table.setRowHeight(22);
    table.getTableHeader().setReorderingAllowed(false);
    for (int i = 0; i < CALC_TYPES.length; i++) {
      table.setColumnCheckBox(colCalc + i);
      table.setColumnWidth(colCalc + i, 50);
    }
    table.setColumnWidth(colDigits, 60);

    JButton add = new JButton(GM.getImageIcon("/com/valtavan/ide/common/resources/b_add.gif"));
    JButton del = new JButton(GM.getImageIcon("/com/valtavan/ide/common/resources/b_delete.gif"));
    add.setToolTipText(mm.getMessage("public.add"));
    del.setToolTipText(mm.getMessage("public.delete"));
    java.awt.Dimension d = new java.awt.Dimension(22, 22);
    add.setPreferredSize(d);
    del.setPreferredSize(d);
    add.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A new row gets a title from GM.getTableUniqueName with the prefix m, has the second
        // calculation box (type 1) ticked and has zero digits, so it passes the calculation check
        // in checkData without further edits.
        int r = table.addRow();
        table.data.setValueAt(GM.getTableUniqueName(table, colTitle, "m"), r, colTitle);
        table.data.setValueAt(Boolean.TRUE, r, colCalc + 1);
        table.data.setValueAt(new Integer(0), r, colDigits);
      }
    });
    del.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        table.deleteSelectedRows();
      }
    });
    setLayout(new GridBagLayout());
    add(new JLabel(mm.getMessage("sheetmsr.measure")), GM.getGBC(1, 1, true));
    add(add, GM.getGBC(1, 2));
    add(del, GM.getGBC(1, 3));
    GridBagConstraints gbc = GM.getGBC(2, 1, true, true);
    gbc.gridwidth = 3;
    add(new JScrollPane(table), gbc);
  }

  /**
   * 源表的字段，表达式列从中选取，也可以输入
   */
  public void setColumns(Vector v) {
    Vector cols = v == null ? new Vector() : v;
    table.setColumnDropDown(colExp, cols, cols, true);
  }

  /**
   * 矩阵组中其它矩阵的度量标题，本矩阵的度量不能与它们同名
   */
  public void setExistMeasureTitles(Vector titles) {
    existTitles = titles == null ? new Vector() : titles;
  }

  public boolean checkData() {
    // Commits any cell still being edited so the checks below see the typed value. The methods
    // that read or fill the table below start with the same call.
    table.acceptText();
    if (table.getRowCount() == 0) {
      JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("panelgmeasql.empty"));
      return false;
    }
    if (!table.verifyColumnData(colTitle, titleName)) return false;
    // Rows are checked in order, and the first failing row is selected before its message is
    // shown, so the user sees one problem at a time. This loop compares each title against the
    // titles of the other matrices.
    for (int i = 0; i < table.getRowCount(); i++) {
      String title = (String) table.data.getValueAt(i, colTitle);
      if (existTitles.contains(title)) {
        table.selectRow(i);
        JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("panelgmeasql.existtitle", title));
        return false;
      }
      // Row numbers in the message are 1-based, so row index 0 is reported as 1.
      if (withExp && !StringUtils.isValidString(table.data.getValueAt(i, colExp))) {
        table.selectRow(i);
        JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("panelmsr.emptymapfield", (i + 1) + ""));
        return false;
      }
      if (getCalcTypes(i).length == 0) {
        table.selectRow(i);
        JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("panelgmeasql.nocalc", title));
        return false;
      }
    }
    return true;
  }

  /**
   * Collects the codes of ticked boxes, in CALC_TYPES order, into a scratch array and then trims
   * it to the number found. Only Boolean.TRUE counts, so an empty cell is unticked. For example,
   * ticks in columns 3 and 6 give {0, 62}; no ticks give an empty array, which checkData rejects.
   */
  private byte[] getCalcTypes(int row) {
    int count = 0;
    byte[] types = new byte[CALC_TYPES.length];
    for (int i = 0; i < CALC_TYPES.length; i++) {
      if (Boolean.TRUE.equals(table.data.getValueAt(row, colCalc + i))) types[count++] = CALC_TYPES[i];
    }
    byte[] result = new byte[count];
    System.arraycopy(types, 0, result, 0, count);
    return result;
  }

  public Measure[] getMeasures() {
    table.acceptText();
    Measure[] meas = new Measure[table.getRowCount()];
    // Only the title, calculation types and digits are copied here; expressions are written
    // separately by getMtxMapTable.
    for (int i = 0; i < meas.length; i++) {
      meas[i] = new Measure();
      meas[i].setTitle((String) table.data.getValueAt(i, colTitle));
      meas[i].setCalcTypes(getCalcTypes(i));
      // The digit cell may hold an Integer or typed text, so it is parsed through its string form.
      // Anything that is not a byte, such as a blank, null (which becomes the text null) or 300,
      // falls back to 0 digits.
      Object digits = table.data.getValueAt(i, colDigits);
      try {
        meas[i].setDecimalPrecision(Byte.parseByte(String.valueOf(digits).trim()));
      } catch (NumberFormatException e) {
        meas[i].setDecimalPrecision((byte) 0);
      }
    }
    return meas;
  }

  public void setMeasures(Measure[] meas) {
    table.acceptText();
    // Old rows are cleared first, so a null array leaves the table empty.
    table.removeAllRows();
    if (meas == null) return;
    for (int i = 0; i < meas.length; i++) {
      int r = table.addRow();
      table.data.setValueAt(meas[i].getTitle(), r, colTitle);
      // calcs is a bit mask with bit n set for calculation type n, and each box is ticked when its
      // type's bit is set. Type 63 uses the sign bit, which the nonzero test still handles: calcs
      // with only bit 63 set is negative, yet it ticks the last box.
      long calcs = meas[i].getCalcs();
      for (int c = 0; c < CALC_TYPES.length; c++) {
        table.data.setValueAt(Boolean.valueOf((calcs & (1L << CALC_TYPES[c])) != 0), r, colCalc + c);
      }
      table.data.setValueAt(new Integer(meas[i].getDecimalPrecision()), r, colDigits);
    }
  }

  /**
   * 把各度量的表达式写入映射表
   */
  public void getMtxMapTable(MtxMapTable map) {
    table.acceptText();
    // One expression per row, in row order, taken as whatever the cell holds, so the array lines
    // up with the measures returned by getMeasures.
    String[] exps = new String[table.getRowCount()];
    for (int i = 0; i < exps.length; i++) {
      exps[i] = (String) table.data.getValueAt(i, colExp);
    }
    map.setMeasureExps(exps);
  }

  /**
   * 按行填入映射表中的度量表达式，先setMeasures
   */
  public void setMtxMapTable(MtxMapTable map) {
    if (map == null || map.getMeasureExps() == null) return;
    String[] exps = map.getMeasureExps();
    // Stops at the shorter of the two lengths. With 3 stored expressions and 2 rows, only the
    // first two expressions are used; with more rows than expressions, the extra rows keep their
    // cells.
    for (int i = 0; i < exps.length && i < table.getRowCount(); i++) {
      table.data.setValueAt(exps[i], i, colExp);
    }
  }
}
