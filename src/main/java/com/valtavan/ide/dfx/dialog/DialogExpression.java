/*
 * Modal dialog for one cell's expression: setExp fills the text area and builds two lists from the
 * cellset, one entry per non-empty cell written as its ID, a colon and its expression, and one per
 * parameter name. A double-click on either list puts that name into the text at the caret. OK sets
 * the option and closes; Cancel or closing the window leaves CANCEL_OPTION, so callers check
 * getOption before reading getExp.
 */
package com.valtavan.ide.dfx.dialog;

import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.ParamList;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.dfx.resources.IdeDfxMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * 编辑格子的表达式：左边列出网格中有内容的格子和网格的参数，双击时把格子名或参数名
 * 插入到光标处
 */
public class DialogExpression extends JDialog {
  private MessageManager mm = IdeDfxMessage.get();
  private JTextArea textExp = new JTextArea();
  private JList listCells = new JList();
  private JList listParams = new JList();
  private JButton buttonOK = new JButton();
  private JButton buttonCancel = new JButton();
  /**
   * Starts as cancel, so closing the window without a button counts as cancel.
   */
  private int option = JOptionPane.CANCEL_OPTION;

  public DialogExpression() {
    // Modal and owned by the app frame, so show() blocks until a button disposes the dialog.
    super(GV.appFrame, IdeDfxMessage.get().getMessage("dialogexpression.title"), true);
    MessageManager cm = IdeCommonMessage.get();
    buttonOK.setText(cm.getMessage("button.ok"));
    buttonCancel.setText(cm.getMessage("button.cancel"));
    textExp.setFont(GC.font);
    textExp.setLineWrap(true);

    // The cell list and parameter list share the left side in two equal rows.
    JPanel lists = new JPanel(new GridLayout(2, 1));
    lists.add(titled(mm.getMessage("dialogexpression.cells"), listCells));
    lists.add(titled(mm.getMessage("dialogexpression.params"), listParams));
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, lists, new JScrollPane(textExp));
    split.setDividerLocation(180);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(buttonOK);
    buttons.add(buttonCancel);
    getContentPane().add(split, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);

    MouseAdapter insertName = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        JList list = (JList) e.getSource();
        if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
          // A cell entry reads "A1: exp"; only the name before the colon is inserted.
          String item = list.getSelectedValue().toString();
          int colon = item.indexOf(':');
          // A parameter name has no colon, so indexOf gives -1 and the whole item is used;
          // replaceSelection overwrites selected text or inserts at the caret.
          textExp.replaceSelection(colon > 0 ? item.substring(0, colon) : item);
          // Focus returns to the text so typing can continue after the insert.
          textExp.requestFocus();
        }
      }
    };
    listCells.addMouseListener(insertName);
    listParams.addMouseListener(insertName);
    buttonOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        option = JOptionPane.OK_OPTION;
        dispose();
      }
    });
    buttonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    setSize(560, 360);
    GM.centerWindow(this);
    // Registers OK and Cancel as the dialog's default buttons.
    GM.setDialogDefaultButton(this, buttonOK, buttonCancel);
  }

  private static JPanel titled(String title, JList list) {
    JPanel p = new JPanel(new BorderLayout());
    p.add(new JLabel(title), BorderLayout.NORTH);
    p.add(new JScrollPane(list), BorderLayout.CENTER);
    return p;
  }

  /**
   * @param exp 格子的表达式串
   * @param cellSet 格子所在的网格，列出其中的格子和参数；可为null
   */
  public void setExp(String exp, CellSet cellSet) {
    textExp.setText(exp);
    Vector cells = new Vector(), params = new Vector();
    if (cellSet != null) {
      // Scans row by row, left to right, from 1, skipping missing cells and cells whose expression
      // is blank.
      for (int r = 1; r <= cellSet.getRowCount(); r++) {
        for (int c = 1; c <= cellSet.getColCount(); c++) {
          INormalCell cell = cellSet.getCell(r, c);
          if (cell != null && StringUtils.isValidString(cell.getExpString())) {
            cells.add(GM.getCellID(r, c) + ": " + cell.getExpString());
          }
        }
      }
      ParamList pl = cellSet.getParamList();
      // A null parameter list leaves the parameter list empty.
      for (int i = 0; pl != null && i < pl.count(); i++) {
        params.add(pl.get(i).getName());
      }
    }
    listCells.setListData(cells);
    listParams.setListData(params);
  }

  /**
   * @return 编辑后的表达式，空串时为null
   */
  public String getExp() {
    String exp = textExp.getText();
    // Blank text becomes null, which SheetDfx stores as a cleared cell.
    return StringUtils.isValidString(exp) ? exp : null;
  }

  public int getOption() {
    return option;
  }
}
