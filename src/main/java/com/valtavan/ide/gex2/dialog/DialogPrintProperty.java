/*
 * Shows a modal print-setup dialog that edits a PrintSetupCalc: paper code and size, orientation,
 * four margins, zoom mode, and horizontal and vertical alignment. The constructor creates the
 * widgets, initUi lays them out and wires the listeners, and initData fills the combos from
 * parallel code and name vectors and sets the defaults. A caller may load an existing setup with
 * setPrintSetup, show the dialog, and then check getOption for OK before reading the edits back
 * with getPrintSetup. Switching orientation rotates the four margin spinners, and currentButton
 * records which orientation the margins follow so each real switch rotates exactly once.
 */
package com.valtavan.ide.gex2.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.dm.print.PrintSetupCalc;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.border.TitledBorder;

public class DialogPrintProperty extends JDialog {

	private BorderLayout contentLayout = new BorderLayout();
	private ButtonGroup orientationGroup;
	/**
	 * Holds the orientation the margins currently follow. A turn happens only when this is the
	 * other button, so clicking the already selected button leaves the margins alone. While it is
	 * null, the first click only records the button.
	 */
	Object currentButton;
	private GridBagLayout alignPanelLayout;
	private GridBagLayout paperPanelLayout;
	private GridBagLayout zoomPanelLayout;

	private GridLayout layeredLayout;
	private GridLayout marginLayout;
	private JButton cancelButton;
	private JButton okButton;
	private JComboBoxEx hAlignCombo;
	private JComboBoxEx paperCombo;
	private JComboBoxEx vAlignCombo;
	private JComboBoxEx zoomCombo;
	private JLabel hAlignLabel;
	private JLabel vAlignLabel;
	private JLabel customHeightLabel;
	private JLabel zoomLabel;
	private JLabel orientationLabel;
	private JLabel widthLabel;
	private JLabel typeLabel;
	private JLabel bottomLabel;
	private JLabel leftLabel;
	private JLabel rightLabel;
	private JLabel topLabel;
	private JPanel marginPanel;
	private JPanel alignPanel;
	private JPanel paperPanel;
	private JPanel mainPanel;
	private JPanel zoomPanel;
	private JPanel buttonPanel = new JPanel();
	private JLayeredPane orientationPane;
	private JRadioButton landscapeButton;
	private JRadioButton portraitButton;
	private JSpinner bottomSpinner;
	private JSpinner leftSpinner;
	private JSpinner rightSpinner;
	private JSpinner topSpinner;
	private JSpinner paperHeightSpinner;
	private JSpinner paperWidthSpinner;
	
	/**
	 * Stays CANCEL_OPTION unless the OK handler runs; Cancel and window closing both reach close
	 * without changing it, so a caller can treat anything other than OK_OPTION as cancelled.
	 */
	private int option = JOptionPane.CANCEL_OPTION;

	//边界
	private Border etchedBorder;
	private Border marginPanelBorder;
	private Border layoutPanelBorder;
	private Border zoomBorder;
	
	//边框标题
	private TitledBorder marginTitleBorder;
	private TitledBorder paperTitleBorder;
	private TitledBorder zoomTitleBorder;
	private TitledBorder alignTitleBorder;
	
	private VerticalFlowLayout buttonLayout = new VerticalFlowLayout();
	private VerticalFlowLayout mainLayout;
	
