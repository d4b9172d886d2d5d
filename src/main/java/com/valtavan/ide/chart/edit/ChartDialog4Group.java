/*
 * Modal dialog that edits the data source of a grouped chart: the category field, the chart type,
 * and either several enumerated value series or one grouped series. The constructor takes a
 * GroupModelConfig for field names and an existing chart, or creates an empty one. init and
 * createDataSourcePanel build the widgets, then loadDsInfo copies the chart into them. The value
 * list and the series and value-field combos hold the model's fields minus the chosen category,
 * and the category listener keeps them in step. OK runs saveDsInfo to build a new chart and sets
 * option to OK; size and position persist in static fields across instances.
 */
package com.valtavan.ide.chart.edit;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.Logger;
import com.valtavan.ide.chart.report4.Report4GraphConfig;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.ColorComboBox;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JListEx;
import com.valtavan.olap.chart.OlapChartConfigs;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.GroupChart4Report4;
import com.valtavan.olap.model.GroupModelConfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * 数据源设置
 *
 */
public class ChartDialog4Group extends JDialog {
	/**
	 * Set to the most recently constructed dialog.
	 */
	static ChartDialog4Group CURR;
	// 记住选择框的大小和位置
	private static int dialogHeight, dialogX, dialogY, dialogWidth;

