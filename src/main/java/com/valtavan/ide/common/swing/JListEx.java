/*
 * Keeps two parallel collections: the list model data with display values and the vector codeData
 * with code values at the same positions. Where codeData is shorter than data, codeAt falls back
 * to the display value, and every mutator first calls fillCodes so both have equal length before
 * indexes are applied to each. For drag and drop, the transfer handler records the source list in
 * a static field shared by all instances and exports its selected display values as one
 * comma-joined string. The target list then receives that string and the source in moveDropTarget,
 * which refuses the drop unless a subclass overrides it.
 */
package com.valtavan.ide.common.swing;

import com.valtavan.common.ArgumentTokenizer;

import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * 带代码值的列表：data中存放显示值，codeData中按相同位置存放代码值；
 * 没有代码值的项(直接加入data的)以显示值作代码值。
 * 从一个JListEx拖到另一个JListEx上时，调用目标列表的moveDropTarget。
 */
public class JListEx extends JList {
	/** 显示值 */
	public DefaultListModel data = new DefaultListModel();
	/** 代码值，与data按位置对应 */
	public Vector codeData = new Vector();

	/** 正在拖动的源列表 */
	private static JListEx dragSource = null;

	public JListEx() {
		// The model is installed before the headless check, so a list built without a display
		// still holds and shows data; it only lacks dragging.
		setModel(data);
		// Drag support cannot be switched on without a display.
		if (GraphicsEnvironment.isHeadless()) return;
		setDragEnabled(true);
		// The transferred text carries no reference to its source list, so createTransferable
		// stores the source in dragSource for canImport and importData to read, and exportDone
		// clears it whatever the outcome.
		setTransferHandler(new TransferHandler() {
			public int getSourceActions(JComponent c) {
				return MOVE;
			}

			protected Transferable createTransferable(JComponent c) {
				dragSource = JListEx.this;
				return new StringSelection(getSelectedItems());
			}

			protected void exportDone(JComponent source, Transferable data, int action) {
				dragSource = null;
			}

			public boolean canImport(TransferSupport support) {
				// Drops are accepted only while a JListEx export is in progress, only onto a
				// different list, and only for string data; dropping a list onto itself is
				// refused.
				return support.isDrop() && dragSource != null && dragSource != JListEx.this
						&& support.isDataFlavorSupported(DataFlavor.stringFlavor);
			}

			public boolean importData(TransferSupport support) {
				if (!canImport(support)) return false;
				try {
					String items = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
					// Any failure while reading the transferred string is caught below and
					// reported as a refused drop.
					return moveDropTarget(items, dragSource);
				} catch (Exception e) {
					return false;
				}
			}
		});
	}

	/**
	 * 其它列表的选中项拖放到本列表上时调用
	 * @param moveData 拖动的显示值，逗号分隔
	 * @param dropedControl 拖动的源控件
	 * @return 处理了拖放时返回true；缺省不处理
	 */
	public boolean moveDropTarget(String moveData, JComponent dropedControl) {
		return false;
	}

	/**
	 * 设置代码值和显示值，两者复制后使用
	 */
	public void x_setData(Vector codes, Vector disps) {
		// Display values are copied one by one into the existing model object rather than
		// replacing it. Codes get a new Vector, so later changes to the caller's vectors do not
		// reach this list. With codes [A,B] and disps [x,y,z], the code of z falls back to z.
		data.removeAllElements();
		for (int i = 0; i < disps.size(); i++) {
			data.addElement(disps.get(i));
		}
		codeData = new Vector(codes);
	}

	/**
	 * 与其它控件共用代码值和显示值
	 */
	public void x_setModel(Vector codes, DefaultListModel model) {
		// Stores the given vector and model by reference, so edits made through either owner are
		// seen by both.
		codeData = codes;
		data = model;
		setModel(model);
	}

	/**
	 * 以字符串列表作为显示值和代码值
	 */
	public void setListData(Vector items) {
		// The same vector serves as codes and display values, and x_setData copies it, so the list
		// keeps no link to the caller's vector.
		x_setData(items, items);
	}

	public void setListData(Object[] items) {
		Vector v = new Vector();
		if (items != null) {
			// A null array leaves the list empty.
			for (int i = 0; i < items.length; i++) v.add(items[i]);
		}
		x_setData(v, v);
	}

	/**
	 * @param items 逗号分隔的项，括号和引号中的逗号不分隔
	 */
	public void setListData(String items) {
		setListData(split(items));
	}

	private Object codeAt(int index) {
		// Indexes beyond codeData, which exist for items put straight into data, use the display
		// value as their code. An index outside data throws from data.get.
		if (index < codeData.size()) return codeData.get(index);
		return data.get(index);
	}

