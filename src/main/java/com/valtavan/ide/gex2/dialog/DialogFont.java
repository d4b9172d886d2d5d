/*
 * Modal dialog that copies one cell's font settings into its controls and redraws a sample label
 * whenever any control fires. On OK it writes the controls back into the same cell object. The
 * caller sets the cell with setCellProperty, shows the dialog, and checks getOption after it
 * closes. The font size may be typed by hand, so both the sample and the write-back tolerate text
 * that is not yet a number.
 */
package com.valtavan.ide.gex2.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.cellset.datacalc.CalcNormalCell;
import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.ColorComboBox;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.gex2.resources.IdeGexMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 编辑一个单元格的字体：字体名、字号、加粗、斜体、下划线和文字颜色，下面显示示例。
 * getOption为OK时，getCellProperty返回写入了这些设置的格子
 */
public class DialogFont extends JDialog {
	private static final long serialVersionUID = 1L;

	private CalcNormalCell cell;
	/**
	 * Only the OK button changes this, so the Cancel button and closing the window both leave it
	 * as CANCEL_OPTION.
	 */
	private int option = JOptionPane.CANCEL_OPTION;
	private MessageManager mmGex = IdeGexMessage.get();

	/**
	 * Editable, so getSelectedItem may return a typed name that is not in the list.
	 */
	JComboBox jCBFontName = new JComboBox(GM.getFontNames());
	JComboBoxEx jCBFontSize = GM.getFontSizes();
	JCheckBox jCBBold = new JCheckBox();
	JCheckBox jCBItalic = new JCheckBox();
	JCheckBox jCBUnderline = new JCheckBox();
	ColorComboBox jCBColor = new ColorComboBox();
	JLabel labelSample = new JLabel("", SwingConstants.CENTER);
	JButton jBOK = new JButton();
	JButton jBCancel = new JButton();

	public DialogFont() {
		// Owned by the application frame and modal, so showing it blocks the caller until
		// closeDialog disposes it.
		super(GV.appFrame, "", true);
		try {
			jbInit();
			setSize(360, 260);
			GM.setDialogDefaultButton(this, jBOK, jBCancel);
		} catch (Exception ex) {
			// Setup errors are shown rather than thrown, so the constructor always returns a
			// dialog, possibly only partly built.
			GM.showException(ex);
		}
	}

	private void jbInit() {
		setTitle(mmGex.getMessage("dialogfont.title"));
		jBOK.setText(mmGex.getMessage("button.ok"));
		jBOK.setMnemonic('O');
		jBCancel.setText(mmGex.getMessage("button.cancel"));
		jBCancel.setMnemonic('C');
		jCBBold.setText(mmGex.getMessage("dialogfont.bold"));
		jCBItalic.setText(mmGex.getMessage("dialogfont.italic"));
		jCBUnderline.setText(mmGex.getMessage("dialogfont.underline"));
		jCBFontName.setEditable(true);
		labelSample.setText(mmGex.getMessage("dialogfont.sample"));
		labelSample.setBorder(BorderFactory.createEtchedBorder());
		labelSample.setPreferredSize(new Dimension(200, 50));

		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(new JLabel(mmGex.getMessage("dialogfont.fontname")), GM.getGBC(1, 1));
		panel.add(jCBFontName, GM.getGBC(1, 2, true));
		panel.add(new JLabel(mmGex.getMessage("dialogfont.fontsize")), GM.getGBC(2, 1));
		panel.add(jCBFontSize, GM.getGBC(2, 2, true));
		panel.add(new JLabel(mmGex.getMessage("dialogfont.color")), GM.getGBC(3, 1));
		panel.add(jCBColor, GM.getGBC(3, 2, true));
		JPanel styles = new JPanel();
		styles.add(jCBBold);
		styles.add(jCBItalic);
		styles.add(jCBUnderline);
		GridBagConstraints gbc = GM.getGBC(4, 1, true);
		gbc.gridwidth = 2;
		panel.add(styles, gbc);
		gbc = GM.getGBC(5, 1, true, true);
		gbc.gridwidth = 2;
		panel.add(labelSample, gbc);

		JPanel buttons = new JPanel(new VerticalFlowLayout());
		buttons.add(jBOK);
		buttons.add(jBCancel);
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.EAST);

