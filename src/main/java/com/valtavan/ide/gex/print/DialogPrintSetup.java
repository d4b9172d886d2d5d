/*
 * Builds a modal print-setup dialog that edits a PrintSetupCalc: paper type and size, orientation,
 * four margins, zoom mode, horizontal and vertical alignment, two group-head levels, and page
 * header and footer values. The constructor creates every control. initLayout arranges and wires
 * the controls, initValues loads the combo code lists and the default values, and localizeTexts
 * replaces the built-in Chinese texts with localized messages. A caller can load existing values
 * with setPrintSetup, show the dialog, and then read getOption and getPrintSetup once the modal
 * wait returns. The orientation handlers and setPrintSetup share currentButton, which records
 * which orientation the margin spinners currently describe.
 */
package com.valtavan.ide.gex.print;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.MessageManager;
import com.valtavan.dm.print.PrintSetupCalc;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.gex.resources.IdeGexMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Keeps every control in a field so that getPrintSetup and setPrintSetup can read and write them
 * directly at any time after construction.
 */
public class DialogPrintSetup extends JDialog
{
  Border border1;
  private Border etchedBorder;
  private Border marginPanelBorder;
  private Border orientationBorder;
  private Border zoomEtchedBorder;
  private BorderLayout borderLayout = new BorderLayout();
  private ButtonGroup orientationGroup;
  /**
   * The orientation button that the margin spinners currently follow. The orientation handlers
   * compare against it to decide whether to rotate the margins, so every path that selects a
   * button also updates this field.
   */
  Object currentButton;
  GridBagLayout gridBagLayout1;
  private GridBagLayout alignLayout;
  private GridBagLayout paperLayout;
  private GridBagLayout zoomLayout;
  private GridLayout orientationLayout;
  private GridLayout marginLayout;
  private JButton jBOK;
  private JButton jBCancel;
  private JComboBoxEx paperCombo;
  private JComboBoxEx hAlignCombo;
  private JComboBoxEx vAlignCombo;
  private JComboBoxEx zoomCombo;
  JLabel jLabel1;
  private JLabel halignLabel;
  private JLabel valignLabel;
  private JLabel customHeightLabel;
  JLabel jLabel2;
  private JLabel zoomLabel;
  private JLabel directionLabel;
  private JLabel widthLabel;
  private JLabel typeLabel;
  private JLabel bottomLabel;
  private JLabel leftLabel;
  private JLabel rightLabel;
  private JLabel topLabel;
  private JPanel marginPanel;
  private JPanel pageHeaderPanel;
  private JPanel headLevelPanel;
  private JPanel alignPanel;
  private JPanel paperPanel;
  private JPanel contentPanel;
  private JPanel zoomPanel;
  private JPanel buttonPanel = new JPanel();
  private JLayeredPane orientationPanel;
  private JRadioButton landscapeButton;
  private JRadioButton portraitButton;
  JSpinner jSFooter;
  JSpinner jSHeader;
  JSpinner jSHorizon;
  private JSpinner bottomSpinner;
  private JSpinner leftSpinner;
  private JSpinner rightSpinner;
  private JSpinner topSpinner;
  private JSpinner paperHeightSpinner;
  private JSpinner paperWidthSpinner;
  JSpinner jSVertical;
  JLabel label1;
  JLabel label2;
  /**
   * The result the caller reads. It stays CANCEL_OPTION unless OK is pressed, so both Cancel and
   * the window close box report a cancel.
   */
  private int option = JOptionPane.CANCEL_OPTION;
  /**
   * Supplies the localized strings used for the combo display texts and by localizeTexts.
   */
  private MessageManager messageManager;
  TitledBorder titledBorder1;
  private TitledBorder marginTitledBorder;
  private TitledBorder paperTitledBorder;
  private TitledBorder zoomTitledBorder;
  private TitledBorder otherTitledBorder;
  TitledBorder titledBorder6;
  private VerticalFlowLayout verticalFlowLayout = new VerticalFlowLayout();
  private VerticalFlowLayout contentLayout;
  