	/**
	 * 取显示值对应的代码值，没有该项时返回null
	 */
	public Object x_getCodeItem(String disp) {
		// indexOf compares with equals and takes the first match, so with duplicate display values
		// only the first item's code is returned.
		int index = data.indexOf(disp);
		return index < 0 ? null : codeAt(index);
	}

	/**
	 * 选中项的代码值
	 */
	public Object[] x_getSelectedValues() {
		int[] indices = getSelectedIndices();
		Object[] codes = new Object[indices.length];
		for (int i = 0; i < indices.length; i++) {
			// Codes are collected in the order of getSelectedIndices, which is ascending.
			codes[i] = codeAt(indices[i]);
		}
		return codes;
	}

	/**
	 * 选中项的代码值，逗号连接
	 */
	public String x_SelectedItems() {
		// join applies no quoting, so a code that contains a comma cannot be told apart from the
		// separators in the result.
		return join(x_getSelectedValues());
	}

	/**
	 * 选中项的显示值，逗号连接
	 */
	public String getSelectedItems() {
		return join(getSelectedValues());
	}

	public String selectedItems() {
		return getSelectedItems();
	}

	/**
	 * 所有项的显示值，逗号连接
	 */
	public String totalItems() {
		return join(data.toArray());
	}

	public void x_addElement(Object code, String disp) {
		// Aligning the lengths first keeps data and codeData index for index, so the pair added
		// below lands at matching positions.
		fillCodes();
		data.addElement(disp);
		codeData.add(code);
	}

	public void x_insertElement(int index, Object code, String disp) {
		fillCodes();
		data.add(index, disp);
		codeData.add(index, code);
	}

	public void x_setElementAt(int index, Object code, String disp) {
		fillCodes();
		data.set(index, disp);
		codeData.set(index, code);
	}

	public void x_removeElement(int index) {
		fillCodes();
		data.remove(index);
		codeData.remove(index);
	}

	/**
	 * 删除选中的项
	 */
	public void removeSelectedItems() {
		fillCodes();
		int[] indices = getSelectedIndices();
		// Rows are removed from the highest selected index downward. With selection [1,3],
		// removing 1 first would shift the old item 3 to index 2 and remove the wrong item.
		for (int i = indices.length - 1; i >= 0; i--) {
			data.remove(indices[i]);
			codeData.remove(indices[i]);
		}
	}

	/**
	 * 排序
	 * @param byDisp 为true时按显示值排序，否则按代码值
	 * @param ascend 是否升序
	 */
	public void x_sort(boolean byDisp, final boolean ascend) {
		fillCodes();
		List pairs = new ArrayList();
		for (int i = 0; i < data.size(); i++) {
			// Each entry holds the sort key, the display value and the code, so both lists can be
			// rebuilt in the same new order.
			pairs.add(new Object[] {byDisp ? data.get(i) : codeData.get(i), data.get(i), codeData.get(i)});
		}
		Collections.sort(pairs, new Comparator() {
			public int compare(Object o1, Object o2) {
				String s1 = String.valueOf(((Object[]) o1)[0]);
				String s2 = String.valueOf(((Object[]) o2)[0]);
				// Keys are compared as strings ignoring case, so numeric codes sort by text: "10"
				// comes before "9" in ascending order. Collections.sort is stable, so equal keys
				// keep their previous order.
				int c = s1.compareToIgnoreCase(s2);
				return ascend ? c : -c;
			}
		});
		data.removeAllElements();
		codeData.clear();
		for (int i = 0; i < pairs.size(); i++) {
			Object[] p = (Object[]) pairs.get(i);
			data.addElement(p[1]);
			codeData.add(p[2]);
		}
	}

	/**
	 * 直接加入data的项补上代码值，使两者位置对齐
	 */
	private void fillCodes() {
		// Gives missing positions their display value as code, then truncates surplus codes.
		// Example: 5 display values and 3 codes get codes 3 and 4 equal to their display values.
		for (int i = codeData.size(); i < data.size(); i++) {
			codeData.add(data.get(i));
		}
		if (codeData.size() > data.size()) codeData.setSize(data.size());
	}

	static String join(Object[] items) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.length; i++) {
			// Items are separated by a bare comma; a null item is appended as the text "null".
			if (i > 0) sb.append(',');
			sb.append(items[i]);
		}
		return sb.toString();
	}

	/**
	 * 按逗号拆分，括号、引号中的逗号不拆；各项去掉首尾空白
	 */
	static Vector split(String items) {
		Vector v = new Vector();
		ArgumentTokenizer at = new ArgumentTokenizer(items);
		while (at.hasMoreTokens()) {
			// Every token is trimmed, so " a , b" gives "a" and "b".
			v.add(at.nextToken().trim());
		}
		return v;
	}
}
