/*
 * Modal print-setup dialog that edits paper, orientation, margins, zoom, alignment, group-head
 * levels and page header and footer counts. It converts between these widgets and a
 * PrintSetupCalc. The caller constructs it, which builds the layout, loads defaults and applies
 * localized text. The caller may then load a setup with setPrintSetup, show the dialog, check
 * getOption for OK and read the result with getPrintSetup. Each combo box pairs a code list with a
 * display list by position, and selections go in and out as codes. Small adapter classes forward
 * button, radio and window events to the package-private handlers.
 */
package com.valtavan.ide.gex2.print;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.MessageManager;
import com.valtavan.dm.print.PrintSetupCalc;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.gex2.resources.IdeGexMessage;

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
 * 打印设置对话框
 */
public class DialogPrintSetup extends JDialog
{
  Border border1;
  private Border etchedBorder;
  private Border marginPanelBorder;
  private Border orientationPaneBorder;
  private Border zoomBorder;
  private BorderLayout borderLayout = new BorderLayout();

  /**
   * Holds the two orientation radio buttons so that selecting one clears the other; the margin
   * rotation itself is done by the radio handlers.
   */
  private ButtonGroup orientationGroup ;

  /**
   * Records which orientation button the margin spinners currently correspond to. The radio
   * handlers compare against it to decide whether to rotate the margins, and setPrintSetup sets it
   * to match the loaded orientation. It starts as null.
   */
  Object currentButton;

  GridBagLayout gridBagLayout1;
  private GridBagLayout otherLayout;
  private GridBagLayout paperLayout;
  private GridBagLayout zoomLayout;
  private GridLayout orientationLayout;
  private GridLayout marginLayout;

  private JButton jBOK = new JButton();
  private JButton jBCancel = new JButton();
  private JComboBoxEx jCBHAlign;
  private JComboBoxEx jCBPaper;
  private JComboBoxEx jCBVAlign;
  private JComboBoxEx jCBZoom;

  JLabel jLabel1;
  private JLabel jLabelHAlign;
  private JLabel jLabelVAlign;
  private JLabel jLabelCustomHeight;
  JLabel jLabel2;
  private JLabel jLabelZoom;
  private JLabel jLabelDirection;
  private JLabel jLabelWidth;
  private JLabel jLabelType;
  private JLabel jLabelBottom;
  private JLabel jLabelLeft;
  private JLabel jLabelTop;
  private JLabel jLabelRight;

  private JPanel marginPanel;
  private JPanel pageHeaderFooterPanel;
  private JPanel headLevelPanel;
  private JPanel otherPanel;
  private JPanel paperPanel;
  private JPanel mainPanel;
  private JPanel zoomPanel;
  private JPanel buttonPanel = new JPanel();
  private JLayeredPane orientationPane;
  
  private JRadioButton rbLandscape;
  private JRadioButton rbPortrait;
  
  JSpinner jSFooter;
  JSpinner jSHeader;
  JSpinner jSHorizon;
 
  private JSpinner jSBottom;
  private JSpinner jSLeft;
  private JSpinner jSRight;
  private JSpinner jSTop;

  private JSpinner jSPaperHeight;
  private JSpinner jSPaperWidth;
  
  JSpinner jSVertical;

  JLabel label1;
  JLabel label2;
  
  // stays CLOSED_OPTION unless the OK button is pressed
  private int option = JOptionPane.CLOSED_OPTION;
  /**
   * Source of localized text; it is assigned before initDefaults runs, because paperDisplayList
   * reads the custom-paper label from it.
   */
  private MessageManager messages;

  TitledBorder titledBorder1;
  private TitledBorder marginBorder;
  private TitledBorder paperBorder;
  private TitledBorder zoomTitledBorder;
  private TitledBorder otherBorder;
  TitledBorder titledBorder6;
  private VerticalFlowLayout verticalLayout = new VerticalFlowLayout();
  private VerticalFlowLayout mainLayout;