	/**
	 * Every widget is created before initUi so that layout and listener wiring can refer to it,
	 * and the fixed 530x390 size is applied after layout. If setup throws, the exception is
	 * reported through GM.showException and construction still completes, possibly with a partly
	 * built dialog.
	 */
	public DialogPrintProperty() {
		super(GV.appFrame, "打印属性", true);
		okButton = new JButton();
		cancelButton = new JButton();
		mainPanel = new JPanel();
		rightLabel = new JLabel("");
		topLabel = new JLabel("");
		bottomLabel = new JLabel("");
		leftLabel = new JLabel("");
		layeredLayout = new GridLayout();
		orientationPane = new JLayeredPane();
		typeLabel = new JLabel("");
		hAlignLabel = new JLabel();
		vAlignLabel = new JLabel();
		customHeightLabel = new JLabel();
		zoomLabel = new JLabel();
		orientationLabel = new JLabel();
		widthLabel = new JLabel();
		orientationGroup = new ButtonGroup();
		marginPanel = new JPanel();
		marginLayout = new GridLayout();
		paperPanel = new JPanel();
		zoomPanel = new JPanel();
		alignPanel = new JPanel();
		paperPanelLayout = new GridBagLayout();
		zoomPanelLayout = new GridBagLayout();
		alignPanelLayout = new GridBagLayout();
		mainLayout = new VerticalFlowLayout();
		paperCombo = new JComboBoxEx();
		// The paper size spinners accept 0 to 10000 in steps of 1, and the margin spinners accept
		// 0 to 1000; all models hold Double values.
		paperWidthSpinner = new JSpinner(new SpinnerNumberModel(0.0d, 0.0d, 10000.0, 1.0d));
		paperHeightSpinner = new JSpinner(new SpinnerNumberModel(0.0d, 0.0d, 10000.0, 1.0d));
		leftSpinner = new JSpinner(new SpinnerNumberModel(0.0d, 0.0d, 1000.0, 1.0d));
		rightSpinner = new JSpinner(new SpinnerNumberModel(0.0d, 0.0d, 1000.0, 1.0d));
		topSpinner = new JSpinner(new SpinnerNumberModel(0.0d, 0.0d, 1000.0, 1.0d));
		bottomSpinner = new JSpinner(new SpinnerNumberModel(0.0d, 0.0d, 1000.0, 1.0d));
		portraitButton = new JRadioButton();
		landscapeButton = new JRadioButton();
		zoomCombo = new JComboBoxEx();
		hAlignCombo = new JComboBoxEx();
		vAlignCombo = new JComboBoxEx();
		currentButton = null;
		try {
			initUi();
			initData();
			setSize(530, 390);
			GM.setDialogDefaultButton(this, okButton, cancelButton);
		} catch (Exception e) {
			GM.showException(e);
		}
	}

	/**
	 * Shared exit path for OK, Cancel and window closing; GM.setWindowDimension is called before
	 * dispose, while the window still exists.
	 */
	private void close() {
		GM.setWindowDimension(this);
		dispose();
	}

	/**
	 * Meant to be read after the modal dialog returns; it is OK_OPTION only if the OK handler ran.
	 */
	public int getOption(){
		return option;
	}
	
	/**
	 * Every combo must have a selection, because each selected code is cast to Number and unboxed.
	 * Spinner values are read through Number; the spinners hold Double values and floatValue
	 * narrows them.
	 */
	public PrintSetupCalc getPrintSetup(){
		PrintSetupCalc ps = new PrintSetupCalc();
		ps.setPaper(((Number)paperCombo.x_getSelectedItem()).shortValue());
		ps.setHAlign(((Number)hAlignCombo.x_getSelectedItem()).byteValue());
		ps.setVAlign(((Number)vAlignCombo.x_getSelectedItem()).byteValue());
		ps.setZoomMode(((Number)zoomCombo.x_getSelectedItem()).byteValue());
		ps.setTopMargin(((Number)topSpinner.getValue()).floatValue());
		ps.setBottomMargin(((Number)bottomSpinner.getValue()).floatValue());
		ps.setLeftMargin(((Number)leftSpinner.getValue()).floatValue());
		ps.setRightMargin(((Number)rightSpinner.getValue()).floatValue());
		ps.setPaperHeight(((Number)paperHeightSpinner.getValue()).floatValue());
		ps.setPaperWidth(((Number)paperWidthSpinner.getValue()).floatValue());
		// 0 = landscape, 1 = portrait
		if(landscapeButton.isSelected()){
			ps.setOrientation((byte) 0);
		}else{
			ps.setOrientation((byte) 1);
		}
		return ps;
	}
	
