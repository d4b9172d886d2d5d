/*
 * Modal dialog that collects a row condition and a keep-or-reverse flag for filtering or for
 * conditional delete on a table grid. The caller fills it with setFilter and setReverse and shows
 * it. When getOption is OK_OPTION, the caller reads getFilter and isReverse. The dialog itself
 * does not apply the condition or check its text. The "..." button opens the condition editor from
 * GMTsx with the table's field names and writes its result back into the text field.
 */
package com.valtavan.ide.tsx.dialog;

import com.valtavan.dm.Table;
import com.valtavan.dm.Where;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.tsx.GMTsx;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 过滤或按条件删除表网格的行：输入条件表达式，"..."打开条件编辑对话框；
 * 选中"保留"时满足条件的行留下(显示或不删除)，否则不满足的留下
 */
public class DialogFilter extends JDialog {
  private Table table;
  private JTextField textFilter = new JTextField();
  private JCheckBox checkReverse = new JCheckBox();
  private JButton buttonExp = new JButton("...");
  private JButton buttonOK = new JButton("OK");
  private JButton buttonCancel = new JButton("Cancel");
  /**
   * Stays -1 after Cancel or window close; OK sets it to 0.
   */
  private int option = JOptionPane.CLOSED_OPTION;

  /**
   * @param table 条件中的列来自它
   * @param isFilter true为过滤，false为按条件删除
   */
  public DialogFilter(Table table, boolean isFilter) {
    // isFilter only chooses the title and the checkbox wording; the two modes behave the same in
    // all other respects.
    super(GV.appFrame, isFilter ? "Filter" : "Conditional delete", true);
    this.table = table;
    checkReverse.setText(isFilter ? "Show the rows that meet the condition, else the others"
        : "Keep the rows that meet the condition, else delete them");
    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(new JLabel("Condition"), GM.getGBC(1, 1));
    panel.add(textFilter, GM.getGBC(1, 2, true));
    panel.add(buttonExp, GM.getGBC(1, 3));
    // The checkbox takes row 2 and spans the three grid columns of row 1: label, text field and
    // button.
    GridBagConstraints gbc = GM.getGBC(2, 1, true);
    gbc.gridwidth = 3;
    panel.add(checkReverse, gbc);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(buttonOK);
    buttons.add(buttonCancel);
    getContentPane().add(panel, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);

    buttonExp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        editCondition();
      }
    });
    buttonOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // OK does no validation, so any text, including an empty one, is what getFilter returns.
        option = JOptionPane.OK_OPTION;
        close();
      }
    });
    buttonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });
    // Closing the window goes through close just like Cancel, so the size is saved and option
    // stays CLOSED_OPTION.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
      }
    });
    setSize(460, 140);
    GM.centerWindow(this);
    GM.setDialogDefaultButton(this, buttonOK, buttonCancel);
  }

  /**
   * The condition dialog returns Boolean.FALSE on cancel, a Where from the row dialog or a String
   * from the free dialog; a Where is kept as its expression text.
   */
  private void editCondition() {
    // Without a table or a data structure the editor gets an empty column list, not null.
    String[] cols = table == null || table.dataStruct() == null ? new String[0]
        : table.dataStruct().getAllFieldNames();
    Object exp = GMTsx.dialogRQExpFilter(textFilter.getText(), table, cols);
    if (exp instanceof Where) {
      // getExpress may throw; the exception is shown and the text field keeps its previous value.
      try {
        textFilter.setText(((Where) exp).getExpress());
      } catch (Exception ex) {
        GM.showException(ex);
      }
    } else if (exp instanceof String) {
      // A String result replaces the text as it stands. Any other result, such as Boolean.FALSE on
      // cancel, leaves the field unchanged.
      textFilter.setText((String) exp);
    }
  }

  private void close() {
    GM.setWindowDimension(this);
    dispose();
  }

  public int getOption() {
    return option;
  }

  public void setFilter(String filter) {
    textFilter.setText(filter);
  }

  public String getFilter() {
    return textFilter.getText();
  }

  public void setReverse(boolean reverse) {
    checkReverse.setSelected(reverse);
  }

  public boolean isReverse() {
    return checkReverse.isSelected();
  }
}
