/*
 * Shows a parameter list as four tabbed read-only tables, one for each kind, each with a name
 * column and a rendered value column. resetParamList clears every table, then puts each parameter
 * in the table for its kind and keeps its Param in a list parallel to the rows. When a table's
 * focused row changes, that parameter's value is passed to the subclass through selectVar.
 */
package com.valtavan.ide.common.control;

import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.common.swing.JTableEx;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * 当前网格的参数，按种类(变量、参数、表达式、常量)分页列出名字和值；
 * 选中一个时交给selectVar显示它的值
 */
public abstract class JTabbedParam extends JTabbedPane {
	private static final long serialVersionUID = 1L;

	/** 各页对应的参数种类，与页的次序相同 */
	private static final byte[] KINDS = {Param.VAR, Param.ARG, Param.EXP, Param.CONST};
	/**
	 * Index k of KINDS, TITLES and tables refers to the same tab, so the three arrays must keep
	 * the same length and order.
	 */
	private static final String[] TITLES = {"jtabbedparam.var", "jtabbedparam.arg",
			"jtabbedparam.exp", "jtabbedparam.const"};

	private ParamTable[] tables = new ParamTable[KINDS.length];

	public JTabbedParam() {
		// Both column titles go to the table as one comma-separated string.
		String names = IdeCommonMessage.get().getMessage("public.name") + ","
				+ IdeCommonMessage.get().getMessage("jtabbedparam.value");
		for (int i = 0; i < KINDS.length; i++) {
			tables[i] = new ParamTable(names);
			addTab(IdeCommonMessage.get().getMessage(TITLES[i]), new JScrollPane(tables[i]));
		}
	}

	/**
	 * 按参数表重新列出，null时清空
	 */
	public void resetParamList(ParamList list) {
		for (int i = 0; i < tables.length; i++) {
			tables[i].removeAllRows();
		}
		if (list == null) return;
		for (int i = 0; i < list.count(); i++) {
			Param p = list.get(i);
			for (int k = 0; k < KINDS.length; k++) {
				// A parameter whose kind is not in KINDS appears in no table.
				if (KINDS[k] != p.getKind()) continue;
				// The Param and its row are appended together, so row n of a table belongs to
				// params.get(n).
				tables[k].params.add(p);
				tables[k].addRow(new Object[] {p.getName(), GM.renderValueText(valueOf(p))});
			}
		}
	}

	private static Object valueOf(Param p) {
		// The current value is preferred; when it is null the edit value is shown instead.
		return p.getValue() != null ? p.getValue() : p.getEditValue();
	}

	/**
	 * 选中了一个参数
	 * @param value 参数的值
	 */
	public abstract void selectVar(Object value);

	private class ParamTable extends JTableEx {
		private static final long serialVersionUID = 1L;
		java.util.ArrayList params = new java.util.ArrayList();

		ParamTable(String titles) {
			super(titles);
			setColumnEditable(0, false);
			setColumnEditable(1, false);
			setStatic(true);
		}

		public void removeAllRows() {
			super.removeAllRows();
			// The null check covers a call made before this subclass's field initializers have
			// run, as when a superclass constructor calls this method.
			if (params != null) params.clear();
		}

		public void rowfocusChanged(int oldRow, int newRow) {
			// Negative or out-of-range row indexes are ignored.
			if (newRow >= 0 && newRow < params.size()) selectVar(valueOf((Param) params.get(newRow)));
		}
	}
}
