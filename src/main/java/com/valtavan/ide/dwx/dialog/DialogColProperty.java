/*
 * Edits one column's width, visibility and notes in a modal dialog. A caller loads the current
 * values from a ColCell with setProperty, shows the dialog, then reads getOption, and uses
 * getProperty only when that is OK_OPTION; getProperty packs the three control values into a
 * byte-keyed map. The OK button, the Cancel button and the close box all go through close, which
 * records the choice, saves the window size and disposes.
 */
package com.valtavan.ide.dwx.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.cellset.datalist.ColCell;
import com.valtavan.common.ByteMap;
import com.valtavan.common.IByteMap;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;

import java.awt.BorderLayout;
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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * 列属性：宽度、是否可见、注释
 */
public class DialogColProperty extends JDialog {
  /**
   * Width runs from 0 to 10000 in steps of 1. The spinner holds a Double, so getProperty narrows
   * it to float.
   */
  JSpinner jSPWidth = new JSpinner(new SpinnerNumberModel(1.0, 0f, 10000f, 1.0));
  JCheckBox jCBVisible = new JCheckBox();
  JTextField textNotes = new JTextField();
  JButton jBOK = new JButton();
  JButton jBCancel = new JButton();

  /**
   * Stays CANCEL_OPTION unless OK is pressed, so closing the window counts as a cancel.
   */
  private int option = JOptionPane.CANCEL_OPTION;

  public DialogColProperty() {
    super(GV.appFrame, "列属性编辑", true);
    try {
      jbInit();
      setSize(360, 140);
      GM.centerWindow(this);
      GM.setDialogDefaultButton(this, jBOK, jBCancel);
    } catch (Exception e) {
      GM.showException(e);
    }
  }

  public int getOption() {
    return option;
  }

  /**
   * Keys 11 to 13 hold width, visible and notes, the column keys of AtomicCell.
   */
  public IByteMap getProperty() {
    IByteMap bm = new ByteMap();
    bm.put((byte) 11, new Float(((Number) jSPWidth.getValue()).floatValue()));
    bm.put((byte) 12, new Boolean(jCBVisible.isSelected()));
    bm.put((byte) 13, textNotes.getText());
    return bm;
  }

  public void setProperty(ColCell cc) {
    // The width is boxed as a Double to match the number type of the spinner model.
    jSPWidth.setValue(new Double(cc.getWidth()));
    jCBVisible.setSelected(cc.isVisible());
    textNotes.setText(cc.getNotes());
  }

  /**
   * The option is stored before dispose, so getOption already returns the chosen button when the
   * modal show returns.
   */
  private void close(int option) {
    this.option = option;
    GM.setWindowDimension(this);
    dispose();
  }

  private void jbInit() throws Exception {
    JPanel pContent = new JPanel(new GridBagLayout());
    JPanel pButton = new JPanel(new VerticalFlowLayout());
    jCBVisible.setText("是否可见");
    jBOK.setText("确定(O)");
    jBOK.setMnemonic('O');
    jBOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close(JOptionPane.OK_OPTION);
      }
    });
    jBCancel.setText("取消(C)");
    jBCancel.setMnemonic('C');
    jBCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close(JOptionPane.CANCEL_OPTION);
      }
    });
    // The close box goes through the listener below instead of the default hide. It therefore
    // counts as a cancel, and the window size is still saved.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close(JOptionPane.CANCEL_OPTION);
      }
    });
    pButton.add(jBOK);
    pButton.add(jBCancel);
    pContent.add(new JLabel("宽度"), GM.getGBC(1, 1));
    pContent.add(jSPWidth, GM.getGBC(1, 2, true));
    pContent.add(new JLabel("注释"), GM.getGBC(2, 1));
    pContent.add(textNotes, GM.getGBC(2, 2, true));
    GridBagConstraints gbc = GM.getGBC(3, 1, true);
    gbc.gridwidth = 2;
    pContent.add(jCBVisible, gbc);
    pContent.add(new JPanel(), GM.getGBC(4, 1, false, true));
    getContentPane().add(pContent, BorderLayout.CENTER);
    getContentPane().add(pButton, BorderLayout.EAST);
  }
}