  /**
   * Creates every widget first, then lays them out, loads defaults and applies localized captions.
   * Any exception from those steps is shown through GM.showException, and the dialog is still
   * constructed, possibly only partly set up.
   */
  public DialogPrintSetup()
  {
    super( GV.appFrame, "打印属性", true );
    mainPanel = new JPanel();
    jLabelRight = new JLabel( "" );
    jLabelTop = new JLabel( "" );
    jLabelBottom = new JLabel( "" );
    jLabelLeft = new JLabel( "" );
    orientationLayout = new GridLayout();
    orientationPane = new JLayeredPane();
    jLabelType = new JLabel( "" );
    jLabelHAlign = new JLabel();
    jLabelVAlign = new JLabel();
    jLabelCustomHeight = new JLabel();
    jLabelZoom = new JLabel();
    jLabelDirection = new JLabel();
    jLabelWidth = new JLabel();
    orientationGroup = new ButtonGroup();
    marginPanel = new JPanel();
    marginLayout = new GridLayout();
    paperPanel = new JPanel();
    zoomPanel = new JPanel();
    otherPanel = new JPanel();
    headLevelPanel = new JPanel();
    pageHeaderFooterPanel = new JPanel();
    paperLayout = new GridBagLayout();
    zoomLayout = new GridBagLayout();
    otherLayout = new GridBagLayout();
    mainLayout = new VerticalFlowLayout();
    jCBPaper = new JComboBoxEx();
    // Paper size spinners hold Double values from 0 to 10000 in steps of 1, and the margin
    // spinners hold Doubles from 0 to 1000. getPrintSetup reads them as Number and narrows them to
    // float.
    jSPaperWidth = new JSpinner( new SpinnerNumberModel( 0.0, 0.0, 10000.0, 1.0 ) );
    jSPaperHeight = new JSpinner( new SpinnerNumberModel( 0.0, 0.0, 10000.0, 1.0 ) );
    jSLeft = new JSpinner( new SpinnerNumberModel( 0.0, 0.0, 1000.0, 1.0 ) );
    jSRight = new JSpinner( new SpinnerNumberModel( 0.0, 0.0, 1000.0, 1.0 ) );
    jSTop = new JSpinner( new SpinnerNumberModel( 0.0, 0.0, 1000.0, 1.0 ) );
    jSBottom = new JSpinner( new SpinnerNumberModel( 0.0, 0.0, 1000.0, 1.0 ) );
    rbPortrait = new JRadioButton();
    rbLandscape = new JRadioButton();
    jCBZoom = new JComboBoxEx();
    jCBHAlign = new JComboBoxEx();
    jCBVAlign = new JComboBoxEx();
    currentButton = null;
    // The level and header/footer spinners use Integer models from 0 to Integer.MAX_VALUE, which
    // is why getPrintSetup casts their values straight to Integer.
    jSVertical = new JSpinner( new SpinnerNumberModel( 0,  0, Integer.MAX_VALUE, 1 ) );
    jSHorizon = new JSpinner( new SpinnerNumberModel( 0,  0, Integer.MAX_VALUE, 1 ) );
    jSHeader = new JSpinner( new SpinnerNumberModel( 0,  0, Integer.MAX_VALUE, 1 ) );
    jSFooter = new JSpinner( new SpinnerNumberModel( 0,  0, Integer.MAX_VALUE, 1 ) );
    jLabel1 = new JLabel();
    jLabel2 = new JLabel();
    label1 = new JLabel( "页眉" );
    label2 = new JLabel( "页脚" );
    gridBagLayout1 = new GridBagLayout();
    // Fetched before the try block since initDefaults and applyMessages both read it.
    messages = IdeGexMessage.get();

    try {
        // The order matters: initLayout creates the titled borders that applyMessages retitles.
        // applyMessages then overwrites the hard-coded Chinese captions that initLayout set.
        initLayout();
        initDefaults();
        this.setSize(530, 455);    
        GM.setDialogDefaultButton( this, jBOK, jBCancel );
        applyMessages();
    }
    catch (Exception e) {
      GM.showException( e );
    }
  }

  /**
   * Shared exit path for OK, Cancel and the title-bar close. GM.setWindowDimension is called while
   * the window still exists, and dispose then ends the modal display.
   */
  private void closeDialog()
  {
    GM.setWindowDimension( this );
    dispose();
  }

  /**
   * Returns OK_OPTION only after the OK button was pressed, otherwise CLOSED_OPTION.
   */
  public int getOption()
  {
    return option;
  }

