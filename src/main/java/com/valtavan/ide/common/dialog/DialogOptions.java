/*
 * Edits the IDE options held in ConfigOptions' static fields across three tabs. The constructor
 * fills the choice lists, lays out each tab and calls load to show the values in force. verify
 * copies every widget back into those fields, then calls ConfigOptions.save with the dialog's
 * type. The fields are written before the save is tried, so a failed save still leaves the new
 * values in memory. The type chosen at construction picks which program's options save writes.
 */
package com.valtavan.ide.common.dialog;

import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.LookAndFeelManager;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.common.swing.JComboBoxEx;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * 工程IDE的选项：常规、编辑器和环境三页，确定时写入配置文件并立即应用(ConfigOptions.save)
 */
public class DialogOptions extends DialogBase {
	/** 选项类型，缺省为工程IDE的 */
	private byte type = ConfigOptions.TYPE_DFX;

	JComboBoxEx jCBLnf = new JComboBoxEx();
	JComboBoxEx jCBLevel = new JComboBoxEx();
	JTextField jTFLogFile = new JTextField();
	JTextField jTFSourceDir = new JTextField();
	/**
	 * Each spinner's range bounds what can be entered: timeout 1 to 3600, row count up to 100000,
	 * column count up to 10000, fetch size up to 1000000 in steps of 100. The initial 1 is
	 * replaced by load.
	 */
	JSpinner jSTimeout = new JSpinner(new SpinnerNumberModel(1, 1, 3600, 1));
	JCheckBox jCBAutoOpen = new JCheckBox();
	JCheckBox jCBAutoBackup = new JCheckBox();
	JCheckBox jCBAutoConnect = new JCheckBox();
	JCheckBox jCBWindowSize = new JCheckBox();
	JCheckBox jCBLogException = new JCheckBox();

	JSpinner jSRowCount = new JSpinner(new SpinnerNumberModel(1, 1, 100000, 1));
	JSpinner jSColCount = new JSpinner(new SpinnerNumberModel(1, 1, 10000, 1));
	/**
	 * Row height and column width use double models while ConfigOptions stores Float, so load and
	 * verify convert between them.
	 */
	JSpinner jSRowHeight = new JSpinner(new SpinnerNumberModel(1d, 1d, 9999d, 1d));
	JSpinner jSColWidth = new JSpinner(new SpinnerNumberModel(1d, 1d, 9999d, 1d));
	JComboBox jCBFont = new JComboBox();
	JComboBoxEx jCBFontSize = GM.getFontSizes();
	JCheckBox jCBBold = new JCheckBox();
	JCheckBox jCBItalic = new JCheckBox();
	JCheckBox jCBAutoCalc = new JCheckBox();
	JCheckBox jCBMultiLine = new JCheckBox();
	JSpinner jSFetchSize = new JSpinner(new SpinnerNumberModel(1, 1, 1000000, 100));

	JTextField jTFDate = new JTextField();
	JTextField jTFTime = new JTextField();
	JTextField jTFDateTime = new JTextField();
	/**
	 * Lists every charset name the JVM reports. It is made editable later, so a typed name is
	 * accepted too.
	 */
	JComboBox jCBCharset = new JComboBox(new Vector(Charset.availableCharsets().keySet()));
	/**
	 * Filled with locale display names, so sDispLocale is matched and stored as that display text.
	 */
	JComboBox jCBLocale = new JComboBox();

	public DialogOptions() {
		this(ConfigOptions.TYPE_DFX);
	}