	private ColorComboBox colorComboA = new ColorComboBox(false);
	private JSpinner spinnerA = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 100.0, 1.0));
	private ColorComboBox colorComboB = new ColorComboBox();
	private ColorComboBox colorComboC = new ColorComboBox();
	private ColorComboBox colorComboD = new ColorComboBox();
	private JTextField textField1 = new JTextField();
	private Border grayBorder = BorderFactory.createLineBorder(Color.gray, 1);
	private JComboBoxEx comboA;
	private JComboBoxEx categoryCombo;
	private JSpinner spinnerB = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 1000.0, 1.0));
	/**
	 * Replaced by a new object in saveDsInfo, so getChart returns the edited chart only after OK.
	 */
	private GroupChart4Report4 chart;
	private JComboBoxEx typeCombo;
	private JCheckBox checkA = new JCheckBox();
	private JComboBoxEx comboB = new JComboBoxEx();
	private JCheckBox checkB = new JCheckBox();
	private JComboBoxEx comboC = GM.getFontSizes();
	private JCheckBox checkC = new JCheckBox();
	private JCheckBox checkD = new JCheckBox();
	private JButton okButton;
	private JButton cancelButton;
	private JSpinner spinnerC;
	private JPanel enumPanel;
	private JRadioButton enumRadio;
	private FlowLayout flowLeft = new FlowLayout();
	private FlowLayout flowRight = new FlowLayout();
	/**
	 * Source of the field names for every field combo and the value list; null yields empty lists.
	 */
	private GroupModelConfig groupConfig;
	private JPanel groupPanel;
	private JRadioButton groupRadio;
	private JTextField textField2;
	private JPanel buttonPanel = new JPanel();
	private JComboBoxEx comboD;
	private JComboBoxEx comboE = new JComboBoxEx();
	private JCheckBox checkE = new JCheckBox();
	private ColorComboBox colorComboE = new ColorComboBox(false);
	private JSpinner spinnerD = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 100.0, 1.0));
	private JComboBoxEx comboF = new JComboBoxEx();
	private JCheckBox checkF = new JCheckBox();
	private JCheckBox checkG = new JCheckBox();
	private JCheckBox checkH = new JCheckBox();
	private JComboBoxEx comboG = GM.getFontSizes();
	private JCheckBox checkI = new JCheckBox();
	private JCheckBox checkJ = new JCheckBox();
	/**
	 * Stays CANCEL unless the OK button runs, so closing the window or pressing cancel both report
	 * CANCEL.
	 */
	private int option 		= JOptionPane.CANCEL_OPTION; // 记录哪个按钮按下

	private JPanel contentPanel = new JPanel();
	private JSpinner spinnerE = new JSpinner(new SpinnerNumberModel(1.0, -1000.0, 1000.0, 1.0));
	private JSpinner spinnerF = new JSpinner(new SpinnerNumberModel(1.0, -1000.0, 1000.0, 1.0));
	private JPanel mainPanel = new JPanel();
	private JComboBoxEx comboH;
	/**
	 * Enum-mode list whose codes have the form ~.stat(field) and whose display text has the form
	 * field(Chinese stat name), one entry per non-category field.
	 */
	private JListEx valueList;
	private JComboBoxEx seriesCombo;
	private ColorComboBox colorComboF = new ColorComboBox(false);
	private JSpinner spinnerG;
	private JComboBoxEx enumStatCombo;
	/**
	 * The enum stat combo's listener acts only while this is true; code that selects that combo
	 * programmatically clears it first so the selection is not written back into the value list
	 * entries.
	 */
	private boolean suppressEvents = true;
	private JComboBoxEx groupStatCombo;
	private JTextField textField3 = new JTextField();
	private JCheckBox checkK = new JCheckBox();
	private JComboBoxEx comboI = new JComboBoxEx();
	private JCheckBox checkL = new JCheckBox();
	private JComboBoxEx comboJ = GM.getFontSizes();

	private JCheckBox checkM = new JCheckBox();
	private JCheckBox checkN = new JCheckBox();
	private JCheckBox checkO = new JCheckBox("");

	private JComboBoxEx valueFieldCombo;	//值字段

	public ChartDialog4Group(JFrame frame, GroupModelConfig gmc,
			GroupChart4Report4 c) {
		// Modal, so the caller's show call blocks until the dialog is disposed or hidden.
		super(frame, true);
		CURR = this;
		groupConfig = gmc;
		// The type combo uses the same vector for codes and display text, so a chart type is
		// stored by its visible name.
		Vector names = new Vector();
		if (c == null) {
			chart = new GroupChart4Report4();
		} else {
			chart = c;
		}
		int selectIndex = 0;
		String[] types = null;
		
		// Chart type names come from the report configuration when that flag is set, otherwise
		// from the OLAP chart configuration.
		if(BaseConfig.CHART_REPORT4){//报表4.0用此
			types=Report4GraphConfig.getTypes();
		}else{
			types = OlapChartConfigs.getChartNames();
		}
		
		for (int i = 0; i < types.length; i++) {
			names.add(types[i]);
		}
		typeCombo = new JComboBoxEx();
		typeCombo.x_setData(names, names);
		// Index 0 is the fallback; the next line overrides it when the chart already has a type.
		typeCombo.setSelectedIndex(selectIndex);
		if (chart != null && chart.getType() != null)
			typeCombo.x_setSelectedCodeItem(chart.getType());
		typeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		this.setTitle("数据透视统计图");
		// Only the first dialog computes the default 720x610 geometry; later ones reuse what
		// dispose or hide stored.
		if (dialogWidth == 0) {
			dialogWidth = 720;
			dialogHeight = 610;
			dialogX = Util4Chart.getLeftPos(dialogWidth);
			dialogY = Util4Chart.getTopPos(dialogHeight);
		}
		this.setSize(dialogWidth, dialogHeight);
		this.setLocation(dialogX, dialogY);

		flowLeft.setAlignment(FlowLayout.LEFT);
		flowRight.setAlignment(FlowLayout.RIGHT);

		contentPanel.setLayout(new BorderLayout());
		this.getContentPane().add(contentPanel);
		// Must run after typeCombo exists because createDataSourcePanel places typeCombo in its
		// first row.
		this.init();

	}

	/**
	 * Copies the chart into the widgets; it needs categoryCombo, valueList and the other combos,
	 * which createDataSourcePanel creates.
	 */
	private void loadDsInfo(boolean dispDSInfo) {
		if (!dispDSInfo)
			return;

		categoryCombo.setSelectedItem(chart.getCate()); // 分类字段

		// Fields other than the category fill the value list (each as a sum), the series combo and
		// the value-field combo.
		Vector v = ChartDialog4Group.getFields(groupConfig,
				(categoryCombo.getSelectedItem() == null ? null : categoryCombo
						.getSelectedItem().toString())); // 分类字段外的其他字段
		Vector value = new Vector();
		Vector disp = new Vector();
		for (int i = 0; i < v.size(); i++) {
			value.add(getFieldInfo(v.get(i).toString(), "sum", 1));
			disp.add(getFieldInfo(v.get(i).toString(), "sum", 2));
		}
		valueList.x_setData(value, disp);
		seriesCombo.x_setData(v, v); // 系列字段、值字段下拉框
		valueFieldCombo.x_setData(v, v);

		if (chart.isEnums()) { // 处理枚举
			enumRadio.setSelected(true);
			setEnable(groupPanel, false);

			// Each stored field expression such as ~.max(price) has its inner name (price) matched
			// against the fields, and that entry's stat is replaced by the stored one; unmatched
			// expressions keep index -1.
			int[] indices = new int[chart.getFields().size()];
			for (int i = 0; i < chart.getFields().size(); i++) {
				String exp = chart.getFields().get(i).toString();
				String name = exp.substring(exp.indexOf('(') + 1,
						exp.indexOf(')')); // name是stat内部的名字
				indices[i] = -1;

				// 以下获得原字段在valueList.data中的位置
				if (name != null && exp.indexOf(name) >= 0) {
					for (int j = 0; j < v.size(); j++) {
						if (name.equals(v.get(j).toString())) {
							indices[i] = j;
							valueList.x_setElementAt(j, exp, getFieldInfo(exp,
									null, 7));
							break;
						}
					}
				}
			}
			valueList.setSelectedIndices(indices);
			// Clearing the flag keeps the combo's listener from rewriting entries while the combo
			// shows the first selected entry's stat.
			suppressEvents = false;
			Object[] os = valueList.x_getSelectedValues();
			if (os != null && os.length > 0)
				enumStatCombo.x_setSelectedCodeItem(getFieldInfo(
						os[0].toString(), null, 5));
			suppressEvents = true;
		} else {
			groupRadio.setSelected(true);
			setEnable(enumPanel, false);
			
			if (chart.getSeries() != null)
				seriesCombo.x_setSelectedCodeItem(chart.getSeries());
			if (chart.getValueField() != null)
				valueFieldCombo.x_setSelectedCodeItem(getFieldInfo(chart
						.getValueField(), null, 3));
			if (chart.getStat() != null) {
				groupStatCombo.x_setSelectedCodeItem(chart.getStat());
			}
		}

	}

	/**
	 * Saves the current size and position into the statics before releasing the window, so the
	 * next dialog opens in the same place.
	 */
	public void dispose() { // 记住本次的界面信息
		dialogWidth = new Double(this.getSize().getWidth()).intValue();
		dialogHeight = new Double(this.getSize().getHeight()).intValue();
		dialogY = new Double(this.getLocation().getY()).intValue();
		dialogX = new Double(this.getLocation().getX()).intValue();

		super.dispose();
	}

	public GroupChart4Report4 getChart() {
		return chart;
	}

	/**
	 * 按指定要求获得统计字段
	 * 
	 * @param operType
	 *            等于1时返回~.sum(f)；等于2时返回f(求和)；等于3时由~.sum(f)返回f；等于4时返回"("之前的部分;
	 *            等于5时由~.sum(f)返回sum；等于6时由含求和的串返回sum，等于7时由~.sum(f)返回f(求和),
	 *            8时由~.sum(f)返回f_求和,9时返回f_求和; 其它返回原串
	 */
	public static String getFieldInfo(String field, String stat, int operType) {
		if (operType == 1)
			return "~." + stat + "(" + field + ")";
		else if (operType == 2) {
			if ("sum".equals(stat)) {
				stat = "求和";
			}
			if ("max".equals(stat)) {
				stat = "最大";
			}
			if ("min".equals(stat)) {
				stat = "最小";
			}
			if ("avg".equals(stat)) {
				stat = "平均";
			}
			if ("count".equals(stat)) {
				stat = "计数";
			}

			return field + "(" + stat + ")";
		} else if (operType == 3) {
			// Assumes the string ends with ')'; the last character is dropped.
			return field.substring(field.indexOf("(") + 1, field.length() - 1);
		} else if (operType == 4) {
			return field.substring(0, field.indexOf("("));
		} else if (operType == 5) {
			// Skips the first two characters, which are the ~. prefix.
			return field.substring(2, field.indexOf("("));
		} else if (operType == 6) {
			if (field.indexOf("求和") >= 0)
				return "sum";
			else if (field.indexOf("最大") >= 0)
				return "max";
			else if (field.indexOf("最小") >= 0)
				return "min";
			else if (field.indexOf("平均") >= 0)
				return "avg";
			else if (field.indexOf("计数") >= 0)
				return "count";
		} else if (operType == 7) {
			// Splits ~.stat(f) into f and stat and formats them as f(Chinese stat).
			return getFieldInfo(getFieldInfo(field, null, 3), getFieldInfo(
					field, null, 5), 2);
		} else if (operType == 8) {
			return getFieldInfo(getFieldInfo(field, null, 3), getFieldInfo(
					field, null, 5), 9);
		} else if (operType == 9) {
			if ("sum".equals(stat)) {
				stat = "求和";
			}
			if ("max".equals(stat)) {
				stat = "最大";
			}
			if ("min".equals(stat)) {
				stat = "最小";
			}
			if ("avg".equals(stat)) {
				stat = "平均";
			}
			if ("count".equals(stat)) {
				stat = "计数";
			}
			return field + "_" + stat;
		}

		return field;
	}

	/**
	 * 获得除了ex以外的原字段
	 */
	public static Vector getFields(GroupModelConfig gmc, String ex) {
		// Group columns come first, then ordered columns; entries equal to ex are skipped, and a
		// null ex excludes nothing. A field present in both arrays appears twice.
		Vector v = new Vector();
		if (gmc != null) { // 获得分类字段外的其他字段
			String[] gs = gmc.getGroupColumns();
			String[] os = gmc.getOrderedColumns();
			if (gs != null) {
				for (int i = 0; i < gs.length; i++) {
					if (!gs[i].equals(ex))
						v.add(gs[i]);
				}
			}
			if (os != null) {
				for (int i = 0; i < os.length; i++) {
					if (!os[i].equals(ex))
						v.add(os[i]);
				}
			} else
				return v;
		}
		return v;
	}

	public int getOption() {
		return option;
	}

	private JPanel createDataSourcePanel() {
		JPanel p = new JPanel();
		p.setPreferredSize(new Dimension(578, 415));
		p.setLayout(flowLeft);
		JPanel tmpP;

		tmpP = new JPanel();
		tmpP.setLayout(flowLeft);
		tmpP.setPreferredSize(new Dimension(565, 30));
		tmpP.add(new JLabel("分类字段"));
		categoryCombo = new JComboBoxEx();
		// The category combo lists every field, including the one currently chosen.
		Vector cv = getFields(groupConfig, null);
		categoryCombo.x_setData(cv, cv);
		categoryCombo.setPreferredSize(new Dimension(100, 25));
		// On a category change, puts the previous category back into the value list at its
		// position in the category list, then removes the new category. The two lists are assumed
		// to share order. Example: fields a,b,c with category a give list b,c; choosing b first
		// finds a missing and inserts it at index 0 (a,b,c), then removes index 1, leaving a,c.
		categoryCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String ex = categoryCombo.x_getSelectedItem().toString();
					for (int i = 0; i < categoryCombo.data.getSize(); i++) {
						String field = categoryCombo.data.getElementAt(i)
								.toString();
						for (int j = valueList.data.getSize() - 1; j >= 0; j--) {
							String disp = valueList.data.getElementAt(j)
									.toString();
							// An exact match of the field name counts as present.
							if (field != null && field.equals(getFieldInfo(disp, null, 4))) {
								field = null;
								break;
							}
						}
						if (field == null)
							continue;

						// Appends when the insertion position equals the list size, which happens
						// when the missing field is the last one.
						if (i == valueList.data.getSize())
							valueList.x_addElement(getFieldInfo(field, "sum",
									1), getFieldInfo(field, "sum", 2));
						else
							valueList.x_insertElement(i, getFieldInfo(field,
									"sum", 1), getFieldInfo(field, "sum", 2));
						break;
					}

					// The flag is cleared during the removal, which keeps the stat combo's
					// listener inactive while the list changes.
					suppressEvents = false;
					valueList.x_removeElement(categoryCombo.getSelectedIndex());
					suppressEvents = true;

					// Series and value-field combos reload without the new category, and each
					// keeps its previous selection unless that selection is the new category.
					Vector v = getFields(groupConfig, ex);
					String s = seriesCombo.x_getSelectedItem() == null ? ""
							: seriesCombo.x_getSelectedItem().toString();
					seriesCombo.x_setData(v, v);
					if (!ex.equals(s))
						seriesCombo.setSelectedItem(s);

					s = valueFieldCombo.x_getSelectedItem() == null ? ""
							: valueFieldCombo.x_getSelectedItem().toString();
					valueFieldCombo.x_setData(v, v);
					if (!ex.equals(s))
						valueFieldCombo.setSelectedItem(s);
				} catch (Exception e1) {
					Logger.warn(e1.getMessage());
				}
			}
		});
		tmpP.add(categoryCombo);
		tmpP.add(new JLabel("                "));
		tmpP.add(new JLabel("统计图"));
		typeCombo.setPreferredSize(new Dimension(100, 25));
		tmpP.add(typeCombo);

		p.add(tmpP);

		tmpP = new JPanel();
		tmpP.setLayout(flowLeft);
		tmpP.setPreferredSize(new Dimension(565, 30));
		ButtonGroup bg = new ButtonGroup();
		enumRadio = new JRadioButton("枚举系列");
		// The two radio buttons share a ButtonGroup; each listener enables its own settings panel
		// and disables the other.
		enumRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (enumRadio.isSelected()) {
					setEnable(enumPanel, true);
					setEnable(groupPanel, false);
				}
			}
		});
		bg.add(enumRadio);
		enumRadio.setPreferredSize(new Dimension(100, 25));
		tmpP.add(enumRadio);
		tmpP.add(new JLabel("                                 "));
		groupRadio = new JRadioButton("分组系列");
		groupRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (groupRadio.isSelected()) {
					setEnable(enumPanel, false);
					setEnable(groupPanel, true);
				}
			}
		});
		bg.add(groupRadio);
		groupRadio.setPreferredSize(new Dimension(100, 25));
		tmpP.add(groupRadio);

		p.add(tmpP);

		tmpP = new JPanel();
		tmpP.setLayout(flowLeft);
		tmpP.setPreferredSize(new Dimension(565, 250));

		enumPanel = new JPanel();
		enumPanel.setPreferredSize(new Dimension(200, 175));
		TitledBorder titledBorder = new TitledBorder(grayBorder, "枚举系列设置");
		enumPanel.setBorder(titledBorder);
		enumPanel.setLayout(new VerticalFlowLayout());
		JPanel jp0 = new JPanel();
		jp0.setPreferredSize(new Dimension(180, 30));
		jp0.add(new JLabel("系列字段（可多选）"));
		// Stat codes and their Chinese names at matching positions, shared by the enum and group
		// stat combos.
		Vector values = new Vector();
		Vector disps = new Vector();
		values.add("sum");
		values.add("max");
		values.add("min");
		values.add("avg");
		values.add("count");
		disps.add("求和");
		disps.add("最大");
		disps.add("最小");
		disps.add("平均");
		disps.add("计数");
		enumStatCombo = new JComboBoxEx();
		enumStatCombo.x_setData(values, disps);
		enumStatCombo.setPreferredSize(new Dimension(60, 20));
		// Applies the chosen stat to every selected value entry, rebuilding both its code and
		// display text from the text before '('.
		enumStatCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!suppressEvents)
					return;

				String stat = enumStatCombo.x_getSelectedItem().toString();
				int[] indices = valueList.getSelectedIndices();
				if (indices != null)
					for (int i = 0; i < indices.length; i++) {
						String field = getFieldInfo(valueList.data.get(
								indices[i]).toString(), null, 4);
						valueList.x_setElementAt(indices[i], getFieldInfo(
								field, stat, 1), getFieldInfo(field, stat, 2));
					}
			}
		});
		jp0.add(enumStatCombo);
		enumPanel.add(jp0);
		valueList = new JListEx();
		// A click makes the stat combo show the stat of the first selected entry; type 5 reads it
		// from a value of the form ~.stat(f).
		valueList.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				suppressEvents = false;
				Object[] os = valueList.x_getSelectedValues();
				if (os != null && os.length > 0)
					enumStatCombo.x_setSelectedCodeItem(getFieldInfo(os[0]
							.toString(), null, 5));
				suppressEvents = true;
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {
			}
		});
		JScrollPane jsp = new JScrollPane(valueList);
		jsp.setPreferredSize(new Dimension(100, 105));
		enumPanel.add(jsp);
		tmpP.add(enumPanel);

		groupPanel = new JPanel();
		groupPanel.setPreferredSize(new Dimension(200, 175));
		titledBorder = new TitledBorder(grayBorder, "分组系列设置");
		groupPanel.setBorder(titledBorder);
		groupPanel.setLayout(new VerticalFlowLayout());
		JPanel jp1 = new JPanel();
		jp1.add(new JLabel("系列字段"));
		seriesCombo = new JComboBoxEx();
		seriesCombo.setPreferredSize(new Dimension(100, 25));
		jp1.add(seriesCombo);
		groupPanel.add(jp1);
		jp1 = new JPanel();
		jp1.add(new JLabel("　值字段"));
		valueFieldCombo = new JComboBoxEx();
		valueFieldCombo.setPreferredSize(new Dimension(100, 25));
		jp1.add(valueFieldCombo);
		groupPanel.add(jp1);
		jp1 = new JPanel();
		jp1.add(new JLabel("统计方式"));
		groupStatCombo = new JComboBoxEx();
		groupStatCombo.x_setData(values, disps);
		groupStatCombo.setPreferredSize(new Dimension(100, 25));
		jp1.add(groupStatCombo);
		groupPanel.add(jp1);
		tmpP.add(groupPanel);

		p.add(tmpP);

		return p;
	}

	/**
	 * Records geometry the same way as dispose, so hiding without disposing also preserves it.
	 */
	public void hide() { // 记住本次的界面信息
		dialogWidth = new Double(this.getSize().getWidth()).intValue();
		dialogHeight = new Double(this.getSize().getHeight()).intValue();
		dialogY = new Double(this.getLocation().getY()).intValue();
		dialogX = new Double(this.getLocation().getX()).intValue();

		super.hide();
	}

	public void init() {
		// 调整布局管理器
		buttonPanel.setLayout(new VerticalFlowLayout());
		JPanel p = new JPanel();
		p.setLayout(flowLeft);
		JButton add = new JButton("确定(O)");
		add.setMnemonic('O');
		// The chart is saved before option is set and the dialog disposed, so the caller sees both
		// once the modal call returns.
		add.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
				okAction();
				option = JOptionPane.OK_OPTION;
				dispose();
            }
        });
		JButton delete = new JButton("取消(C)");
		delete.setMnemonic('C');
		delete.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent e){
				dispose();
    		}
		});
		JLabel jl = new JLabel(" ");
		jl.setPreferredSize(new Dimension(5, 27));
		buttonPanel.add(jl);

		buttonPanel.add(add);
		buttonPanel.add(delete);
		
		JTabbedPane jtp = new JTabbedPane();
		jtp.add(createDataSourcePanel(),"数据源设置");
		mainPanel.setLayout(flowLeft);
		mainPanel.setPreferredSize(new Dimension(605, 590));
		mainPanel.add(jtp);
		contentPanel.add(buttonPanel, BorderLayout.EAST);
		
		JPanel tmp = new JPanel();
		tmp.add(mainPanel);
		contentPanel.add(tmp, BorderLayout.CENTER);
		
		// Runs last, when every widget it fills already exists.
		loadDsInfo(true);
	}

	protected void processWindowEvent(WindowEvent e) {
		// Closing goes through dispose so the geometry is recorded; other window events take the
		// normal path.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			dispose();
		} else {
			super.processWindowEvent(e);
		}
	}

	private void okAction() {
		saveDsInfo(true);
	}

	private void saveDsInfo(boolean saveDSInfo) {
		if (!saveDSInfo)
			return;

		// A fresh chart is built; with no category selected it stays empty, without even a type.
		chart = new GroupChart4Report4();
		if (categoryCombo.getSelectedItem() == null)
			return;
		chart.setCate(categoryCombo.getSelectedItem().toString());
		chart.setType(typeCombo.x_getSelectedItem().toString());

		if (enumRadio.isSelected()) {
			// In enum mode every selected value code, such as ~.sum(price), becomes a chart field.
			Object[] os = valueList.x_getSelectedValues();
			for (int i = 0; i < os.length; i++)
				chart.getFields().add(os[i].toString());
			chart.setEnums(true);
		} else {
			chart.setSeries(seriesCombo.getSelectedItem().toString());
			// The value field is stored as ~.stat(field), the form loadDsInfo reads back with type
			// 3.
			chart.setValueField(getFieldInfo(valueFieldCombo.getSelectedItem().toString(),
					groupStatCombo.x_getSelectedItem().toString(), 1));
			chart.setStat(groupStatCombo.x_getSelectedItem().toString());
			chart.setEnums(false);
		}
	}

	/**
	 * Recursively sets the enabled state on the children of panels, tabbed panes, scroll panes and
	 * viewports. Components of other types are set themselves but not searched, and the component
	 * passed in keeps its own state.
	 */
	public static void setEnable(Component c, boolean enabled) {
		if (c instanceof JPanel) {
			JPanel jp = (JPanel) c;
			Component[] comp = jp.getComponents();
			for (int x = 0; x < comp.length; x++) {
				comp[x].setEnabled(enabled);
				setEnable(comp[x], enabled);
			}
			return;
		} else if (c instanceof JTabbedPane) {
			JTabbedPane jtp = (JTabbedPane) c;
			Component[] comp = jtp.getComponents();
			for (int x = 0; x < comp.length; x++) {
				comp[x].setEnabled(enabled);
				setEnable(comp[x], enabled);
			}
			return;
		} else if (c instanceof JScrollPane) {
			JScrollPane jsp = (JScrollPane) c;
			Component[] comp = jsp.getComponents();
			for (int x = 0; x < comp.length; x++) {
				comp[x].setEnabled(enabled);
				setEnable(comp[x], enabled);
			}
			return;
		} else if (c instanceof JViewport) {
			JViewport jvp = (JViewport) c;
			Component[] comp = jvp.getComponents();
			for (int x = 0; x < comp.length; x++) {
				comp[x].setEnabled(enabled);
				setEnable(comp[x], enabled);
			}
			return;
		}
	}

}
