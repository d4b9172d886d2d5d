/*
 * Dialog that passes dimensions and their selected member positions to a JTreeGSlice and reads the
 * selection back from it. Verification is the tree's checkData, so OK closes the dialog only when
 * the tree accepts the selection.
 */
package com.valtavan.ide.msr.dialog;

import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.msr.base.JTreeGSlice;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtxg.Dimension;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

/**
 * 切片：在没有映射的源维上选取参与更新的成员
 */
public class DialogGSlice extends DialogMsrBase {
  private JTreeGSlice tree = new JTreeGSlice();

  public DialogGSlice() {
    super(IdeMsrMessage.get().getMessage("panelmsr.slice"));
    getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
    setSize(360, 420);
    GM.centerWindow(this);
  }

  /**
   * @param dims 可切片的维
   * @param posSeries 各维已选的成员位置，与dims依次对应，null表示全选
   */
  public void setDimensions(Dimension[] dims, Sequence[] posSeries) {
    // posSeries is handed on as given, so its order must match dims.
    tree.setDimensions(dims, posSeries);
  }

  boolean verify() {
    return tree.checkData();
  }

  /**
   * @return 各维选中的成员位置，全选的维为null
   */
  public Sequence[] getPosSeries() {
    return tree.getPosSeries();
  }
}