	/**
	 * @param type 选项所属程序的类型，ConfigOptions.TYPE_xxx
	 */
	public DialogOptions(byte type) {
		super(IdeCommonMessage.get().getMessage("dialogoptions.title"), ModalityType.APPLICATION_MODAL);
		this.type = type;
		Vector lnfs = new Vector(), lnfDisps = new Vector();
		// Look-and-feel codes pair by index with the display texts added below.
		lnfs.add(new Byte(LookAndFeelManager.LNF_SYSTEM));
		lnfs.add(new Byte(LookAndFeelManager.LNF_JAVA));
		lnfDisps.add(mm.getMessage("dialogoptions.lnfsystem"));
		lnfDisps.add(mm.getMessage("dialogoptions.lnfjava"));
		jCBLnf.x_setData(lnfs, lnfDisps);
		jCBLevel.x_setData(ConfigOptions.codeLevels(), ConfigOptions.dispLevels());
		String[] fonts = GM.getFontNames();
		for (int i = 0; i < fonts.length; i++) {
			jCBFont.addItem(fonts[i]);
		}
		Locale[] locales = Locale.getAvailableLocales();
		for (int i = 0; i < locales.length; i++) {
			jCBLocale.addItem(locales[i].getDisplayName());
		}
		jCBCharset.setEditable(true);

		JTabbedPane tabs = new JTabbedPane();
		JPanel general = new JPanel(new GridBagLayout());
		// r is pre-incremented, so each tab's rows start at 1. An empty panel then takes the row
		// after the last.
		int r = 0;
		row(general, ++r, "dialogoptions.lnf", jCBLnf);
		row(general, ++r, "dialogoptions.loglevel", jCBLevel);
		row(general, ++r, "dialogoptions.logfile", jTFLogFile);
		row(general, ++r, "dialogoptions.sourcedir", jTFSourceDir);
		row(general, ++r, "dialogoptions.timeout", jSTimeout);
		check(general, ++r, jCBAutoOpen, "dialogoptions.autoopen");
		check(general, ++r, jCBAutoBackup, "dialogoptions.autobackup");
		check(general, ++r, jCBAutoConnect, "dialogoptions.autoconnect");
		check(general, ++r, jCBWindowSize, "dialogoptions.windowsize");
		check(general, ++r, jCBLogException, "dialogoptions.logexception");
		general.add(new JPanel(), GM.getGBC(++r, 1, false, true));
		tabs.addTab(mm.getMessage("dialogoptions.general"), general);

		JPanel editor = new JPanel(new GridBagLayout());
		r = 0;
		row(editor, ++r, "dialogoptions.rowcount", jSRowCount);
		row(editor, ++r, "dialogoptions.colcount", jSColCount);
		row(editor, ++r, "dialogoptions.rowheight", jSRowHeight);
		row(editor, ++r, "dialogoptions.colwidth", jSColWidth);
		row(editor, ++r, "dialogoptions.font", jCBFont);
		row(editor, ++r, "dialogoptions.fontsize", jCBFontSize);
		check(editor, ++r, jCBBold, "dialogoptions.bold");
		check(editor, ++r, jCBItalic, "dialogoptions.italic");
		check(editor, ++r, jCBAutoCalc, "dialogoptions.autocalc");
		check(editor, ++r, jCBMultiLine, "dialogoptions.multiline");
		row(editor, ++r, "dialogoptions.fetchsize", jSFetchSize);
		editor.add(new JPanel(), GM.getGBC(++r, 1, false, true));
		tabs.addTab(mm.getMessage("dialogoptions.editor"), editor);

		JPanel env = new JPanel(new GridBagLayout());
		r = 0;
		row(env, ++r, "dialogoptions.dateformat", jTFDate);
		row(env, ++r, "dialogoptions.timeformat", jTFTime);
		row(env, ++r, "dialogoptions.datetimeformat", jTFDateTime);
		row(env, ++r, "dialogoptions.charset", jCBCharset);
		row(env, ++r, "dialogoptions.locale", jCBLocale);
		env.add(new JPanel(), GM.getGBC(++r, 1, false, true));
		tabs.addTab(mm.getMessage("dialogoptions.env"), env);

		getContentPane().add(tabs, BorderLayout.CENTER);
		load();
		setSize(520, 460);
		GM.centerWindow(this);
	}

	private void row(JPanel p, int row, String key, Component c) {
		p.add(new JLabel(mm.getMessage(key)), GM.getGBC(row, 1));
		p.add(c, GM.getGBC(row, 2, true));
	}

	/**
	 * Check boxes get no label cell. Their text is on the box in column 2, lining them up with the
	 * fields that row() places.
	 */
	private void check(JPanel p, int row, JCheckBox box, String key) {
		box.setText(mm.getMessage(key));
		p.add(box, GM.getGBC(row, 2, true));
	}

