package com.valtavan.ide.common.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.DBConfig;
import com.valtavan.common.DBTypes;
import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.ConfigFile;
import com.valtavan.ide.common.DBTypeEx;
import com.valtavan.ide.common.DataSource;
import com.valtavan.ide.common.DataSourceCellRenderer;
import com.valtavan.ide.common.DataSourceListModel;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.common.swing.JComboBoxEx;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 数据源管理：新建、编辑、删除、连接和断开JDBC数据源。系统、远程和语义空间的数据源只能连接；
 * 关闭时把用户的数据源写回用户配置文件
 */
public class DialogDataSource extends JDialog {
	private MessageManager mm = IdeCommonMessage.get();
	private DataSourceListModel dsModel;
	JList listDS = new JList();
	JButton jBNew = new JButton();
	JButton jBEdit = new JButton();
	JButton jBDelete = new JButton();
	JButton jBConnect = new JButton();
	JButton jBClose = new JButton();
	JButton jBExit = new JButton();

	public DialogDataSource(DataSourceListModel model) {
		super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
				IdeCommonMessage.get().getMessage("dialogdatasource.title"), ModalityType.APPLICATION_MODAL);
		dsModel = model;
		listDS.setModel(model);
		listDS.setCellRenderer(new DataSourceCellRenderer());
		listDS.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				resetButtons();
			}
		});
		listDS.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) connect();
			}
		});
		init(jBNew, "dialogdatasource.new", 'N');
		jBNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				edit(null);
			}
		});
		init(jBEdit, "dialogdatasource.edit", 'E');
		jBEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				edit(selected());
			}
		});
		init(jBDelete, "dialogdatasource.delete", 'D');
		jBDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				delete();
			}
		});
		init(jBConnect, "dialogdatasource.connect", 'O');
		jBConnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				connect();
			}
		});
		init(jBClose, "dialogdatasource.disconnect", 'S');
		jBClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DataSource ds = selected();
				if (ds != null) ds.close();
				listDS.repaint();
				resetButtons();
			}
		});
		init(jBExit, "button.close", 'C');
		jBExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		JPanel buttons = new JPanel(new VerticalFlowLayout());
		buttons.add(jBNew);
		buttons.add(jBEdit);
		buttons.add(jBDelete);
		buttons.add(jBConnect);
		buttons.add(jBClose);
		buttons.add(jBExit);
		getContentPane().add(new JScrollPane(listDS), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.EAST);
		setSize(460, 320);
		GM.centerWindow(this);
		GM.setDialogDefaultButton(this, null, jBExit);
		resetButtons();
	}

	private void init(JButton b, String key, char mnemonic) {
		b.setText(mm.getMessage(key));
		b.setMnemonic(mnemonic);
	}

	private DataSource selected() {
		return (DataSource) listDS.getSelectedValue();
	}

	/**
	 * Only the user's own JDBC data sources can be edited or deleted, and only while closed.
	 */
	void resetButtons() {
		DataSource ds = selected();
		boolean own = ds != null && !ds.isSystem() && !ds.isRemote() && !ds.isSpace()
				&& ds.getDBInfo() instanceof DBConfig;
		jBEdit.setEnabled(own && ds.isClosed());
		jBDelete.setEnabled(own && ds.isClosed());
		jBConnect.setEnabled(ds != null && ds.isClosed());
		jBClose.setEnabled(ds != null && !ds.isClosed());
	}

	void connect() {
		DataSource ds = selected();
		if (ds == null || !ds.isClosed()) return;
		try {
			ds.getDBSession();
		} catch (Exception x) {
			GM.showException(x);
		}
		listDS.repaint();
		resetButtons();
	}

	private void delete() {
		DataSource ds = selected();
		if (ds == null) return;
		if (JOptionPane.showConfirmDialog(this, mm.getMessage("dialogdatasource.deleteprompt", ds.getName()),
				getTitle(), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
		dsModel.removeElement(ds);
		if (ds.getName().equals(GV.autoConnectDSName)) GV.autoConnectDSName = null;
		resetButtons();
	}

	/**
	 * @param ds 要编辑的数据源，null时新建
	 */
	private void edit(DataSource ds) {
		DialogDBConfig dlg = new DialogDBConfig(ds == null ? new DBConfig() : (DBConfig) ds.getDBInfo());
		dlg.setVisible(true);
		if (dlg.getOption() != JOptionPane.OK_OPTION) return;
		DataSource nds = new DataSource(dlg.config);
		if (ds == null) {
			dsModel.addElement(nds);
		} else {
			dsModel.setElementAt(nds, dsModel.indexOf(ds));
		}
		listDS.setSelectedValue(nds, true);
	}

	/**
	 * The user's data sources go back into the user configuration file.
	 */
	private void close() {
		ConfigFile cf = ConfigFile.getConfigFile();
		if (cf != null) {
			try {
				cf.storeDataSources(dsModel);
				cf.save();
			} catch (Exception x) {
				GM.showException(x);
			}
		}
		dispose();
	}

	/**
	 * 编辑一个JDBC数据源的连接设置
	 */
	class DialogDBConfig extends DialogBase {
		DBConfig config;
		private String oldName;
		JTextField jTFName = new JTextField();
		JComboBoxEx jCBType = new JComboBoxEx();
		JTextField jTFDriver = new JTextField();
		JTextField jTFUrl = new JTextField();
		JTextField jTFUser = new JTextField();
		JPasswordField jPFPassword = new JPasswordField();
		JCheckBox jCBSchema = new JCheckBox();
		JCheckBox jCBCase = new JCheckBox();
		JCheckBox jCBTilde = new JCheckBox();

		DialogDBConfig(DBConfig c) {
			super(IdeCommonMessage.get().getMessage("dialogdatasource.config"), ModalityType.APPLICATION_MODAL);
			oldName = c.getName();
			Vector codes = new Vector(), names = new Vector();
			for (int t = DBTypes.UNKNOWN; t <= DBTypes.DERBY; t++) {
				if (t == 7) continue;
				codes.add(new Integer(t));
				names.add(DBTypeEx.getDBName(t));
			}
			jCBType.x_setData(codes, names);
			jTFName.setText(c.getName());
			jCBType.x_setSelectedCodeItem(new Integer(c.getDBType()));
			jTFDriver.setText(c.getDriver());
			jTFUrl.setText(c.getUrl());
			jTFUser.setText(c.getUser());
			jPFPassword.setText(c.getPassword());
			jCBSchema.setText(mm.getMessage("dialogdatasource.useschema"));
			jCBSchema.setSelected(c.isUseSchema());
			jCBCase.setText(mm.getMessage("dialogdatasource.casesentence"));
			jCBCase.setSelected(c.isCaseSentence());
			jCBTilde.setText(mm.getMessage("dialogdatasource.addtilde"));
			jCBTilde.setSelected(c.isAddTilde());

			JPanel p = new JPanel(new GridBagLayout());
			row(p, 1, "dialogdatasource.name", jTFName);
			row(p, 2, "dialogdatasource.dbtype", jCBType);
			row(p, 3, "dialogdatasource.driver", jTFDriver);
			row(p, 4, "dialogdatasource.url", jTFUrl);
			row(p, 5, "dialogdatasource.user", jTFUser);
			row(p, 6, "dialogdatasource.password", jPFPassword);
			p.add(jCBSchema, GM.getGBC(7, 2));
			p.add(jCBCase, GM.getGBC(8, 2));
			p.add(jCBTilde, GM.getGBC(9, 2));
			getContentPane().add(p, BorderLayout.CENTER);
			setSize(480, 340);
			GM.centerWindow(this);
		}

		private void row(JPanel p, int row, String key, java.awt.Component c) {
			p.add(new JLabel(mm.getMessage(key)), GM.getGBC(row, 1));
			p.add(c, GM.getGBC(row, 2, true));
		}

		/**
		 * The name must be given and be no other data source's name.
		 */
		boolean verify() {
			String name = jTFName.getText().trim();
			String msg = null;
			if (name.length() == 0) msg = mm.getMessage("dialogdatasource.emptyname");
			else if (!name.equals(oldName) && dsModel.existDSName(name)) {
				msg = mm.getMessage("dialogdatasource.existname", name);
			}
			if (msg != null) {
				JOptionPane.showMessageDialog(this, msg);
				return false;
			}
			config = new DBConfig();
			config.setName(name);
			config.setDBType(((Integer) jCBType.x_getSelectedItem()).intValue());
			config.setDriver(jTFDriver.getText().trim());
			config.setUrl(jTFUrl.getText().trim());
			config.setUser(jTFUser.getText());
			config.setPassword(new String(jPFPassword.getPassword()));
			config.setUseSchema(jCBSchema.isSelected());
			config.setCaseSentence(jCBCase.isSelected());
			config.setAddTilde(jCBTilde.isSelected());
			return true;
		}
	}
}
