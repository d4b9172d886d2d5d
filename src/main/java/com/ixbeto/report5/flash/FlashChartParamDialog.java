/*
 * Edits the parameter string for a Flash chart in a modal dialog, and builds a LoadFlashChart cell
 * expression from the chosen chart. setParam fills the controls from a semicolon-separated string,
 * and getParam rebuilds that string from them. actionPerformed routes every button and
 * category-combo event to a handler. The category combo drives which entries graphCombo offers and
 * whether the two axis combos are enabled. onGenerate maps the category and graph indices to a
 * chart type name. OK closes the dialog only when the XML file name passes checkXmlFileName.
 */
package com.ixbeto.report5.flash;

import com.ixbeto.base4.tool.GV;
import com.ixbeto.report4.ide.dialog.IDialogCustom;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

public class FlashChartParamDialog extends JDialog implements IDialogCustom, ActionListener {

	private static final long serialVersionUID = 1722708669622088664L;

	/**
	 * Stays CANCEL_OPTION unless onOk succeeds, so closing the window through its frame also reads
	 * as a cancel.
	 */
	private int option = JOptionPane.CANCEL_OPTION;
	
	private JComboBox sortCombo;
	private JComboBox primaryCombo,secondaryCombo;
	private JComboBox graphCombo;
	private JTextField xmlFileField;
	private JTextField expressionField;
	private JSpinner labelStepSpinner;
	private JSpinner anchorStepSpinner;
	private JSpinner anchorRadiusSpinner;
	private JButton generateButton;
	private JButton okButton;
	private JButton cancelButton;
	
	public FlashChartParamDialog() {
		// The dialog is modal, so showing it blocks the caller until OK, Cancel or the window
		// close disposes it.
		super(GV.appFrame,"Flash统计图设置", true);
		initComponents();
	}
	
	public int getOption(){
		return option;
	}
	
	/**
	 * Builds "sort[,primary,secondary];xml;labelStep;anchorStep;anchorRadius", where sort is the
	 * category index plus one. For example, the dual-axis category with column primary and line
	 * secondary, file a.xml and spinners 2, 1, 0 gives "3,COLUMN,LINE;a.xml;2;1;0".
	 */
	public String getParam() {
		StringBuffer params = new StringBuffer();
		
		int chartSort = sortCombo.getSelectedIndex() + 1;
		params.append(chartSort);
		if(chartSort == 3){
			// Order must match the primaryCombo and secondaryCombo items (line, column, area),
			// since the selected index picks the name.
			String[] graphs = new String[]{"LINE","COLUMN","AREA"};
			String pGraph = graphs[primaryCombo.getSelectedIndex()];
			params.append("," + pGraph);
			String sGraph = graphs[secondaryCombo.getSelectedIndex()];
			params.append("," + sGraph);
		}		
		params.append(";");
		
		String xmlFileName = xmlFileField.getText();
		params.append(xmlFileName + ";");
		
		int labelStep = ((Number)labelStepSpinner.getValue()).intValue();
		params.append(labelStep + ";");
		
		int anchorStep = ((Number)anchorStepSpinner.getValue()).intValue();
		params.append(anchorStep + ";");
		
		int anchorRadius = ((Number)anchorRadiusSpinner.getValue()).intValue();
		params.append(anchorRadius);
		
		return params.toString();
	}
	
