/*
 * A panel of seven buttons over the value table: undo, redo, copy, a lock toggle, chart, flash and
 * group analysis. One shared listener routes each button to the matching method of
 * GVPrjx.tableValue, read again on every click, and reports any failure through GM.showException.
 * After each action, and whenever the panel is enabled or disabled, refresh sets each button from
 * the table's current state.
 */
package com.valtavan.ide.prjx.base;

import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.resources.IdePrjxMessage;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * 值表格上方的按钮条：后退、前进(钻取的历史)、复制、锁定当前值、画图、Flash图和分组分析，
 * 按值表格(GVPrjx.tableValue)的状态启用
 */
public class PanelValueBar extends JPanel {
	private static final long serialVersionUID = 1L;

	private MessageManager mm = IdePrjxMessage.get();
	private JButton undo = newButton("panelvaluebar.undo");
	private JButton redo = newButton("panelvaluebar.redo");
	private JButton copy = newButton("panelvaluebar.copy");
	private JToggleButton lock = new JToggleButton(mm.getMessage("panelvaluebar.lock"));
	private JButton chart = newButton("panelvaluebar.chart");
	private JButton flash = newButton("panelvaluebar.flash");
	private JButton analyze = newButton("panelvaluebar.analyze");

	private ActionListener listener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			JTableValue table = GVPrjx.tableValue;
			if (table == null) return;
			try {
				Object src = e.getSource();
				if (src == undo) table.undo();
				else if (src == redo) table.redo();
				else if (src == copy) table.copyValue();
				else if (src == lock) table.setLocked(lock.isSelected());
				else if (src == chart) table.drawChart();
				else if (src == flash) table.flashGraph();
				else if (src == analyze) table.analyze();
			} catch (Throwable x) {
				GM.showException(x);
			}
			// Refreshing also after a failed action keeps the buttons in step with whatever state
			// the table was left in.
			refresh();
		}
	};

	public PanelValueBar() {
		// Two rows of four: a flow of seven buttons wider than the value table would hide the last ones.
		setLayout(new GridLayout(0, 4, 2, 1));
		AbstractButton[] buttons = {undo, redo, copy, lock, chart, flash, analyze};
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setMargin(new Insets(1, 4, 1, 4));
			buttons[i].setFocusable(false);
			buttons[i].addActionListener(listener);
			add(buttons[i]);
		}
		refresh();
	}

	private JButton newButton(String key) {
		return new JButton(mm.getMessage(key));
	}

	/**
	 * 按值表格的当前值和历史启用各按钮
	 */
	public void refresh() {
		JTableValue table = GVPrjx.tableValue;
		// Every button needs both a table and an enabled panel; the lock's selection still follows
		// the table even while it is disabled.
		boolean on = table != null && isEnabled();
		undo.setEnabled(on && table.canUndo());
		redo.setEnabled(on && table.canRedo());
		copy.setEnabled(on && table.getValue() != null);
		lock.setEnabled(on);
		lock.setSelected(table != null && table.isLocked());
		chart.setEnabled(on && table.canDrawChart());
		flash.setEnabled(on && table.canDrawFlash());
		analyze.setEnabled(on && table.canGroupAnalyze());
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Refreshing here keeps the per-button enabling; the plain Swing call would not reach the
		// child buttons.
		refresh();
	}
}
