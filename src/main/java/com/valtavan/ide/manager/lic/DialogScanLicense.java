/*
 * Shows the contents of a license in a modal, read-only Swing form. The form is filled either from
 * a license file read into a License, or from the built-in values Sequence returns for a product
 * code. Both constructors create every component, then call init to lay out the grid and fill the
 * product and right combos, then call one loader. Both loaders fill the same fields and share the
 * lic and rightnow fields. Each loader finishes with hideControlsForPart, which shrinks the form
 * for any product other than code 7. The function-point button passes lic on to DialogControls.
 */
package com.valtavan.ide.manager.lic;

import com.valtavan.app.common.Section;
import com.valtavan.common.DateFormatFactory;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.Console;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.dialog.DialogInputText;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.resources.ManageMsg;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class DialogScanLicense extends JDialog {
	/**
	 * Appended after the localized version caption in the label at the bottom of the dialog.
	 */
	private String version = "  S20070630";
	JLabel jLabel2;
	JLabel jLabel3;
	JLabel jLabelId;
	JLabel jLabel4;
	JLabel jLabel5;
	JLabel jLabel6;
	JLabel jLabel7;
	JLabel jLabel8;
	JLabel jLabel9;
	JTextField jTFProductName;
	JTextField jTFLicId;
	JTextField jTFCustomerName;
	JTextField jTFProjectName;
	JTextField jTFEffectTime;
	JSpinner jSCPU;
	JSpinner jSMaxTasks;
	JTextPane jTPBoundIPs;
	JTextPane jTFProperty;
	JScrollPane jScrollPane1;
	JScrollPane jScrollPane2;
	JButton jBClose;
	JTextField jTFProviderName;
	JTextField jTFProviderHTTP;
	JTextField jTFLogo;
	JTextField jTFProviderTel;
	JLabel jLabel10;
	JLabel jLabel11;
	JLabel jLabel13;
	JLabel jLabel14;
	JLabel jLabel15;
	JLabel jLabel17;
	JLabel jLabel16;
	private JLabel jLabel18;
	private JLabel jLabel19;
	private JLabel jLabel20;
	private JLabel jLabel21;
	JTextField jTFExpireTime;
	JComboBoxEx jCBRight;
	ButtonGroup buttonGroup1;
	/**
	 * One Calendar reused by both loaders to turn stored second counts into Date values for
	 * formatting.
	 */
	Calendar rightnow;

	JComboBoxEx jCBProduct;
	JLabel jLabelVersion;
	JButton jBControls;
	private JComboBoxEx jCBOs;
	private JTextField jTFPrompt;
	JTextField jTFCopyRight;
	private JTextField jTFIntegratorName;

	/**
	 * Set by viewFile or viewSeries and read later by the function-point button, so a button press
	 * needs one of those to have created it first.
	 */
	private License lic;

	/**
	 * Arguments come row first, then column, and map to gridy and gridx. Every cell is
	 * left-anchored, stretched horizontally and padded 3 pixels above and below and 8 at the
	 * sides.
	 */
	private GridBagConstraints createConstraints(int rowIndex, int colIndex,
		int rowSpan, int colSpan) {
		GridBagConstraints cs = new GridBagConstraints();
		cs.gridx = colIndex;
		cs.gridy = rowIndex;
		cs.gridwidth = colSpan;
		cs.gridheight = rowSpan;
		cs.anchor = GridBagConstraints.WEST;
		cs.insets = new Insets(3, 8, 3, 8);
		cs.fill = GridBagConstraints.HORIZONTAL;

		return cs;
	}

	/**
	 * When weightX is true the cell gets weightx 1.0, so the field columns take the extra width
	 * and the label columns keep their preferred width.
	 */
	private GridBagConstraints createConstraints(int rowIndex, int colIndex,
		int rowSpan, int colSpan, boolean weightX) {
		GridBagConstraints constraints = createConstraints(rowIndex,
			colIndex, rowSpan, colSpan);
		if (weightX) {
			constraints.weightx = 1.0D;
		}
		return constraints;
	}

	/**
	 * Every component must exist before init runs, because initComponents adds them to the content
	 * pane and sets their text. The file is read only after the layout is built.
	 */
	public DialogScanLicense(Frame owner, String file) {
		super(owner);
		rightnow = Calendar.getInstance();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jLabelId = new JLabel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		jLabel7 = new JLabel();
		jLabel8 = new JLabel();
		jLabel9 = new JLabel();
		jTFProductName = new JTextField();
		jTFLicId = new JTextField();
		jTFCustomerName = new JTextField();
		jTFProjectName = new JTextField();
		jTFEffectTime = new JTextField();
		jSCPU = new JSpinner();
		jSMaxTasks = new JSpinner();
		jTPBoundIPs = new JTextPane();
		jScrollPane1 = new JScrollPane();
		jBClose = new JButton();
		buttonGroup1 = new ButtonGroup();
		jLabelVersion = new JLabel();
		jLabel13 = new JLabel();
		jLabel14 = new JLabel();
		jLabel15 = new JLabel();
		jTFProviderName = new JTextField();
		jTFProviderHTTP = new JTextField();
		jTFProviderTel = new JTextField();
		jLabel17 = new JLabel();
		jTFLogo = new JTextField();
		jTFIntegratorName = new JTextField();
		jLabel18 = new JLabel();
		jLabel19 = new JLabel();
		jLabel20 = new JLabel();
		jCBOs = new JComboBoxEx();
		jTFPrompt = new JTextField();
		jLabel21 = new JLabel();
		jScrollPane2 = new JScrollPane();
		jTFProperty = new JTextPane();
		jLabel11 = new JLabel();
		jTFCopyRight = new JTextField();
		jLabel16 = new JLabel();
		jTFExpireTime = new JTextField();
		jBControls = new JButton();
		jCBProduct = new JComboBoxEx();
		jLabel10 = new JLabel();
		jCBRight = new JComboBoxEx();
		init();
		viewFile(file);
	}

	/**
	 * Same construction as the file constructor, but the form is filled from the built-in values
	 * for the given product code.
	 */
	public DialogScanLicense(Frame owner, byte part) {
		super(owner);
		rightnow = Calendar.getInstance();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jLabelId = new JLabel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		jLabel7 = new JLabel();
		jLabel8 = new JLabel();
		jLabel9 = new JLabel();
		jTFProductName = new JTextField();
		jTFLicId = new JTextField();
		jTFCustomerName = new JTextField();
		jTFProjectName = new JTextField();
		jTFEffectTime = new JTextField();
		jSCPU = new JSpinner();
		jSMaxTasks = new JSpinner();
		jTPBoundIPs = new JTextPane();
		jScrollPane1 = new JScrollPane();
		jBClose = new JButton();
		buttonGroup1 = new ButtonGroup();
		jLabelVersion = new JLabel();
		jLabel13 = new JLabel();
		jLabel14 = new JLabel();
		jLabel15 = new JLabel();
		jTFProviderName = new JTextField();
		jTFProviderHTTP = new JTextField();
		jTFProviderTel = new JTextField();
		jLabel17 = new JLabel();
		jTFLogo = new JTextField();
		jTFIntegratorName = new JTextField();
		jLabel18 = new JLabel();
		jLabel19 = new JLabel();
		jLabel20 = new JLabel();
		jCBOs = new JComboBoxEx();
		jTFPrompt = new JTextField();
		jLabel21 = new JLabel();
		jScrollPane2 = new JScrollPane();
		jTFProperty = new JTextPane();
		jLabel11 = new JLabel();
		jTFCopyRight = new JTextField();
		jLabel16 = new JLabel();
		jTFExpireTime = new JTextField();
		jBControls = new JButton();
		jCBProduct = new JComboBoxEx();
		jLabel10 = new JLabel();
		jCBRight = new JComboBoxEx();
		init();
		viewSeries(part);
	}

	/**
	 * Removes the logo and right row, the OS and prompt row, the CPU and task spinners, and both
	 * text areas, then drops the height from 480 to 330. Only the rows without removed components
	 * are left visible.
	 */
	private void hideControlsForPart(byte part) {
		// Only product code 7 shows the full set of license fields
		if (part == 7) return;
		Container c = getContentPane();

		c.remove(jLabel17);
		c.remove(jTFLogo);
		c.remove(jLabel10);
		c.remove(jCBRight);

		c.remove(jLabel19);
		c.remove(jCBOs);
		c.remove(jLabel20);
		c.remove(jTFPrompt);

		c.remove(jLabel8);
		c.remove(jSCPU);
		c.remove(jLabel9);
		c.remove(jSMaxTasks);

		c.remove(jLabel21);
		c.remove(jScrollPane2);
		c.remove(jLabel7);
		c.remove(jScrollPane1);

		// The width stays at the 600 set by init, so only the height shrinks.
		setSize(600, 330);
	}

	private void init() {
		setTitle(ManageMsg.get().getMessage("dsl.title"));
		setModal(true);
		setSize(600, 480);
		// Any Throwable during setup is shown in the stack-trace dialog, and then the whole JVM
		// exits with status 0 instead of leaving a half-built form.
		try {
			initComponents();
			GM.centerWindow(this);
			// Codes and display names are the same three strings, so the value selected later from
			// the license's OS name must equal one of them exactly.
			jCBOs.x_setData(new Section("Windows,Linux,Other").toVector(),
				new Section("Windows,Linux,Other").toVector());
			jCBOs.setEnabled(false);
			jLabelVersion.setText(ManageMsg.get().getMessage("dsl.version") +
				version);
		}
		catch (Throwable ex) {
			showException(ex);
			System.exit(0);
		}
	}

	void jBClose_actionPerformed(ActionEvent e) {
		dispose();
	}

	/**
	 * Copies the currently selected product and right codes into lic before opening
	 * DialogControls. The cast to Byte holds because initProducts and initRights store Byte codes.
	 */
	void jBControls_actionPerformed(ActionEvent e) {
		lic.setPart(((Byte) jCBProduct.x_getSelectedItem()).byteValue());
		lic.setType(((Byte) jCBRight.x_getSelectedItem()).byteValue());
		DialogControls dlg = new DialogControls(this, lic);
		GM.centerWindow(dlg);
		dlg.show();
	}

	/**
	 * A null from the date chooser is treated as a cancel and leaves the field unchanged. A
	 * non-null result replaces the text.
	 */
	void jBEffectTime_actionPerformed(ActionEvent e) {
		String selectedDate = jTFEffectTime.getText();
		selectedDate = GM.dialogSelectDate(selectedDate);
		if (selectedDate != null)
			jTFEffectTime.setText(selectedDate);
	}

	void jBExpireTime_actionPerformed(ActionEvent e) {
		String selectedDate = jTFExpireTime.getText();
		selectedDate = GM.dialogSelectDate(selectedDate);
		if (selectedDate != null)
			jTFExpireTime.setText(selectedDate);
	}

	/**
	 * The form is a four-column grid of label, field, label, field. Fields given a column span of
	 * 3 fill columns 2 to 4 of their row. Rows 1 to 14 run from the product name at the top down
	 * to the version and Close bar.
	 */
	private void initComponents() throws Exception {
		jBClose.setMnemonic('C');

		jLabel13.setText(ManageMsg.get().getMessage("dsl.label13"));
		jLabel14.setText(ManageMsg.get().getMessage("dsl.label14"));
		jLabel15.setText(ManageMsg.get().getMessage("dsl.label15"));

		jLabel17.setText(ManageMsg.get().getMessage("dsl.label17"));

		jLabel18.setText(ManageMsg.get().getMessage("dsl.label18"));

		jLabel19.setText(ManageMsg.get().getMessage("dsl.label19"));
		jLabel20.setText(ManageMsg.get().getMessage("dsl.label20"));
		jLabel21.setText(ManageMsg.get().getMessage("dsl.label21"));
		jLabel11.setText(ManageMsg.get().getMessage("dsl.label11"));
		jLabel16.setText(ManageMsg.get().getMessage("dsl.label16"));

		jBControls.setText(ManageMsg.get().getMessage("dsl.funcpoint"));
		jBControls.addActionListener(new DialogScanLicense_jBControls_actionAdapter(this));

		GridBagLayout gridBagLayout1 = new GridBagLayout();
		Container c = getContentPane();
		c.setLayout(gridBagLayout1);
		jLabel2.setText(ManageMsg.get().getMessage("dsl.label2"));
		jLabel3.setText(ManageMsg.get().getMessage("dsl.label3"));
		jLabelId.setText(ManageMsg.get().getMessage("dsl.labelid"));
		jLabel4.setText(ManageMsg.get().getMessage("dsl.label4"));
		jLabel5.setText(ManageMsg.get().getMessage("dsl.label5"));
		jLabel6.setText(ManageMsg.get().getMessage("dsl.label6"));
		jLabel7.setText(ManageMsg.get().getMessage("dsl.label7"));
		jLabel8.setText(ManageMsg.get().getMessage("dsl.label8"));
		jLabel9.setText(ManageMsg.get().getMessage("dsl.label9"));
		jBClose.setText(ManageMsg.get().getMessage("btn.close"));
		jBClose.addActionListener(new DialogScanLicense_jBClose_actionAdapter(this));

		jLabel10.setText(ManageMsg.get().getMessage("dsl.label10"));
		jLabel10.setRequestFocusEnabled(true);
		jLabel10.setToolTipText("");
		c.add(jLabel3, createConstraints(1, 1, 1, 1));

		c.add(jTFProductName, createConstraints(1, 2, 1, 1, true));

		c.add(jLabelId, createConstraints(1, 3, 1, 1));

		c.add(jTFLicId, createConstraints(1, 4, 1, 1, true));

		// Each text field is disabled, so it cannot be edited. The black disabled text colour
		// keeps the value readable, and the white foreground applies only if the field is enabled
		// again.
		jTFProductName.setEnabled(false);
		jTFProductName.setForeground(Color.white);
		jTFProductName.setDisabledTextColor(Color.black);
		jTFLicId.setEnabled(false);
		jTFLicId.setForeground(Color.white);
		jTFLicId.setDisabledTextColor(Color.black);

		c.add(jLabel13, createConstraints(2, 1, 1, 1));

		c.add(jTFProviderName, createConstraints(2, 2, 1, 3, true));

		jTFProviderName.setEnabled(false);
		jTFProviderName.setForeground(Color.white);
		jTFProviderName.setDisabledTextColor(Color.black);

		c.add(jLabel14, createConstraints(3, 1, 1, 1));

		c.add(jTFProviderHTTP, createConstraints(3, 2, 1, 3, true));

		jTFProviderHTTP.setEnabled(false);
		jTFProviderHTTP.setForeground(Color.white);
		jTFProviderHTTP.setDisabledTextColor(Color.black);

		c.add(jLabel17, createConstraints(4, 1, 1, 1));
		c.add(jTFLogo, createConstraints(4, 2, 1, 1, true));
		jTFLogo.setEnabled(false);
		jTFLogo.setForeground(Color.white);
		jTFLogo.setDisabledTextColor(Color.black);
		c.add(jLabel10, createConstraints(4, 3, 1, 1));
		c.add(jCBRight, createConstraints(4, 4, 1, 1, true));

		c.add(jLabel15, createConstraints(5, 1, 1, 1));

		c.add(jTFProviderTel, createConstraints(5, 2, 1, 1, true));

		jTFProviderTel.setEnabled(false);
		jTFProviderTel.setForeground(Color.white);
		jTFProviderTel.setDisabledTextColor(Color.black);

		c.add(jLabel2, createConstraints(5, 3, 1, 1));
		// The product combo and the function-point button share one grid cell through a nested
		// panel, so the button sits right of the combo in column 4.
		JPanel p = new JPanel(new GridBagLayout());
		p.add(jCBProduct, createConstraints(1, 1, 1, 1, true));
		p.add(jBControls, createConstraints(1, 2, 1, 1));
		c.add(p, createConstraints(5, 4, 1, 1, true));

		c.add(jLabel4, createConstraints(6, 1, 1, 1));

		c.add(jTFCustomerName, createConstraints(6, 2, 1, 3, true));

		jTFCustomerName.setEnabled(false);
		jTFCustomerName.setForeground(Color.white);
		jTFCustomerName.setDisabledTextColor(Color.black);

		c.add(jLabel5, createConstraints(7, 1, 1, 1));

		c.add(jTFProjectName, createConstraints(7, 2, 1, 3, true));

		jTFProjectName.setEnabled(false);
		jTFProjectName.setForeground(Color.white);
		jTFProjectName.setDisabledTextColor(Color.black);

		c.add(jLabel18, createConstraints(8, 1, 1, 1));
		c.add(jTFIntegratorName, createConstraints(8, 2, 1, 1, true));
		jTFIntegratorName.setEnabled(false);
		jTFIntegratorName.setForeground(Color.white);
		jTFIntegratorName.setDisabledTextColor(Color.black);
		c.add(jLabel11, createConstraints(8, 3, 1, 1));
		c.add(jTFCopyRight, createConstraints(8, 4, 1, 1, true));
		jTFCopyRight.setEnabled(false);
		jTFCopyRight.setForeground(Color.white);
		jTFCopyRight.setDisabledTextColor(Color.black);

		c.add(jLabel19, createConstraints(9, 1, 1, 1));
		c.add(jCBOs, createConstraints(9, 2, 1, 1, true));
		c.add(jLabel20, createConstraints(9, 3, 1, 1));
		c.add(jTFPrompt, createConstraints(9, 4, 1, 1, true));
		jTFPrompt.setEnabled(false);
		jTFPrompt.setForeground(Color.white);
		jTFPrompt.setDisabledTextColor(Color.black);

		c.add(jLabel6, createConstraints(10, 1, 1, 1));
		c.add(jTFEffectTime, createConstraints(10, 2, 1, 1, true));
		jTFEffectTime.setEnabled(false);
		jTFEffectTime.setForeground(Color.white);
		jTFEffectTime.setDisabledTextColor(Color.black);

		c.add(jLabel16, createConstraints(10, 3, 1, 1));
		c.add(jTFExpireTime, createConstraints(10, 4, 1, 1, true));
		jTFExpireTime.setEnabled(false);
		jTFExpireTime.setForeground(Color.white);
		jTFExpireTime.setDisabledTextColor(Color.black);

		c.add(jLabel8, createConstraints(11, 1, 1, 1));
		c.add(jSCPU, createConstraints(11, 2, 1, 1, true));
		jSCPU.setEnabled(false);

		c.add(jLabel9, createConstraints(11, 3, 1, 1));
		c.add(jSMaxTasks, createConstraints(11, 4, 1, 1, true));
		jSMaxTasks.setEnabled(false);

		jScrollPane1.getViewport().add(jTPBoundIPs, null);
		jScrollPane2.getViewport().add(jTFProperty, null);
		jTPBoundIPs.setEditable(false);
		jTFProperty.setEditable(false);
		c.add(jLabel21, createConstraints(12, 1, 1, 1));
		// Both text areas get weighty 1.0 and fill BOTH, so they are the only rows that grow when
		// the dialog is made taller.
		GridBagConstraints c2 = createConstraints(12, 2, 1, 3, true);
		c2.weighty = 1.0D;
		c2.fill = GridBagConstraints.BOTH;
		c.add(jScrollPane2, c2);

		c.add(jLabel7, createConstraints(13, 1, 1, 1));
		c2 = createConstraints(13, 2, 1, 3, true);
		c2.weighty = 1.0D;
		c2.fill = GridBagConstraints.BOTH;
		c.add(jScrollPane1, c2);

		JPanel p2 = new JPanel(new GridBagLayout());
		p2.add(jLabelVersion, createConstraints(1, 1, 1, 1, true));
		p2.add(jBClose, createConstraints(1, 2, 1, 1));
		// The bottom bar spans all four columns. The version label takes the spare width, which
		// pushes Close to the right.
		c.add(p2, createConstraints(14, 1, 1, 4, true));

		initProducts();
		initRights();
	}

	/**
	 * The codes and names vectors are parallel: the code at index i is shown with the name at
	 * index i, so code 7 pairs with the pname.solap text. The combo is disabled because it only
	 * displays the license's product.
	 */
	private void initProducts() {
		Vector codes = new Vector();
		Vector names = new Vector();
		jCBProduct.setEnabled(false);
		codes.add(new Byte((byte) 1));
		codes.add(new Byte((byte) 7));
		codes.add(new Byte((byte) 2));
		codes.add(new Byte((byte) 4));
		codes.add(new Byte((byte) 3));
		codes.add(new Byte((byte) 5));
		names.add(ManageMsg.get().getMessage("pname.program"));
		names.add(ManageMsg.get().getMessage("pname.solap"));
		names.add(ManageMsg.get().getMessage("pname.gexcel"));
		names.add(ManageMsg.get().getMessage("pname.report"));
		names.add(ManageMsg.get().getMessage("pname.list"));
		names.add(ManageMsg.get().getMessage("pname.data"));

		jCBProduct.x_setData(codes, names);
	}

	/**
	 * Right code 0 is shown as the client text and code 1 as the server text. The combo is
	 * display-only, like the product combo.
	 */
	private void initRights() {
		Vector codes = new Vector();
		Vector names = new Vector();
		jCBRight.setEnabled(false);
		codes.add(new Byte((byte) 0));
		codes.add(new Byte((byte) 1));
		names.add(ManageMsg.get().getMessage("dsl.client"));
		names.add(ManageMsg.get().getMessage("dsl.server"));

		jCBRight.x_setData(codes, names);
	}

	/**
	 * Prints the stack trace, then shows whatever text the Console-wrapped text area holds in a
	 * 500 by 400 text dialog.
	 */
	public static void showException(Throwable t) {
		JTextArea textArea = new JTextArea();
		Console console = new Console(textArea);
		t.printStackTrace();
		DialogInputText dialog = new DialogInputText();
		dialog.setSize(500, 400);
		String s = textArea.getText();
		dialog.setText(s);
		dialog.show();
	}

	/**
	 * A missing file only shows a message and returns. In that case no License is created and all
	 * fields keep their empty initial values. Errors while reading are shown in the stack-trace
	 * dialog.
	 */
	void viewFile(String fileName) {
		try {
			File cf = new File(fileName);
			if (!cf.exists()) {
				JOptionPane.showMessageDialog(this, ManageMsg.get().
					getMessage("dsl.nofile") + fileName);
				return;
			}
			lic = new License();
			lic.read(fileName);
			viewLic();
		}
		catch (Exception x) {
			showException(x);
		}
	}

	/**
	 * Copies every value of lic into the form. The combo codes are passed as Byte objects so they
	 * match the Byte codes stored by initProducts and initRights.
	 */
	void viewLic() {
		try {
			byte part = lic.getPart();
			jCBProduct.x_setSelectedCodeItem(new Byte(part));

			byte type = lic.getType();
			jCBRight.x_setSelectedCodeItem(new Byte(type));

			jTFProviderName.setText(lic.getProviderName());
			jTFProviderHTTP.setText(lic.getProviderHTTP());
			jTFProviderTel.setText(lic.getProviderTel());
			jTFLogo.setText(lic.getProviderLogo());

			jTFProductName.setText(lic.getProductName());
			jTFLicId.setText(lic.getLicID() + "");
			jTFCustomerName.setText(lic.getCustomerName());
			jTFProjectName.setText(lic.getProjectName());
			jTFIntegratorName.setText(lic.getIntegratorName());
			jCBOs.x_setSelectedCodeItem(lic.getOsName());

			jTFPrompt.setText(lic.getPrompt());

			jSCPU.setValue(new Integer(lic.getEnabledCPUNum()));
			jSMaxTasks.setValue(new Integer(lic.getConcurrentTaskNum()));

			// Properties are joined with commas, so {3, 5, 9} shows as "3,5,9". A null array
			// clears the area.
			int[] pros = lic.getProperties();
			if (pros != null) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < pros.length; ++i) {
					if (i > 0)
						sb.append(",");
					sb.append(pros[i]);
				}
				jTFProperty.setText(sb.toString());
			}
			else {
				jTFProperty.setText("");
			}

			String ips = lic.getBindingIPs();
			if (StringUtils.isValidString(ips)) {
				jTPBoundIPs.setText(ips);
			}
			else
				jTPBoundIPs.setText("");

			if (StringUtils.isValidString(lic.getCopyright())) {
				jTFCopyRight.setText(lic.getCopyright());
			}

			// Both date fields are cleared first, so a zero or negative stored time leaves them
			// blank instead of showing an older value.
			jTFEffectTime.setText("");
			jTFExpireTime.setText("");
			String tmp;
			int t = lic.getEffectTime();
			if (t > 0) {
				// The stored value is in seconds. Multiplying by the long 1000L does the math in
				// long, so seconds past about 2.1 million cannot overflow int milliseconds.
				rightnow.setTimeInMillis(t * 1000L);
				tmp = DateFormatFactory.get().getDateFormat().
					format(rightnow.getTime());
				jTFEffectTime.setText(tmp);
			}

			t = lic.getExpirationTime();
			if (t > 0) {
				// The stored expiry is the first moment the license is no longer valid. Stepping
				// back one day and forward one second shows the last valid day. For example, an
				// expiry at midnight starting the 10th is shown as 00:00:01 on the 9th, so the
				// formatted date reads the 9th.
				rightnow.setTimeInMillis(t * 1000L);
				rightnow.add(Calendar.DATE, -1);
				rightnow.add(Calendar.SECOND, 1);
				tmp = DateFormatFactory.get().getDateFormat().
					format(rightnow.getTime());
				jTFExpireTime.setText(tmp);
			}
			// Runs after all fields are filled, so the removed components still hold the license's
			// values.
			hideControlsForPart(part);
		}
		catch (Exception x) {
			showException(x);
		}
	}

	/**
	 * Builds a fresh License for the part rather than reading one. Type, part, the 64 function
	 * points and the 8 reserved values are copied into lic so the function-point dialog can edit
	 * them. The visible fields are filled straight from Sequence.
	 */
	void viewSeries(byte part) {
		try {
			lic = new License();

			jCBProduct.x_setSelectedCodeItem(new Byte(part));

			byte type = Sequence.getType(part);
			jCBRight.x_setSelectedCodeItem(new Byte(type));
			lic.setType(type);

			lic.setPart(part);
			// Exactly 64 function-point slots and 8 reserved slots are copied, indexed 0 to 63 and
			// 0 to 7.
			for (int i = 0; i < 64; ++i) {
				lic.setFunctionPoint(i, Sequence.getFunctionPoint(part, i));
			}
			for (int i = 0; i < 8; ++i) {
				lic.setReserved(i, Sequence.getReserved(part, i));
			}

			jTFProviderName.setText(Sequence.getProviderName(part));
			jTFProviderHTTP.setText(Sequence.getProviderHTTP(part));
			jTFProviderTel.setText(Sequence.getProviderTel(part));
			jTFLogo.setText(Sequence.getProviderLogo(part));

			jTFProductName.setText(Sequence.getProductName(part));
			jTFLicId.setText(Sequence.getLicID(part) + "");
			jTFCustomerName.setText(Sequence.getCustomerName(part));
			jTFProjectName.setText(Sequence.getProjectName(part));
			jTFIntegratorName.setText(Sequence.getIntegratorName(part));
			jCBOs.x_setSelectedCodeItem(Sequence.getOsName(part));

			jTFPrompt.setText(Sequence.getPrompt(part));

			jSCPU.setValue(new Integer(Sequence.getEnabledCPUNum(part)));
			jSMaxTasks.setValue(new Integer(Sequence.getConcurrentTaskNum(part)));

			// Same comma join as viewLic, for example {1, 2} shows as "1,2".
			int[] pros = Sequence.getProperties(part);
			if (pros != null) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < pros.length; ++i) {
					if (i > 0)
						sb.append(",");
					sb.append(pros[i]);
				}
				jTFProperty.setText(sb.toString());
			}
			else {
				jTFProperty.setText("");
			}

			String ips = Sequence.getBindingIPs(part);
			if (StringUtils.isValidString(ips)) {
				jTPBoundIPs.setText(ips);
			}
			else
				jTPBoundIPs.setText("");

			if (StringUtils.isValidString(Sequence.getCopyright(part))) {
				jTFCopyRight.setText(Sequence.getCopyright(part));
			}

			jTFEffectTime.setText("");
			jTFExpireTime.setText("");
			String tmp;
			int t = Sequence.getEffectTime(part);
			if (t > 0) {
				rightnow.setTimeInMillis(t * 1000L);
				tmp = DateFormatFactory.get().getDateFormat().
					format(rightnow.getTime());
				jTFEffectTime.setText(tmp);
			}

			// Uses the same one-day-back, one-second-forward step as viewLic, so both loaders show
			// the last valid day.
			t = Sequence.getExpirationTime(part);
			if (t > 0) {
				rightnow.setTimeInMillis(t * 1000L);
				rightnow.add(Calendar.DATE, -1);
				rightnow.add(Calendar.SECOND, 1);
				tmp = DateFormatFactory.get().getDateFormat().
					format(rightnow.getTime());
				jTFExpireTime.setText(tmp);
			}
		}
		catch (Exception x) {
			showException(x);
		}
		// Placed after the catch, so the form is shrunk for codes other than 7 even when filling
		// it threw.
		hideControlsForPart(part);
	}
}