	/**
	 * Needs exactly five fields after splitting on ';'; any other count leaves every control
	 * unchanged.
	 */
	public void setParam(String params) {
		if(params == null || "".equals(params)) return;
		
		String[] ps = params.split(";");
		if(ps.length != 5) return;
		
		String[] pps = ps[0].split(",");
		int chartSort = 1;
		try{
			chartSort = Integer.parseInt(pps[0]);
		}catch(Exception e){}
		// An unparsable or out-of-range category falls back to 1, the single-series category.
		if(chartSort <1 || chartSort >3){
			chartSort = 1;
		}
		// Changing the selection notifies the combo's action listeners, so onSortChanged refills
		// graphCombo and sets the axis combos' enabled state to match.
		sortCombo.setSelectedIndex(chartSort-1);
		
		if(chartSort == 3){
			// For the dual-axis category without exactly two graph names, this returns before the
			// file name and spinners are set.
			if(pps.length != 3) return;			
			
			// Unknown names fall back to index 0, the line graph.
			int primaryGraph = 0;
			if("LINE".equals(pps[1])){
				primaryGraph = 0;
			}else if("COLUMN".equals(pps[1])){
				primaryGraph = 1;
			}else if("AREA".equals(pps[1])){
				primaryGraph = 2;
			}
			primaryCombo.setSelectedIndex(primaryGraph);
			
			int secondGraph = 0;
			if("LINE".equals(pps[2])){
				secondGraph = 0;
			}else if("COLUMN".equals(pps[2])){
				secondGraph = 1;
			}else if("AREA".equals(pps[2])){
				secondGraph = 2;
			}
			secondaryCombo.setSelectedIndex(secondGraph);
		}
		
		String xmlFileName = ps[1];
		xmlFileField.setText(xmlFileName);
		
		// Defaults used when a field fails to parse: step 1, step 1, radius 0.
		int labelStep = 1;
		int anchorStep = 1;
		int anchorRadius = 0;
		try{
			labelStep = Integer.parseInt(ps[2]);
		}catch(Exception e){}
		labelStepSpinner.setValue(new Integer(labelStep));
		
		try{
			anchorStep = Integer.parseInt(ps[3]);
		}catch(Exception e){}
		anchorStepSpinner.setValue(new Integer(anchorStep));
		
		try{
			anchorRadius = Integer.parseInt(ps[4]);
		}catch(Exception e){}
		anchorRadiusSpinner.setValue(new Integer(anchorRadius));		
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if(src == sortCombo){
			onSortChanged(e);
		} else if(src == generateButton){
			onGenerate(e);
		} else if(src == okButton){
			onOk(e);	
		} else if(src == cancelButton){
			onCancel(e);
		}
	}
	
	/**
	 * The item order of each list here must match the index switch in onGenerate. Only the
	 * dual-axis category enables the axis combos, and it offers a single entry.
	 */
	private void onSortChanged(ActionEvent e){
		String[] graphs = null;
		
		switch(sortCombo.getSelectedIndex()){
		case 0:
			primaryCombo.setEnabled(false);
			secondaryCombo.setEnabled(false);
			graphs = new String[]{"二维柱形图","三维柱形图","二维条形图",
					"二维饼形图","三维饼形图","折线图","区域图"};
			break;
		case 1:
			primaryCombo.setEnabled(false);
			secondaryCombo.setEnabled(false);
			graphs = new String[]{"二维柱形图","三维柱形图","二维堆积柱形图",
					"三维堆积柱形图","二维条形图","三维条形图",
					"二维堆积条形图","三维堆积条形图","折线图","区域图"};
			break;
		case 2:
			primaryCombo.setEnabled(true);
			secondaryCombo.setEnabled(true);
			graphs = new String[]{"双轴统计图"};
			break;
		}
		graphCombo.removeAllItems();
		for(int i=0;i<graphs.length;i++){
			graphCombo.addItem(graphs[i]);
		}		
	}
	