  /**
   * Builds a fresh PrintSetupCalc from the current widget state on each call. Combo boxes yield
   * the stored code, not the display text, narrowed to short or byte. Spinners yield Numbers
   * narrowed to float. The result does not depend on whether OK was pressed.
   */
  public PrintSetupCalc getPrintSetup()
  {
    PrintSetupCalc ps = new PrintSetupCalc();
    ps.setPaper( ( (Number) jCBPaper.x_getSelectedItem() ).shortValue() );
    ps.setHAlign( ( (Number) jCBHAlign.x_getSelectedItem() ).byteValue() );
    ps.setVAlign( ( (Number) jCBVAlign.x_getSelectedItem() ).byteValue() );
    ps.setZoomMode( ( (Number) jCBZoom.x_getSelectedItem() ).byteValue() );
    // Margins and paper size are read through Number because the spinners hold Double values.
    ps.setTopMargin( ( (Number) jSTop.getValue() ).floatValue() );
    ps.setBottomMargin( ( (Number) jSBottom.getValue() ).floatValue() );
    ps.setLeftMargin( ( (Number) jSLeft.getValue() ).floatValue() );
    ps.setRightMargin( ( (Number) jSRight.getValue() ).floatValue() );
    ps.setPaperHeight( ( (Number) jSPaperHeight.getValue() ).floatValue() );
    ps.setPaperWidth( ( (Number) jSPaperWidth.getValue() ).floatValue() );
    // Landscape maps to orientation 0 and portrait to 1, the same mapping setPrintSetup uses when
    // loading.
    if( rbLandscape.isSelected() )
      ps.setOrientation( (byte) 0 );
    else
      ps.setOrientation( (byte) 1 );
    // The Integer casts sit inside a try. If one fails, the stack trace is printed, the remaining
    // level and header/footer setters are skipped, and the partly filled object is still returned.
    try {
      ps.setHorizonHeadLevel( (Integer)jSHorizon.getValue() );
      ps.setVerticalHeadLevel( (Integer)jSVertical.getValue() );
      ps.setPageHeader( (Integer)jSHeader.getValue() );
      ps.setPageFooter( (Integer)jSFooter.getValue() );
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ps;
  }

  /**
   * Gives each combo box its code list and the matching display list, paired by position, then
   * selects defaults by code. Paper code 9 is second in paperCodeList and so shows "A4", the
   * second display entry. Zoom code 1 pairs with the no-zoom label, horizontal code 1 with centre
   * and vertical code 0 with top. The paper is set to 210 by 297, the side margins to 19 and the
   * top and bottom margins to 25.
   */
  private void initDefaults(){
    jCBPaper.x_setData( paperCodeList(), paperDisplayList() );
    jCBHAlign.x_setData( hAlignCodeList(), hAlignDisplayList() );
    jCBVAlign.x_setData( printVAlignCode(), printVAlignDisp() );
    jCBZoom.x_setData( printZoomModeCode(), printZoomModeDisp() );
    
    jCBPaper.x_setSelectedCodeItem( new Short( (short) 9 ) );
    jSPaperWidth.setValue( new Double( 210 ) );
    jSPaperHeight.setValue( new Double( 297 ) );
    jSLeft.setValue( new Double( 19 ) );
    jSRight.setValue( new Double( 19 ) );
    jSTop.setValue( new Double( 25 ) );
    jSBottom.setValue( new Double( 25 ) );
    rbPortrait.setSelected( true );
    jCBZoom.x_setSelectedCodeItem( new Byte( (byte) 1 ) );
    jCBHAlign.x_setSelectedCodeItem( new Byte( (byte) 1 ) );
    jCBVAlign.x_setSelectedCodeItem( new Byte( (byte) 0 ) );
  }

  void jBCancel_actionPerformed( ActionEvent e )
  {
    closeDialog();
  }

  void jBOK_actionPerformed( ActionEvent e )
  {
    // Cancel and window close leave option at CLOSED_OPTION.
    option = JOptionPane.OK_OPTION;
    closeDialog();
  }

  /**
   * Enables the width and height spinners only for paper code 256, the entry paired with the
   * custom-paper label; any other Short code disables them. A selected item that is not a Short
   * leaves the enabled state unchanged. getPrintSetup reads both spinners whether they are enabled
   * or not.
   */
  void jCBPaper_actionPerformed( ActionEvent e ){
    Object o = jCBPaper.x_getSelectedItem();
    if ( o instanceof Short ) {
      Short paper = (Short) o;
      boolean lb = paper.shortValue() == 256;
      jSPaperHeight.setEnabled( lb );
      jSPaperWidth.setEnabled( lb );
    }
  }

  /**
   * When switching from portrait, rotates the four margins one step: top takes right, right takes
   * bottom, bottom takes left, and left takes the old top. Example: top 1, right 2, bottom 3, left
   * 4 becomes top 2, right 3, bottom 4, left 1. Clicking landscape again changes nothing, since
   * currentButton already equals rbLandscape.
   */
  void jRBLandscape_actionPerformed( ActionEvent e ){
    if ( currentButton == rbPortrait ) {
      // The old top is saved first because the next line overwrites it, and it is still needed for
      // the left margin.
      Object tmp = jSTop.getValue();
      jSTop.setValue( jSRight.getValue() );
      jSRight.setValue( jSBottom.getValue() );
      jSBottom.setValue( jSLeft.getValue() );
      jSLeft.setValue( tmp );
    }

    currentButton = rbLandscape;
  }

  /**
   * Reverses the landscape rotation: right takes top, top takes left, left takes bottom, and
   * bottom takes the old right. From top 2, right 3, bottom 4, left 1 this gives top 1, right 2,
   * bottom 3, left 4, the values before the landscape switch.
   */
  void jRBPortrait_actionPerformed( ActionEvent e ){
    if ( currentButton == rbLandscape ) {
      // Saves the right margin before it is overwritten, so it can move to bottom in the last
      // step.
      Object tmp = jSRight.getValue();
      jSRight.setValue( jSTop.getValue() );
      jSTop.setValue( jSLeft.getValue() );
      jSLeft.setValue( jSBottom.getValue() );
      jSBottom.setValue( tmp );
    }

    currentButton = rbPortrait;
  }

  /**
   * Creates the borders, sets hard-coded captions and wires the listeners. It then fills
   * mainPanel, whose vertical flow stacks the paper, margin, zoom, other, group-head level and
   * header/footer panels in the order they are added. The OK and Cancel buttons stack vertically
   * on the east side.
   */
  private void initLayout() throws Exception
  {
    marginBorder = new TitledBorder( BorderFactory.createEtchedBorder( Color.white, new Color( 142, 142, 142 ) ), "页边距" );
    etchedBorder = BorderFactory.createEtchedBorder( Color.white, new Color( 142, 142, 142 ) );
    paperBorder = new TitledBorder( etchedBorder, "纸张" );
    marginPanelBorder = BorderFactory.createCompoundBorder( marginBorder, BorderFactory.createEmptyBorder( 0, 0, 5, 0 ) );
    orientationPaneBorder = BorderFactory.createCompoundBorder( BorderFactory.createEtchedBorder( Color.white, new Color( 142, 142, 142 ) ), BorderFactory.createEmptyBorder( 0, 20, 0, 0 ) );
    zoomBorder = BorderFactory.createEtchedBorder( Color.white, new Color( 142, 142, 142 ) );
    zoomTitledBorder = new TitledBorder( zoomBorder, "打印缩放" );
    otherBorder = new TitledBorder( BorderFactory.createEtchedBorder( Color.white, new Color( 142, 142, 142 ) ), "其他" );
    border1 = new EtchedBorder( EtchedBorder.RAISED, Color.white, new Color( 142, 142, 142 ) );
    titledBorder1 = new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED, Color.white, new Color( 142, 142, 142 ) ), "组头级别（级别高于以下级别的作为组头）" );
    titledBorder6 = new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED, Color.white, new Color( 142, 142, 142 ) ), "页眉页脚" );
    this.getContentPane().setLayout( borderLayout );
    buttonPanel.setLayout( verticalLayout );
    jBOK.setMnemonic( 'O' );
    jBOK.setText( "确定(O)" );
    jBOK.addActionListener( new DialogPrintSetup_jBOK_actionAdapter( this ) );
    jBCancel.setMnemonic( 'C' );
    jBCancel.setSelected( false );
    jBCancel.setText( "取消(C)" );
    jBCancel.addActionListener( new DialogPrintSetup_jBCancel_actionAdapter( this ) );
    mainPanel.setLayout( mainLayout );
    jSRight.setBorder( BorderFactory.createLoweredBevelBorder() );
    jSTop.setBorder( BorderFactory.createLoweredBevelBorder() );
    jSLeft.setBorder( BorderFactory.createLoweredBevelBorder() );
    jLabelRight.setHorizontalAlignment( SwingConstants.CENTER );
    jLabelRight.setText( "右边" );
    jLabelTop.setHorizontalAlignment( SwingConstants.CENTER );
    jLabelTop.setText( "上边" );
    jLabelBottom.setHorizontalAlignment( SwingConstants.CENTER );
    jLabelBottom.setText( "下边" );
    jLabelLeft.setHorizontalAlignment( SwingConstants.CENTER );
    jLabelLeft.setText( "左边" );
    jSBottom.setBorder( BorderFactory.createLoweredBevelBorder() );
    orientationPane.setLayout( orientationLayout );
    rbPortrait.setText( "纵向" );
    rbPortrait.addActionListener( new DialogPrintSetup_jRBPortrait_actionAdapter( this ) );
    jLabelType.setText( "类型" );
    rbLandscape.setText( "横向" );
    rbLandscape.addActionListener( new DialogPrintSetup_jRBLandscape_actionAdapter( this ) );
    orientationPane.setBorder( orientationPaneBorder );
    jLabelHAlign.setText( "水平对齐" );
    jLabelVAlign.setText( "垂直对齐" );
    jLabelCustomHeight.setText( "自定义纸张高度" );
    jLabelZoom.setText( "缩放模式" );
    jLabelDirection.setText( "方向" );
    jLabelWidth.setText( "宽度" );
    // Closing goes through the window listener instead, so closeDialog
    // also runs for the title-bar close.
    this.setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
    this.addWindowListener( new DialogPrintSetup_this_windowAdapter( this ) );
    // One row of eight columns holds the four label-and-spinner pairs, top, bottom, left and
    // right, in the order they are added below.
    marginLayout.setColumns( 8 );
    marginLayout.setRows( 1 );
    marginLayout.setVgap( 5 );
    headLevelPanel.setBorder( titledBorder1 );
    headLevelPanel.setLayout( gridBagLayout1 );
    jLabel1.setText( "横向" );
    jLabel2.setText( "纵向" );
    pageHeaderFooterPanel.setBorder( titledBorder6 );
    pageHeaderFooterPanel.setLayout( new GridBagLayout() );
    pageHeaderFooterPanel.add( label1, GM.getGBC( 1, 1 ) );
    pageHeaderFooterPanel.add( jSHeader, GM.getGBC( 1, 2, true ) );
    pageHeaderFooterPanel.add( label2, GM.getGBC( 1, 3 ) );
    pageHeaderFooterPanel.add( jSFooter, GM.getGBC( 1, 4, true ) );
    orientationPane.add( rbPortrait, null );
    orientationPane.add( rbLandscape, null );
    orientationGroup.add(rbLandscape);
    orientationGroup.add(rbPortrait);
    paperPanel.setBorder( paperBorder );
    paperPanel.setLayout( paperLayout );
    paperPanel.add( jLabelType, GM.getGBC( 1, 1 ) );
    paperPanel.add( jCBPaper, GM.getGBC( 1, 2, true ) );
    // The paper listener is an inline anonymous class, while the other controls use the named
    // adapter classes at the end of the file.
    jCBPaper.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        jCBPaper_actionPerformed( e );
      }
    } );
    paperPanel.add( jLabelCustomHeight, GM.getGBC( 1, 3 ) );
    paperPanel.add( jSPaperHeight, GM.getGBC( 1, 4, true ) );
    paperPanel.add( jLabelDirection, GM.getGBC( 2, 1 ) );
    paperPanel.add( orientationPane, GM.getGBC( 2, 2, true ) );
    paperPanel.add( jLabelWidth, GM.getGBC( 2, 3 ) );
    paperPanel.add( jSPaperWidth, GM.getGBC( 2, 4, true ) );
    mainPanel.add( paperPanel, null );
    marginPanel.setBorder( marginPanelBorder );
    marginPanel.setLayout( marginLayout );
    marginPanel.add( jLabelTop, null );
    marginPanel.add( jSTop, null );
    marginPanel.add( jLabelBottom, null );
    marginPanel.add( jSBottom, null );
    marginPanel.add( jLabelLeft, null );
    marginPanel.add( jSLeft, null );
    marginPanel.add( jLabelRight, null );
    marginPanel.add( jSRight, null );
    mainPanel.add( marginPanel, null );
    zoomPanel.setBorder( zoomTitledBorder );
    zoomPanel.setLayout( zoomLayout );
    zoomPanel.add( jLabelZoom, GM.getGBC( 1, 1 ) );
    zoomPanel.add( jCBZoom, GM.getGBC( 1, 2, true ) );
    mainPanel.add( zoomPanel, null );
    mainPanel.add( otherPanel, null );
    otherPanel.setBorder( otherBorder );
    otherPanel.setLayout( otherLayout );
    otherPanel.add( jCBHAlign, GM.getGBC( 1, 2, true ) );
    otherPanel.add( jLabelHAlign, GM.getGBC( 1, 1 ) );
    otherPanel.add( jLabelVAlign, GM.getGBC( 1, 3 ) );
    otherPanel.add( jCBVAlign, GM.getGBC( 1, 4, true ) );
    mainPanel.add( headLevelPanel, null );
    headLevelPanel.add( jLabel1, GM.getGBC( 1, 1 ) );
    headLevelPanel.add( jSHorizon, GM.getGBC( 1, 2, true ) );
    headLevelPanel.add( jLabel2, GM.getGBC( 1, 3 ) );
    headLevelPanel.add( jSVertical, GM.getGBC( 1, 4, true ) );
    mainPanel.add( pageHeaderFooterPanel, null );
    this.getContentPane().add( buttonPanel, BorderLayout.EAST );
    buttonPanel.add( jBOK, null );
    buttonPanel.add( jBCancel, null );
    this.getContentPane().add( mainPanel, BorderLayout.CENTER );
  }

  /**
   * @param args String[]
   */
  public static void main( String[] args )
  {
    // Opens the dialog on its own with default values; the dialog is modal, so show returns only
    // after it is closed.
    DialogPrintSetup dpp = new DialogPrintSetup();
    dpp.show();
  }
 
  /**
   * Paper codes in drop-down order. Index i here goes with index i of paperDisplayList, so both
   * lists must keep the same length and order when entries are added or moved.
   */
  private Vector paperCodeList()
  {
    Vector v = new Vector();
    v.add( new Short( (short) 8 ) );
    v.add( new Short( (short) 9 ) );
    v.add( new Short( (short) 11 ) );
    v.add( new Short( (short) 70 ) );
    v.add( new Short( (short) 9999 ) );
    v.add( new Short( (short) 33 ) );
    v.add( new Short( (short) 34 ) );
    v.add( new Short( (short) 35 ) );
    v.add( new Short( (short) 12 ) );
    v.add( new Short( (short) 13 ) );
    v.add( new Short( (short) 88 ) );
    v.add( new Short( (short) 256 ) );
    return v;
  }

  private Vector paperDisplayList()
  {
    Vector v = new Vector();
    v.add( "A3" );
    v.add( "A4" );
    v.add( "A5" );
    v.add( "A6" );
    v.add( "B3" );
    v.add( "B4" );
    v.add( "B5" );
    v.add( "B6" );
    v.add( "B4(JIS)" );
    v.add( "B5(JIS)" );
    v.add( "B6(JIS)" );
    // The last entry, paired with code 256, is the localized custom label;
    // jCBPaper_actionPerformed enables the size spinners only for it.
    v.add( messages.getMessage( "dialogprintsetup.custom" ) );
    return v;
  }

  private Vector hAlignCodeList()
  {
    // Horizontal codes 0, 1 and 2 pair by position with the left, centre and right labels in
    // hAlignDisplayList.
    Vector v = new Vector();
    v.add( new Byte( (byte) 0 ) );
    v.add( new Byte( (byte) 1 ) );
    v.add( new Byte( (byte) 2 ) );
    return v;
  }

  private Vector hAlignDisplayList()
  {
    Vector v = new Vector();
    v.add( messages.getMessage( "dialogprintsetup.hleft" ) );
    v.add( messages.getMessage( "dialogprintsetup.hcenter" ) );
    v.add( messages.getMessage( "dialogprintsetup.hright" ) );
    return v;
  }

  /**
   * 获取打印方向列表代码
   * @return Vector
   */
  public static Vector printOrientationCode()
  {
    // Code 1 pairs with the vertical label and code 0 with the horizon label in
    // printOrientationDisp. This is the same mapping getPrintSetup uses for portrait and
    // landscape, though this dialog itself picks orientation with radio buttons.
    Vector v = new Vector();
    v.add( new Byte( (byte) 1 ) );
    v.add( new Byte( (byte) 0 ) );
    return v;
  }

  /**
   * 获取打印方向列表显示
   * @return Vector
   */
  public static Vector printOrientationDisp()
  {
    Vector v = new Vector();
    // The static list builders fetch their own MessageManager because they cannot use the instance
    // field.
    MessageManager mmGex = IdeGexMessage.get();
    v.add( mmGex.getMessage( "dialogprintsetup.vertical" ) );
    v.add( mmGex.getMessage( "dialogprintsetup.horizon" ) );
    return v;
  }

  /**
   * 获取垂直对齐方式列表代码
   * @return Vector
   */
  public static Vector printVAlignCode()
  {
    // Vertical codes in descending order, 2, 1 and 0, pair by position with the bottom, centre and
    // top labels in printVAlignDisp.
    Vector v = new Vector();
    v.add( new Byte( (byte) 2 ) );
    v.add( new Byte( (byte) 1 ) );
    v.add( new Byte( (byte) 0 ) );
    return v;
  }

  /**
   * 获取垂直对齐方式列表显示
   * @return Vector
   */
  public static Vector printVAlignDisp()
  {
    Vector v = new Vector();
    MessageManager mmGex = IdeGexMessage.get();
    v.add( mmGex.getMessage( "dialogprintsetup.vbottom" ) );
    v.add( mmGex.getMessage( "dialogprintsetup.vcenter" ) );
    v.add( mmGex.getMessage( "dialogprintsetup.vtop" ) );
    return v;
  }

  /**
   * 获取缩放模式列表代码
   * @return Vector
   */
  public static Vector printZoomModeCode()
  {
    // Zoom codes 3, 1 and 2 pair by position with the paper-height, no-zoom and paper-width
    // labels. The order here sets the drop-down order, not the code values.
    Vector v = new Vector();
    v.add( new Byte( (byte) 3 ) );
    v.add( new Byte( (byte) 1 ) );
    v.add( new Byte( (byte) 2 ) );
    return v;
  }

  /**
   * 获取缩放模式列表显示
   * @return Vector
   */
  public static Vector printZoomModeDisp()
  {
    Vector v = new Vector();
    MessageManager mmGex = IdeGexMessage.get();
    v.add( mmGex.getMessage( "dialogprintsetup.paperheight" ) );
    v.add( mmGex.getMessage( "dialogprintsetup.nozoom" ) );
    v.add( mmGex.getMessage( "dialogprintsetup.paperwidth" ) );
    return v;
  }

  /**
   * Replaces every hard-coded caption from initLayout with localized text. Some keys serve several
   * widgets; for example, dialogprintsetup.horizon captions both the landscape radio button and
   * the horizontal group-level label.
   */
  private void applyMessages(){
    setTitle( messages.getMessage( "dialogprintsetup.title" ) );
    titledBorder1.setTitle( messages.getMessage( "dialogprintsetup.titledborder1" ) );
    marginBorder.setTitle( messages.getMessage( "dialogprintsetup.titledborder2" ) );
    paperBorder.setTitle( messages.getMessage( "dialogprintsetup.titledborder3" ) );
    zoomTitledBorder.setTitle( messages.getMessage( "dialogprintsetup.titledborder4" ) );
    otherBorder.setTitle( messages.getMessage( "dialogprintsetup.titledborder5" ) );
    titledBorder6.setTitle( messages.getMessage( "dialogprintsetup.titledborder6" ) );
    jBOK.setText( messages.getMessage( "button.ok" ) );
    jBCancel.setText( messages.getMessage( "button.cancel" ) );
    jLabelRight.setText( messages.getMessage( "dialogprintsetup.right" ) );
    jLabelTop.setText( messages.getMessage( "dialogprintsetup.top" ) );
    jLabelBottom.setText( messages.getMessage( "dialogprintsetup.bottom" ) );
    jLabelLeft.setText( messages.getMessage( "dialogprintsetup.left" ) );
    rbPortrait.setText( messages.getMessage( "dialogprintsetup.vertical" ) );
    jLabelType.setText( messages.getMessage( "dialogprintsetup.type" ) );
    rbLandscape.setText( messages.getMessage( "dialogprintsetup.horizon" ) );
    jLabelHAlign.setText( messages.getMessage( "dialogprintsetup.halign" ) );
    jLabelVAlign.setText( messages.getMessage( "dialogprintsetup.valign" ) );
    jLabelCustomHeight.setText( messages.getMessage( "dialogprintsetup.customheight" ) );
    jLabelZoom.setText( messages.getMessage( "dialogprintsetup.zoommode" ) );
    jLabelDirection.setText( messages.getMessage( "dialogprintsetup.direction" ) );
    jLabelWidth.setText( messages.getMessage( "dialogprintsetup.width" ) );
    jLabel1.setText( messages.getMessage( "dialogprintsetup.horizon" ) );
    jLabel2.setText( messages.getMessage( "dialogprintsetup.vertical" ) );
    label1.setText( messages.getMessage( "dialogprintsetup.pageheader" ) );
    label2.setText( messages.getMessage( "dialogprintsetup.pagefooter" ) );
  }
  
  /**
   * Loads an existing setup into the widgets; null leaves the current values untouched. Codes are
   * boxed as Short or Byte to match the code lists, so the combo boxes can find them. Float
   * margins and paper sizes become Doubles to match the spinner models.
   */
  public void setPrintSetup(PrintSetupCalc ps) {
    if (ps==null) return;
    jCBPaper.x_setSelectedCodeItem( new Short( ps.getPaper() ) );
    jCBHAlign.x_setSelectedCodeItem( new Byte( ps.getHAlign() ) );
    jCBVAlign.x_setSelectedCodeItem( new Byte( ps.getVAlign() ) );
    jCBZoom.x_setSelectedCodeItem( new Byte( ps.getZoomMode() ) );
    jSTop.setValue( new Double( ps.getTopMargin() ));
    jSBottom.setValue( new Double( ps.getBottomMargin() ));
    jSLeft.setValue( new Double( ps.getLeftMargin() ));
    jSRight.setValue( new Double( ps.getRightMargin() ));
    jSPaperHeight.setValue( new Double( ps.getPaperHeight() ));
    jSPaperWidth.setValue( new Double( ps.getPaperWidth() ));
    // Orientation 0 selects landscape and any other value selects portrait. currentButton is set
    // to match, so the next radio click rotates margins relative to the loaded values. setSelected
    // fires no ActionEvent, so the loaded margins are not rotated here.
    boolean lb = ps.getOrientation() == 0;
    if( lb ){
      rbLandscape.setSelected( true );
      currentButton = rbLandscape;
    }
    else{
      rbPortrait.setSelected( true );
      currentButton = rbPortrait;
    }
    // Boxed as Integer to match the Integer spinner models, whose values getPrintSetup casts back.
    jSHorizon.setValue( new Integer(ps.getHorizonHeadLevel()) );
    jSVertical.setValue( new Integer(ps.getVerticalHeadLevel()) ); 
    jSHeader.setValue( new Integer(ps.getPageHeader()) ); 
    jSFooter.setValue( new Integer(ps.getPageFooter()) );
  }
  
  /**
   * Sends the title-bar close through closeDialog, leaving option at CLOSED_OPTION.
   */
  void this_windowClosing( WindowEvent e ){
    closeDialog();
  }
  
}

