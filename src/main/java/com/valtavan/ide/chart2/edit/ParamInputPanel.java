/*
 * Splits the parameters of a ParamInfoList into single-value and series parameters and edits them
 * in two tables, the series table and its add/delete row buttons appearing below in a split pane
 * only when series parameters exist. Row i of the top table corresponds to singleParams element i,
 * which both the value-column editor lookup and the write-back rely on. getParamInfoList commits
 * the edits into the ParamInfo objects of the original list, and getParamValues builds on it to
 * collect the non-null values under the name set by setDefineFileName.
 */
package com.valtavan.ide.chart2.edit;

import com.valtavan.chartengine.ParamInfo;
import com.valtavan.chartengine.ParamInfoList;
import com.valtavan.chartengine.params.ParamValues;
import com.valtavan.ide.chart2.edit.box.EachRowEditor;
import com.valtavan.ide.chart2.edit.box.EachRowRenderer;
import com.valtavan.ide.common.swing.JTableEx;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * 参数值编辑面板：上面的表格每行编辑一个单值参数，值列按该行参数的编辑方式选择编辑器；
 * 下面的TableInputSeries编辑序列参数。
 */
public class ParamInputPanel extends JPanel implements ActionListener {

	private static final int COL_NAME = 0, COL_TITLE = 1, COL_VALUE = 2;

	private ParamInfoList paramInfoList;
	// 单值参数和序列参数，都是ParamInfo
	private ArrayList singleParams = new ArrayList();
	private ArrayList seriesParams = new ArrayList();
	private String defineFileName;

	// 按编辑方式缓存的编辑器和渲染器
	private HashMap editors = new HashMap();
	private HashMap renderers = new HashMap();

	private JTableEx paramTable;
	private TableInputSeries seriesTable;
	private JButton addRowButton, delRowButton;

	/**
	 * @param owner 渐近色等编辑对话框的父窗口
	 * @param pil 要编辑的参数，其中的值为初值
	 */
	public ParamInputPanel(Dialog owner, ParamInfoList pil) {
		super(new BorderLayout());
		this.paramInfoList = pil;
		// setOwner is called on the class, so the owner is shared state rather than per panel; it
		// is set before any editor is created below.
		EachRowEditor.setOwner(owner);
		List all = pil.getAllParams();
		for (int i = 0; i < all.size(); i++) {
			ParamInfo pi = (ParamInfo) all.get(i);
			if (pi.isSeries()) {
				seriesParams.add(pi);
			} else {
				singleParams.add(pi);
			}
		}

		paramTable = new JTableEx(new String[] { "参数名", "说明", "值" }) {
			// 值列的编辑器和渲染器按各行参数的编辑方式选择
			public TableCellEditor getCellEditor(int row, int column) {
				if (column == COL_VALUE) {
					Integer type = new Integer(typeOf(row));
					if (!editors.containsKey(type)) {
						editors.put(type, EachRowEditor.selectEditor(type.intValue()));
					}
					return (TableCellEditor) editors.get(type);
				}
				return super.getCellEditor(row, column);
			}

			public TableCellRenderer getCellRenderer(int row, int column) {
				if (column == COL_VALUE) {
					Integer type = new Integer(typeOf(row));
					if (!renderers.containsKey(type)) {
						renderers.put(type, EachRowRenderer.selectRenderer(type.intValue()));
					}
					TableCellRenderer r = (TableCellRenderer) renderers.get(type);
					// A null renderer from selectRenderer falls back to the table's default, and
					// the null stays cached under its key, so selectRenderer is not asked again
					// for that type.
					if (r != null) return r;
				}
				return super.getCellRenderer(row, column);
			}
		};
		paramTable.setRowHeight(22);
		paramTable.setColumnEditable(COL_NAME, false);
		paramTable.setColumnEditable(COL_TITLE, false);
		for (int i = 0; i < singleParams.size(); i++) {
			ParamInfo pi = (ParamInfo) singleParams.get(i);
			paramTable.addRow(new Object[] { pi.getName(), pi.getTitle(), pi.getValue() });
		}
		paramTable.setColumnWidth(COL_VALUE, 200);
		JScrollPane paramPane = new JScrollPane(paramTable);
		paramPane.setPreferredSize(new Dimension(600, 220));

		// With no series parameters the table fills the panel alone and seriesTable, addRowButton
		// and delRowButton stay null, which is why getParamInfoList checks seriesTable.
		if (seriesParams.isEmpty()) {
			add(paramPane, BorderLayout.CENTER);
			return;
		}
		seriesTable = new TableInputSeries(seriesParams);
		addRowButton = createButton("增加行(R)", 'R');
		delRowButton = createButton("删除行(E)", 'E');
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(addRowButton);
		buttons.add(delRowButton);
		JPanel seriesPanel = new JPanel(new BorderLayout());
		seriesPanel.setBorder(BorderFactory.createTitledBorder("序列参数"));
		JScrollPane seriesPane = new JScrollPane(seriesTable);
		seriesPane.setPreferredSize(new Dimension(600, 200));
		seriesPanel.add(seriesPane, BorderLayout.CENTER);
		seriesPanel.add(buttons, BorderLayout.SOUTH);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, paramPane, seriesPanel);
		// 0.5 shares extra height evenly between the two tables when the panel is resized.
		split.setResizeWeight(0.5);
		add(split, BorderLayout.CENTER);
	}

	private JButton createButton(String caption, char mnemonic) {
		JButton btn = new JButton(caption);
		btn.setMargin(new Insets(2, 10, 2, 10));
		btn.setMnemonic(mnemonic);
		btn.addActionListener(this);
		return btn;
	}

	private int typeOf(int row) {
		if (row < 0 || row >= singleParams.size()) return ParamInfo.NORMAL;
		return ((ParamInfo) singleParams.get(row)).getInputType();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == addRowButton) {
			seriesTable.selectRow(seriesTable.addRow());
		} else if (e.getSource() == delRowButton) {
			seriesTable.deleteSelectedRows();
		}
	}

	public void setDefineFileName(String name) {
		this.defineFileName = name;
	}

	/**
	 * 结束编辑，把表格中的值写回各参数
	 */
	public ParamInfoList getParamInfoList() {
		paramTable.acceptText();
		// Values are read from the table model by row index, row i going to singleParams element
		// i; the ParamInfo objects inside paramInfoList are changed in place, so the returned list
		// is the one passed to the constructor.
		for (int i = 0; i < singleParams.size(); i++) {
			((ParamInfo) singleParams.get(i)).setValue(paramTable.data.getValueAt(i, COL_VALUE));
		}
		if (seriesTable != null) {
			seriesTable.applyValues();
		}
		return paramInfoList;
	}

	/**
	 * 编辑的参数值，空的值不写入
	 */
	public ParamValues getParamValues() {
		// Calling getParamInfoList first writes the table values back, so the values collected are
		// the edited ones; a parameter whose value is null, such as a series left with no members,
		// is left out.
		ParamValues pvs = new ParamValues(defineFileName);
		List all = getParamInfoList().getAllParams();
		for (int i = 0; i < all.size(); i++) {
			ParamInfo pi = (ParamInfo) all.get(i);
			if (pi.getValue() != null) {
				pvs.put(pi.getName(), pi.getValue());
			}
		}
		return pvs;
	}
}