	/**
	 * Maps the category and graph indices to a type name. For example, category 1 with graph 2
	 * gives StackedColumn2D, and the text becomes =LoadFlashChart('StackedColumn2D','a.xml'). The
	 * expression is selected and focused so it can be copied into a cell.
	 */
	private void onGenerate(ActionEvent e){
		StringBuffer exp = new StringBuffer();
		exp.append("=LoadFlashChart(");
		
		String chartType = "";
		switch(sortCombo.getSelectedIndex()){
		case 0:
			switch(graphCombo.getSelectedIndex()){
			case 0:
				chartType = "Column2D";
				break;
			case 1:
				chartType = "Column3D";
				break;
			case 2:
				chartType = "Bar2D";
				break;
			case 3:
				chartType = "Pie2D";
				break;
			case 4:
				chartType = "Pie3D";
				break;
			case 5:
				chartType = "Line";
				break;
			case 6:
				chartType = "Area";
				break;
			}
			break;
		case 1:
			switch(graphCombo.getSelectedIndex()){
			case 0:
				chartType = "MSColumn2D";
				break;
			case 1:
				chartType = "MSColumn3D";
				break;
			case 2:
				chartType = "StackedColumn2D";
				break;
			case 3:
				chartType = "StackedColumn3D";
				break;
			case 4:
				chartType = "MSBar2D";
				break;
			case 5:
				chartType = "MSBar3D";
				break;
			case 6:
				chartType = "StackedBar2D";
				break;
			case 7:
				chartType = "StackedBar3D";
				break;
			case 8:
				chartType = "MSLine";
				break;
			case 9:
				chartType = "MSArea";
				break;
			}
			break;
		case 2:
			chartType = "DualY2D";
			break;
		}
		exp.append("'"+chartType+"',");
		
		// An empty or invalid file name leaves the expression field unchanged; checkXmlFileName
		// has already shown the error.
		if(!checkXmlFileName()) return;
		exp.append("'"+xmlFileField.getText()+"')");
		
		expressionField.setText(exp.toString());
		expressionField.selectAll();
		expressionField.requestFocus();
	}
	
	private void onOk(ActionEvent e){
		if(!checkXmlFileName()) return;
		
		option = JOptionPane.OK_OPTION;
		dispose();
	}
	
	private void onCancel(ActionEvent e){
		option = JOptionPane.CANCEL_OPTION;
		dispose();
	}
	
	/**
	 * Rejects an empty name or one that contains any of \ / : ? * " < > |; for example "dir/a.xml"
	 * fails. On failure it shows an error and selects the field's text for correction.
	 */
	private boolean checkXmlFileName(){
		String regex = ".*[\\\\/:\\?\\*\"<>|]+.*";
		String xmlFileName = xmlFileField.getText();
		if("".equals(xmlFileName) || xmlFileName.matches(regex)){
			JOptionPane.showMessageDialog(this, "未指定XML文件名或文件名非法！", "错误", JOptionPane.ERROR_MESSAGE);
			xmlFileField.selectAll();
			xmlFileField.requestFocus();
			return false;
		}
		return true;
	}
	