	/**
	 * Combo data is loaded before any x_setSelectedCodeItem call, since selection is by code among
	 * the loaded codes. Code 9 sits at the same index as A4 in paperNames, and it is paired with
	 * the 210 by 297 size and margins of 19 left and right and 25 top and bottom.
	 */
	private void initData(){
		paperCombo.x_setData(paperCodes(), paperNames());
		hAlignCombo.x_setData(hAlignCodes(), hAlignNames());
		vAlignCombo.x_setData(printVAlignCode(), printVAlignDisp());
		zoomCombo.x_setData(printZoomModeCode(), printZoomModeDisp());
		paperCombo.x_setSelectedCodeItem(new Short((short) 9));
		paperWidthSpinner.setValue(new Double(210));
		paperHeightSpinner.setValue(new Double(297));
		leftSpinner.setValue(new Double(19));
		rightSpinner.setValue(new Double(19));
		topSpinner.setValue(new Double(25));
		bottomSpinner.setValue(new Double(25));
		// This selects portrait without firing the action listener, so currentButton is set
		// here.
		portraitButton.setSelected(true);
		currentButton = portraitButton;
		// Each default is chosen by code, not by list position: zoom code 1 is the second zoom
		// entry (no scaling), horizontal code 1 is the centered entry, and vertical code 0 is the
		// last vertical entry (top).
		zoomCombo.x_setSelectedCodeItem(new Byte((byte) 1));
		hAlignCombo.x_setSelectedCodeItem(new Byte((byte) 1));
		vAlignCombo.x_setSelectedCodeItem(new Byte((byte) 0));
	}

	void jBCancel_actionPerformed(ActionEvent e) {
		close();
	}

	/**
	 * Records OK before closing, so getOption reports it once the modal show returns.
	 */
	void jBOK_actionPerformed(ActionEvent e) {
		option = JOptionPane.OK_OPTION;
		close();
	}

	/**
	 * A missing or non-Short selection fails the instanceof test and leaves the enabled state of
	 * both size spinners as it was.
	 */
	void jCBPaper_actionPerformed(ActionEvent e) {
		Object o = paperCombo.x_getSelectedItem();
		if(o instanceof Short){
			Short paper = (Short)o;
			// only the custom paper size allows editing width and height
			boolean lb = (paper.shortValue() == 256);
			paperHeightSpinner.setEnabled(lb);
			paperWidthSpinner.setEnabled(lb);
		}
	}

	/**
	 * Starting from top 1, right 2, bottom 3 and left 4, this gives top 2, right 3, bottom 4 and
	 * left 1. tmp keeps the old top value because topSpinner is overwritten first.
	 */
	void jRBLandscape_actionPerformed(ActionEvent e) {
		// rotate the margins along with the page
		if(currentButton == portraitButton){
			Object tmp = topSpinner.getValue();
			topSpinner.setValue(rightSpinner.getValue());
			rightSpinner.setValue(bottomSpinner.getValue());
			bottomSpinner.setValue(leftSpinner.getValue());
			leftSpinner.setValue(tmp);
		}
		currentButton = landscapeButton;
	}

	/**
	 * This is the inverse of the landscape rotation: from top 2, right 3, bottom 4 and left 1 it
	 * restores top 1, right 2, bottom 3 and left 4. tmp keeps the old right value, which
	 * rightSpinner loses in its first assignment.
	 */
	void jRBPortrait_actionPerformed(ActionEvent e) {
		// rotate the margins back
		if(currentButton == landscapeButton){
			Object tmp = rightSpinner.getValue();
			rightSpinner.setValue(topSpinner.getValue());
			topSpinner.setValue(leftSpinner.getValue());
			leftSpinner.setValue(bottomSpinner.getValue());
			bottomSpinner.setValue(tmp);
		}
		currentButton = portraitButton;
	}