  public DialogPrintSetup()
  {
    // Modal and owned by the application frame, so showing the dialog blocks the caller until
    // closeDialog disposes it. localizeTexts replaces this title later.
    super(GV.appFrame, "打印属性", true);
    jBOK = new JButton();
    jBCancel = new JButton();
    contentPanel = new JPanel();
    rightLabel = new JLabel("");
    topLabel = new JLabel("");
    bottomLabel = new JLabel("");
    leftLabel = new JLabel("");
    orientationLayout = new GridLayout();
    orientationPanel = new JLayeredPane();
    typeLabel = new JLabel("");
    halignLabel = new JLabel();
    valignLabel = new JLabel();
    customHeightLabel = new JLabel();
    zoomLabel = new JLabel();
    directionLabel = new JLabel();
    widthLabel = new JLabel();
    orientationGroup = new ButtonGroup();
    marginPanel = new JPanel();
    marginLayout = new GridLayout();
    paperPanel = new JPanel();
    zoomPanel = new JPanel();
    alignPanel = new JPanel();
    headLevelPanel = new JPanel();
    pageHeaderPanel = new JPanel();
    alignLayout = new GridBagLayout();
    paperLayout = new GridBagLayout();
    zoomLayout = new GridBagLayout();
    contentLayout = new VerticalFlowLayout();
    paperCombo = new JComboBoxEx();
    // Paper size spinners hold Double values and step by 1 between 0 and 10000. getPrintSetup and
    // setPrintSetup convert these values to and from float.
    paperWidthSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 10000.0, 1.0));
    paperHeightSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 10000.0, 1.0));
    // Margin spinners use the same Double model with an upper bound of 1000.
    leftSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 1000.0, 1.0));
    rightSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 1000.0, 1.0));
    topSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 1000.0, 1.0));
    bottomSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 1000.0, 1.0));
    portraitButton = new JRadioButton();
    landscapeButton = new JRadioButton();
    zoomCombo = new JComboBoxEx();
    hAlignCombo = new JComboBoxEx();
    vAlignCombo = new JComboBoxEx();
    currentButton = null;
    // Head-level and header/footer spinners use Integer models, which is why getPrintSetup casts
    // their values to Integer.
    jSVertical = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
    jSHorizon = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
    jSHeader = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
    jSFooter = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
    jLabel1 = new JLabel();
    jLabel2 = new JLabel();
    label1 = new JLabel("页眉");
    label2 = new JLabel("页脚");
    gridBagLayout1 = new GridBagLayout();
    messageManager = IdeGexMessage.get();

    // localizeTexts must run after initLayout, because initLayout sets fixed texts that would
    // otherwise overwrite the localized ones. Any exception is reported through GM.showException,
    // and the dialog is still returned, possibly only partly set up.
    try{
      initLayout();
      initValues();
      this.setSize(530, 455);
      GM.setDialogDefaultButton(this, jBOK, jBCancel);
      localizeTexts();
    }catch (Exception e){
      GM.showException(e);
    }
  }

  /**
   * Shared by OK, Cancel and window closing. It calls GM.setWindowDimension before dispose, and
   * dispose also ends the caller's modal wait.
   */
  private void closeDialog(){
    GM.setWindowDimension(this);
    dispose();
  }
  
  public int getOption(){
    return option;
  }

  /**
   * Builds a new PrintSetupCalc from the current control state on each call and leaves the dialog
   * unchanged. The combo casts assume the selection is one of the numeric codes passed to
   * x_setData in initValues.
   */
  public PrintSetupCalc getPrintSetup(){
    PrintSetupCalc ps = new PrintSetupCalc();
    ps.setPaper(((Number)paperCombo.x_getSelectedItem()).shortValue());
    ps.setHAlign(((Number)hAlignCombo.x_getSelectedItem()).byteValue());
    ps.setVAlign(((Number)vAlignCombo.x_getSelectedItem()).byteValue());
    
    ps.setZoomMode(((Number)zoomCombo.x_getSelectedItem()).byteValue());
    
    // The spinner values are Double, matching the model bounds. Casting
    // to Number reads them.
    ps.setTopMargin(((Number)topSpinner.getValue()).floatValue());
    ps.setBottomMargin(((Number)bottomSpinner.getValue()).floatValue());
    ps.setLeftMargin(((Number)leftSpinner.getValue()).floatValue());
    ps.setRightMargin(((Number)rightSpinner.getValue()).floatValue());
    ps.setPaperHeight(((Number)paperHeightSpinner.getValue()).floatValue());
    ps.setPaperWidth(((Number)paperWidthSpinner.getValue()).floatValue());
    
    // Landscape is written as 0 and portrait as 1. setPrintSetup reads these codes back the same
    // way, treating 0 as landscape and any other value as portrait.
    if(landscapeButton.isSelected()) {
      ps.setOrientation((byte)0);
    }else{
      ps.setOrientation((byte)1);
    }
    // If an Integer cast fails, the stack trace is printed and the remaining setters are skipped.
    // Those fields keep whatever PrintSetupCalc holds by default, and ps is still returned.
    try{
      ps.setHorizonHeadLevel((Integer)jSHorizon.getValue());
      ps.setVerticalHeadLevel((Integer)jSVertical.getValue());
      ps.setPageHeader((Integer)jSHeader.getValue());
      ps.setPageFooter((Integer)jSFooter.getValue());
      
    }catch (Exception e){
      e.printStackTrace();
    }
    return ps;
  }

  /**
   * Each combo gets a code vector and a display vector built in the same order, so every code sits
   * at the same index as its text. Adding an entry to one list without the other breaks that
   * pairing.
   */
  private void initValues(){
    //paperCombo
    paperCombo.x_setData(paperCodes(), paperDisps());

    //hAlignCombo
    hAlignCombo.x_setData(hAlignCodes(), hAlignDisp());
    
    //vAlignCombo
    vAlignCombo.x_setData(printVAlignCode(), printVAlignDisp());
    
    //zoomCombo
    zoomCombo.x_setData(printZoomModeCode(), printZoomModeDisp());
    
    // The defaults are code 9 (commented as A4) with a size of 210 by 297, left and right margins
    // of 19, and top and bottom margins of 25. setPrintSetup replaces all of these when a caller
    // loads real values.
    paperCombo.x_setSelectedCodeItem(new Short((short)9));
    paperWidthSpinner.setValue(new Double(210));
    paperHeightSpinner.setValue(new Double(297));
    leftSpinner.setValue(new Double(19));
    rightSpinner.setValue(new Double(19));
    topSpinner.setValue(new Double(25));
    bottomSpinner.setValue(new Double(25));
    
    // The button is selected and currentButton is set to match it.
    portraitButton.setSelected(true);
    currentButton = portraitButton;
    // Default zoom code 1 is paired with the nozoom text, hAlign 1 with hcenter, and vAlign 0 with
    // vtop, following the index pairing of the code lists below.
    zoomCombo.x_setSelectedCodeItem(new Byte((byte)1));
    hAlignCombo.x_setSelectedCodeItem(new Byte((byte)1));
    vAlignCombo.x_setSelectedCodeItem(new Byte((byte)0));
  }

  void jBCancel_actionPerformed(ActionEvent e){
    closeDialog();
  }

  void jBOK_actionPerformed(ActionEvent e){
    // This is the only place option becomes OK_OPTION. It is set before closing so the caller sees
    // it as soon as the modal wait returns.
    option = JOptionPane.OK_OPTION;
    closeDialog();
  }

  /**
   * Enables the custom size spinners only for code 256 (0x100, the last entry in paperCodes) and
   * disables them for any other Short code. A selection that is not a Short leaves the spinners
   * unchanged.
   */
  void jCBPaper_actionPerformed(ActionEvent e){
    Object o = paperCombo.x_getSelectedItem();
    if(o instanceof Short){
      // 0x100 is the custom paper size; only then are width and height editable
      Short paper = (Short)o;
      boolean lb = (paper.shortValue() == 0x100);
      paperHeightSpinner.setEnabled(lb);
      paperWidthSpinner.setEnabled(lb);
    }
  }

  /**
   * Turns the margins a quarter turn when switching from portrait to landscape, so each edge's
   * value moves to the edge it occupies on the rotated page.
   */
  void jRBLandscape_actionPerformed(ActionEvent e){
    Object tmp;
    // Rotation happens only when currentButton is the portrait button. Clicking the already chosen
    // button leaves the margins alone. currentButton starts as the portrait button set by
    // initValues.
    if(currentButton == portraitButton){
      // tmp saves the old top because top is overwritten first. With top 10, right 20, bottom 30,
      // left 40, the result is top 20, right 30, bottom 40, left 10.
      tmp = topSpinner.getValue();
      topSpinner.setValue(rightSpinner.getValue());
      rightSpinner.setValue(bottomSpinner.getValue());
      bottomSpinner.setValue(leftSpinner.getValue());
      leftSpinner.setValue(tmp);
    }
    currentButton = landscapeButton;
  }

  /**
   * Performs the inverse rotation of the landscape handler, and only when leaving landscape.
   */
  void jRBPortrait_actionPerformed(ActionEvent e){
    Object tmp;
    if(currentButton == landscapeButton){
      // tmp saves right because right is overwritten first. Applied to top 20, right 30, bottom
      // 40, left 10, the steps give right 20, top 10, left 40, bottom 30, which restores the
      // original margins.
      tmp = rightSpinner.getValue();
      rightSpinner.setValue(topSpinner.getValue());
      topSpinner.setValue(leftSpinner.getValue());
      leftSpinner.setValue(bottomSpinner.getValue());
      bottomSpinner.setValue(tmp);
    }
    currentButton = portraitButton;
  }

  /**
   * Creates the borders with built-in titles, wires the button and window listeners, and fills
   * each titled panel. contentPanel then stacks the panels with a vertical flow layout in the
   * centre, and the OK and Cancel buttons sit in a vertical column on the east side.
   */
  private void initLayout()throws Exception{
    marginTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"页边距");
    etchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142));
    paperTitledBorder = new TitledBorder(etchedBorder,"纸张");
    marginPanelBorder = BorderFactory.createCompoundBorder(marginTitledBorder,BorderFactory.createEmptyBorder(0,0,5,0));
    orientationBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)),BorderFactory.createEmptyBorder(0,20,0,0));
    zoomEtchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142));
    zoomTitledBorder = new TitledBorder(zoomEtchedBorder,"打印缩放");
    otherTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"其他");
    border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142, 142, 142));
    titledBorder1 = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(142, 142, 142)), "组头级别（级别高于以下级别的作为组头）");
    titledBorder6 = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(142, 142, 142)), "页眉页脚");
    this.getContentPane().setLayout( borderLayout );
    buttonPanel.setLayout(verticalFlowLayout);
    jBOK.setMnemonic('O');
    jBOK.setText("确定(O)");
    jBOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jBOK_actionPerformed(e);
      }
    });
    jBCancel.setMnemonic('C');
    jBCancel.setSelected(false);
    jBCancel.setText("取消(C)");
    jBCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jBCancel_actionPerformed(e);
      }
    });
    contentPanel.setLayout(contentLayout);
    rightSpinner.setBorder(BorderFactory.createLoweredBevelBorder());
    topSpinner.setBorder(BorderFactory.createLoweredBevelBorder());
    leftSpinner.setBorder(BorderFactory.createLoweredBevelBorder());
    rightLabel.setHorizontalAlignment(SwingConstants.CENTER);
    rightLabel.setText("右边");
    topLabel.setHorizontalAlignment(SwingConstants.CENTER);
    topLabel.setText("上边");
    bottomLabel.setHorizontalAlignment(SwingConstants.CENTER);
    bottomLabel.setText("下边");
    leftLabel.setHorizontalAlignment(SwingConstants.CENTER);
    leftLabel.setText("左边");
    bottomSpinner.setBorder(BorderFactory.createLoweredBevelBorder());
    orientationPanel.setLayout(orientationLayout);
    portraitButton.setText("纵向");
    portraitButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jRBPortrait_actionPerformed(e);
      }
    });
    typeLabel.setText("类型");
    landscapeButton.setText("横向");
    landscapeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jRBLandscape_actionPerformed(e);
      }
    });
    orientationPanel.setBorder(orientationBorder);
    halignLabel.setText("水平对齐");
    valignLabel.setText("垂直对齐");
    customHeightLabel.setText("自定义纸张高度");
    zoomLabel.setText("缩放模式");
    directionLabel.setText("方向");
    widthLabel.setText("宽度");
    // The close box must not dispose the dialog directly. windowClosing routes through closeDialog
    // instead, so the dimension is still saved and option stays at cancel.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        this_windowClosing(e);
      }
    });
    // One row of eight cells holds the four label and spinner pairs, in the order top, bottom,
    // left, right.
    marginLayout.setColumns(8);
    marginLayout.setRows(1);
    marginLayout.setVgap(5);
    headLevelPanel.setBorder(titledBorder1);
    headLevelPanel.setLayout(gridBagLayout1);
    jLabel1.setText("横向");
    jLabel2.setText("纵向");
    pageHeaderPanel.setBorder(titledBorder6);
    pageHeaderPanel.setLayout(new GridBagLayout());
    pageHeaderPanel.add(label1,    GM.getGBC(1, 1));
    pageHeaderPanel.add(jSHeader,   GM.getGBC(1, 2, true));
    pageHeaderPanel.add(label2,   GM.getGBC(1, 3));
    pageHeaderPanel.add(jSFooter,  GM.getGBC(1, 4, true));
    orientationPanel.add(portraitButton, null);
    orientationPanel.add(landscapeButton, null);
    // The ButtonGroup makes the two radio buttons mutually exclusive, so calling setSelected(true)
    // on one clears the other.
    orientationGroup.add(landscapeButton);
    orientationGroup.add(portraitButton);
    paperPanel.setBorder(paperTitledBorder);
    paperPanel.setLayout(paperLayout);
    paperPanel.add(typeLabel,          GM.getGBC(1, 1));
    paperPanel.add(paperCombo,         GM.getGBC(1, 2, true));
    paperPanel.add(customHeightLabel , GM.getGBC(1, 3));
    paperPanel.add(paperHeightSpinner, GM.getGBC(1, 4, true));
    paperPanel.add(directionLabel,     GM.getGBC(2, 1));
    paperPanel.add(orientationPanel,   GM.getGBC(2, 2, true));
    paperPanel.add(widthLabel,         GM.getGBC(2, 3));
    paperPanel.add(paperWidthSpinner,  GM.getGBC(2, 4, true));
    contentPanel.add(paperPanel, null);
    marginPanel.setBorder(marginPanelBorder);
    marginPanel.setLayout(marginLayout);
    marginPanel.add(topLabel, null);
    marginPanel.add(topSpinner, null);
    marginPanel.add(bottomLabel, null);
    marginPanel.add(bottomSpinner, null);
    marginPanel.add(leftLabel, null);
    marginPanel.add(leftSpinner, null);
    marginPanel.add(rightLabel, null);
    marginPanel.add(rightSpinner, null);
    contentPanel.add(marginPanel, null);
    zoomPanel.setBorder(zoomTitledBorder);
    zoomPanel.setLayout(zoomLayout);
    zoomPanel.add(zoomLabel,  GM.getGBC(1, 1));
    zoomPanel.add(zoomCombo,  GM.getGBC(1, 2, true));
    contentPanel.add(zoomPanel, null);
    contentPanel.add(alignPanel,null);
    alignPanel.setBorder(otherTitledBorder);
    alignPanel.setLayout(alignLayout);
    alignPanel.add(hAlignCombo,   GM.getGBC(1, 2, true));
    alignPanel.add(halignLabel,   GM.getGBC(1, 1));
    alignPanel.add(valignLabel,   GM.getGBC(1, 3));
    alignPanel.add(vAlignCombo,   GM.getGBC(1, 4, true));
    contentPanel.add(headLevelPanel, null);
    headLevelPanel.add(jLabel1,     GM.getGBC(1, 1));
    headLevelPanel.add(jSHorizon,   GM.getGBC(1, 2, true));
    headLevelPanel.add(jLabel2,     GM.getGBC(1, 3));
    headLevelPanel.add(jSVertical,  GM.getGBC(1, 4, true));
    contentPanel.add(pageHeaderPanel, null);
    this.getContentPane().add(buttonPanel,  BorderLayout.EAST);
    buttonPanel.add(jBOK, null);
    buttonPanel.add(jBCancel, null);
    this.getContentPane().add(contentPanel, BorderLayout.CENTER);
  }

  /**
   * Standalone entry point that builds the dialog with GV.appFrame as its owner and shows it.
   */
  public static void main(String[] args){
    DialogPrintSetup dpp = new DialogPrintSetup();
    dpp.show();
  }

  /**
   * Codes match paperDisps index for index, and 256 is the last entry, the one
   * jCBPaper_actionPerformed treats as custom.
   */
  private Vector paperCodes(){
    Vector v = new Vector();
                                v.add(new Short((short)8));    // A3
                                v.add(new Short((short)9));    // A4
                                v.add(new Short((short)11));   // A5
                                v.add(new Short((short)70));   // A6
                                v.add(new Short((short)9999)); // B3
                                v.add(new Short((short)33));   // B4
                                v.add(new Short((short)34));   // B5
                                v.add(new Short((short)35));   // B6
                                v.add(new Short((short)12));   // B4(JIS)
                                v.add(new Short((short)13));   // B5(JIS)
                                v.add(new Short((short)88));   // B6(JIS)
                                v.add(new Short((short)256));  // Custom
    return v;
  }

  /**
   * The first eleven names are fixed strings. Only the final custom entry is localized.
   */
  private Vector paperDisps(){
    Vector v = new Vector();
                                v.add("A3");
                                v.add("A4");
                                v.add("A5");
                                v.add("A6");
                                v.add("B3");
                                v.add("B4");
                                v.add("B5");
                                v.add("B6");
                                v.add("B4(JIS)");
                                v.add("B5(JIS)");
                                v.add("B6(JIS)");
                                v.add(messageManager.getMessage("dialogprintsetup.custom"));
    return v;
  }

  /**
   * Codes 0, 1 and 2 are paired with the hleft, hcenter and hright texts.
   */
  private Vector hAlignCodes(){
    Vector v = new Vector();
                                v.add(new Byte((byte)0));
                                v.add(new Byte((byte)1));
                                v.add(new Byte((byte)2));
    return v;
  }

  private Vector hAlignDisp(){
    Vector v = new Vector();
                                v.add(messageManager.getMessage("dialogprintsetup.hleft"));
                                v.add(messageManager.getMessage("dialogprintsetup.hcenter"));
                                v.add(messageManager.getMessage("dialogprintsetup.hright"));
    return v;
  }

  /**
   * Static, so it can be used without a dialog instance. Code 1 is paired with the vertical text
   * and 0 with the horizon text, matching how getPrintSetup writes 1 for portrait and 0 for
   * landscape.
   */
  public static Vector printOrientationCode(){
    Vector v = new Vector();
                              v.add(new Byte((byte)1));
                              v.add(new Byte((byte)0));
    return v;
  }

  /**
   * Fetches its own MessageManager because a static method cannot use the instance field.
   */
  public static Vector printOrientationDisp(){
    Vector v = new Vector();
    MessageManager mmGex = IdeGexMessage.get();
                              v.add(mmGex.getMessage("dialogprintsetup.vertical"));
                              v.add(mmGex.getMessage("dialogprintsetup.horizon"));
    return v;
  }

  /**
   * Codes run in descending order 2, 1, 0 and are paired with the vbottom, vcenter and vtop texts,
   * so index 0 is code 2, not 0.
   */
  public static Vector printVAlignCode(){
    Vector v = new Vector();
                              v.add(new Byte((byte)2));
                              v.add(new Byte((byte)1));
                              v.add(new Byte((byte)0));
    return v;
  }

  public static Vector printVAlignDisp(){
    Vector v = new Vector();
    MessageManager mmGex = IdeGexMessage.get();
                              v.add(mmGex.getMessage("dialogprintsetup.vbottom"));
                              v.add(mmGex.getMessage("dialogprintsetup.vcenter"));
                              v.add(mmGex.getMessage("dialogprintsetup.vtop"));
    return v;
  }

  /**
   * Codes 3, 1 and 2 are paired with the paperheight, nozoom and paperwidth texts, so the list
   * order does not follow the code values.
   */
  public static Vector printZoomModeCode(){
    Vector v = new Vector();
                              v.add(new Byte((byte)3));
                              v.add(new Byte((byte)1));
                              v.add(new Byte((byte)2));
    return v;
  }

  public static Vector printZoomModeDisp(){
    Vector v = new Vector();
    MessageManager mmGex = IdeGexMessage.get();
                              v.add(mmGex.getMessage("dialogprintsetup.paperheight"));
                              v.add(mmGex.getMessage("dialogprintsetup.nozoom"));
                              v.add(mmGex.getMessage("dialogprintsetup.paperwidth"));
    return v;
  }

  /**
   * Overwrites every fixed title and label set in initLayout with a message from messageManager,
   * including the OK and Cancel button texts.
   */
  private void localizeTexts() {
    this.setTitle(messageManager.getMessage("dialogprintsetup.title"));
    titledBorder1.setTitle(messageManager.getMessage("dialogprintsetup.titledborder1"));
    marginTitledBorder.setTitle(messageManager.getMessage("dialogprintsetup.titledborder2"));
    paperTitledBorder.setTitle(messageManager.getMessage("dialogprintsetup.titledborder3"));
    zoomTitledBorder.setTitle(messageManager.getMessage("dialogprintsetup.titledborder4"));
    otherTitledBorder.setTitle(messageManager.getMessage("dialogprintsetup.titledborder5"));
    titledBorder6.setTitle(messageManager.getMessage("dialogprintsetup.titledborder6"));
    jBOK.setText(messageManager.getMessage("button.ok"));
    jBCancel.setText(messageManager.getMessage("button.cancel"));
    rightLabel.setText(messageManager.getMessage("dialogprintsetup.right"));
    topLabel.setText(messageManager.getMessage("dialogprintsetup.top"));
    bottomLabel.setText(messageManager.getMessage("dialogprintsetup.bottom"));
    leftLabel.setText(messageManager.getMessage("dialogprintsetup.left"));
    portraitButton.setText(messageManager.getMessage("dialogprintsetup.vertical"));
    typeLabel.setText(messageManager.getMessage("dialogprintsetup.type"));
    landscapeButton.setText(messageManager.getMessage("dialogprintsetup.horizon"));
    halignLabel.setText(messageManager.getMessage("dialogprintsetup.halign"));
    valignLabel.setText(messageManager.getMessage("dialogprintsetup.valign"));
    customHeightLabel.setText(messageManager.getMessage("dialogprintsetup.customheight"));
    zoomLabel.setText(messageManager.getMessage("dialogprintsetup.zoommode"));
    directionLabel.setText(messageManager.getMessage("dialogprintsetup.direction"));
    widthLabel.setText(messageManager.getMessage("dialogprintsetup.width"));
    // The head-level labels reuse the horizon and vertical messages that also label the
    // orientation buttons.
    jLabel1.setText(messageManager.getMessage("dialogprintsetup.horizon"));
    jLabel2.setText(messageManager.getMessage("dialogprintsetup.vertical"));
    label1.setText(messageManager.getMessage("dialogprintsetup.pageheader"));
    label2.setText(messageManager.getMessage("dialogprintsetup.pagefooter"));
  }

  /**
   * Copies each property of ps into its control, widening the float values to Double for the
   * spinner models. With null, the dialog keeps the defaults from initValues. Call this before
   * showing the dialog so the caller's values are the ones edited.
   */
  public void setPrintSetup(PrintSetupCalc ps) {
    if (ps == null) return;

    paperCombo.x_setSelectedCodeItem(new Short(ps.getPaper()));
    hAlignCombo.x_setSelectedCodeItem(new Byte(ps.getHAlign()));
    vAlignCombo.x_setSelectedCodeItem(new Byte(ps.getVAlign()));

    zoomCombo.x_setSelectedCodeItem(new Byte(ps.getZoomMode()));

    topSpinner.setValue(new Double(ps.getTopMargin()));
    bottomSpinner.setValue(new Double(ps.getBottomMargin()));
    leftSpinner.setValue(new Double(ps.getLeftMargin()));
    rightSpinner.setValue(new Double(ps.getRightMargin()));
    paperHeightSpinner.setValue(new Double(ps.getPaperHeight()));
    paperWidthSpinner.setValue(new Double(ps.getPaperWidth()));

    // setSelected does not fire action events, so neither rotation handler runs here.
    // currentButton must be set by hand; otherwise loading a landscape setup would leave it at
    // portrait, and a later click on portrait would skip the margin rotation.
    boolean lb = (ps.getOrientation() == 0);
    if(lb) {
      landscapeButton.setSelected(true);
      currentButton = landscapeButton;
    }else{
      portraitButton.setSelected(true);
      currentButton = portraitButton;
    }
    // Head levels and header/footer values go into the Integer spinner models, which getPrintSetup
    // reads back with Integer casts.
    jSHorizon.setValue(new Integer(ps.getHorizonHeadLevel()));
    jSVertical.setValue(new Integer(ps.getVerticalHeadLevel()));
    jSHeader.setValue(new Integer(ps.getPageHeader()));
    jSFooter.setValue(new Integer(ps.getPageFooter()));
  }

  /**
   * Reached because the default close operation is DO_NOTHING_ON_CLOSE. The listener registered in
   * initLayout calls this method, which closes the same way as Cancel.
   */
  void this_windowClosing(WindowEvent e) {
    closeDialog();
  }
}