	/**
	 * Uses a null layout, so every control is placed by absolute bounds inside the 300x360 dialog.
	 */
	private void initComponents(){
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setSize(300, 360);
		this.setResizable(false);
		this.setLocationRelativeTo(this.getOwner());
		this.setLayout(null);
		
		Container contentPane = this.getContentPane();
		
		JPanel border1 = new JPanel();
		TitledBorder tb1 = new TitledBorder(null,"统计图参数",TitledBorder.LEFT,TitledBorder.TOP);
		border1.setBorder(tb1);
		border1.setBounds(6, 5, 280, 170);
		border1.setLayout(null);
		contentPane.add(border1);
		
		JLabel l1 = new JLabel("统计图分类");
		l1.setBounds(10, 20, 70, 20);
		border1.add(l1);
		String[] sorts = new String[]{"单系列统计图","多系列/堆积统计图","双轴统计图"};
		sortCombo = new JComboBox(sorts);
		sortCombo.setBounds(80, 18, 190, 24);
		// Only sortCombo, the two buttons and the OK and Cancel buttons are registered; the other
		// combos raise no events here.
		sortCombo.addActionListener(this);
		border1.add(sortCombo);
		
		JLabel l2 = new JLabel("主轴图形");
		l2.setBounds(10, 50, 60, 20);
		border1.add(l2);
		String[] graphs1 = new String[]{"折线","柱形","区域"};
		primaryCombo = new JComboBox(graphs1);
		primaryCombo.setBounds(70, 48, 60, 24);
		primaryCombo.setEnabled(false);
		border1.add(primaryCombo);
		
		JLabel l3 = new JLabel("副轴图形");
		l3.setBounds(150, 50, 60, 20);
		border1.add(l3);
		String[] graphs2 = new String[]{"折线","柱形","区域"};
		secondaryCombo = new JComboBox(graphs2);
		secondaryCombo.setBounds(210, 48, 60, 24);
		secondaryCombo.setEnabled(false);
		border1.add(secondaryCombo);
		
		JLabel l4 = new JLabel("xml文件名");
		l4.setBounds(10, 80, 70, 20);
		border1.add(l4);
		xmlFileField = new JTextField();
		xmlFileField.setBounds(80, 78, 190, 24);
		border1.add(xmlFileField);
		
		JLabel l5 = new JLabel("横轴标签间隔");
		l5.setBounds(10, 110, 80, 20);
		border1.add(l5);
		// Label step and anchor step range from 1 to 100. The radius below ranges from 0 to 20,
		// where 0 means the default radius, as its label states.
		SpinnerNumberModel snm1 = new SpinnerNumberModel(1, 1, 100, 1);
		labelStepSpinner = new JSpinner(snm1);
		labelStepSpinner.setBounds(95, 108, 40, 24);
		border1.add(labelStepSpinner);
		
		JLabel l6 = new JLabel("数据点间隔");
		l6.setBounds(160, 110, 70, 20);
		border1.add(l6);
		SpinnerNumberModel snm2 = new SpinnerNumberModel(1, 1, 100, 1);
		anchorStepSpinner = new JSpinner(snm2);
		anchorStepSpinner.setBounds(230, 108, 40, 24);
		border1.add(anchorStepSpinner);
		
		JLabel l7 = new JLabel("数据点半径（0-20，0为使用默认半径）");
		l7.setBounds(10, 140, 220, 20);
		border1.add(l7);
		SpinnerNumberModel snm3 = new SpinnerNumberModel(0, 0, 20, 1);
		anchorRadiusSpinner = new JSpinner(snm3);
		anchorRadiusSpinner.setBounds(230, 138, 40, 24);
		border1.add(anchorRadiusSpinner);
		
		JPanel border2 = new JPanel();
		border2.setBorder(new TitledBorder(null,"统计图表达式",TitledBorder.LEFT,TitledBorder.TOP));
		border2.setBounds(6, 180, 280, 110);
		border2.setLayout(null);
		border2.setToolTipText("生成统计图表达式：根据统计图配置，直接生成统计图表达式。");
		contentPane.add(border2);
		
		JLabel l8 = new JLabel("统计图名称");
		l8.setBounds(10, 20, 70, 20);
		border2.add(l8);
		// Matches the single-series list in onSortChanged, because sortCombo starts at index 0 and
		// no event fires while it is built.
		String[] graphTypes = new String[]{"二维柱形图","三维柱形图","二维条形图",
				"二维饼形图","三维饼形图","折线图","区域图"};
		graphCombo = new JComboBox(graphTypes);
		graphCombo.setBounds(80, 18, 190, 24);
		border2.add(graphCombo);
		
		JLabel l9 = new JLabel("Flash统计图表达式：");
		l9.setBounds(10, 50, 130, 20);
		border2.add(l9);
		generateButton = new JButton("生成");
		generateButton.setBounds(210, 45, 60, 30);
		generateButton.addActionListener(this);
		border2.add(generateButton);
		
		expressionField = new JTextField();
		expressionField.setBounds(10, 78, 260, 24);
		expressionField.setToolTipText("Flash统计图的表达式，将其复制到用来展示统计图的单元格中。");
		border2.add(expressionField);
		
		okButton = new JButton("确定");
		okButton.setBounds(50, 295, 70, 30);
		okButton.addActionListener(this);
		contentPane.add(okButton);
		cancelButton = new JButton("取消");
		cancelButton.setBounds(170, 295, 70, 30);
		cancelButton.addActionListener(this);
		contentPane.add(cancelButton);
	}
}