	/**
	 * Only arranges components and attaches listeners; no spinner value or combo selection is set
	 * here, so initData must follow.
	 */
	private void initUi() throws Exception {
		//边框
		marginTitleBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white ,new Color(142, 142, 142)),"页边距");
		etchedBorder = BorderFactory.createEtchedBorder(Color.white , new Color(142, 142, 142));
		paperTitleBorder = new TitledBorder(etchedBorder,"纸张");
		marginPanelBorder = BorderFactory.createCompoundBorder(marginTitleBorder, BorderFactory.createEmptyBorder(0, 0, 5, 0));
		layoutPanelBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white , new Color(142, 142, 142)),BorderFactory.createEmptyBorder(0, 20, 0, 0));
		zoomBorder = BorderFactory.createEtchedBorder(Color.white , new Color(142, 142, 142));
		zoomTitleBorder = new TitledBorder(zoomBorder,"打印缩放");
		alignTitleBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white , new Color(142, 142, 142)),"其他");
		getContentPane().setLayout(contentLayout);
		buttonPanel.setLayout(buttonLayout);
		okButton.setMnemonic('O');
		okButton.setText("确定(O)");
		okButton.addActionListener(new DialogPrintProperty_jBOK_actionAdapter(this));
		cancelButton.setMnemonic('C');
		cancelButton.setSelected(false);
		cancelButton.setText("取消(C)");
		cancelButton.addActionListener(new DialogPrintProperty_jBCancel_actionAdapter(this));
		mainPanel.setLayout(mainLayout);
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
		orientationPane.setLayout(layeredLayout);
		portraitButton.setText("纵向");
		portraitButton.addActionListener(new DialogPrintProperty_jRBPortrait_actionAdapter(this));
		typeLabel.setText("类型");
		landscapeButton.setText("横向");
		landscapeButton.addActionListener(new DialogPrintProperty_jRBLandscape_actionAdapter(this));
		orientationPane.setBorder(layoutPanelBorder);
		hAlignLabel.setText("水平对齐");
		vAlignLabel.setText("垂直对齐");
		customHeightLabel.setText("自定义纸张高度");
		zoomLabel.setText("缩放模式");
		orientationLabel.setText("方向");
		widthLabel.setText("宽度");
		// The default close is disabled so that closing from the frame goes through the registered
		// window listener and close, leaving option unchanged.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new DialogPrintProperty_this_windowAdapter(this));
		// A single row of eight cells holds the four label and spinner pairs, which are added
		// below in the order top, bottom, left, right.
		marginLayout.setColumns(8);
		marginLayout.setRows(1);
		marginLayout.setVgap(5);
		orientationPane.add(portraitButton, null);
		orientationPane.add(landscapeButton, null);
		// Both radio buttons share orientationGroup, so selecting one clears the other;
		// getPrintSetup relies on this by treating anything that is not landscape as portrait.
		orientationGroup.add(landscapeButton);
		orientationGroup.add(portraitButton);
		paperPanel.setBorder(paperTitleBorder);
		paperPanel.setLayout(paperPanelLayout);
		paperPanel.add(typeLabel, GM.getGBC(1, 1));
		paperPanel.add(paperCombo, GM.getGBC(1, 2, true));
		// The listener is attached before initData runs, so any action event fired by later paper
		// selections reaches jCBPaper_actionPerformed.
		paperCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCBPaper_actionPerformed(e);
			}
		});
		paperPanel.add(customHeightLabel, GM.getGBC(1, 3));
		paperPanel.add(paperHeightSpinner, GM.getGBC(1, 4, true));
		paperPanel.add(orientationLabel, GM.getGBC(2, 1));
		paperPanel.add(orientationPane, GM.getGBC(2, 2, true));
		paperPanel.add(widthLabel, GM.getGBC(2, 3));
		paperPanel.add(paperWidthSpinner, GM.getGBC(2, 4, true));
		mainPanel.add(paperPanel, null);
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
		mainPanel.add(marginPanel, null);
		zoomPanel.setBorder(zoomTitleBorder);
		zoomPanel.setLayout(zoomPanelLayout);
		zoomPanel.add(zoomLabel, GM.getGBC(1, 1));
		zoomPanel.add(zoomCombo, GM.getGBC(1, 2, true));
		mainPanel.add(zoomPanel, null);
		mainPanel.add(alignPanel, null);
		alignPanel.setBorder(alignTitleBorder);
		alignPanel.setLayout(alignPanelLayout);
		alignPanel.add(hAlignCombo, GM.getGBC(1, 2, true));
		alignPanel.add(hAlignLabel, GM.getGBC(1, 1));
		alignPanel.add(vAlignLabel, GM.getGBC(1, 3));
		alignPanel.add(vAlignCombo, GM.getGBC(1, 4, true));
		// The OK and Cancel buttons stack vertically on the east side, and the panel of sections
		// fills the center.
		getContentPane().add(buttonPanel, BorderLayout.EAST);
		buttonPanel.add(okButton, null);
		buttonPanel.add(cancelButton, null);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * Standalone launcher that builds the dialog with its defaults and shows it.
	 */
	public static void main(String[]args){
		DialogPrintProperty dpp = new DialogPrintProperty();
		dpp.show();
	}

	/**
	 * Paper codes are index-aligned with paperNames; 256 comes last and pairs with the custom
	 * entry, the only one that enables the size spinners.
	 */
	private Vector paperCodes() {
		Vector v = new Vector();
		v.add(new Short((short) 8));
		v.add(new Short((short) 9));
		v.add(new Short((short) 11));
		v.add(new Short((short) 70));
		v.add(new Short((short) 9999));
		v.add(new Short((short) 33));
		v.add(new Short((short) 34));
		v.add(new Short((short) 35));
		v.add(new Short((short) 12));
		v.add(new Short((short) 13));
		v.add(new Short((short) 88));
		v.add(new Short((short) 256));
		return v;
	}

	private Vector paperNames() {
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
		v.add("自定义");
		return v;
	}
	
	/**
	 * Horizontal alignment codes 0 to 2, index-aligned with hAlignNames.
	 */
	private Vector hAlignCodes(){
		Vector v = new Vector();
		v.add(new Byte((byte) 0));
		v.add(new Byte((byte) 1));
		v.add(new Byte((byte) 2));
		return v;
	}
	
	private Vector hAlignNames(){
		Vector v = new Vector();
		v.add("靠左");
		v.add("居中");
		v.add("靠右");
		return v;
	}
	
	/**
	 * Lists portrait first as code 1, then landscape as code 0, which matches the bytes
	 * getPrintSetup writes for the two buttons; index-aligned with printOrientationDisp.
	 */
	public static Vector printOrientationCode(){
		Vector v = new Vector();
		v.add(new  Byte((byte) 1));
		v.add(new  Byte((byte) 0));
		return v;
	}
	
	public static Vector printOrientationDisp(){
		Vector v = new Vector();
		v.add( "竖向");
		v.add( "横向") ;
		return v;
	}
	
	/**
	 * The codes run 2, 1, 0, so the display list runs bottom, center, top; the code, not the list
	 * position, is what gets stored.
	 */
	public static Vector printVAlignCode(){
		Vector v = new Vector(); 
		v.add(new  Byte((byte) 2));
		v.add(new  Byte((byte) 1));
		v.add(new  Byte((byte) 0));
		return v;
	}
	
	public static Vector printVAlignDisp(){
		Vector v = new Vector(); 
		v.add( "靠下");
		v.add( "居中");
		v.add( "靠上") ;
		return v;
	}
	
	
	
	/**
	 * Zoom codes in display order 3, 1, 2, index-aligned with printZoomModeDisp; code 1 is the
	 * default chosen in initData.
	 */
	public static Vector printZoomModeCode(){
		Vector v = new Vector();
		v.add(new  Byte((byte) 3));
		v.add(new  Byte((byte) 1));
		v.add(new  Byte((byte) 2));
		return v;
	}
	
	public static Vector printZoomModeDisp(){
		Vector v = new Vector();
		v.add( "与纸张等高");
		v.add( "不缩放");
		v.add( "与纸张等宽");
		return v;
	}
	
	/**
	 * A null setup leaves every control as it is. Otherwise all controls are overwritten.
	 * setSelected on a radio button fires no action event, so the margins read from ps are not
	 * rotated, and currentButton is set directly so later switches rotate from the loaded
	 * orientation. Any orientation byte other than 0 shows portrait.
	 */
	public void setPrintSetup(PrintSetupCalc ps){
		if(ps == null){
			return;
		}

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
		boolean lb = (ps.getOrientation() == 0);
		if(lb){
			landscapeButton.setSelected(true);
			currentButton = landscapeButton;
		}else{
			portraitButton.setSelected(true);
			currentButton = portraitButton;
		}
	}

	/**
	 * Reached through the window listener registered in initUi; it closes without setting option,
	 * so closing the window counts as cancel.
	 */
	void this_windowClosing(WindowEvent e) {
		close();
	}
}
