/*
 * Parameter i owns columns 2i and 2i+1; the constructor fills them from each ParamInfo value and
 * applyValues reads them back into the same ParamInfo objects. deleteParam only clears cells and
 * leaves the column identifiers as they are.
 */
package com.valtavan.ide.chart2.edit;

import com.valtavan.chartengine.ParamInfo;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.chart2.edit.box.EachRowEditor;
import com.valtavan.ide.chart2.edit.box.EachRowRenderer;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.common.swing.JTextAreaEditor;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * 序列参数编辑表格：每个序列参数占两列，第一列逐行编辑序列成员，第二列编辑整个序列的表达式。
 * 第一列的标识为“参数名,s”时表达式列显示并使用表达式，为“参数名,h”时表达式列最小化并使用成员；
 * 表头由HeaderRenderer画出删除和显示/隐藏表达式按钮。
 */
public class TableInputSeries extends JTableEx {

	private List params;

	/**
	 * @param params 序列参数（ParamInfo），值为Sequence或以“=”开头的表达式串
	 */
	public TableInputSeries(List params) {
		this.params = params;
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setRowHeight(22);
		// The row count is the longest Sequence value, at least one so the expression, which is
		// stored in row 0, has a cell; e.g. sequences of length 3 and 5 give 5 rows.
		int rows = 1;
		String[] titles = new String[params.size() * 2];
		for (int i = 0; i < params.size(); i++) {
			ParamInfo pi = (ParamInfo) params.get(i);
			titles[i * 2] = pi.getTitle();
			titles[i * 2 + 1] = pi.getTitle() + "表达式";
			if (pi.getValue() instanceof Sequence) {
				rows = Math.max(rows, ((Sequence) pi.getValue()).length());
			}
		}
		data.setColumnIdentifiers(titles);
		data.setRowCount(rows);

		for (int i = 0; i < params.size(); i++) {
			ParamInfo pi = (ParamInfo) params.get(i);
			int col = i * 2;
			Object value = pi.getValue();
			boolean isExp = value instanceof String && ((String) value).startsWith("=");
			if (value instanceof Sequence) {
				Sequence s = (Sequence) value;
				// Sequence positions start at 1, so member r goes to table row r - 1.
				for (int r = 1; r <= s.length(); r++) {
					data.setValueAt(s.get(r), r - 1, col);
				}
			} else if (isExp) {
				// Only the text after the leading = is shown; applyValues adds it back.
				data.setValueAt(((String) value).substring(1), 0, col + 1);
			}
			TableColumn tc = getColumn(col);
			tc.setIdentifier(pi.getName() + (isExp ? ",s" : ",h"));
			tc.setHeaderRenderer(new HeaderRenderer());
			tc.setCellEditor(EachRowEditor.selectEditor(pi.getInputType()));
			tc.setCellRenderer(EachRowRenderer.selectRenderer(pi.getInputType()));
			tc.setPreferredWidth(120);
			TableColumn expCol = getColumn(col + 1);
			expCol.setIdentifier(pi.getName());
			expCol.setCellEditor(new JTextAreaEditor(this, 1));
			expCol.setPreferredWidth(160);
			if (!isExp) {
				minimizeColumn(col + 1);
			}
		}
		getTableHeader().setReorderingAllowed(false);
	}

	/**
	 * 清除某个序列参数的值：成员和表达式都清空
	 * 
	 * @param colIndex 参数成员列的列号，0开始
	 */
	public void deleteParam(int colIndex) {
		acceptText();
		for (int r = 0; r < getRowCount(); r++) {
			data.setValueAt(null, r, colIndex);
			data.setValueAt(null, r, colIndex + 1);
		}
		repaint();
	}

	/**
	 * 把表格中的值写回各参数：显示表达式且表达式不空时为“=表达式”，否则为成员序列（去掉尾部的空成员），
	 * 都为空时为null
	 */
	public void applyValues() {
		acceptText();
		for (int i = 0; i < params.size(); i++) {
			ParamInfo pi = (ParamInfo) params.get(i);
			int col = i * 2;
			String id = getColumn(col).getIdentifier().toString();
			Object exp = data.getValueAt(0, col + 1);
			// The expression is used only when the column is marked ,s and row 0 of the expression
			// column holds non-blank text; otherwise the members are used even if an expression
			// was typed.
			if (id.endsWith(",s") && exp != null && exp.toString().trim().length() > 0) {
				String e = exp.toString().trim();
				pi.setValue(e.startsWith("=") ? e : "=" + e);
				continue;
			}
			// Trailing empty cells are dropped but inner ones kept: members [1, null, 3, null]
			// over four rows give a sequence of 1, null, 3, and an all-empty column leaves s null.
			int last = getRowCount() - 1;
			while (last >= 0 && isEmpty(data.getValueAt(last, col))) {
				last--;
			}
			Sequence s = null;
			if (last >= 0) {
				s = new Sequence(last + 1);
				for (int r = 0; r <= last; r++) {
					s.add(data.getValueAt(r, col));
				}
			}
			pi.setValue(s);
		}
	}

	private static boolean isEmpty(Object o) {
		// Only null and the empty string count as empty; a string of spaces is kept as a member.
		return o == null || "".equals(o);
	}
}
