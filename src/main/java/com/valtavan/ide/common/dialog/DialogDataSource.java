/*
 * Manages the data sources held in a DataSourceListModel, shown as a list with buttons to add,
 * edit, delete, connect, disconnect and close. New and Edit open the inner DialogDBConfig, whose
 * verify builds a fresh DBConfig or RalnetiaConfig. The result is wrapped in a new DataSource that
 * is added to the model or replaces the edited one. Every selection change and every connect or
 * disconnect reruns resetButtons, and deletes and renames keep GV.autoConnectDSName in step.
 * Closing through jBExit writes the model back with ConfigFile before disposing.
 */
package com.valtavan.ide.common.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.DBConfig;
import com.valtavan.common.DBInfo;
import com.valtavan.common.DBTypes;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RalnetiaConfig;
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
import java.awt.Component;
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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 数据源管理：新建、编辑、删除、连接和断开JDBC和多维数据库(RalnetiaConfig)数据源。
 * 系统、远程和语义空间的数据源只能连接；关闭时把用户的数据源写回用户配置文件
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
	/**
	 * jBClose is the disconnect button; jBExit is the one that closes the dialog.
	 */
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
				// A double click connects the selected source; connect itself does nothing when
				// nothing is selected or the source is already open.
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
				// This only closes the data source. The list is then repainted so its row redraws,
				// and the buttons follow the new state.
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
		// Nothing is selected yet, so this leaves Edit, Delete, Connect and Disconnect disabled.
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
	 * Only the user's own JDBC and OLAP data sources can be edited or deleted, and only while closed.
	 */
	void resetButtons() {
		DataSource ds = selected();
		boolean own = ds != null && !ds.isSystem() && !ds.isRemote() && !ds.isSpace()
				&& (ds.getDBInfo() instanceof DBConfig || ds.getDBInfo() instanceof RalnetiaConfig);
		jBEdit.setEnabled(own && ds.isClosed());
		jBDelete.setEnabled(own && ds.isClosed());
		// Connect and disconnect apply to any selected source, system, remote and space ones
		// included, as long as it is in the matching state.
		jBConnect.setEnabled(ds != null && ds.isClosed());
		jBClose.setEnabled(ds != null && !ds.isClosed());
	}

	void connect() {
		DataSource ds = selected();
		if (ds == null || !ds.isClosed()) return;
		try {
			// getDBSession is called only for its effect, and its result is dropped. A failure is
			// shown to the user, and the list and buttons are refreshed either way.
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
		// The source is removed from the model without being closed; the Delete button is only
		// enabled for closed sources.
		dsModel.removeElement(ds);
		// If it was the auto-connect source, that setting is cleared so it does not name a source
		// that no longer exists.
		if (ds.getName().equals(GV.autoConnectDSName)) GV.autoConnectDSName = null;
		resetButtons();
	}

	/**
	 * @param ds 要编辑的数据源，null时新建
	 */
	private void edit(DataSource ds) {
		// A new source starts from an empty DBConfig; an existing one passes its own DBInfo, which
		// may be a RalnetiaConfig.
		DialogDBConfig dlg = new DialogDBConfig(ds == null ? new DBConfig() : ds.getDBInfo());
		dlg.setVisible(true);
		if (dlg.getOption() != JOptionPane.OK_OPTION) return;
		// config is set only by a verify that returned true, which is also the only way the option
		// becomes OK.
		DataSource nds = new DataSource(dlg.config);
		if (ds == null) {
			dsModel.addElement(nds);
		} else {
			// The edited source is replaced by a new DataSource at the same index. A renamed
			// auto-connect source keeps its auto-connect setting under the new name.
			if (ds.getName().equals(GV.autoConnectDSName)) GV.autoConnectDSName = nds.getName();
			dsModel.setElementAt(nds, dsModel.indexOf(ds));
		}
		listDS.setSelectedValue(nds, true);
	}

	/**
	 * The user's data sources go back into the user configuration file.
	 */
	private void close() {
		ConfigFile cf = ConfigFile.getConfigFile();
		// Without a config file nothing is written. A failure while storing or saving is shown,
		// and the dialog is disposed anyway, so unsaved changes remain only in the model.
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
	 * 编辑一个JDBC或多维数据库数据源的连接设置；多维数据库类型时显示中间层服务器的设置
	 */
	class DialogDBConfig extends DialogBase {
		/**
		 * Null until verify succeeds; then a DBConfig or a RalnetiaConfig, depending on the chosen
		 * type.
		 */
		DBInfo config;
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
		JTextField jTFServer = new JTextField();
		JSpinner jSPort = new JSpinner(new SpinnerNumberModel(5001, 1, 65535, 1));
		JTextField jTFDomain = new JTextField();
		JComboBoxEx jCBPlugin = new JComboBoxEx();
		JTextField jTFOlap = new JTextField();
		/**
		 * Each array holds the label and field of every row of one kind, and jdbc also holds the
		 * three check boxes. showType switches the two groups between visible and hidden.
		 */
		private Component[] jdbc, olap;

		DialogDBConfig(DBInfo info) {
			super(IdeCommonMessage.get().getMessage("dialogdatasource.config"), ModalityType.APPLICATION_MODAL);
			oldName = info.getName();
			Vector codes = new Vector(), names = new Vector();
			// The type list runs through the DBTypes codes from UNKNOWN to DERBY, leaving out code
			// 7, and then adds the OLAP code used by DataSource.
			for (int t = DBTypes.UNKNOWN; t <= DBTypes.DERBY; t++) {
				if (t == 7) continue;
				codes.add(new Integer(t));
				names.add(DBTypeEx.getDBName(t));
			}
			codes.add(new Integer(DataSource.DBTYPE_OLAP));
			names.add(mm.getMessage("dialogdatasource.olap"));
			jCBType.x_setData(codes, names);
			jTFName.setText(info.getName());
			jCBType.x_setSelectedCodeItem(new Integer(info.getDBType()));
			// Whichever of the two config types info is not gets a fresh default instance, so
			// those fields show defaults. info == r is true only when info is a RalnetiaConfig.
			DBConfig c = info instanceof DBConfig ? (DBConfig) info : new DBConfig();
			RalnetiaConfig r = info instanceof RalnetiaConfig ? (RalnetiaConfig) info : new RalnetiaConfig();
			jTFDriver.setText(c.getDriver());
			jTFUrl.setText(c.getUrl());
			jTFUser.setText(info == r ? r.getUser() : c.getUser());
			jPFPassword.setText(info == r ? r.getPassword() : c.getPassword());
			jTFServer.setText(r.getServerIP());
			// The "#" pattern shows a port such as 5001 without a grouping separator.
			jSPort.setEditor(new JSpinner.NumberEditor(jSPort, "#"));
			jSPort.setValue(r.getPort());
			jTFDomain.setText(r.getDomain());
			Vector plugins = new Vector();
			plugins.add(new Integer(0));
			plugins.add(new Integer(1));
			// Plugin codes 0 and 1 are shown as TCPIP and HTTP.
			jCBPlugin.x_setData(plugins, new Vector(java.util.Arrays.asList("TCPIP", "HTTP")));
			jCBPlugin.x_setSelectedCodeItem(new Integer(r.getPluginType()));
			jTFOlap.setText(r.getOlapServer());
			jCBSchema.setText(mm.getMessage("dialogdatasource.useschema"));
			jCBSchema.setSelected(c.isUseSchema());
			jCBCase.setText(mm.getMessage("dialogdatasource.casesentence"));
			jCBCase.setSelected(c.isCaseSentence());
			jCBTilde.setText(mm.getMessage("dialogdatasource.addtilde"));
			jCBTilde.setSelected(c.isAddTilde());

			JPanel p = new JPanel(new GridBagLayout());
			row(p, 1, "dialogdatasource.name", jTFName);
			row(p, 2, "dialogdatasource.dbtype", jCBType);
			// row returns the label it adds, so each array gets label and field together.
			jdbc = new Component[] { row(p, 3, "dialogdatasource.driver", jTFDriver), jTFDriver,
					row(p, 4, "dialogdatasource.url", jTFUrl), jTFUrl, jCBSchema, jCBCase, jCBTilde };
			olap = new Component[] { row(p, 5, "dialogdatasource.server", jTFServer), jTFServer,
					row(p, 6, "dialogdatasource.port", jSPort), jSPort, row(p, 7, "dialogdatasource.domain", jTFDomain),
					jTFDomain, row(p, 8, "dialogdatasource.plugin", jCBPlugin), jCBPlugin,
					row(p, 9, "dialogdatasource.olapserver", jTFOlap), jTFOlap };
			row(p, 10, "dialogdatasource.user", jTFUser);
			row(p, 11, "dialogdatasource.password", jPFPassword);
			p.add(jCBSchema, GM.getGBC(12, 2));
			p.add(jCBCase, GM.getGBC(13, 2));
			p.add(jCBTilde, GM.getGBC(14, 2));
			jCBType.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showType();
				}
			});
			// showType is first called only after jdbc and olap are built, since it iterates over
			// both; the type listener is also added only after them.
			showType();
			getContentPane().add(p, BorderLayout.CENTER);
			setSize(480, 340);
			GM.centerWindow(this);
		}

		private JLabel row(JPanel p, int row, String key, java.awt.Component c) {
			JLabel label = new JLabel(mm.getMessage(key));
			p.add(label, GM.getGBC(row, 1));
			p.add(c, GM.getGBC(row, 2, true));
			return label;
		}

		private boolean isOlap() {
			return ((Integer) jCBType.x_getSelectedItem()).intValue() == DataSource.DBTYPE_OLAP;
		}

		/**
		 * Shows the JDBC settings or, for an OLAP server, those of the middle tier.
		 */
		private void showType() {
			for (Component x : jdbc) x.setVisible(!isOlap());
			for (Component x : olap) x.setVisible(isOlap());
			// validate lays the panel out again after the visibility changes.
			validate();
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
			// For OLAP a new RalnetiaConfig is filled from the server fields, and the driver, URL
			// and check boxes are ignored. As in the JDBC branch, user and password are taken as
			// typed, untrimmed.
			if (isOlap()) {
				RalnetiaConfig r = new RalnetiaConfig();
				r.setServerIP(jTFServer.getText().trim());
				r.setPort(((Number) jSPort.getValue()).intValue());
				r.setDomain(jTFDomain.getText().trim());
				r.setPluginType(((Integer) jCBPlugin.x_getSelectedItem()).intValue());
				r.setOlapServer(jTFOlap.getText().trim());
				r.setUser(jTFUser.getText());
				r.setPassword(new String(jPFPassword.getPassword()));
				config = r;
				config.setName(name);
				return true;
			}
			// For JDBC the chosen type code goes into the new DBConfig, and the OLAP fields are
			// ignored.
			DBConfig c = new DBConfig();
			c.setName(name);
			c.setDBType(((Integer) jCBType.x_getSelectedItem()).intValue());
			c.setDriver(jTFDriver.getText().trim());
			c.setUrl(jTFUrl.getText().trim());
			c.setUser(jTFUser.getText());
			c.setPassword(new String(jPFPassword.getPassword()));
			c.setUseSchema(jCBSchema.isSelected());
			c.setCaseSentence(jCBCase.isSelected());
			c.setAddTilde(jCBTilde.isSelected());
			config = c;
			return true;
		}
	}
}
