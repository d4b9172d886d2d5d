/*
 * Base for modal dialogs with OK and Cancel stacked on the right. getOption stays CANCEL_OPTION
 * unless OK is pressed and the subclass's verify returns true. Every way out, whether OK, Cancel
 * or the window's close box, goes through close, which records the window size before disposing.
 */
package com.valtavan.ide.msr.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.msr.resources.IdeMsrMessage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * MSR的模态对话框：确定、取消按钮竖排在右侧；确定时先verify，通过后getOption为OK_OPTION。
 * 关闭时记下窗口大小
 */
abstract class DialogMsrBase extends JDialog {
  /**
   * These fields are package-visible so subclasses can reuse the messages and place extra buttons
   * next to these two.
   */
  MessageManager mm = IdeMsrMessage.get();
  JButton jBOK = new JButton();
  JButton jBCancel = new JButton();
  private int option = JOptionPane.CANCEL_OPTION;

  DialogMsrBase(String title) {
    super(GV.appFrame, title, true);
    JPanel panelButtons = new JPanel(new VerticalFlowLayout());
    jBOK.setText(mm.getMessage("button.ok"));
    jBOK.setMnemonic('O');
    jBOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (!verify()) return;
        option = JOptionPane.OK_OPTION;
        close();
      }
    });
    jBCancel.setText(mm.getMessage("button.cancel"));
    jBCancel.setMnemonic('C');
    jBCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Cancel leaves option at CANCEL_OPTION, since only the OK handler changes it.
        close();
      }
    });
    panelButtons.add(jBOK);
    panelButtons.add(jBCancel);
    getContentPane().add(panelButtons, BorderLayout.EAST);
    // The default close action is turned off so the window listener below sends closing through
    // close and the size is still recorded.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
      }
    });
    GM.setDialogDefaultButton(this, jBOK, jBCancel);
  }

  /**
   * 按确定时检查输入，不合格时自己提示并返回false，对话框不关闭
   */
  boolean verify() {
    return true;
  }

  void close() {
    GM.setWindowDimension(this);
    dispose();
  }

  public int getOption() {
    return option;
  }
}
