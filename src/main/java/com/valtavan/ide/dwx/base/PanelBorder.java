/*
 * Builds a border-editing panel around a 2x2 sample grid (a BrowseControl drawn through a
 * DwxEditor) and keeps one line setting, setBorder, whose style, color and width the combo boxes
 * edit. The toggle and preset buttons either copy a clone of that setting into the seven border
 * fields BT, BB, BL, BR, BH, BV and BD or clear them. Each such change calls redrawDemo, which
 * turns the fields into editor border commands on fixed cell ranges, runs them as one batch and
 * repaints the grid. Callers seed the fields with setInitBorder and read them back with
 * getBorderSetting.
 */
package com.valtavan.ide.dwx.base;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;
import com.valtavan.cellset.datalist.ColCell;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.NormalCell;
import com.valtavan.cellset.datalist.RowCell;
import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.swing.BorderDefine;
import com.valtavan.ide.common.swing.ColorComboBox;
import com.valtavan.ide.common.swing.LineCellStyleComboBox;
import com.valtavan.ide.dwx.control.edit.BrowseControl;
import com.valtavan.ide.dwx.control.edit.DwxEditor;
import com.valtavan.ide.dwx.resources.IdeDwxMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PanelBorder extends JPanel {
  /**
   * The border fields are held by reference. init, jTBNone and jTBRect make several of them point
   * to one shared instance, which works because the handlers here replace these references rather
   * than changing the shared object.
   */
  BorderDefine BB;
  BorderDefine BD;
  /**
   * BDD (lowered bevel) and BDU (raised bevel) are the two looks setButtonStatus switches the
   * toggle buttons between to show whether a field holds a line.
   */
  Border BDD;
  Border BDU;
  BorderDefine BH;
  BorderDefine BL;
  BorderDefine BR;
  BorderDefine BT;
  BorderDefine BV;
  Border border1;
  Border border2;
  Border border3;
  Border border4;
  BorderLayout borderLayout1;
  NormalCell c1;
  NormalCell c2;
  NormalCell c3;
  NormalCell c4;
  ColCell cCell;
  int colorEgg;
  BrowseControl control;
  DwxEditor editor;
  /**
   * Set while setInitBorder selects an item in jCBInputStyle, so jCBInputStyle_actionPerformed
   * returns at once instead of rewriting setBorder and BB.
   */
  private boolean suppressInputStyleEvent;
  /**
   * Becomes true once setInitBorder has taken a non-empty border as setBorder; later calls leave
   * setBorder as it is.
   */
  boolean isSetted;
  ColorComboBox jCBColor;
  LineCellStyleComboBox jCBInputStyle;
  LineCellStyleComboBox jCBStyle;
  /**
   * Editable; its items are the Float widths 0.5 to 4.0 built in the constructor, but typed text
   * can leave a selected item that is not a Number.
   */
  JComboBox jCBWidth;
  JLabel jLabel1;
  JLabel jLabel2;
  JLabel jLabel3;
  JLabel jLabel4;
  JLabel jLabel5;
  JLabel jLabel7;
  JPanel jPanel1;
  JPanel jPanel3;
  JToggleButton jTBB;
  JToggleButton jTBD;
  JToggleButton jTBH;
  JToggleButton jTBL;
  JButton jTBNone;
  JButton jTBPlus;
  JToggleButton jTBR;
  JButton jTBRect;
  JToggleButton jTBT;
  JToggleButton jTBV;
  int m_option;
  private MessageManager messageManager;
  RowCell rCell;
  /**
   * The current line setting edited by the combo boxes; buttons store clones of it, so later combo
   * edits do not reach borders already applied.
   */
  BorderDefine setBorder;
  TitledBorder titledBorder1;
  TitledBorder titledBorder2;
  TitledBorder titledBorder3;
  TitledBorder titledBorder4;
  XYLayout xYLayout1;
  XYLayout xYLayout2;
  XYLayout xYLayout3;

  public PanelBorder() {
    this.xYLayout2 = new XYLayout();
    this.jPanel1 = new JPanel();
    this.xYLayout3 = new XYLayout();
    this.jCBColor = new ColorComboBox();
    this.jCBStyle = new LineCellStyleComboBox();
    this.jCBInputStyle = new LineCellStyleComboBox();
    this.jCBWidth = new JComboBox<>(new Float[] { new Float(0.5D), new Float(0.75D), new Float(1.0D), new Float(
          1.5D), new Float(2.0F), new Float(3.0F), new Float(4.0F) });
    this.jLabel3 = new JLabel();
    this.jLabel4 = new JLabel();
    this.jLabel5 = new JLabel();
    this.jTBPlus = new JButton(GM.getImageIcon("/com/valtavan/ide/common/resources/B_PLUS.gif"));
    this.jTBNone = new JButton(GM.getImageIcon("/com/valtavan/ide/common/resources/B_NONE.gif"));
    this.jTBRect = new JButton(GM.getImageIcon("/com/valtavan/ide/common/resources/B_RECT.gif"));
    this.jTBT = new JToggleButton(GM.getImageIcon("/com/valtavan/ide/common/resources/B_T.gif"));
    this.jTBB = new JToggleButton(GM.getImageIcon("/com/valtavan/ide/common/resources/B_B.gif"));
    this.jTBL = new JToggleButton(GM.getImageIcon("/com/valtavan/ide/common/resources/B_L.gif"));
    this.jTBR = new JToggleButton(GM.getImageIcon("/com/valtavan/ide/common/resources/B_R.gif"));
    this.jTBH = new JToggleButton(GM.getImageIcon("/com/valtavan/ide/common/resources/B_H.gif"));
    this.jTBV = new JToggleButton(GM.getImageIcon("/com/valtavan/ide/common/resources/B_V.gif"));
    this.jTBD = new JToggleButton(GM.getImageIcon("/com/valtavan/ide/common/resources/B_DIAGONAL.gif"));
    this.borderLayout1 = new BorderLayout();
    this.jLabel1 = new JLabel();
    this.jLabel2 = new JLabel();
    this.jLabel7 = new JLabel();
    // A 2x2 grid: init reads rows and columns 1 and 2 of its data list for the sample cells.
    this.control = new BrowseControl(2, 2);
    this.editor = new DwxEditor();
    this.messageManager = IdeDwxMessage.get();
    this.suppressInputStyleEvent = false;

    this.isSetted = false;
    this.m_option = -1;
    this.BDU = BorderFactory.createRaisedBevelBorder();
    this.BDD = BorderFactory.createLoweredBevelBorder();

    this.colorEgg = 0;
    this.jPanel3 = new JPanel();
    this.xYLayout1 = new XYLayout();
    // initComponents must run before init, which selects items in the combos it creates, and
    // applyMessages runs last so its message texts replace the literal titles set in
    // initComponents.
    try {
      initComponents();
      init();
      applyMessages();
    }
    catch (Exception ex) {
      GM.showException(ex);
    }
  }

  /**
   * Returns the live field objects under keys equal to the field names; entries can share one
   * instance, e.g. BT, BB, BL and BR after jTBRect, so a caller changing one changes the others.
   */
  public HashMap getBorderSetting() {
    HashMap hm = new HashMap();

    hm.put("BT", this.BT);
    hm.put("BB", this.BB);
    hm.put("BL", this.BL);
    hm.put("BR", this.BR);
    hm.put("BH", this.BH);
    hm.put("BV", this.BV);
    hm.put("BD", this.BD);
    return hm;
  }

  // Clears the border if it already matches the current setting, otherwise applies the current setting.
  private BorderDefine toggleBorder(BorderDefine srcBorder) {
    // An empty field (style 0 or LINE_NOTMODIFIED) always takes a clone of the setting.
    if ((srcBorder.getStyle() == 0) || (srcBorder.getStyle() == BorderDefine.LINE_NOTMODIFIED)) {
      return (BorderDefine)this.setBorder.clone();
    }
    // A field equal to setBorder is reset to a new default BorderDefine; any other non-empty field
    // is replaced by a clone of the setting.
    if (srcBorder.equals(this.setBorder)) {
      return new BorderDefine();
    }
    return (BorderDefine)this.setBorder.clone();
  }

  void init()
    throws Exception
  {
    DataList dataList = this.control.dataList;
    this.c1 = ((NormalCell)dataList.getCell(1, 1));
    this.c2 = ((NormalCell)dataList.getCell(1, 2));
    this.c3 = ((NormalCell)dataList.getCell(2, 1));
    this.c4 = ((NormalCell)dataList.getCell(2, 2));
    this.rCell = ((RowCell)dataList.getRowCell(1));
    // Rows are sized 60 and columns 72 for the four sample cells; rCell and cCell are reused and
    // end on row 2 and column 2.
    this.rCell.setHeight(60.0F);
    this.rCell = ((RowCell)dataList.getRowCell(2));
    this.rCell.setHeight(60.0F);
    this.cCell = ((ColCell)dataList.getColCell(1));
    this.cCell.setWidth(72.0F);
    this.cCell = ((ColCell)dataList.getColCell(2));
    this.cCell.setWidth(72.0F);
    initCell(this.c1);
    initCell(this.c2);
    initCell(this.c3);
    initCell(this.c4);

    // The starting setting has style 3 and showSetBorder syncs the three combos to it;
    // setInitBorder may later replace it with a caller's border.
    this.setBorder = new BorderDefine();
    this.setBorder.setStyle((byte)3);
    showSetBorder();

    // The six fields start as one shared default BorderDefine, the same sharing jTBNone restores.
    this.BT = new BorderDefine();
    this.BB = this.BT;
    this.BL = this.BT;
    this.BR = this.BT;
    this.BH = this.BT;
    this.BV = this.BT;

    // BD alone gets an explicit style 0, which toggleBorder and setButtonStatus both treat as
    // empty.
    this.BD = new BorderDefine();
    this.BD.setStyle((byte)0);

    // The editor must be bound to this data list before redrawDemo asks it for border commands.
    this.editor.setDataList(dataList);
    this.control.draw();
  }

  void jCBColor_actionPerformed(ActionEvent e) {
    // Only setBorder changes; no field or sample cell updates until a border button copies the
    // setting.
    this.setBorder.setColor(this.jCBColor.getColor());
  }

  void jCBInputStyle_actionPerformed(ActionEvent e)
  {
    if (this.suppressInputStyleEvent) {
      return;
    }

    // jCBStyle is reset before the input style is written; if that reset fires
    // jCBStyle_actionPerformed, its style write is overwritten by the next line, so this order
    // matters.
    this.jCBStyle.setSelectedIndex(0);

    this.setBorder.setStyle(((Number)this.jCBInputStyle.getSelectedItem()).byteValue());
    // Unlike the other combos, this one updates a field at once: BB takes a fresh clone and the
    // sample is redrawn.
    this.BB = ((BorderDefine)this.setBorder.clone());
    redrawDemo();
  }

  void jCBStyle_actionPerformed(ActionEvent e) {
    this.setBorder.setStyle(((Number)this.jCBStyle.getSelectedItem()).byteValue());
  }

  void jCBWidth_actionPerformed(ActionEvent e) {
    // If the selected item is not a Number the cast throws, the combo is reset to 0.75 and that
    // width is used; e.g. a String item gives width 0.75.
    Number num = new Float(0.75F);
    try {
      num = (Number)this.jCBWidth.getSelectedItem();
    } catch (Exception x) {
      this.jCBWidth.setSelectedItem(num);
    }
    this.setBorder.setWidth(num.floatValue());
  }

  void jCBWidth_mouseReleased(MouseEvent e) {
    // Repeats the width update on mouse release with no fallback, so a non-Number item throws
    // ClassCastException here.
    this.setBorder.setWidth(((Number)this.jCBWidth.getSelectedItem()).floatValue());
  }

  void jTBB_actionPerformed(ActionEvent e) {
    // Each field button toggles its own field through toggleBorder, then redraws so the sample and
    // every button bevel match the fields.
    this.BB = toggleBorder(this.BB);
    redrawDemo();
  }

  void jTBD_actionPerformed(ActionEvent e) {
    this.BD = toggleBorder(this.BD);
    redrawDemo();
  }

  void jTBH_actionPerformed(ActionEvent e) {
    this.BH = toggleBorder(this.BH);
    redrawDemo();
  }

  void jTBL_actionPerformed(ActionEvent e) {
    this.BL = toggleBorder(this.BL);
    redrawDemo();
  }

  void jTBNone_actionPerformed(ActionEvent e) {
    // Clears the six fields other than BD to one shared default BorderDefine; BD keeps its value.
    this.BT = new BorderDefine();
    this.BB = this.BT;
    this.BL = this.BT;
    this.BR = this.BT;
    this.BH = this.BT;
    this.BV = this.BT;

    redrawDemo();
  }

  void jTBPlus_actionPerformed(ActionEvent e) {
    // BH and BV share one clone of the setting; BT, BB, BL and BR are left as they are.
    this.BH = ((BorderDefine)this.setBorder.clone());
    this.BV = this.BH;

    redrawDemo();
  }

  void jTBR_actionPerformed(ActionEvent e) {
    this.BR = toggleBorder(this.BR);
    redrawDemo();
  }

  void jTBRect_actionPerformed(ActionEvent e) {
    // BT, BB, BL and BR share one clone of the setting; BH, BV and BD keep their values.
    this.BT = ((BorderDefine)this.setBorder.clone());
    this.BB = this.BT;
    this.BL = this.BT;
    this.BR = this.BT;
    redrawDemo();
  }

  void jTBT_actionPerformed(ActionEvent e) {
    this.BT = toggleBorder(this.BT);
    redrawDemo();
  }

  void jTBV_actionPerformed(ActionEvent e) {
    this.BV = toggleBorder(this.BV);
    redrawDemo();
  }
  private void initComponents() throws Exception {
    // Editable, so jCBWidth_actionPerformed has to cope with a typed item that is not a Number.
    this.jCBWidth.setEditable(true);

    // applyMessages later replaces the titles of titledBorder1, titledBorder3 and titledBorder4;
    // titledBorder2 keeps its empty title.
    this.border4 = BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142));
    this.titledBorder4 = new TitledBorder(this.border4, "单元格下划线风格");
    this.border1 = new EtchedBorder(0, Color.white, new Color(165, 163, 151));
    this.titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)), "线条");

    this.border2 = BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151));
    this.titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)), "");

    this.border3 = BorderFactory.createEmptyBorder();
    this.titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)), "边框");

    setLayout(this.xYLayout2);
    this.jLabel1.setBorder(this.titledBorder2);
    this.jLabel1.setToolTipText("");
    this.jLabel1.setText("");
    this.jLabel2.setBorder(this.titledBorder3);
    this.jLabel2.setText("");
    this.jPanel1.setLayout(this.xYLayout3);
    this.jPanel1.setBorder(this.titledBorder1);
    // applyMessages replaces these label texts, and jLabel7's as well.
    this.jLabel3.setText("颜色");
    this.jLabel4.setText("风格");
    this.jLabel5.setText("粗度");




    // Each button and combo is wired through its own adapter class, which forwards to the matching
    // handler in this class.
    this.jTBNone.addActionListener(new PanelBorder_jTBNone_actionAdapter(this));
    this.jTBRect.addActionListener(new PanelBorder_jTBRect_actionAdapter(this));
    this.jTBPlus.addActionListener(new PanelBorder_jTBPlus_actionAdapter(this));
    this.jTBL.addActionListener(new PanelBorder_jTBL_actionAdapter(this));
    this.jTBV.addActionListener(new PanelBorder_jTBV_actionAdapter(this));
    this.jTBR.addActionListener(new PanelBorder_jTBR_actionAdapter(this));
    this.jTBT.addActionListener(new PanelBorder_jTBT_actionAdapter(this));
    this.jTBH.addActionListener(new PanelBorder_jTBH_actionAdapter(this));
    this.jTBB.addActionListener(new PanelBorder_jTBB_actionAdapter(this));
    this.jTBD.addActionListener(new PanelBorder_jTBD_actionAdapter(this));
    // Each toggle button starts with the raised bevel, the look setButtonStatus uses for an empty
    // field.
    this.jTBL.setBorder(BorderFactory.createRaisedBevelBorder());
    this.jTBV.setBorder(BorderFactory.createRaisedBevelBorder());
    this.jTBR.setBorder(BorderFactory.createRaisedBevelBorder());
    this.jTBT.setBorder(BorderFactory.createRaisedBevelBorder());
    this.jTBD.setBorder(BorderFactory.createRaisedBevelBorder());
    this.jTBT.setContentAreaFilled(true);
    this.jTBH.setBorder(BorderFactory.createRaisedBevelBorder());
    this.jTBB.setBorder(BorderFactory.createRaisedBevelBorder());
    this.jLabel7.setText("预置");
    this.jCBColor.addActionListener(new PanelBorder_jCBColor_actionAdapter(this));
    this.jCBStyle.addActionListener(new PanelBorder_jCBStyle_actionAdapter(this));
    this.jCBWidth.addActionListener(new PanelBorder_jCBWidth_actionAdapter(this));
    this.jCBInputStyle.addActionListener(new PanelBorder_jCBInputStyle_actionAdapter(this));
    this.jPanel3.setBorder(this.titledBorder4);
    this.jPanel3.setLayout(this.xYLayout1);
    this.jPanel1.add(this.jLabel3, new XYConstraints(14, 0, -1, -1));
    this.jPanel1.add(this.jCBColor, new XYConstraints(14, 20, 148, -1));
    this.jPanel1.add(this.jCBWidth, new XYConstraints(14, 140, 148, -1));
    this.jPanel1.add(this.jLabel5, new XYConstraints(14, 120, -1, -1));
    this.jPanel1.add(this.jCBStyle, new XYConstraints(14, 80, 148, -1));
    this.jPanel1.add(this.jLabel4, new XYConstraints(14, 60, -1, -1));
    add(this.jPanel3, new XYConstraints(243, 222, 188, 60));
    this.jPanel3.add(this.jCBInputStyle, new XYConstraints(14, 0, 148, -1));
    add(this.jLabel2, new XYConstraints(10, 73, 218, 209));
    add(this.jTBRect, new XYConstraints(108, 43, 30, -1));
    add(this.jTBNone, new XYConstraints(41, 43, 30, -1));
    add(this.jTBPlus, new XYConstraints(175, 43, 30, -1));
    add(this.jLabel1, new XYConstraints(15, 33, 218, 2));
    add(this.jLabel7, new XYConstraints(16, 14, -1, -1));
    add(this.jTBB, new XYConstraints(22, 236, 30, 27));
    add(this.jTBT, new XYConstraints(22, 137, 30, 27));
    add(this.jTBH, new XYConstraints(22, 187, 30, 27));
    add(this.control, new XYConstraints(58, 137, 151, 126));
    add(this.jTBL, new XYConstraints(58, 102, 30, 27));
    add(this.jTBV, new XYConstraints(119, 102, 30, 27));
    add(this.jTBR, new XYConstraints(179, 102, 30, 27));
    add(this.jPanel1, new XYConstraints(243, 7, 188, 210));

    // The width combo also gets a mouse listener, which calls jCBWidth_mouseReleased.
    this.jCBWidth.addMouseListener(new PanelBorder_jCBWidth_mouseAdapter(this));
  }

  public void redrawDemo()
  {
    // Collects the editor's commands for every field into one list and runs them in a single
    // executeCmd call before repainting.
    Vector cmds = new Vector();
    setButtonStatus(this.jTBT, this.BT.getStyle());
    cmds.addAll(this.editor.getSetBorder(this.BT, (byte)1, new CellRect(1, 1, 1, 2)));

    setButtonStatus(this.jTBB, this.BB.getStyle());
    cmds.addAll(this.editor.getSetBorder(this.BB, (byte)2, new CellRect(2, 1, 1, 2)));

    setButtonStatus(this.jTBL, this.BL.getStyle());
    cmds.addAll(this.editor.getSetBorder(this.BL, (byte)3, new CellRect(1, 1, 2, 1)));

    setButtonStatus(this.jTBR, this.BR.getStyle());
    cmds.addAll(this.editor.getSetBorder(this.BR, (byte)4, new CellRect(1, 2, 2, 1)));

    setButtonStatus(this.jTBH, this.BH.getStyle());
    // BH uses side code 2 as BB does, but on the range BT uses; BV below uses code 4 as BR does,
    // but on BL's range.
    cmds.addAll(this.editor.getSetBorder(this.BH, (byte)2, new CellRect(1, 1, 1, 2)));

    setButtonStatus(this.jTBV, this.BV.getStyle());
    cmds.addAll(this.editor.getSetBorder(this.BV, (byte)4, new CellRect(1, 1, 2, 1)));

    // BD only sets its button bevel; no drawing command is collected for it.
    setButtonStatus(this.jTBD, this.BD.getStyle());

    this.editor.executeCmd(cmds);
    this.control.repaint();
  }

  private void showSetBorder() {
    // Pushes setBorder's style, color and width into the three combos as Byte, Integer and Float
    // items.
    this.jCBStyle.setSelectedItem(new Byte(this.setBorder.getStyle()));
    this.jCBColor.setSelectedItem(new Integer(this.setBorder.getColor()));
    this.jCBWidth.setSelectedItem(new Float(this.setBorder.getWidth()));
  }

  private void applyMessages()
  {
    // Must run after initComponents has created the titled borders and labels it retitles.
    this.titledBorder1.setTitle(this.messageManager.getMessage("dialogcellborder.titledborder1"));

    this.titledBorder3.setTitle(this.messageManager.getMessage("dialogcellborder.titledborder3"));

    this.titledBorder4.setTitle(this.messageManager.getMessage("dialogcellborder.titledborder4"));

    this.jLabel3.setText(this.messageManager.getMessage("dialogcellborder.color"));

    this.jLabel4.setText(this.messageManager.getMessage("dialogcellborder.style"));

    this.jLabel5.setText(this.messageManager.getMessage("dialogcellborder.bold"));

    this.jLabel7.setText(this.messageManager.getMessage("dialogcellborder.preset"));
  }

  void setButtonStatus(JToggleButton tb, byte style)
  {
    // Deselects the toggle so its look comes only from the bevel: raised BDU for style 0 or
    // LINE_NOTMODIFIED, lowered BDD for any other style.
    tb.setSelected(false);
    if ((style == BorderDefine.LINE_NOTMODIFIED) || (style == 0))
      tb.setBorder(this.BDU);
    else
      tb.setBorder(this.BDD);
  }

  /**
   * Gives each sample cell horizontal alignment 1, font size 18, and the font name and display
   * text from messageManager.
   */
  private void initCell(NormalCell nc)
  {
    nc.setHAlign((byte)1);

    nc.setFontName(this.messageManager.getMessage("dialogcellborder.fontname"));

    nc.setFontSize((short)18);
    nc.setExpString(this.messageManager.getMessage("dialogcellborder.disptext"));
  }

  /**
   * Loads one existing border by code: 1 BT, 2 BB, 3 BL, 4 BR, 5 BH, 6 BV, 10 BD; other codes are
   * ignored, and bd is stored by reference without a clone.
   */
  public void setInitBorder(byte border, BorderDefine bd)
  {
    // The first call with a non-empty style also becomes setBorder (as a clone) and shows in the
    // combos; e.g. code 1 with style 0, then code 2 with style 3: only the second sets setBorder.
    if ((bd.getStyle() != 0) && (bd.getStyle() != BorderDefine.LINE_NOTMODIFIED) && (!this.isSetted))
    {
      this.isSetted = true;
      this.setBorder = ((BorderDefine)bd.clone());
      showSetBorder();
    }

    switch (border) {
    case 2:
      this.BB = bd;

      // The flag keeps this selection from running jCBInputStyle_actionPerformed, which would
      // reset jCBStyle and overwrite setBorder and BB.
      this.suppressInputStyleEvent = true;
      this.jCBInputStyle.setSelectedItem(this.BB.getObjectStyle());
      this.suppressInputStyleEvent = false;
      break;
    case 5:
      this.BH = bd;
      break;
    case 10:
      this.BD = bd;
      break;
    case 3:
      this.BL = bd;
      break;
    case 4:
      this.BR = bd;
      break;
    case 1:
      this.BT = bd;
      break;
    case 6:
      this.BV = bd;
      break;
    default:
      break;
    }
  }
}
