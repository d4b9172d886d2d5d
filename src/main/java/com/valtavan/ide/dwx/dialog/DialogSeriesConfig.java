/*
 * Modal dialog that edits a data list's source series settings: a series name picked from
 * parameters gathered across global spaces, the session and the current editor's data list, plus a
 * visible name, a sort expression, a listener class, an update flag and a source type. setDataList
 * fills the fields from an existing configuration. The type combo decides whether the Edit button
 * can open a type-specific sub-dialog, whose accepted result replaces the held configuration.
 * After the dialog closes, getOption reports whether OK was pressed, and getSeriesConfig writes
 * the form fields into the held configuration or gives null when no fitting one is held.
 */
package com.valtavan.ide.dwx.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.series.ISeriesConfig;
import com.valtavan.cellset.series.OuterSeriesConfig;
import com.valtavan.cellset.series.SQLSeriesConfig;
import com.valtavan.dm.ComputeTable;
import com.valtavan.dm.Context;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Space;
import com.valtavan.dm.SpaceManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.dwx.GMDwx;
import com.valtavan.ide.dwx.GVDwx;
import com.valtavan.ide.dwx.base.SeriesConfigMap;
import com.valtavan.ide.prjx.GVPrjx;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DialogSeriesConfig extends JDialog
{
	JPanel jPanel1 = new JPanel();
	JButton jBOK = new JButton();
	JButton jBCancel = new JButton();
	JPanel jPanel2 = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	private Context context;
	/**
	 * Only jBOK_actionPerformed sets OK; Cancel and closing the window leave this at
	 * CANCEL_OPTION.
	 */
	private int option = JOptionPane.CANCEL_OPTION;
	JLabel jLabel2 = new JLabel();
	JComboBoxEx textSeries = new JComboBoxEx();
	JLabel jLabel3 = new JLabel();
	JTextField textVSeries = new JTextField();
	JLabel jLabel4 = new JLabel();
	JTextField textListener = new JTextField();
	JLabel jLabel7 = new JLabel();
	JComboBoxEx jCBType = new JComboBoxEx();
	JButton jBEdit = new JButton();
	JPanel jPanel3 = new JPanel();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JCheckBox jCheckBoxUpdate = new JCheckBox("源序表是更新序表");
	JLabel jLabel5 = new JLabel();
	JTextField textSort = new JTextField();
	
	/**
	 * Set by setDataList, replaced by the Edit sub-dialog on OK, or by a new OuterSeriesConfig in
	 * getSeriesConfig. getSeriesConfig writes the form fields into this same object, so a config
	 * taken from a data list is changed in place.
	 */
	private ISeriesConfig seriesConfig;

	public DialogSeriesConfig(Context ctx)
	{
		super(GV.appFrame, "源序表编辑", true);
		
		try
		{
			this.context = ctx;
			// initComponents must run before initData, which fills the combos it has laid out; any
			// exception is shown to the user and leaves a partly built dialog.
			initComponents();
			initData();
			this.setSize(400, 230);
			GM.setDialogDefaultButton(this, jBOK, jBCancel);
		}
		catch (Exception ex)
		{
			GM.showException(ex);
		}
	}

	/**
	 * Appends the names of parameters usable as a source series: kind 2 always, and kind 3 only
	 * when its value is a Sequence or its edit value is a ComputeTable. A null list adds nothing,
	 * and duplicate names are not filtered.
	 */
	private void addParamNames(Vector names, ParamList pl)
	{
		if (pl == null) return;
		
		int c = pl.count();
		for (int i = 0; i < c; i++)
		{
			Param p = pl.get(i);
			switch (p.getKind())
			{
				case 2:
					names.add(p.getName());
					break;
				case 3:
					if (p.getValue() != null && (p.getValue() instanceof Sequence))
						names.add(p.getName());
					else if (p.getEditValue() != null && (p.getEditValue() instanceof ComputeTable))
						names.add(p.getName());
					break;
			}
		}
	}

	private void closeDialog()
	{
		// Every close path (OK, Cancel, window closing) goes through here, so the window size is
		// saved before disposing.
		GM.setWindowDimension(this);
		dispose();
	}

	private void editExpression(MouseEvent e, JTextField jText)
	{
		// Only a left-button double-click opens the expression editor; single clicks and other
		// buttons are ignored.
		if (e.getButton() != MouseEvent.BUTTON1 || e.getClickCount() != 2)
			return;
		
		// The offered field names come from the series config of the active editor's data list,
		// not from the config held by this dialog.
		String[] fields = GMDwx.getSeriesConfigFields(GVDwx.dwxEditor.getComponent().dataList.getSeriesConfig(), context);
		
		Object exp = GMDwx.dialogColumnExp(jText.getText(), fields);
		
		// A null result leaves the text as it was.
		if (exp != null)
			jText.setText((String)exp);
	}

	public int getOption()
	{
		return option;
	}
	
	public ISeriesConfig getSeriesConfig()
	{
		// 外部类型时使用新的外部序表配置
		byte type = ((Byte)jCBType.x_getSelectedItem()).byteValue();
		// For the outer type a fresh OuterSeriesConfig replaces whatever was held, so the returned
		// object is new even when setDataList loaded an outer config.
		if (type == SeriesConfigMap.TYPE_OUTER) seriesConfig = new OuterSeriesConfig();

		// Null when the type is not 4 and no config was loaded by setDataList or made through the
		// Edit button, or when the config is of another type than the one selected (not blank).
		if (seriesConfig == null || type != SeriesConfigMap.TYPE_NUL && SeriesConfigMap.getSeriesConfigType(seriesConfig) != type) return null;

		// The combo is editable, so the name may be typed text rather than a listed parameter; no
		// selection gives a null name.
		seriesConfig.setName(textSeries.getSelectedItem() == null ? null : (String)textSeries.getSelectedItem());
		seriesConfig.setVName(textVSeries.getText());
		seriesConfig.setListenerClass(textListener.getText());
		seriesConfig.setIsUPTable(jCheckBoxUpdate.isSelected());
		
		return seriesConfig;
	}
	
	public String getSortExp()
	{
		return textSort.getText();
	}
	
	/**
	 * Collects candidate series names in order: parameters of each non-null space in the global
	 * space manager, then session parameters, then the current editor's data list parameters. Any
	 * Throwable from that last source is swallowed, so the dialog still opens without an editor.
	 */
	private void initData()
	{
		Vector names = new Vector();
		SpaceManager sm = GVPrjx.tabGlobal.getSpaceManager();
		if (sm != null)
		{
			int count = sm.count();
			for (int i = 0; i < count; i++)
			{
				Space space = sm.get(i);
				if (space != null)
				{
					ParamList pl = space.getParamList();
					addParamNames(names, pl);
				}
			}
		}
		addParamNames(names, GVPrjx.session.getParamList());
		try
		{
			addParamNames(names, GVDwx.dwxEditor.getComponent().dataList.getParamList());
		}
		catch (Throwable ex)
		{
		}
		
		// The same vector serves as codes and display values, so the selected item is the
		// parameter name itself; selecting the empty string starts with no series chosen.
		textSeries.x_setData(names, names);
		textSeries.setSelectedItem("");
		textSeries.setEditable(true);

		SQLSeriesConfig ssc = new SQLSeriesConfig();
		// The update checkbox starts from the default of a freshly made SQLSeriesConfig.
		jCheckBoxUpdate.setSelected(ssc.isUPTable());
		
		
		jCBType.x_setData(SeriesConfigMap.codeSeriesTypes(), SeriesConfigMap.dispSeriesTypes());
	}

	void jBCancel_actionPerformed(ActionEvent e)
	{
		closeDialog();
	}

	void jBEdit_actionPerformed(ActionEvent e)
	{
		// The sub-dialog is chosen by the selected type code, and the held config is passed to it
		// even when it is null or of another type.
		byte type = ((Byte)jCBType.x_getSelectedItem()).byteValue();
		IDialogSeriesConfig ids = SeriesConfigMap.getDialogSeries(type);
		
		ids.setSeriesConfig(seriesConfig);
		ids.show();
		
		// On cancel the held config and button colour stay as they were; on OK the result replaces
		// the held config and the button turns blue.
		if (ids.getOption() == JOptionPane.OK_OPTION)
		{
			seriesConfig = ids.getSeriesConfig();
			setEditButtonColor(true);
		}
	}

	void jBOK_actionPerformed(ActionEvent e)
	{
		// No field is checked here, so getSeriesConfig may still return null after OK.
		option = JOptionPane.OK_OPTION;
		
		closeDialog();
	}

	void jCBType_actionPerformed(ActionEvent e)
	{
		// Type codes -1 and 4 disable Edit; any other code enables it and resets its colour to
		// black.
		switch (((Byte)jCBType.x_getSelectedItem()).byteValue())
		{
		case -1:
			jBEdit.setEnabled(false);
			break;
		case 4:
			jBEdit.setEnabled(false);
			break;
		default:
			jBEdit.setEnabled(true);
			setEditButtonColor(false);
			break;
		}
	}

	private void initComponents() throws Exception
	{
		// verticalFlowLayout1 is declared below, but as a field initializer it is already set
		// before the constructor calls this method.
		jPanel2.setLayout(verticalFlowLayout1);
		jBOK.setMnemonic('O');
		jBOK.setText("确定(O)");
		jBOK.addActionListener(new DialogSeriesConfig_jBOK_actionAdapter(this));
		jBCancel.setMnemonic('C');
		jBCancel.setText("取消(C)");
		jBCancel.addActionListener(new DialogSeriesConfig_jBCancel_actionAdapter(this));
		jPanel1.setLayout(gridBagLayout1);
		addWindowListener(new DialogSeriesConfig_this_windowAdapter(this));
		// With DO_NOTHING_ON_CLOSE the window closes only through the adapter, which calls
		// closeDialog so the size is saved as it is with the buttons.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		jLabel2.setText("序列名称");
		jLabel3.setText("可视序列名称");
		jLabel4.setText("监听器名称");
		jLabel7.setText("数据源类型");
		jLabel5.setText("排序表达式");
		jBEdit.setMnemonic('E');
		jBEdit.setText("配置(E)");
		textSort.addMouseListener(new DialogSeriesConfig_textSort_mouseAdapter(this));
		jBEdit.addActionListener(new DialogSeriesConfig_jBEdit_actionAdapter(this));
		jPanel3.setLayout(gridBagLayout2);
		jCBType.addActionListener(new DialogSeriesConfig_jCBType_actionAdapter(this));
		this.getContentPane().add(jPanel1, BorderLayout.CENTER);
		this.getContentPane().add(jPanel2, BorderLayout.EAST);
		jPanel2.add(jBOK, null);
		jPanel2.add(jBCancel, null);
		
		// jPanel1 rows: 1 type combo and Edit button, 2 series name, 3 visible name, 4 sort
		// expression, 5 listener, 6 update checkbox spanning both columns, 8 an empty panel.
		jPanel1.add(jLabel7, GM.getGBC(1, 1));
		jPanel1.add(jPanel3, GM.getGBC(1, 2, true));
		jPanel1.add(jLabel2, GM.getGBC(2, 1));
		jPanel1.add(textSeries, GM.getGBC(2, 2, true));
		jPanel1.add(jLabel3, GM.getGBC(3, 1));
		jPanel1.add(textVSeries, GM.getGBC(3, 2, true));
		
		jPanel1.add(jLabel5, GM.getGBC(4, 1));
		jPanel1.add(textSort, GM.getGBC(4, 2, true));
		
		jPanel1.add(jLabel4, GM.getGBC(5, 1));
		jPanel1.add(textListener, GM.getGBC(5, 2, true));
		
		// 更新序表
		GridBagConstraints gbc = GM.getGBC(6, 1, true);
		gbc.gridwidth = 2;
		jPanel1.add(jCheckBoxUpdate, gbc);
		
		gbc = GM.getGBC(7, 1, true);
		gbc.gridwidth = 2;
		jPanel1.add(new JPanel(), GM.getGBC(8, 1, false, true));

		// The combo and Edit button share the field cell of row 1 through jPanel3, with their
		// insets zeroed.
		gbc = GM.getGBC(1, 1, true);
		gbc.insets = new Insets(0, 0, 0, 0);
		jPanel3.add(jCBType, gbc);
		gbc = GM.getGBC(1, 2);
		gbc.insets = new Insets(0, 0, 0, 0);
		jPanel3.add(jBEdit, gbc);
		
	}
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	
	/**
	 * Blue is set when a config is loaded or accepted from the sub-dialog; black when the type
	 * combo switches to an editable type.
	 */
	private void setEditButtonColor(boolean hasVal)
	{
		jBEdit.setForeground(hasVal ? Color.BLUE : Color.BLACK);
	}
	
	public void setDataList(DataList dl)
	{
		// The sort expression is set even when the list has no series config; the other fields and
		// the type are set only when one exists.
		if (dl == null) return;
		
		textSort.setText(dl.getSortAfterRetrieve());
		
		ISeriesConfig isc = dl.getSeriesConfig();
		if (isc == null) return;
		
		seriesConfig = isc;
		
		textSeries.setSelectedItem(isc.getName());
		textVSeries.setText(isc.getVName());
		textListener.setText(isc.getListenerClass());
		byte type = SeriesConfigMap.getSeriesConfigType(isc);
		jCBType.x_setSelectedCodeItem(new Byte(type));
		// Edit stays disabled for the outer type, since getSeriesConfig builds outer configs
		// itself.
		jBEdit.setEnabled(type != SeriesConfigMap.TYPE_OUTER);
		jCheckBoxUpdate.setSelected(isc.isUPTable());
		setEditButtonColor(true);
	}
	
	void textSort_mouseClicked(MouseEvent e)
	{
		editExpression(e, textSort);
	}

	void this_windowClosing(WindowEvent e)
	{
		closeDialog();
	}
}