/**
 * Forwards Cancel presses to jBCancel_actionPerformed. The adapter classes below do the same for
 * OK, the two orientation radios and window closing.
 */
class DialogPrintSetup_jBCancel_actionAdapter implements java.awt.event.ActionListener
{
  private DialogPrintSetup adaptee;
  DialogPrintSetup_jBCancel_actionAdapter( DialogPrintSetup adaptee )
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed( ActionEvent e )
  {
    adaptee.jBCancel_actionPerformed( e );
  }
}

/**
 * Forwards OK presses to jBOK_actionPerformed, the only place where option becomes OK_OPTION.
 */
class DialogPrintSetup_jBOK_actionAdapter implements java.awt.event.ActionListener
{
  private DialogPrintSetup adaptee;
  DialogPrintSetup_jBOK_actionAdapter( DialogPrintSetup adaptee )
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed( ActionEvent e )
  {
    adaptee.jBOK_actionPerformed( e );
  }
}

/**
 * Forwards portrait clicks, which reverse the landscape margin rotation.
 */
class DialogPrintSetup_jRBPortrait_actionAdapter implements java.awt.event.ActionListener
{
  private DialogPrintSetup adaptee;
  DialogPrintSetup_jRBPortrait_actionAdapter( DialogPrintSetup adaptee )
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed( ActionEvent e )
  {
    adaptee.jRBPortrait_actionPerformed( e );
  }
}

/**
 * Forwards landscape clicks to the handler that rotates the margins.
 */
class DialogPrintSetup_jRBLandscape_actionAdapter implements java.awt.event.ActionListener
{
  private DialogPrintSetup adaptee;
  DialogPrintSetup_jRBLandscape_actionAdapter( DialogPrintSetup adaptee )
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed( ActionEvent e )
  {
    adaptee.jRBLandscape_actionPerformed( e );
  }
}

/**
 * Extends WindowAdapter so only windowClosing needs overriding. With DO_NOTHING_ON_CLOSE set, the
 * title-bar close reaches closeDialog only through this adapter.
 */
class DialogPrintSetup_this_windowAdapter extends java.awt.event.WindowAdapter
{
  private DialogPrintSetup adaptee;
  DialogPrintSetup_this_windowAdapter( DialogPrintSetup adaptee )
  {
    this.adaptee = adaptee;
  }

  public void windowClosing( WindowEvent e )
  {
    adaptee.this_windowClosing( e );
  }
}