	/**
	 * Shows the options in force.
	 */
	private void load() {
		// Combos built with x_setData are selected by code, not by display text.
		jCBLnf.x_setSelectedCodeItem(ConfigOptions.iLookAndFeel);
		jCBLevel.x_setSelectedCodeItem(ConfigOptions.iLevel);
		jTFLogFile.setText(ConfigOptions.sLogFileName);
		jTFSourceDir.setText(ConfigOptions.sSourceDirectory);
		jSTimeout.setValue(ConfigOptions.iConnectTimeout);
		jCBAutoOpen.setSelected(ConfigOptions.bAutoOpen.booleanValue());
		jCBAutoBackup.setSelected(ConfigOptions.bAutoBackup.booleanValue());
		jCBAutoConnect.setSelected(ConfigOptions.bAutoConnect.booleanValue());
		jCBWindowSize.setSelected(ConfigOptions.bWindowSize.booleanValue());
		jCBLogException.setSelected(ConfigOptions.bLogException.booleanValue());
		jSRowCount.setValue(ConfigOptions.iRowCount);
		jSColCount.setValue(ConfigOptions.iColCount);
		jSRowHeight.setValue(new Double(ConfigOptions.fRowHeight.doubleValue()));
		jSColWidth.setValue(new Double(ConfigOptions.fColWidth.doubleValue()));
		// For these non-editable combos, a stored font or locale not in the list leaves the
		// selection unchanged.
		jCBFont.setSelectedItem(ConfigOptions.sFontName);
		jCBFontSize.x_setSelectedCodeItem(ConfigOptions.iFontSize);
		jCBBold.setSelected(ConfigOptions.bBold.booleanValue());
		jCBItalic.setSelected(ConfigOptions.bItalic.booleanValue());
		jCBAutoCalc.setSelected(ConfigOptions.bAutoCalc.booleanValue());
		jCBMultiLine.setSelected(ConfigOptions.bMultiLineExpEditor.booleanValue());
		jSFetchSize.setValue(ConfigOptions.iCursorFetchSize);
		jTFDate.setText(ConfigOptions.sDateFormat);
		jTFTime.setText(ConfigOptions.sTimeFormat);
		jTFDateTime.setText(ConfigOptions.sDateTimeFormat);
		// The charset combo is editable, so a stored name absent from the list is still shown.
		jCBCharset.setSelectedItem(ConfigOptions.sDefCharsetName);
		jCBLocale.setSelectedItem(ConfigOptions.sDispLocale);
	}

	/**
	 * Puts the edited options in force and writes them; a failed write is shown and keeps the
	 * dialog open.
	 */
	boolean verify() {
		// Combo codes come back as Byte, and the integer spinners return Integer, matching the
		// fields' types.
		ConfigOptions.iLookAndFeel = (Byte) jCBLnf.x_getSelectedItem();
		ConfigOptions.iLevel = (Byte) jCBLevel.x_getSelectedItem();
		ConfigOptions.sLogFileName = jTFLogFile.getText();
		ConfigOptions.sSourceDirectory = jTFSourceDir.getText();
		ConfigOptions.iConnectTimeout = (Integer) jSTimeout.getValue();
		ConfigOptions.bAutoOpen = Boolean.valueOf(jCBAutoOpen.isSelected());
		ConfigOptions.bAutoBackup = Boolean.valueOf(jCBAutoBackup.isSelected());
		ConfigOptions.bAutoConnect = Boolean.valueOf(jCBAutoConnect.isSelected());
		ConfigOptions.bWindowSize = Boolean.valueOf(jCBWindowSize.isSelected());
		ConfigOptions.bLogException = Boolean.valueOf(jCBLogException.isSelected());
		ConfigOptions.iRowCount = (Integer) jSRowCount.getValue();
		ConfigOptions.iColCount = (Integer) jSColCount.getValue();
		// The spinner's Number is narrowed to float, so 20.0 is stored as 20.0f.
		ConfigOptions.fRowHeight = new Float(((Number) jSRowHeight.getValue()).floatValue());
		ConfigOptions.fColWidth = new Float(((Number) jSColWidth.getValue()).floatValue());
		ConfigOptions.sFontName = (String) jCBFont.getSelectedItem();
		// Font size codes are Short, as supplied by GM.getFontSizes.
		ConfigOptions.iFontSize = (Short) jCBFontSize.x_getSelectedItem();
		ConfigOptions.bBold = Boolean.valueOf(jCBBold.isSelected());
		ConfigOptions.bItalic = Boolean.valueOf(jCBItalic.isSelected());
		ConfigOptions.bAutoCalc = Boolean.valueOf(jCBAutoCalc.isSelected());
		ConfigOptions.bMultiLineExpEditor = Boolean.valueOf(jCBMultiLine.isSelected());
		ConfigOptions.iCursorFetchSize = (Integer) jSFetchSize.getValue();
		ConfigOptions.sDateFormat = jTFDate.getText();
		ConfigOptions.sTimeFormat = jTFTime.getText();
		ConfigOptions.sDateTimeFormat = jTFDateTime.getText();
		// This may be a charset name the user typed rather than one from the list.
		ConfigOptions.sDefCharsetName = (String) jCBCharset.getSelectedItem();
		ConfigOptions.sDispLocale = (String) jCBLocale.getSelectedItem();
		try {
			ConfigOptions.save(type);
			return true;
		} catch (Throwable t) {
			GM.showException(t);
			return false;
		}
	}
}
