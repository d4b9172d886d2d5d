/*
 * Finds and replaces text in the expressions of a data list's cells, in a non-modal dialog.
 * setControl must be called first: it binds the DwxEditor and shows or hides the replace controls.
 * The buttons then call findNext, replace or replaceAll, and all three test cells with matches.
 * Replacements are made as AtomicCell commands passed to the editor's executeCmd, not by writing
 * to the cells.
 */
package com.valtavan.ide.dwx.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.common.CellLocation;
import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.dwx.AtomicCell;
import com.valtavan.ide.dwx.control.edit.DwxControl;
import com.valtavan.ide.dwx.control.edit.DwxEditor;
import com.valtavan.ide.dwx.resources.IdeDwxMessage;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 在数据清单格子的表达式中查找和替换，从活动格子之后逐行查找，到末尾后从头接着找
 */
public class DialogSearch extends JDialog {
  private MessageManager mm = IdeDwxMessage.get();
  private JTextField textFind = new JTextField();
  private JTextField textReplace = new JTextField();
  private JLabel labelReplace = new JLabel();
  private JCheckBox jCBCase = new JCheckBox();
  private JCheckBox jCBWhole = new JCheckBox();
  private JButton jBFind = new JButton();
  private JButton jBReplace = new JButton();
  private JButton jBReplaceAll = new JButton();
  private JButton jBClose = new JButton();
  /**
   * Every search method reads this without a null check, so setControl must run before any button
   * is pressed.
   */
  private DwxEditor editor;

  public DialogSearch() {
    super(GV.appFrame, "", false);
    jbInit();
    setSize(420, 150);
    GM.centerWindow(this);
    GM.setDialogDefaultButton(this, jBFind, jBClose);
  }

  /**
   * @param replace 为true时是替换对话框
   */
  public void setControl(DwxEditor editor, boolean replace) {
    this.editor = editor;
    setTitle(mm.getMessage(replace ? "dialogsearch.replacetitle" : "dialogsearch.title"));
    labelReplace.setVisible(replace);
    textReplace.setVisible(replace);
    jBReplace.setVisible(replace);
    jBReplaceAll.setVisible(replace);
  }

  /**
   * 格子的表达式是否与要找的文字相符：整格相同，或者包含它
   */
  private boolean matches(INormalCell cell) {
    String exp = cell == null ? null : cell.getExpString();
    String find = textFind.getText();
    // An empty search text matches nothing, which also keeps replaced from looping on an empty
    // key. Cells without an expression never match.
    if (exp == null || find.length() == 0) return false;
    if (!jCBCase.isSelected()) {
      exp = exp.toLowerCase();
      find = find.toLowerCase();
    }
    // When case is ignored, both sides are lowercased. With the whole-cell box ticked, the full
    // expression must equal the text; otherwise a substring is enough.
    return jCBWhole.isSelected() ? exp.equals(find) : exp.indexOf(find) >= 0;
  }

  /**
   * 替换后的表达式；整格匹配时整个换掉
   */
  private String replaced(String exp) {
    String find = textFind.getText();
    String with = textReplace.getText();
    if (jCBWhole.isSelected()) return with;
    StringBuffer sb = new StringBuffer();
    // When case is ignored, the search runs on a lowercased copy, but the pieces are cut from the
    // original, so unmatched text keeps its case. Example: exp "Sum(A)+sum(B)", find "sum", with
    // "avg", case ignored: the hits at 0 and 7 give "avg(A)+avg(B)".
    String src = jCBCase.isSelected() ? exp : exp.toLowerCase();
    String key = jCBCase.isSelected() ? find : find.toLowerCase();
    int from = 0, pos;
    while ((pos = src.indexOf(key, from)) >= 0) {
      sb.append(exp.substring(from, pos)).append(with);
      // The search continues after each match, so replaced text is never searched again.
      from = pos + key.length();
    }
    return sb.append(exp.substring(from)).toString();
  }

