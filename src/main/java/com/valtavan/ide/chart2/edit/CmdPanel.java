/*
 * Builds a panel where the user picks one of six drawing commands, each an integer code shown
 * under a label, and then optionally a chart element from a second list. The element list holds
 * element ids followed by axis ids from ChartElementLib. It is enabled only while code 196608 is
 * selected, which valueChanged enforces on every selection change. Callers read the choice through
 * getCommandId and getElementId, which return -1 when nothing is selected.
 */
package com.valtavan.ide.chart2.edit;

import com.valtavan.chartengine.chartElement.ChartElementLib;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.JListEx;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CmdPanel extends JPanel implements ListSelectionListener {
	private JListEx commandList;
	private JListEx elementList;

	public CmdPanel() {
		setLayout(new GridBagLayout());

		add(new JLabel("请选择绘图命令"), GM.getGBC(1, 1));

		commandList = new JListEx();

		// codes and names are parallel vectors that x_setData pairs by index, so a new command
		// needs its label at the same position.
		Vector codes = new Vector();
		codes.add(new Integer(65536));
		codes.add(new Integer(131072));
		codes.add(new Integer(196608));

		codes.add(new Integer(262144));
		codes.add(new Integer(393216));

		codes.add(new Integer(327680));

		Vector names = new Vector();
		names.add("设定布局");
		names.add("设定图块");
		names.add("绘制图元");

		names.add("设定图元组");
		names.add("编辑图元组");

		names.add("选定坐标轴");

		commandList.x_setData(codes, names);
		commandList.setPreferredSize(new Dimension(100, 100));
		add(new JScrollPane(commandList), GM.getGBC(2, 1, true, true));

		add(new JLabel("请选择图元"), GM.getGBC(3, 1));

		elementList = new JListEx();

		Vector elementIds = toVector(ChartElementLib.getElementIds());
		Vector elementNames = toVector(ChartElementLib.getElementTitles());
		// Axis ids and titles are appended after the element entries in matching order, keeping
		// both vectors aligned.
		appendAll(elementIds, ChartElementLib.getAxisIds());
		appendAll(elementNames, ChartElementLib.getAxisTitles());

		elementList.x_setData(elementIds, elementNames);
		add(new JScrollPane(elementList), GM.getGBC(4, 1, true, true));
		// Starts disabled because no command is selected yet; the listener registered next
		// switches it.
		elementList.setEnabled(false);
		commandList.addListSelectionListener(this);
	}

	private Vector toVector(ArrayList ids) {
		Vector vs = new Vector();
		for (int i = 0; i < ids.size(); i++) {
			vs.add(ids.get(i));
		}

		return vs;
	}

	private void appendAll(Vector vs, ArrayList ids) {
		for (int i = 0; i < ids.size(); i++) {
			vs.add(ids.get(i));
		}

	}

	public int getCommandId() {
		Object[] values = commandList.x_getSelectedValues();
		if (values == null || values.length == 0)
			return -1;
		// Only the first selected value counts.
		return ((Integer) values[0]).intValue();
	}

	public int getElementId() {
		Object[] values = elementList.x_getSelectedValues();
		if (values == null || values.length == 0) {
			return -1;
		}
		return ((Integer) values[0]).intValue();
	}

	public void valueChanged(ListSelectionEvent e) {
		// 只有"绘制图元"命令需要选择图元
		if (getCommandId() == 196608) {
			elementList.setEnabled(true);
		} else {
			elementList.setEnabled(false);
		}
	}
}
