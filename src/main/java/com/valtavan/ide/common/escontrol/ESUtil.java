/*
 * Picks the component that draws a table cell and the editor that edits it, by the edit style's
 * type code. An input box is the fallback for a null style, an unlisted type, or a drop-down table
 * that cannot be built. Draw components are cached in a static map, shared by all callers, until
 * clearBuffer is called. Editors are built new on each call.
 */
package com.valtavan.ide.common.escontrol;

import com.valtavan.dm.Calendar;
import com.valtavan.dm.CheckBox;
import com.valtavan.dm.Context;
import com.valtavan.dm.DropDownObject;
import com.valtavan.dm.EditRef;
import com.valtavan.dm.EditRefList;
import com.valtavan.dm.EditStyle;
import com.valtavan.dm.InputBox;
import com.valtavan.dm.ListRef;
import com.valtavan.dm.RadioBox;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.JTableEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.CellEditor;

/**
 * 按编辑风格取单元格的显示控件和编辑器。显示控件按编辑风格和格式缓存，
 * 页面关闭时用clearBuffer清除
 */
public class ESUtil {
	private static HashMap buffer = new HashMap();

	private ESUtil() {
	}

	/**
	 * 画单元格所用的控件，同一编辑风格和格式的单元格共用一个
	 * @param es 编辑风格，null时为输入框
	 * @param ctx 计算下拉表格的序列表达式所用的上下文
	 * @param refList 下拉表格引用的编辑引用
	 * @param format 显示格式
	 */
	public static synchronized ICellComponent getEditStyleComponent(EditStyle es, Context ctx,
			EditRefList refList, String format) {
		// An ArrayList key uses element equals and hashCode, so nulls are allowed and the same
		// style with a different format gets its own component.
		ArrayList key = new ArrayList(Arrays.asList(new Object[] {es, format}));
		ICellComponent cc = (ICellComponent) buffer.get(key);
		if (cc == null) {
			cc = newRenderer(es, ctx, refList, format);
			buffer.put(key, cc);
		}
		return cc;
	}

	private static ICellComponent newRenderer(EditStyle es, Context ctx, EditRefList refList,
			String format) {
		// A null style counts as type 1 and falls through to the input box below, as do types
		// without a case.
		switch (es == null ? 1 : es.getEditStyleType()) {
		case 2:
			return new ESPasswordBoxRenderer(false);
		case 3:
			return new ESCheckBoxRenderer((CheckBox) es, false);
		case 4:
			return new ESCalendarRenderer(false, format);
		case 5:
			return new ESRadioBoxRenderer((RadioBox) es, false);
		case 7:
			ListRef tListRef = new ListRef();
			// A fresh ListRef goes to listTable and then, with the table, to the renderer. When no
			// table comes back, the case breaks to the input box.
			JTableEx table = listTable((DropDownObject) es, ctx, refList, tListRef);
			if (table != null) return new ESJComboBoxTableRenderer(table, tListRef);
			break;
		}
		// Only an InputBox style is passed on; any other style that reaches here gives a renderer
		// without one.
		return new ESInputBoxRenderer(es instanceof InputBox ? (InputBox) es : null, false, format);
	}

	/**
	 * 编辑单元格所用的编辑器，每次新建
	 */
	public static CellEditor getEditStyleEditor(EditStyle es, Context ctx, EditRefList refList,
			String format) {
		switch (es == null ? 1 : es.getEditStyleType()) {
		case 2:
			return new ESPasswordBoxEditor(false);
		case 3:
			return new ESCheckBoxEditor((CheckBox) es, false);
		case 4:
			return new ESCalendarEditor((Calendar) es, false, format);
		case 5:
			return new ESRadioBoxEditor((RadioBox) es, false);
		case 7:
			ListRef tListRef = new ListRef();
			JTableEx table = listTable((DropDownObject) es, ctx, refList, tListRef);
			if (table != null) return new ESJComboBoxTableEditor(table, tListRef);
			break;
		}
		return es instanceof InputBox ? new ESInputBoxEditor((InputBox) es) : new ESInputBoxEditor();
	}

	/**
	 * The drop-down table of a list reference: its series expression computed in ctx. A missing
	 * reference, a failed expression or a value that is no sequence gives null.
	 */
	private static JTableEx listTable(DropDownObject ddo, Context ctx, EditRefList refList,
			ListRef tListRef) {
		// The reference is looked up by the drop-down's reference name and must be a ListRef.
		if (refList == null) return null;
		EditRef ref = refList.get(ddo.getEditRefName());
		if (!(ref instanceof ListRef)) return null;
		ListRef listRef = (ListRef) ref;
		try {
			Object value = new Expression(ctx, listRef.getSeriesExp()).calculate(ctx);
			if (!(value instanceof Sequence)) return null;
			return GM.getSeriesTable((Sequence) value, listRef, tListRef);
		} catch (Exception e) {
			GM.writeLog(e);
			return null;
		}
	}

	/**
	 * 清除缓存的显示控件
	 */
	public static synchronized void clearBuffer() {
		buffer.clear();
	}
}
