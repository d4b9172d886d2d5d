/*
 * A modal dialog edits one working BorderDefine, setBorder, through the color, style, width and
 * input-style combos. It then copies that value into seven BorderDefine slots (BT, BB, BL, BR, BH,
 * BV, BD), which are previewed on a 2x2 sample cell grid. The constructor must run initComponents
 * before init, because init reads the cell set from control and binds editor. Callers seed slots
 * with setInitBorder and call redrawDemo to show them. After the modal dialog returns, they read
 * getOption and then getBorderSetting. Every slot button replaces a slot and calls redrawDemo,
 * which turns the slots into editor commands and repaints the grid.
 */
package com.valtavan.ide.gex2.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;
import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.cellset.datacalc.CalcColCell;
import com.valtavan.cellset.datacalc.CalcNormalCell;
import com.valtavan.cellset.datacalc.CalcRowCell;
import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.swing.BorderDefine;
import com.valtavan.ide.common.swing.ColorComboBox;
import com.valtavan.ide.common.swing.LineCellStyleComboBox;
import com.valtavan.ide.gex2.GMGex;
import com.valtavan.ide.gex2.control.BrowseControl;
import com.valtavan.ide.gex2.control.GexEditor;
import com.valtavan.ide.gex2.resources.IdeGexMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class DialogCellBorder extends JDialog {
  BorderLayout borderLayout1;
  JPanel panel1 = new JPanel();
  JPanel jPanel1;

  CalcColCell cCell;
  CalcNormalCell c1,c2,c3,c4;
  CalcRowCell rCell;

  BorderDefine setBorder; //正在设置的边框
  /**
   * init and jTBNone_actionPerformed point six of these at one shared instance, so changing one of
   * them in place would change all six. The handlers therefore always replace a slot with a new
   * object instead of mutating it.
   */
  BorderDefine BT,BB,BL,BR,BD,BH,BV;

  Border border1;
  Border border2;
  Border border3;
  Border border4;
  TitledBorder titledBorder1;
  TitledBorder titledBorder2;
  TitledBorder titledBorder3;
  TitledBorder titledBorder4;
  XYLayout xYLayout1;
  XYLayout xYLayout2 = new XYLayout();

  JLabel jLabel1;
  ColorComboBox jCBColor;
  LineCellStyleComboBox jCBStyle;
  LineCellStyleComboBox jCBInputStyle;
  JComboBox jCBWidth;
  JLabel jLabel2;
  JButton jTBNone;
  JLabel jLabel3;
  JLabel jLabel4;
  JLabel jLabel5;
  JButton jTBRect;
  JButton jTBPlus;
  JToggleButton jTBL;
  JToggleButton jTBV;
  JToggleButton jTBR;
  JToggleButton jTBT;
  JToggleButton jTBD;
  JToggleButton jTBH;
  JToggleButton jTBB;
  JPanel jPanel2;
  JButton jBOK;
  JButton jBCancel;
  /**
   * Only the OK and Cancel handlers change this value, so closing the window from its title bar
   * leaves it at CLOSED_OPTION.
   */
  int m_option = JOptionPane.CLOSED_OPTION;
  BrowseControl control;
  GexEditor editor;
  private MessageManager messages = IdeGexMessage.get();
  private boolean settingInputStyle = false;//是否是在setInitBorder中设置jCBInputStyle，true表示不执行 jCBInputStyle_actionPerformed。
  JLabel jLabel7;
  /**
   * Set by the first setInitBorder call whose border has a visible style. From then on, later
   * calls no longer overwrite setBorder or the combos.
   */
  boolean isSetted=false;

  /**
   * setButtonStatus uses BDU (raised) for slots with style 0 or -11 and BDD (lowered) for every
   * other style.
   */
  Border BDU=BorderFactory.createRaisedBevelBorder();
  Border BDD=BorderFactory.createLoweredBevelBorder();
  int colorEgg=0;
  VerticalFlowLayout flowLayout1;
  JPanel jPanel3;
  XYLayout xYLayout3;

  public DialogCellBorder() {
    super(GV.appFrame, "边框设置", true);
    // If anything here throws, GM.showException reports it and the dialog object is still
    // returned, possibly only partly built. applyMessages runs last so its localized texts replace
    // the literal ones set in initComponents.
    try {
      initComponents();
      init();
      this.pack();
      this.setResizable(false);
      GM.setDialogDefaultButton(this, jBOK, jBCancel);
      applyMessages();
    }
    catch (Exception ex) {
      GM.showException(ex);
    }
  }

  /**
   * The map holds the slot objects themselves under keys named after the fields. Slots that share
   * an instance appear as the same object under several keys.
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

  public int getOption() {
    return m_option;
  }

  /**
   * Clicking a side button toggles it. If the slot already has a visible style (neither 0 nor -11)
   * and equals setBorder, the slot gets a fresh BorderDefine. Otherwise it gets a clone of
   * setBorder, so later combo edits do not reach it. Example: with setBorder at style 3, the first
   * click gives a clone, and a second click, now equal, gives a fresh BorderDefine.
   */
  BorderDefine getRealSetBorder(BorderDefine srcBorder) {
    if (srcBorder.getStyle() != 0 && srcBorder.getStyle() != -11 && srcBorder.equals(this.setBorder)) {
      return new BorderDefine();
    }
    else {
      return (BorderDefine) this.setBorder.clone();
    }
  }

  /**
   * Builds the preview in the 2x2 cell set created by control: both rows 60 high, both columns 72
   * wide, and every cell filled with localized text in size 18.
   */
  void init() throws Exception {
    CalcCellSet cellSet = control.gex;

    c1 = cellSet.getCell(1, 1);
    c2 = cellSet.getCell(1, 2);
    c3 = cellSet.getCell(2, 1);
    c4 = cellSet.getCell(2, 2);

    rCell = cellSet.getRowCell(1);
    rCell.setHeight(60f);
    rCell = cellSet.getRowCell(2);
    rCell.setHeight(60f);

    cCell = cellSet.getColCell(1);
    cCell.setWidth(72f);
    cCell = cellSet.getColCell(2);
    cCell.setWidth(72f);

    c1.setHAlign((byte) 1);
    c1.setFontName(messages.getMessage("dialogcellborder.fontname"));
    c1.setFontSize((short) 18);
    c2.setHAlign((byte) 1);
    c2.setFontName(messages.getMessage("dialogcellborder.fontname"));
    c2.setFontSize((short) 18);
    c3.setHAlign((byte) 1);
    c3.setFontName(messages.getMessage("dialogcellborder.fontname"));
    c3.setFontSize((short) 18);
    c4.setHAlign((byte) 1);
    c4.setFontName(messages.getMessage("dialogcellborder.fontname"));
    c4.setFontSize((short) 18);

    c1.setExpString(messages.getMessage("dialogcellborder.disptext"));
    c2.setExpString(messages.getMessage("dialogcellborder.disptext"));
    c3.setExpString(messages.getMessage("dialogcellborder.disptext"));
    c4.setExpString(messages.getMessage("dialogcellborder.disptext"));

    // The working border starts at style 3, and syncSettingControls pushes it into the combos so
    // they match.
    setBorder = new BorderDefine();
    setBorder.setStyle((byte) 3);
    syncSettingControls();

    // Six slots share one fresh BorderDefine. BD gets its own instance with style 0, which
    // setButtonStatus treats as no line.
    BT = new BorderDefine();
    BB = BT;
    BL = BT;
    BR = BT;
    BH = BT;
    BV = BT;
    BD = new BorderDefine();
    BD.setStyle((byte) 0);

    // The editor must be bound to this cell set before redrawDemo can build commands against it.
    editor.setCellSet(cellSet);
    control.draw();
  }

  void jBCancel_actionPerformed(ActionEvent e) {
    GM.setWindowDimension(this);
    m_option = JOptionPane.CANCEL_OPTION;
    this.dispose();
  }

  /**
   * The dialog is modal, so the caller resumes after dispose and reads m_option through getOption.
   */
  void jBOK_actionPerformed(ActionEvent e) {
    GM.setWindowDimension(this);
    m_option = JOptionPane.OK_OPTION;
    this.dispose();
  }

  /**
   * Only the working border changes here. Slots pick up the new color the next time a slot button
   * copies setBorder.
   */
  void jCBColor_actionPerformed(ActionEvent e) {
    setBorder.setColor(jCBColor.getColor());
  }

  void jCBInputStyle_actionPerformed(ActionEvent e) {
    if (settingInputStyle) {
      return;  //在setInitBorder中设置jCBInputStyle时，不执行该动作事件。
    }
    // The style list is reset first and setBorder's style is set afterwards, so setBorder keeps
    // the input style rather than the first list entry. BB is then overwritten directly with a
    // clone, without the toggle logic.
    jCBStyle.setSelectedIndex(0);
    setBorder.setStyle(((Number)jCBInputStyle.getSelectedItem()).byteValue());
    BB = (BorderDefine) setBorder.clone();
    redrawDemo();
  }

  void jCBStyle_actionPerformed(ActionEvent e) {
    setBorder.setStyle(((Number)jCBStyle.getSelectedItem()).byteValue());
  }

  /**
   * jCBWidth is editable, so typed text can reach this handler as a non-Number. The cast then
   * fails, and the catch puts 0.75 back into the combo and uses 0.75 as the width. Example: typing
   * "abc" sets width 0.75.
   */
  void jCBWidth_actionPerformed(ActionEvent e) {
    Number num;
    num = new Float(0.75f);

    try {
      num = (Number) jCBWidth.getSelectedItem();
    }
    catch (Exception x) {
      jCBWidth.setSelectedItem(num);
    }

    setBorder.setWidth(num.floatValue());
  }

  void jCBWidth_mouseReleased(MouseEvent e) {
    setBorder.setWidth(((Number) jCBWidth.getSelectedItem()).floatValue());
  }

  void jTBB_actionPerformed(ActionEvent e) {
    BB = getRealSetBorder(BB);
    redrawDemo();
  }

  void jTBD_actionPerformed(ActionEvent e) {
    BD = getRealSetBorder(BD);
    redrawDemo();
  }

  void jTBH_actionPerformed(ActionEvent e) {
    BH = getRealSetBorder(BH);
    redrawDemo();
  }

  void jTBL_actionPerformed(ActionEvent e) {
    BL = getRealSetBorder(BL);
    redrawDemo();
  }

  /**
   * Clears six slots to one shared fresh BorderDefine. BD is left unchanged.
   */
  void jTBNone_actionPerformed(ActionEvent e) {
    BT = new BorderDefine();
    BB = BT;
    BL = BT;
    BR = BT;
    BH = BT;
    BV = BT;
    redrawDemo();
  }

  /**
   * BH and BV are set to one shared clone without toggling, so pressing the button again reapplies
   * the style rather than clearing it.
   */
  void jTBPlus_actionPerformed(ActionEvent e) {
    BH = (BorderDefine) setBorder.clone();
    BV = BH;
    redrawDemo();
  }

  void jTBR_actionPerformed(ActionEvent e) {
    BR = getRealSetBorder(BR);
    redrawDemo();
  }

  /**
   * BT, BB, BL and BR share one clone of setBorder. BH, BV and BD stay as they were.
   */
  void jTBRect_actionPerformed(ActionEvent e) {
    BT = (BorderDefine) setBorder.clone();
    BB = BT;
    BL = BT;
    BR = BT;
    redrawDemo();
  }

  void jTBT_actionPerformed(ActionEvent e) {
    BT = getRealSetBorder(BT);
    redrawDemo();
  }

  void jTBV_actionPerformed(ActionEvent e) {
    BV = getRealSetBorder(BV);
    redrawDemo();
  }


  /**
   * Creates the widgets, wires each one to DialogCellBorder through its adapter class, and places
   * them with absolute XYConstraints. control is created as a 2x2 BrowseControl, which supplies
   * the cell set that init fills.
   */
  private void initComponents() throws Exception {
    jPanel1 = new JPanel();
    flowLayout1 = new VerticalFlowLayout();
    jPanel3 = new JPanel();
    xYLayout1 = new XYLayout();
    xYLayout3 = new XYLayout();
    jCBColor = new ColorComboBox();
    jCBStyle = new LineCellStyleComboBox();
    jCBInputStyle = new LineCellStyleComboBox();
    // These are the preset line widths. Because the combo is made editable below, other values can
    // also be typed in.
    jCBWidth = new JComboBox<Float>(new Float[] { new Float(0.5f), new Float(0.75f), new Float(1f), new Float(1.5f), new Float(2.0f), new Float(3.0f), new Float(4.0f)
    });
    jLabel3 = new JLabel();
    jLabel4 = new JLabel();
    jLabel5 = new JLabel();
    jTBPlus = new JButton(GM.getImageIcon("/com/valtavan/ide/common/resources/B_PLUS.gif"));
    jTBNone = new JButton(GM.getImageIcon("/com/valtavan/ide/common/resources/B_NONE.gif"));
    jTBRect = new JButton(GM.getImageIcon("/com/valtavan/ide/common/resources/B_RECT.gif"));
    jTBT = new JToggleButton(GM.getImageIcon("/com/valtavan/ide/common/resources/B_T.gif"));
    jTBB = new JToggleButton(GM.getImageIcon("/com/valtavan/ide/common/resources/B_B.gif"));
    jTBL = new JToggleButton(GM.getImageIcon("/com/valtavan/ide/common/resources/B_L.gif"));
    jTBR = new JToggleButton(GM.getImageIcon("/com/valtavan/ide/common/resources/B_R.gif"));
    jTBH = new JToggleButton(GM.getImageIcon("/com/valtavan/ide/common/resources/B_H.gif"));
    jTBV = new JToggleButton(GM.getImageIcon("/com/valtavan/ide/common/resources/B_V.gif"));
    jTBD = new JToggleButton(GM.getImageIcon("/com/valtavan/ide/common/resources/B_DIAGONAL.gif"));
    jPanel2 = new JPanel();
    jBOK = new JButton();
    jBCancel = new JButton();
    borderLayout1 = new BorderLayout();
    jLabel1 = new JLabel();
    jLabel2 = new JLabel();
    jLabel7 = new JLabel();
    control = new BrowseControl(2, 2);
    editor = new GexEditor(GMGex.prepareParentContext());
    jCBWidth.setEditable(true);

    border4 = BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142));
    titledBorder4 = new TitledBorder(border4, "单元格下划线风格");

    border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(165, 163, 151));
    titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)), "线条");

    border2 = BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151));
    titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)), "");
    border3 = BorderFactory.createEmptyBorder();
    titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)), "边框");

    panel1.setLayout(xYLayout2);
    getContentPane().setLayout(borderLayout1);
    jLabel1.setBorder(titledBorder2);
    jLabel1.setToolTipText("");
    jLabel1.setText("");
    jLabel2.setBorder(titledBorder3);
    jLabel2.setText("");
    jPanel1.setLayout(xYLayout3);
    jPanel1.setBorder(titledBorder1);
    jLabel3.setText("颜色");
    jLabel4.setText("风格");
    jLabel5.setText("粗度");
    jBOK.setMnemonic('O');
    jBOK.setText("确定(O)");
    jBOK.addActionListener(new DialogCellBorder_jBOK_actionAdapter(this));
    jBCancel.setMnemonic('C');
    jBCancel.setText("取消(C)");
    jBCancel.addActionListener(new DialogCellBorder_jBCancel_actionAdapter(this));
    jTBNone.addActionListener(new DialogCellBorder_jTBNone_actionAdapter(this));
    jTBRect.addActionListener(new DialogCellBorder_jTBRect_actionAdapter(this));
    jTBPlus.addActionListener(new DialogCellBorder_jTBPlus_actionAdapter(this));
    jTBL.addActionListener(new DialogCellBorder_jTBL_actionAdapter(this));
    jTBV.addActionListener(new DialogCellBorder_jTBV_actionAdapter(this));
    jTBR.addActionListener(new DialogCellBorder_jTBR_actionAdapter(this));
    jTBT.addActionListener(new DialogCellBorder_jTBT_actionAdapter(this));
    jTBH.addActionListener(new DialogCellBorder_jTBH_actionAdapter(this));
    jTBB.addActionListener(new DialogCellBorder_jTBB_actionAdapter(this));
    jTBD.addActionListener(new DialogCellBorder_jTBD_actionAdapter(this));
    jTBL.setBorder(BorderFactory.createRaisedBevelBorder());
    jTBV.setBorder(BorderFactory.createRaisedBevelBorder());
    jTBR.setBorder(BorderFactory.createRaisedBevelBorder());
    jTBT.setBorder(BorderFactory.createRaisedBevelBorder());
    jTBD.setBorder(BorderFactory.createRaisedBevelBorder());
    jTBT.setContentAreaFilled(true);
    jTBH.setBorder(BorderFactory.createRaisedBevelBorder());
    jTBB.setBorder(BorderFactory.createRaisedBevelBorder());
    jLabel7.setText("预置");
    jCBColor.addActionListener(new DialogCellBorder_jCBColor_actionAdapter(this));
    jCBStyle.addActionListener(new DialogCellBorder_jCBStyle_actionAdapter(this));
    jCBWidth.addActionListener(new DialogCellBorder_jCBWidth_actionAdapter(this));
    jCBInputStyle.addActionListener(new DialogCellBorder_jCBInputStyle_actionAdapter(this));
    jPanel2.setLayout(flowLayout1);
    // With DO_NOTHING_ON_CLOSE, closing the window goes only through the window adapter to
    // this_windowClosing.
    this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new DialogCellBorder_this_windowAdapter(this));
    jPanel3.setBorder(titledBorder4);
    jPanel3.setLayout(xYLayout1);
    jPanel1.add(jLabel3, new XYConstraints(14, 0, -1, -1));
    jPanel1.add(jCBColor, new XYConstraints(14, 20, 148, -1));
    jPanel1.add(jCBWidth, new XYConstraints(14, 140, 148, -1));
    jPanel1.add(jLabel5, new XYConstraints(14, 120, -1, -1));
    jPanel1.add(jCBStyle, new XYConstraints(14, 80, 148, -1));
    jPanel1.add(jLabel4, new XYConstraints(14, 60, -1, -1));
    panel1.add(jPanel3, new XYConstraints(243, 222, 188, 60));
    jPanel3.add(jCBInputStyle, new XYConstraints(14,0, 148, -1));
    panel1.add(jLabel2, new XYConstraints(10, 73, 218, 209));
    panel1.add(jTBRect, new XYConstraints(108, 43, 30, -1));
    panel1.add(jTBNone, new XYConstraints(41, 43, 30, -1));
    panel1.add(jTBPlus, new XYConstraints(175, 43, 30, -1));
    panel1.add(jLabel1, new XYConstraints(15, 33, 218, 2));
    panel1.add(jLabel7, new XYConstraints(16, 14, -1, -1));
    panel1.add(jTBB, new XYConstraints(22, 236, 30, 27));
    panel1.add(jTBT, new XYConstraints(22, 137, 30, 27));
    panel1.add(jTBH, new XYConstraints(22, 187, 30, 27));
    panel1.add(control, new XYConstraints(58, 137, 151, 126));
    panel1.add(jTBL, new XYConstraints(58, 102, 30, 27));
    panel1.add(jTBV, new XYConstraints(119, 102, 30, 27));
    panel1.add(jTBR, new XYConstraints(179, 102, 30, 27));
    panel1.add(jPanel1, new XYConstraints(243, 7, 188, 210));
    this.getContentPane().add(jPanel2, BorderLayout.EAST);
    jPanel2.add(jBOK);
    jPanel2.add(jBCancel);
    this.getContentPane().add(panel1, BorderLayout.CENTER);
    jCBWidth.addMouseListener(new DialogCellBorder_jCBWidth_mouseAdapter(this));
  }

  /**
   * Opens the dialog by itself. Because the dialog is modal, show blocks until it is closed.
   */
  public static void main(String[] args) {
    DialogCellBorder dcb = new DialogCellBorder();
    dcb.show();
  }

  /**
   * 根据BT,BB,...得到在格子上的边框形态
   */
  public void redrawDemo() {
    // The commands for all six line slots are collected and run in a single executeCmd call,
    // followed by one repaint.
    Vector cmds = new Vector();

    setButtonStatus(jTBT, BT.getStyle());
    cmds.addAll(editor.getSetBorder(BT, (byte) 1, new CellRect(1, 1, 1, 2)));

    setButtonStatus(jTBB, BB.getStyle());
    cmds.addAll(editor.getSetBorder(BB, (byte) 2, new CellRect(2, 1, 1, 2)));

    setButtonStatus(jTBL, BL.getStyle());
    cmds.addAll(editor.getSetBorder(BL, (byte) 3, new CellRect(1, 1, 2, 1)));

    setButtonStatus(jTBR, BR.getStyle());
    cmds.addAll(editor.getSetBorder(BR, (byte) 4, new CellRect(1, 2, 2, 1)));

    setButtonStatus(jTBH, BH.getStyle());
    // BH reuses BT's CellRect with BB's side code 2, and BV reuses BL's CellRect with BR's side
    // code 4.
    cmds.addAll(editor.getSetBorder(BH, (byte) 2, new CellRect(1, 1, 1, 2)));

    setButtonStatus(jTBV, BV.getStyle());
    cmds.addAll(editor.getSetBorder(BV, (byte) 4, new CellRect(1, 1, 2, 1)));

    // For BD, only its button look is updated here; no command is built for it.
    setButtonStatus(jTBD, BD.getStyle());

    editor.executeCmd(cmds);
    control.repaint();
  }

  /**
   * Values are wrapped as Byte, Integer and Float before being selected. A changed selection fires
   * the combo listeners, which write the same values back into setBorder.
   */
  private void syncSettingControls() {
    this.jCBStyle.setSelectedItem(new Byte(this.setBorder.getStyle()));
    this.jCBColor.setSelectedItem(new Integer(this.setBorder.getColor()));
    this.jCBWidth.setSelectedItem(new Float(this.setBorder.getWidth()));
  }

  /**
   * titledBorder2 has no message key and keeps its empty title.
   */
  private void applyMessages() {
    this.setTitle(messages.getMessage("dialogcellborder.title"));

    this.titledBorder1.setTitle(messages.getMessage("dialogcellborder.titledborder1"));
    this.titledBorder3.setTitle(messages.getMessage("dialogcellborder.titledborder3"));
    this.titledBorder4.setTitle(messages.getMessage("dialogcellborder.titledborder4"));
    this.jLabel3.setText(messages.getMessage("dialogcellborder.color"));
    this.jLabel4.setText(messages.getMessage("dialogcellborder.style"));
    this.jLabel5.setText(messages.getMessage("dialogcellborder.bold"));
    this.jBOK.setText(messages.getMessage("button.ok"));
    this.jBCancel.setText(messages.getMessage("button.cancel"));
    this.jLabel7.setText(messages.getMessage("dialogcellborder.preset"));
  }
  void setButtonStatus(JToggleButton tb, byte style) {
    // Selection is always cleared, so the toggle's own pressed state never shows. Only the bevel
    // border reports the slot: style 0 or -11 gets raised, and any other style, for example 3,
    // gets lowered.
    tb.setSelected(false);
    if (style == 0 || style == -11) {
      tb.setBorder(BDU);
    }
    else {
      tb.setBorder(BDD);
    }
  }

  //初始化设置控件：设定边框类型，调整宽、线形、颜色控件
  public void setInitBorder(byte border, BorderDefine bd) {
    // The first visibly styled border becomes the working border as a clone. The slot itself
    // stores bd as passed.
    if (bd.getStyle() != 0 && bd.getStyle() != -11 && !isSetted) {
      isSetted = true;
      setBorder = (BorderDefine)bd.clone();
      syncSettingControls();
    }

    // Codes 1 to 6 select BT, BB, BL, BR, BH and BV, and 10 selects BD. Any other code leaves
    // every slot unchanged. Seeding does not redraw, so redrawDemo must be called to show the
    // result.
    switch (border) {
      case 1:
        BT = bd;
        break;
      case 2:
        BB = bd;
        settingInputStyle = true;//设置过程中，不执行jCBInputStyle_actionPerformed
        // Shows BB's object style in the input-style combo without running its action handler.
        jCBInputStyle.setSelectedItem(this.BB.getObjectStyle());
        settingInputStyle = false;
        break;
      case 3:
        BL = bd;
        break;
      case 4:
        BR = bd;
        break;
      case 5:
        BH = bd;
        break;
      case 6:
        BV = bd;
        break;
      case 10:
        BD = bd;
        break;
    }
  }

  /**
   * Saves the window size and closes without setting an option, so getOption reports
   * CLOSED_OPTION.
   */
  void this_windowClosing(WindowEvent e) {
    GM.setWindowDimension(this);
    this.dispose();
  }
}