  /**
   * 找到下一个相符的格子并使它成为活动格子
   * @return 没有相符的格子时返回false
   */
  boolean findNext() {
    DwxControl control = editor.getComponent();
    DataList dl = control.getDataList();
    int rows = dl.getRowCount(), cols = dl.getColCount();
    CellLocation cur = control.getActiveCell();
    // Cells are numbered row by row from 0, so the active cell (r, c) has index (r-1)*cols + c -
    // 1, and start is the cell after it. With 3 columns and active cell (2, 3), start is 6, which
    // is cell (3, 1). With no active cell, the search starts at (1, 1).
    int start = cur == null ? 0 : (cur.getRow() - 1) * cols + cur.getCol();
    for (int i = 0; i < rows * cols; i++) {
      // The modulo wraps from the last cell back to the first, so the active cell itself is tested
      // last. An empty list skips the loop and reports not found.
      int index = (start + i) % (rows * cols);
      int r = index / cols + 1, c = index % cols + 1;
      if (matches(dl.getCell(r, c))) {
        control.scrollToArea(control.setActiveCell(new CellLocation(r, c)));
        return true;
      }
    }
    JOptionPane.showMessageDialog(this, mm.getMessage("dialogsearch.notfound", textFind.getText()));
    return false;
  }

  private AtomicCell replaceCmd(INormalCell cell) {
    AtomicCell ac = new AtomicCell(cell);
    ac.setProperty(AtomicCell.CELL_VALUE);
    ac.setExp(replaced(cell.getExpString()));
    return ac;
  }

  /**
   * 替换活动格子(相符时)，再找下一个
   */
  void replace() {
    DwxControl control = editor.getComponent();
    CellLocation cur = control.getActiveCell();
    if (cur != null) {
      INormalCell cell = control.getDataList().getCell(cur.getRow(), cur.getCol());
      // A non-matching active cell is left unchanged; either way the search moves on to the next
      // match.
      if (matches(cell)) editor.executeCmd(replaceCmd(cell));
    }
    findNext();
  }

  /**
   * 所有相符的格子一次替换，作为一步撤销
   * @return 替换的格子数
   */
  int replaceAll() {
    DataList dl = editor.getComponent().getDataList();
    Vector cmds = new Vector();
    for (int r = 1; r <= dl.getRowCount(); r++) {
      for (int c = 1; c <= dl.getColCount(); c++) {
        INormalCell cell = dl.getCell(r, c);
        if (matches(cell)) cmds.add(replaceCmd(cell));
      }
    }
    // All commands go to executeCmd in one Vector, even when no cell matched.
    editor.executeCmd(cmds);
    return cmds.size();
  }

  private void jbInit() {
    JPanel pContent = new JPanel(new GridBagLayout());
    pContent.add(new JLabel(mm.getMessage("dialogsearch.find")), GM.getGBC(1, 1));
    pContent.add(textFind, GM.getGBC(1, 2, true));
    labelReplace.setText(mm.getMessage("dialogsearch.replacewith"));
    pContent.add(labelReplace, GM.getGBC(2, 1));
    pContent.add(textReplace, GM.getGBC(2, 2, true));
    jCBCase.setText(mm.getMessage("dialogsearch.matchcase"));
    jCBWhole.setText(mm.getMessage("dialogsearch.wholecell"));
    JPanel options = new JPanel();
    options.add(jCBCase);
    options.add(jCBWhole);
    GridBagConstraints gbc = GM.getGBC(3, 1, true);
    gbc.gridwidth = 2;
    pContent.add(options, gbc);

    jBFind.setText(mm.getMessage("dialogsearch.findnext"));
    jBFind.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        findNext();
      }
    });
    jBReplace.setText(mm.getMessage("dialogsearch.replace"));
    jBReplace.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        replace();
      }
    });
    jBReplaceAll.setText(mm.getMessage("dialogsearch.replaceall"));
    jBReplaceAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int n = replaceAll();
        JOptionPane.showMessageDialog(DialogSearch.this, mm.getMessage("dialogsearch.replaced",
            String.valueOf(n)));
      }
    });
    jBClose.setText(mm.getMessage("printframe.close"));
    jBClose.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Close only disposes the window; it does not call GM.setWindowDimension.
        dispose();
      }
    });
    JPanel buttons = new JPanel(new VerticalFlowLayout());
    buttons.add(jBFind);
    buttons.add(jBReplace);
    buttons.add(jBReplaceAll);
    buttons.add(jBClose);
    getContentPane().add(pContent, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.EAST);
  }
}