		// One shared listener, so a change in any of the six controls redraws the sample.
		ActionListener sample = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshSample();
			}
		};
		jCBFontName.addActionListener(sample);
		jCBFontSize.addActionListener(sample);
		jCBBold.addActionListener(sample);
		jCBItalic.addActionListener(sample);
		jCBUnderline.addActionListener(sample);
		jCBColor.addActionListener(sample);
		jBOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				option = JOptionPane.OK_OPTION;
				closeDialog();
			}
		});
		jBCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});
		// The frame's close box is routed through closeDialog, so it follows the same path as the
		// buttons: it stores the window dimension, then disposes.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeDialog();
			}
		});
	}

	private void closeDialog() {
		GM.setWindowDimension(this);
		dispose();
	}

	// 字号下拉框中输入的字号是字符串，选中的是Short
	private short selectedSize() {
		Object size = jCBFontSize.x_getSelectedItem();
		// A list item arrives as a Number, for example Short 12, which gives 12. Typed text such
		// as " 14 " is trimmed and parsed to 14. Text like "1a" throws NumberFormatException to
		// the caller.
		if (size instanceof Number) return ((Number) size).shortValue();
		return Short.parseShort(String.valueOf(size).trim());
	}

	private void refreshSample() {
		// Bold and italic bits combine, so both checked gives BOLD|ITALIC. Underline is not a Font
		// style and is drawn through HTML below.
		int style = (jCBBold.isSelected() ? Font.BOLD : 0) | (jCBItalic.isSelected() ? Font.ITALIC : 0);
		String name = (String) jCBFontName.getSelectedItem();
		try {
			// On an unparsable size the label keeps its previous font, while colour and text are
			// still refreshed.
			labelSample.setFont(new Font(name, style, selectedSize()));
		} catch (NumberFormatException e) {
			// 还没有输入完的字号不更新示例
		}
		Integer color = jCBColor.getColor();
		// A null colour shows as black in the sample.
		labelSample.setForeground(color == null ? Color.black : new Color(color.intValue()));
		String text = mmGex.getMessage("dialogfont.sample");
		labelSample.setText(jCBUnderline.isSelected() ? "<html><u>" + text + "</u></html>" : text);
	}

	/**
	 * 设置要编辑的格子，对话框按它的字体显示；确定后设置写入这个格子
	 */
	public void setCellProperty(CalcNormalCell cnc) {
		// The cell is stored even when null, but in that case the controls keep their current
		// values.
		cell = cnc;
		if (cnc == null) return;
		jCBFontName.setSelectedItem(cnc.getFontName());
		// The size is wrapped in a Short so it matches the list's items.
		jCBFontSize.x_setSelectedCodeItem(new Short(cnc.getFontSize()));
		jCBBold.setSelected(cnc.isBold());
		jCBItalic.setSelected(cnc.isItalic());
		jCBUnderline.setSelected(cnc.isUnderline());
		jCBColor.setSelectedItem(new Integer(cnc.getForeColor()));
		refreshSample();
	}

	/**
	 * 把对话框的设置写入setCellProperty给出的格子并返回它
	 */
	public CalcNormalCell getCellProperty() {
		// Writes into the object given to setCellProperty and returns that same object.
		cell.setFontName((String) jCBFontName.getSelectedItem());
		try {
			cell.setFontSize(selectedSize());
		} catch (NumberFormatException e) {
			// 输入的字号不是数字时保留原字号
		}
		cell.setBold(jCBBold.isSelected());
		cell.setItalic(jCBItalic.isSelected());
		cell.setUnderline(jCBUnderline.isSelected());
		Integer color = jCBColor.getColor();
		// With no colour chosen the cell keeps its old foreground, although the sample showed
		// black.
		if (color != null) cell.setForeColor(color.intValue());
		return cell;
	}

	public int getOption() {
		return option;
	}
}
