/*
 * Dialog that picks one leaf position in a dimension tree. The tree's setPos override writes
 * straight into pos, so a choice made in the tree becomes the result of getPos. verify accepts
 * only positions above zero, so 0 means nothing has been chosen.
 */
package com.valtavan.ide.msr.dialog;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.msr.base.JTreeGMapConst;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtxg.Dimension;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * 常数映射：在维的层次树中选定一个叶子成员，源数据都记到这个成员上
 */
public class DialogGMapConst extends DialogMsrBase {
  private int pos = 0;
  private JTreeGMapConst tree = new JTreeGMapConst() {
    public void setPos(int p) {
      pos = p;
    }
  };

  public DialogGMapConst() {
    super(IdeMsrMessage.get().getMessage("paneldimtable.mapconst"));
    getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
    setSize(360, 420);
    GM.centerWindow(this);
  }

  public void setDimension(Dimension dim) {
    tree.reset(dim);
  }

  /**
   * 勾上该位置的叶子，setDimension之后调用
   */
  public void setPos(int pos) {
    // pos is also set here, not only in the tree, so getPos returns the starting position when the
    // user changes nothing.
    this.pos = pos;
    tree.resetPos(pos);
  }

  public int getPos() {
    return pos;
  }

  boolean verify() {
    if (pos > 0) return true;
    JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("dialogmapconst.nopos"));
    return false;
  }
}
