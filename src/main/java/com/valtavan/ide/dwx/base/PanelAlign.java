/*
 * Builds an alignment panel with a horizontal-alignment combo, an indent spinner and a
 * vertical-alignment combo. setProperty loads a NormalCell's alignment and indent into these
 * controls, and getProperty reads them back as a map keyed by AtomicCell constants. A listener on
 * the horizontal combo zeroes and disables the indent whenever code 1, centred, is chosen.
 */
package com.valtavan.ide.dwx.base;

import com.valtavan.cellset.datalist.NormalCell;
import com.valtavan.common.ByteMap;
import com.valtavan.common.IByteMap;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.dwx.AtomicCell;
import com.valtavan.ide.dwx.GMDwx;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class PanelAlign extends JPanel {
  GridBagLayout gridBagLayout1;
  JComboBoxEx jCBHAlign;
  JComboBoxEx jCBVAlign;
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2;
  JLabel jLabel3;
  JSpinner jSIndent;

  public PanelAlign() {
    gridBagLayout1 = new GridBagLayout();
    jCBHAlign = new JComboBoxEx();
    jLabel2 = new JLabel();
    jCBVAlign = new JComboBoxEx();
    jLabel3 = new JLabel();
    // The spinner works in doubles from 0 upward in steps of 1, capped at Float.MAX_VALUE, so
    // getProperty yields a Double for CELL_INDENT.
    jSIndent = new JSpinner(new SpinnerNumberModel(0d, 0d, Float.MAX_VALUE, 1d));
    try {
      jbInit();
      initAlignCodes();
    } catch (Exception ex) {
      GM.showException(ex);
    }
  }

  /**
   * Values come straight from the controls: the selected code Bytes and the spinner's Double; a
   * combo with no selection may put null.
   */
  public IByteMap getProperty() {
    IByteMap bm = new ByteMap();
    bm.put(AtomicCell.CELL_HALIGN, jCBHAlign.x_getSelectedItem());
    bm.put(AtomicCell.CELL_VALIGN, jCBVAlign.x_getSelectedItem());
    bm.put(AtomicCell.CELL_INDENT, jSIndent.getValue());
    return bm;
  }

  private void initAlignCodes() {
    Vector codes = new Vector();
    // Codes 0, 1 and 2 pair by position with the left, centre and right labels below.
    codes.add(new Byte((byte) 0));
    codes.add(new Byte((byte) 1));
    codes.add(new Byte((byte) 2));

    Vector disps = new Vector();
    disps.add("靠左");
    disps.add("居中");
    disps.add("靠右");

    jCBHAlign.x_setData(codes, disps);

    jCBVAlign.x_setData(GMDwx.getVAlignCodes(), GMDwx.getVAlignDisps());
  }

  void jCBHAlign_actionPerformed(ActionEvent e) {
    if (jCBHAlign.x_getSelectedItem() == null) return;

    // 居中时不可缩进
    if (((Byte) jCBHAlign.x_getSelectedItem()).byteValue() == 1) {
                // The indent is zeroed before the spinner is disabled, so a centred cell never
                // carries a nonzero indent; choosing left or right again re-enables the spinner
                // but keeps 0.
                jSIndent.setValue(new Double(0));
      jSIndent.setEnabled(false);
    }
    else if (!jSIndent.isEnabled()) jSIndent.setEnabled(true);
  }

  private void jbInit() throws Exception {
    jLabel1.setText("水平对齐");
    this.setLayout(gridBagLayout1);
    jLabel2.setText("垂直对齐");
    jLabel3.setText("缩进");
    // Only the horizontal combo gets a listener, so changing the vertical alignment never touches
    // the indent.
    jCBHAlign.addActionListener( new PanelAlign_jCBHAlign_actionAdapter(this));
    this.add(jLabel1, GM.getGBC(1, 1));
    this.add(jCBHAlign, GM.getGBC(1, 2, true));
    this.add(jLabel3, GM.getGBC(2, 1));
    this.add(jSIndent, GM.getGBC(2, 2, true));
    this.add(jLabel2, GM.getGBC(3, 1));
    this.add(jCBVAlign, GM.getGBC(3, 2, true));
    this.add(new JPanel(), GM.getGBC(4, 1, false, true));
  }

  public void setProperty(NormalCell nc) {
    if (nc == null)return;
    byte hAlign = nc.getHAlign();
    byte vAlign = nc.getVAlign();
    float indent  = nc.getIndent();
    jCBHAlign.x_setSelectedCodeItem(new Byte(hAlign));
    jCBVAlign.x_setSelectedCodeItem(new Byte(vAlign));
    jSIndent.setValue(new Double(indent));
    // Called directly with null so the spinner's enabled state follows the loaded alignment; for a
    // centred cell this also resets the just-loaded indent to 0.
    this.jCBHAlign_actionPerformed(null);
  }

}
