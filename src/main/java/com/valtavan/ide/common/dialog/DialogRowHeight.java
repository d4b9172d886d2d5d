/*
 * Asks for one row height or column width in pixels through a spinner and hands it back as a float
 * from getRowHeight.
 */
package com.valtavan.ide.common.dialog;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * 设置行高或列宽(像素)
 */
public class DialogRowHeight extends DialogBase {
	JSpinner jSSize = new JSpinner();

	/**
	 * @param isRow true设置行高，false设置列宽
	 * @param size 当前的值
	 */
	public DialogRowHeight(boolean isRow, float size) {
		// isRow picks both the title here and the label text below.
		super(IdeCommonMessage.get().getMessage(isRow ? "dialogrowheight.rowtitle" : "dialogrowheight.coltitle"),
				ModalityType.APPLICATION_MODAL);
		// Sizes run from 1 to 9999 pixels in steps of 1; a size below 1 starts at 1.
		jSSize.setModel(new SpinnerNumberModel(new Double(Math.max(1, size)), new Double(1), new Double(9999),
				new Double(1)));
		JPanel p = new JPanel(new GridBagLayout());
		p.add(new JLabel(mm.getMessage(isRow ? "dialogrowheight.row" : "dialogrowheight.col")), GM.getGBC(1, 1));
		p.add(jSSize, GM.getGBC(1, 2, true));
		p.add(new JPanel(), GM.getGBC(2, 1, false, true));
		getContentPane().add(p, BorderLayout.CENTER);
		setSize(300, 120);
		GM.centerWindow(this);
	}

	public float getRowHeight() {
		// The model holds Double values, so a size of 12.5 comes back as 12.5f; it is read through
		// Number rather than cast to a wrapper type.
		return ((Number) jSSize.getValue()).floatValue();
	}
}
