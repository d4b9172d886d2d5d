/*
 * Dialog for a physical member matrix. It adds a buffer settings button beside OK and Cancel and
 * keeps the buffer settings as two arrays. The settings are indexed by the selected dimensions, so
 * the shared dimsChanged flag decides when they are out of date: opening the buffer editor, or
 * pressing OK after a dimension change, drops them. createIMatrix puts the current arrays into a
 * new PhysicalMatrix when getMtx runs.
 */
package com.valtavan.ide.msr.dialog;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtxg.IMtxMatrix;
import com.valtavan.olap.mtxg.MTX;
import com.valtavan.olap.mtxg.MtxgMatrix;
import com.valtavan.olap.mtxg.PhysicalMatrix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * 物理矩阵：数据按维的成员存放在数据文件中，可以预先缓存各维某些层次组合的汇总值
 */
public class DialogMtxPhysical extends DialogMtxStored {
  private static final long serialVersionUID = 1L;

  private int[] bufferGene;
  private int[][] bufferLayer;
  private JButton jBBuffer = new JButton(mm.getMessage("dialogmtxphysical.buffer"));

  public DialogMtxPhysical() {
    super(IdeMsrMessage.get().getMessage("dialogmtxphysical.title"));
    jBBuffer.setMnemonic('B');
    jBBuffer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        editBuffer();
      }
    });
    // jBOK's parent is the base dialog's vertical button panel, so the new button appears below
    // Cancel.
    jBOK.getParent().add(jBBuffer);
  }

  /**
   * 缓存设置按所选的维编号；维改过后原来的设置作废
   */
  private void editBuffer() {
    // Buffers are set against the selected dimensions, so an invalid dimension list stops here.
    // Clearing the flag after dropping the old arrays lets later changes be detected again.
    if (!panelDim.checkData()) return;
    if (dimsChanged) {
      bufferGene = null;
      bufferLayer = null;
      dimsChanged = false;
    }
    try {
      DialogBufferSetting dbs = new DialogBufferSetting();
      dbs.setDimensions(getSelectedDimensions(), bufferGene, bufferLayer);
      dbs.show();
      // Cancel in the buffer dialog keeps the previous arrays.
      if (dbs.getOption() == JOptionPane.OK_OPTION) {
        bufferGene = dbs.getBufferGene();
        bufferLayer = dbs.getBufferLayer();
      }
    } catch (Throwable t) {
      GM.showException(t);
    }
  }

  boolean verify() {
    if (!super.verify()) return false;
    // The check still passes: out-of-date buffers are cleared with a notice, and the dialog then
    // closes.
    if (dimsChanged && bufferGene != null) {
      JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("dialogmtxphysical.bufferreset"));
      bufferGene = null;
      bufferLayer = null;
      dimsChanged = false;
    }
    return true;
  }

  IMtxMatrix createIMatrix() {
    PhysicalMatrix pm = new PhysicalMatrix();
    pm.setBufferGene(bufferGene);
    pm.setBufferLayer(bufferLayer);
    return pm;
  }

  public void setMtx(MtxgMatrix mtxg, MTX mtx) {
    super.setMtx(mtxg, mtx);
    if (mtx == null || !(mtx.getIMatrix() instanceof PhysicalMatrix)) return;
    bufferGene = ((PhysicalMatrix) mtx.getIMatrix()).getBufferGene();
    bufferLayer = ((PhysicalMatrix) mtx.getIMatrix()).getBufferLayer();
  }
}
