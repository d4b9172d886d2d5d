/*
 * Collects values for a list of parameters in a name/value table. setParam loads each name with
 * its current value. The value column's editor and renderer ask getRowEditStyle for each row's
 * style and evaluate drop-down sequences in the Context given to the constructor. getParamValue
 * returns the entries as text keyed by name. setEditable(false) makes every cell read-only.
 */
package com.valtavan.ide.common.dialog;

import com.valtavan.dm.Context;
import com.valtavan.dm.Description;
import com.valtavan.dm.Dictionary;
import com.valtavan.dm.EditStyle;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.SpaceManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.escontrol.ESEachRowEditor;
import com.valtavan.ide.common.escontrol.ESEachRowRenderer;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.util.Variant;

import java.awt.BorderLayout;
import java.util.HashMap;

import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

/**
 * 输入参数的值：每个参数一行，值按参数在空间字典中的编辑风格输入，下拉框的序列在给定的上下文中计算
 */
public class DialogInputArgument extends DialogBase {
	private static final int COL_NAME = 0, COL_VALUE = 1;

	private SpaceManager spaceManager;
	private boolean editable = true;
	JTableEx tableArg = new JTableEx(new String[] {mm.getMessage("public.name"),
			mm.getMessage("dialogargument.value")}) {
		public boolean isCellEditable(int row, int column) {
			// Names are never editable; values are editable only while editable is true.
			return column == COL_VALUE && editable;
		}
	};

	/**
	 * @param spaceManager 取参数编辑风格的空间
	 * @param ctx 计算下拉框序列的上下文
	 */
	public DialogInputArgument(SpaceManager spaceManager, Context ctx) {
		super(IdeCommonMessage.get().getMessage("dialoginputargument.title"), ModalityType.APPLICATION_MODAL);
		this.spaceManager = spaceManager;
		tableArg.setRowHeight(22);
		TableColumn tc = tableArg.getColumn(COL_VALUE);
		ESEachRowEditor editor = new ESEachRowEditor(tableArg, spaceManager) {
			public EditStyle getRowEditStyle(int row) {
				return DialogInputArgument.this.getRowEditStyle(row);
			}

			public boolean isRowBetweenSign(int row) {
				return false;
			}
		};
		// Editor and renderer get the same context, so the listed choices match what is shown.
		editor.setContext(ctx);
		tc.setCellEditor(editor);
		ESEachRowRenderer renderer = new ESEachRowRenderer(tableArg, spaceManager) {
			public EditStyle getRowEditStyle(int row) {
				return DialogInputArgument.this.getRowEditStyle(row);
			}

			public boolean isRowBetweenSign(int row) {
				return false;
			}
		};
		renderer.setContext(ctx);
		tc.setCellRenderer(renderer);

		getContentPane().add(new JScrollPane(tableArg), BorderLayout.CENTER);
		setSize(420, 300);
		GM.centerWindow(this);
	}

	/**
	 * A value still being edited is taken in first.
	 */
	boolean verify() {
		tableArg.acceptText();
		return true;
	}

	/**
	 * The edit style of the first description of the row's parameter in the spaces' dictionaries.
	 */
	EditStyle getRowEditStyle(int row) {
		if (spaceManager == null || row < 0) return null;
		String name = (String) tableArg.data.getValueAt(row, COL_NAME);
		// Spaces are searched in order, and the first dictionary holding a description of that
		// name decides. If that description has no edit style, null is returned without trying
		// later spaces.
		for (int i = 0; i < spaceManager.count(); i++) {
			Dictionary dict = spaceManager.get(i).getDictionary();
			Description desc = dict == null ? null : dict.get(name);
			if (desc != null) return desc.getEditStyle();
		}
		return null;
	}

	/**
	 * @param pl 要输入值的参数，行中先显示它们现在的值
	 */
	public void setParam(ParamList pl) {
		tableArg.removeAllRows();
		for (int i = 0; pl != null && i < pl.count(); i++) {
			Param p = pl.get(i);
			tableArg.addRow(new Object[] {p.getName(), p.getValue()});
		}
	}

	/**
	 * @param editable 值能否修改
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * @return 参数名到所填值的文字
	 */
	public HashMap getParamValue() {
		HashMap values = new HashMap();
		for (int i = 0; i < tableArg.getRowCount(); i++) {
			// Each value is turned into text with Variant.toString. Rows sharing a name keep only
			// the last row's value.
			values.put(tableArg.data.getValueAt(i, COL_NAME), Variant.toString(tableArg.data.getValueAt(i, COL_VALUE)));
		}
		return values;
	}
}
