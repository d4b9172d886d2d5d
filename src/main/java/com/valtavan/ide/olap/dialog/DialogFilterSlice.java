/*
 * Builds a multi-dimension slice dialog from a slice string and writes the result back as a
 * string. Each root child of the model becomes a dimension shown down to its real leaves. An item
 * "name,n,n" whose name matches a dimension supplies that dimension's selected numbers. Dimensions
 * with no item start fully selected. getSlices writes one item for each dimension that is not
 * fully selected, with its numbers in ascending order.
 */
package com.valtavan.ide.olap.dialog;

import com.valtavan.dm.Sequence;
import com.valtavan.olap.model.CubeTreeNode;

import java.util.HashSet;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * 矩阵过滤器的维层切片：在矩阵的各维上勾选要取的成员。切片串的形式为
 * "维名,序号,序号...;维名,序号..."，只写出没有全部选中的维，序号为去掉空成员后的维序列中的位置
 */
public class DialogFilterSlice extends DialogDimSlice {
	private static final long serialVersionUID = 1L;

	/**
	 * @param treeModel 矩阵各维的维树
	 * @param slices 当前的切片串，null时全部选中
	 */
	public DialogFilterSlice(DefaultTreeModel treeModel, String slices) {
		super("设置维层");
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
		HashSet[] selected = new HashSet[root.getChildCount()];
		String[] items = slices == null ? new String[0] : slices.split(";");
		for (int i = 0; i < root.getChildCount(); i++) {
			CubeTreeNode dim = (CubeTreeNode) root.getChildAt(i);
			// A null bottom shows each dimension down to its lowest level.
			addDim(dim, null);
			for (int j = 0; j < items.length; j++) {
				String[] parts = items[j].split(",");
				// Only the text before the first comma is compared, exactly and case-sensitively.
				if (!parts[0].equals(dim.getColName())) continue;
				// An item with a name but no numbers gives an empty set, so that dimension starts
				// unchecked. If a name repeats, the last item wins.
				selected[i] = new HashSet();
				// Every part after the name must be an integer after trimming; any other text
				// makes Integer.valueOf throw NumberFormatException.
				for (int k = 1; k < parts.length; k++) selected[i].add(Integer.valueOf(parts[k].trim()));
			}
		}
		initStates(selected);
	}

	/**
	 * 切片串，各维都全部选中时为null
	 */
	public String getSlices() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < getDimCount(); i++) {
			// Example: dimension A fully checked and dimension B with 2 and 5 checked gives
			// "B,2,5".
			if (isAllChecked(i)) continue;
			if (sb.length() > 0) sb.append(';');
			sb.append(getDimName(i));
			Sequence s = getSlice(i);
			for (int j = 1; j <= s.length(); j++) sb.append(',').append(s.get(j));
		}
		return sb.length() == 0 ? null : sb.toString();
	}
}
