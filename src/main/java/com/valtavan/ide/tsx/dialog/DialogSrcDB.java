/*
 * Modal dialog that wraps a PanelSrcDB, built with the caller's Context, together with a checkbox
 * that asks for the data to be retrieved again at once. setExp and getExp pass the source
 * expression straight to and from the panel. The dialog does not check the expression on OK. The
 * caller shows the dialog, then reads getOption, getExp and isRecalc.
 */
package com.valtavan.ide.tsx.dialog;

import com.valtavan.dm.Context;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.tsx.base.PanelSrcDB;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 定义表网格的数据源：SQL语句或空间中的字典表，可选确定后马上重新取数
 */
public class DialogSrcDB extends JDialog {
  private PanelSrcDB panelSrc;
  private JCheckBox checkRecalc = new JCheckBox("Retrieve the data again now");
  private JButton buttonOK = new JButton("OK");
  private JButton buttonCancel = new JButton("Cancel");
  /**
   * Stays -1 after Cancel or window close; OK sets it to 0.
   */
  private int option = JOptionPane.CLOSED_OPTION;

  /**
   * @param ctx 计算数据源表达式的上下文
   */
  public DialogSrcDB(Context ctx) {
    super(GV.appFrame, "Data source", true);
    panelSrc = new PanelSrcDB(ctx);
    // The recalc checkbox sits to the left of OK and Cancel in a single south row.
    JPanel south = new JPanel(new BorderLayout());
    south.add(checkRecalc, BorderLayout.WEST);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(buttonOK);
    buttons.add(buttonCancel);
    south.add(buttons, BorderLayout.EAST);
    getContentPane().add(panelSrc, BorderLayout.CENTER);
    getContentPane().add(south, BorderLayout.SOUTH);

    buttonOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // OK only records the choice; whatever the panel holds at that moment is what getExp
        // returns.
        option = JOptionPane.OK_OPTION;
        close();
      }
    });
    buttonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });
    // Closing the window goes through close just like Cancel, leaving option at CLOSED_OPTION.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
      }
    });
    setSize(500, 360);
    GM.centerWindow(this);
    GM.setDialogDefaultButton(this, buttonOK, buttonCancel);
  }

  private void close() {
    GM.setWindowDimension(this);
    dispose();
  }

  public int getOption() {
    return option;
  }

  /**
   * @param exp SQL语句(String)或字典表(DictSeriesConfig)
   */
  public void setExp(Object exp) {
    panelSrc.setExp(exp);
  }

  /**
   * Asks the panel on each call rather than returning a value saved at OK.
   */
  public Object getExp() {
    return panelSrc.getExp();
  }

  public void setRecalc(boolean recalc) {
    checkRecalc.setSelected(recalc);
  }

  public boolean isRecalc() {
    return checkRecalc.isSelected();
  }
}
