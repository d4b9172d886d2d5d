/*
 * Non-modal dialog for editing a GroupModelConfig. A table lists the fields still open for
 * statistics, with one checkbox column per aggregate, and two lists hold the horizontal and
 * vertical grouping fields. Moving a field between the table and a list, reordering, or toggling a
 * checkbox rewrites the shared groupModelConfig through updateGroupColumnsConfig and/or
 * updateConfigFromTable, then passes it to the subclass through the abstract configChanged.
 * setGroupModelConfig must run before any user edit, because it assigns the config those update
 * methods write into and fills recordColumns. recordColumns holds the fields whose sample value is
 * a Record; these are refused as group fields and get no checkbox in the aggregate columns.
 */
package com.valtavan.ide.prompt.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.app.common.Section;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.CheckBoxRenderer;
import com.valtavan.ide.common.swing.JListEx;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.common.swing.JTextAreaEditor;
import com.valtavan.ide.prompt.GMPMT;
import com.valtavan.ide.prompt.GVPMT;
import com.valtavan.olap.model.GroupModelConfig;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Subclasses supply configChanged, which receives the same config object the dialog keeps editing,
 * not a separate snapshot.
 */
public abstract class DialogGroupDefine extends JDialog {
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	GridBagLayout gridBagLayout4 = new GridBagLayout();
	JPanel jPanel3 = new JPanel();
	JPanel jPanel4 = new JPanel();
	JLabel jLabel1 = new JLabel();
	JButton jBUpTable = new JButton();
	JButton jBDownTable = new JButton();
	JScrollPane jScrollPane3 = new JScrollPane();
	JButton jBDownList = new JButton();
	JButton jBUpList = new JButton();
	JScrollPane jScrollPane2 = new JScrollPane();
	/**
	 * The header string defines six columns in the order the COL_ constants index them. Rows whose
	 * field name is in recordColumns are not editable in any column.
	 */
	JTableEx m_table = new JTableEx("字段名,sum,avg,max,min,count") {
		public boolean isCellEditable(int row, int column) {
			return !recordColumns.contains(data.getValueAt(row, 0));
		}

		// Every cell value committed through the table, including a checkbox toggle finished by an
		// editor, rebuilds the order and functions in the config and notifies the subclass at
		// once. Writes made directly on m_table.data, as setGroupModelConfig and the remove
		// methods do, bypass this hook.
		public void setValueAt(Object value, int row, int col) {
			super.setValueAt(value, row, col);
			updateConfigFromTable();
			configChanged(groupModelConfig);
		}
	};
	JPanel jPanel12 = new JPanel();
	JButton jBDownListCol = new JButton();
	JButton jBUpListCol = new JButton();
	JLabel jLabel2 = new JLabel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JPanel jPanel8 = new JPanel();
	JPanel jPanel9 = new JPanel();
	VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
	JButton jBAdd = new JButton();
	JButton jBDel = new JButton();
	JButton jBAddCol = new JButton();
	JButton jBDelCol = new JButton();
	BorderLayout borderLayout4 = new BorderLayout();
	JListEx listGroup = new JListEx();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	JListEx listGroupCol = new JListEx();
	/**
	 * These indexes must match the order of the names in the table header string above.
	 */
	final int COL_NAME = 0; //列名列坐标
	final int COL_SUM = 1; //sum列坐标
	final int COL_AVG = 2; //avg列坐标
	final int COL_MAX = 3; //max列坐标
	final int COL_MIN = 4; //min列坐标
	final int COL_COUNT = 5; //count列坐标
	/**
	 * Assigned only by setGroupModelConfig and null until then; every update method writes into
	 * this object.
	 */
	private GroupModelConfig groupModelConfig;

	//值为记录的列集合
	private Vector recordColumns = new Vector();
	/**
	 * jbInit must build the layout before initTable, which sets icons, editors and renderers on
	 * components jbInit has placed. Any exception is shown in a dialog rather than rethrown, so a
	 * partly built dialog can still appear.
	 */
	public DialogGroupDefine() {
		super(GVPMT.appFrame, "选择分组和统计字段", false);
		try {
			setSize(550, 400);
			jbInit();
			initTable();
			GM.setDialogDefaultButton(this, new JButton(), new JButton());
		} catch (Exception ex) {
			GM.showException(ex);
		}
	}

	//将字段加入到横向分组字段
	private void addToGroupList() {
		// Needs one selected table row; a record-valued field is refused with a message and
		// nothing changes.
		int row = m_table.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "请选择要增加的分组字段。");
			return;
		}

		String colName = (String) m_table.data.getValueAt(row, 0);
		if (recordColumns.contains(colName)) {
			JOptionPane.showMessageDialog(this, "分组字段的值不能是记录。");
			return;
		}

		// The field is moved, not copied: it is appended to the list here and its table row is
		// deleted below.
		listGroup.data.addElement(colName);
		// Only the first entry added to an empty list is auto-selected, so an existing selection
		// is kept.
		if (listGroup.data.size() == 1) {
			listGroup.setSelectedIndex(0);
		}

		m_table.deleteSelectedRow();
		// Group columns are rebuilt first, then order and functions from the remaining rows, so
		// the grouped field drops out of both the column order and every calc function in the
		// config.
		updateGroupColumnsConfig();
		updateConfigFromTable();
		configChanged(groupModelConfig);
	}

	//将字段加入到纵向分组字段
	private void addToGroupColList() {
		// Same steps as addToGroupList, but the field goes to the vertical list, which
		// updateGroupColumnsConfig also stores as the vertical group columns.
		int row = m_table.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "请选择要增加的分组字段。");
			return;
		}

		String colName = (String) m_table.data.getValueAt(row, 0);
		if (recordColumns.contains(colName)) {
			JOptionPane.showMessageDialog(this, "分组字段的值不能是记录。");
			return;
		}

		listGroupCol.data.addElement(colName);
		if (listGroupCol.data.size() == 1) {
			listGroupCol.setSelectedIndex(0);
		}

		m_table.deleteSelectedRow();
		updateGroupColumnsConfig();
		updateConfigFromTable();
		configChanged(groupModelConfig);
	}

	/**
	 * Only disposes; the subclass has already received every change through configChanged, so
	 * nothing is handed back here.
	 */
	public void close() {
		dispose();

	}

	/**
	 * Called after each edit with the shared config, already updated by the calling method.
	 */
	public abstract void configChanged(GroupModelConfig groupModelConfig);

	//将字段从横向分组字段中加入到字段表中
	private void removeFromGroupList() {
		// All selected entries move back at once, each appended as a new row at the end of the
		// table with no aggregate checked.
		if (listGroup.isSelectionEmpty()) {
			JOptionPane.showMessageDialog(this, "请选择要删除的分组字段。");
			return;
		}

		//把选择的字段加回字段表，再从分组列表中移除
		Section colNames = new Section(listGroup.getSelectedItems());
		for (int i = 0; i < colNames.size(); i++) {
			String colName = colNames.get(i);
			// The name is written through m_table.data, which skips the table's setValueAt hook,
			// so the config is refreshed once after the loop instead of once per row.
			int row = m_table.addRow();
			m_table.data.setValueAt(colName, row, 0);
		}
		listGroup.removeSelectedItems();

		// Reselecting the last remaining entry leaves something selected for the next move or
		// removal.
		if (listGroup.data.size() > 0) {
			listGroup.setSelectedIndex(listGroup.data.size() - 1);
		}

		updateGroupColumnsConfig();
		updateConfigFromTable();
		configChanged(groupModelConfig);

	}

	//将字段从纵向分组字段中加入到字段表中
	private void removeFromGroupColList() {
		// Vertical counterpart of removeFromGroupList: the selected entries return to the end of
		// the table unchecked.
		if (listGroupCol.isSelectionEmpty()) {
			JOptionPane.showMessageDialog(this, "请选择要删除的分组字段。");
			return;
		}

		//把选择的字段加回字段表，再从分组列表中移除
		Section colNames = new Section(listGroupCol.getSelectedItems());
		for (int i = 0; i < colNames.size(); i++) {
			String colName = colNames.get(i);
			int row = m_table.addRow();
			m_table.data.setValueAt(colName, row, 0);
		}
		listGroupCol.removeSelectedItems();

		if (listGroupCol.data.size() > 0) {
			listGroupCol.setSelectedIndex(listGroupCol.data.size() - 1);
		}

		updateGroupColumnsConfig();
		updateConfigFromTable();
		configChanged(groupModelConfig);

	}

	//初始化按钮图标以及字段表的编辑器和渲染器
	private void initTable() {
		// Single selection matches the move-up and move-down buttons, which refuse more than one
		// row.
		m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		jBUpTable.setIcon(GMPMT.getImageIcon("/com/valtavan/ide/common/resources/m_shiftup.gif"));
		setButtonSize(jBUpTable);
		jBDownTable.setIcon(GMPMT.getImageIcon("/com/valtavan/ide/common/resources/m_shiftdown.gif"));
		setButtonSize(jBDownTable);
		jBUpList.setIcon(GMPMT.getImageIcon("/com/valtavan/ide/common/resources/m_shiftup.gif"));
		setButtonSize(jBUpList);
		jBDownList.setIcon(GMPMT.getImageIcon("/com/valtavan/ide/common/resources/m_shiftdown.gif"));
		setButtonSize(jBDownList);
		jBUpListCol.setIcon(GMPMT.getImageIcon("/com/valtavan/ide/common/resources/m_shiftup.gif"));
		setButtonSize(jBUpListCol);
		jBDownListCol.setIcon(GMPMT.getImageIcon("/com/valtavan/ide/common/resources/m_shiftdown.gif"));
		setButtonSize(jBDownListCol);

		m_table.setRowHeight(20);
		// The aggregate columns get per-row editors and renderers so that record-valued rows can
		// show text while other rows show checkboxes.
		m_table.getColumn(COL_SUM).setCellEditor(new EachRowEditor(m_table));
		m_table.getColumn(COL_AVG).setCellEditor(new EachRowEditor(m_table));
		m_table.getColumn(COL_MAX).setCellEditor(new EachRowEditor(m_table));
		m_table.getColumn(COL_MIN).setCellEditor(new EachRowEditor(m_table));
		m_table.getColumn(COL_COUNT).setCellEditor(new EachRowEditor(m_table));
		m_table.getColumn(COL_SUM).setCellRenderer(
				new EachRowRenderer(m_table));
		m_table.getColumn(COL_AVG).setCellRenderer(
				new EachRowRenderer(m_table));
		m_table.getColumn(COL_MAX).setCellRenderer(
				new EachRowRenderer(m_table));
		m_table.getColumn(COL_MIN).setCellRenderer(
				new EachRowRenderer(m_table));
		m_table.getColumn(COL_COUNT).setCellRenderer(
				new EachRowRenderer(m_table));

		m_table.setColumnEditable(COL_NAME, false);

		m_table.setColumnWidth(COL_NAME, 100);
		m_table.setColumnWidth(COL_SUM, 40);
		m_table.setColumnWidth(COL_AVG, 40);
		m_table.setColumnWidth(COL_MAX, 40);
		m_table.setColumnWidth(COL_MIN, 40);
		m_table.setColumnWidth(COL_COUNT, 60);
		TableColumn col = m_table.getColumn(COL_NAME);
		// The name column's read-only text field forwards its clicks to m_table_mouseClicked, so a
		// double click that reaches this editor acts as a double click on the table does.
		JTextField jtf = new JTextField();
		jtf.setEditable(false);
		jtf.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				m_table_mouseClicked(e);
			}
		});
		col.setCellEditor(new DefaultCellEditor(jtf));
		DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
		col.setCellRenderer(dtcr);

	}

	/**
	 * The four button handlers only delegate; the first >/< pair in jPanel8 serves the horizontal
	 * list and the second pair serves the vertical list.
	 */
	void jBAddCol_actionPerformed(ActionEvent e) {
		addToGroupColList();
	}

	void jBAdd_actionPerformed(ActionEvent e) {
		addToGroupList();
	}

	void jBDelCol_actionPerformed(ActionEvent e) {
		removeFromGroupColList();
	}

	void jBDel_actionPerformed(ActionEvent e) {
		removeFromGroupList();
	}

	void jBDownListCol_actionPerformed(ActionEvent e) {
		// Exactly one selected entry may move; a multiple selection gets a message, and the last
		// entry cannot move further down, so it is left as it is.
		int[] rows = listGroupCol.getSelectedIndices();
		if (rows.length == 0) {
			JOptionPane.showMessageDialog(this, "请选择要下移的字段。");
			return;
		}

		if (rows.length > 1) {
			JOptionPane.showMessageDialog(this, "不能同时下移多个字段。");
			return;
		}

		int size = listGroupCol.data.getSize();
		if (rows[0] == size - 1) {
			return;
		}
		// Swaps the entry with its successor. For example, [A,B,C] with B selected becomes
		// [A,C,B], and the selection follows B to index 2.
		Object temp = listGroupCol.data.get(rows[0]);
		listGroupCol.data.set(rows[0], listGroupCol.data.get(rows[0] + 1));
		listGroupCol.data.set(rows[0] + 1, temp);
		listGroupCol.setSelectedIndex(listGroupCol.getSelectedIndex() + 1);

		// Only group columns change here, so the table-derived order and functions are not
		// rebuilt.
		updateGroupColumnsConfig();
		configChanged(groupModelConfig);
	}

	void jBDownList_actionPerformed(ActionEvent e) {
		int[] rows = listGroup.getSelectedIndices();
		if (rows.length == 0) {
			JOptionPane.showMessageDialog(this, "请选择要下移的字段。");
			return;
		}

		if (rows.length > 1) {
			JOptionPane.showMessageDialog(this, "不能同时下移多个字段。");
			return;
		}

		int size = listGroup.data.getSize();
		if (rows[0] == size - 1) {
			return;
		}
		Object temp = listGroup.data.get(rows[0]);
		listGroup.data.set(rows[0], listGroup.data.get(rows[0] + 1));
		listGroup.data.set(rows[0] + 1, temp);
		listGroup.setSelectedIndex(listGroup.getSelectedIndex() + 1);

		updateGroupColumnsConfig();
		configChanged(groupModelConfig);
	}

	void jBDownTable_actionPerformed(ActionEvent e) {
		// The table's row order is the column order written to the config, so the config is
		// rebuilt after the shift.
		int[] rows = m_table.getSelectedRows();
		if (rows.length == 0) {
			JOptionPane.showMessageDialog(this, "请选择要下移的字段。");
			return;
		}

		if (rows.length > 1) {
			JOptionPane.showMessageDialog(this, "不能同时下移多个字段。");
			return;
		}

		m_table.shiftRowDown(-1);
		updateConfigFromTable();
		configChanged(groupModelConfig);

	}

	void jBUpListCol_actionPerformed(ActionEvent e) {
		int[] rows = listGroupCol.getSelectedIndices();
		if (rows.length == 0) {
			JOptionPane.showMessageDialog(this, "请选择要上移的字段。");
			return;
		}

		if (rows.length > 1) {
			JOptionPane.showMessageDialog(this, "不能同时上移多个字段。");
			return;
		}

		// The first entry cannot move up, so it is left in place without a message.
		if (rows[0] == 0) {
			return;
		}
		Object temp = listGroupCol.data.get(rows[0]);
		listGroupCol.data.set(rows[0], listGroupCol.data.get(rows[0] - 1));
		listGroupCol.data.set(rows[0] - 1, temp);
		listGroupCol.setSelectedIndex(listGroupCol.getSelectedIndex() - 1);

		updateGroupColumnsConfig();
		configChanged(groupModelConfig);
	}

	void jBUpList_actionPerformed(ActionEvent e) {
		int[] rows = listGroup.getSelectedIndices();
		if (rows.length == 0) {
			JOptionPane.showMessageDialog(this, "请选择要上移的字段。");
			return;
		}

		if (rows.length > 1) {
			JOptionPane.showMessageDialog(this, "不能同时上移多个字段。");
			return;
		}

		if (rows[0] == 0) {
			return;
		}
		// Swaps the entry with its predecessor. For example, [A,B,C] with C selected becomes
		// [A,C,B], and the selection moves to index 1.
		Object temp = listGroup.data.get(rows[0]);
		listGroup.data.set(rows[0], listGroup.data.get(rows[0] - 1));
		listGroup.data.set(rows[0] - 1, temp);
		listGroup.setSelectedIndex(listGroup.getSelectedIndex() - 1);

		updateGroupColumnsConfig();
		configChanged(groupModelConfig);
	}

	void jBUpTable_actionPerformed(ActionEvent e) {
		// Single-row restriction as in the move-down handler; after the shift, the new row order
		// becomes the config's column order.
		int[] rows = m_table.getSelectedRows();
		if (rows.length == 0) {
			JOptionPane.showMessageDialog(this, "请选择要上移的字段。");
			return;
		}

		if (rows.length > 1) {
			JOptionPane.showMessageDialog(this, "不能同时上移多个字段。");
			return;
		}

		m_table.shiftRowUp(-1);
		updateConfigFromTable();
		configChanged(groupModelConfig);

	}

	private void jbInit() throws Exception {
		// The window is not closed by the platform; closing is routed through this_windowClosing
		// to close(), so an overriding close() also runs on the window's close control.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				this_windowClosing(e);
			}
		});

		jPanel1.setLayout(gridBagLayout4);
		jPanel3.setLayout(borderLayout1);
		jLabel1.setText("统计字段");
		jPanel4.setLayout(gridBagLayout1);
		jPanel8.setLayout(verticalFlowLayout2);
		verticalFlowLayout2.setAlignment(1);
		jBAdd.setText(">");
		jBAdd.addActionListener(e -> jBAdd_actionPerformed(e));
		jBDel.setText("<");
		jBDel.addActionListener(e -> jBDel_actionPerformed(e));
		jBAddCol.setText(">");
		jBAddCol.addActionListener(e -> jBAddCol_actionPerformed(e));
		jBDelCol.setText("<");
		jBDelCol.addActionListener(e -> jBDelCol_actionPerformed(e));
		jPanel9.setLayout(borderLayout4);

		jLabel2.setText("横向分组字段");
		jPanel12.setLayout(gridBagLayout2);
		jBUpTable.addActionListener(e -> jBUpTable_actionPerformed(e));

		jBDownTable.addActionListener(e -> jBDownTable_actionPerformed(e));

		jBDownList.addActionListener(e -> jBDownList_actionPerformed(e));
		jBUpList.addActionListener(e -> jBUpList_actionPerformed(e));

		jBDownListCol.addActionListener(e -> jBDownListCol_actionPerformed(e));
		jBUpListCol.addActionListener(e -> jBUpListCol_actionPerformed(e));

		m_table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				m_table_mouseClicked(e);
			}
		});
		listGroup.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				listGroup_mouseClicked(e);
			}
		});
		listGroupCol.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				listGroupCol_mouseClicked(e);
			}
		});

		this.getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel4.add(jLabel1, GM.getGBC(
				1, 1, true));
		jPanel4.add(jBUpTable, GM.getGBC(1,2));
		jPanel4.add(jBDownTable, GM.getGBC(1,3));
		jPanel3.add(jScrollPane3, BorderLayout.CENTER);
		jPanel1.add(jPanel8, GM.getGBC(1, 2,
				false, true));
		jScrollPane3.getViewport().add(m_table, null);
		jPanel3.add(jPanel4, BorderLayout.NORTH);
		jPanel8.add(jBAdd, null);
		jPanel8.add(jBDel, null);
		// Blank labels add vertical space between the horizontal pair of buttons and the vertical
		// pair.
		jPanel8.add(new JLabel(" "), null);
		jPanel8.add(new JLabel(" "),  null);
		jPanel8.add(new JLabel(" "),null);
		jPanel8.add(new JLabel(" "),null);
		jPanel8.add(new JLabel(" "),null);
		jPanel8.add(new JLabel(" "),null);
		jPanel8.add(jBAddCol,  null);
		jPanel8.add(jBDelCol, null);
		jPanel1.add(jPanel9, GM.getGBC(
				1, 3, true, true));
		JPanel tmp = new JPanel();
		tmp.setLayout(new BorderLayout());
		tmp.add(jScrollPane2, BorderLayout.CENTER);
		jScrollPane2.getViewport().add(listGroup, null);
		jPanel12.add(jLabel2, GM.getGBC(
				1, 1, true));
		jPanel12.add(jBDownList, GM.getGBC(1,2));
		jPanel12.add(jBUpList, GM.getGBC(1,3));
		tmp.add(jPanel12, BorderLayout.NORTH);
		jPanel9.add(tmp, BorderLayout.NORTH);

		// tmp, jScrollPane2 and jPanel12 are reassigned to build the vertical list section. The
		// horizontal section's components stay in the layout where they were added, but these
		// fields no longer point at them.
		tmp = new JPanel();
		tmp.setLayout(new BorderLayout());
		jScrollPane2 = new JScrollPane();
		tmp.add(jScrollPane2, BorderLayout.CENTER);
		jScrollPane2.getViewport().add(listGroupCol, null);
		jPanel12 = new JPanel();
		jPanel12.setLayout(gridBagLayout2);
		jPanel12.add(new JLabel("纵向分组字段"), GM.getGBC(
				1, 1, true));
		jPanel12.add(jBDownListCol, GM.getGBC(1,2));
		jPanel12.add(jBUpListCol, GM.getGBC(1,3));
		tmp.add(jPanel12, BorderLayout.NORTH);
		jPanel9.add(tmp, BorderLayout.CENTER);
		jPanel1.add(jPanel3, GM.getGBC(
				1, 1, true, true));
	}

	void listGroupCol_mouseClicked(MouseEvent e) {
		// Only a double click removes; single clicks just change the selection.
		if (e.getClickCount() != 2)
			return;
		removeFromGroupColList();
	}

	void listGroup_mouseClicked(MouseEvent e) {
		if (e.getClickCount() != 2)
			return;
		removeFromGroupList();
	}

	void m_table_mouseClicked(MouseEvent e) {
		if (e.getClickCount() != 2)
			return;
		// Only a double click with the name column selected adds the field, and it always goes to
		// the horizontal list.
		int col = m_table.getSelectedColumn();
		if (col != 0)
			return;

		addToGroupList();
	}

	private void updateConfigFromTable() {
		// Rebuilds the column order from every table row, top to bottom, and gathers checked
		// aggregates under the keys SUM, AVG, MAX, MIN and CNT. For example, rows a (sum) and b
		// (sum, max) give order [a, b], SUM holding a and b, and MAX holding b.
		int rowCount = m_table.getRowCount();
		if (rowCount < 0) {
			groupModelConfig.setColumnsOrder(null);
			groupModelConfig.setCalcFunctions(null, null);
			return;
		}

		HashMap map = new HashMap();
		String[] orderedColumns = new String[rowCount];
		Section se;
		Object temp;

		//更新字段顺序和计算函数设置
		boolean calc;
		for (int i = 0; i < rowCount; i++) {
			orderedColumns[i] = (String) m_table.data.getValueAt(i,
					COL_NAME);
			// A null cell has never been checked and counts as unchecked; a set value must be a
			// Boolean, as the checkbox editor produces.
			if (m_table.data.getValueAt(i, COL_SUM) != null) {
				calc = ((Boolean) m_table.data.getValueAt(i, COL_SUM)).booleanValue();
				if (calc) {
					temp = map.get("SUM");
					if (temp instanceof Section) {
						se = (Section) temp;
					} else {
						se = new Section();
					}
					se.addSection(orderedColumns[i]);
					map.put("SUM", se);
				}
			}

			if (m_table.data.getValueAt(i, COL_AVG) != null) {
				calc = ((Boolean) m_table.data.getValueAt(i, COL_AVG)).booleanValue();
				if (calc) {
					temp = map.get("AVG");
					if (temp instanceof Section) {
						se = (Section) temp;
					} else {
						se = new Section();
					}
					se.addSection(orderedColumns[i]);
					map.put("AVG", se);
				}
			}

			if (m_table.data.getValueAt(i, COL_MAX) != null) {
				calc = ((Boolean) m_table.data.getValueAt(i, COL_MAX)).booleanValue();
				if (calc) {
					temp = map.get("MAX");
					if (temp instanceof Section) {
						se = (Section) temp;
					} else {
						se = new Section();
					}
					se.addSection(orderedColumns[i]);
					map.put("MAX", se);
				}
			}

			if (m_table.data.getValueAt(i, COL_MIN) != null) {
				calc = ((Boolean) m_table.data.getValueAt(i, COL_MIN)).booleanValue();
				if (calc) {
					temp = map.get("MIN");
					if (temp instanceof Section) {
						se = (Section) temp;
					} else {
						se = new Section();
					}
					se.addSection(orderedColumns[i]);
					map.put("MIN", se);
				}
			}

			if (m_table.data.getValueAt(i, COL_COUNT) != null) {
				calc = ((Boolean) m_table.data.getValueAt(i, COL_COUNT)).booleanValue();
				if (calc) {
					temp = map.get("CNT");
					if (temp instanceof Section) {
						se = (Section) temp;
					} else {
						se = new Section();
					}
					se.addSection(orderedColumns[i]);
					map.put("CNT", se);
				}
			}
		}
		groupModelConfig.setColumnsOrder(orderedColumns);
		// The function and column arrays are parallel: index i of each comes from the same map
		// entry, and HashMap iteration, not table order, decides which function comes first.
		if (!map.isEmpty()) {
			int count = map.size();
			String[] calcFunctions = new String[count];
			String[] calcColumns = new String[count];
			Iterator it = map.keySet().iterator();
			int i = 0;
			while (it.hasNext()) {
				calcFunctions[i] = (String) it.next();
				se = (Section) map.get(calcFunctions[i]);
				calcColumns[i] = se.toSectionString();
				i++;
			}
			groupModelConfig.setCalcFunctions(calcFunctions, calcColumns);
		} else {
			// With no box checked anywhere, the calc functions in the config are cleared.
			groupModelConfig.setCalcFunctions(null, null);
		}

	}

	private void updateGroupColumnsConfig() {
		// The group columns are the union of both lists, and the vertical list is also stored on
		// its own. For example, horizontal a,b and vertical c give group columns a, b, c and
		// vertical columns c. When both lists are empty, both settings are cleared.
		String groups = listGroup.totalItems();
		String groupCols = listGroupCol.totalItems();
		if (!StringUtils.isValidString(groups)&&!StringUtils.isValidString(groupCols)) {
			groupModelConfig.setGroupColumns(null);
			groupModelConfig.setVerticalGroupCols(null);
		} else {
			Section s=new Section(groups);
			s.unionSection(groupCols);
			groupModelConfig.setGroupColumns(s.toStringArray());
			if(StringUtils.isValidString(groupCols))
			groupModelConfig.setVerticalGroupCols(
			new Section(groupCols).toStringArray());
			else
				groupModelConfig.setVerticalGroupCols(null);
		}
	}

	private void setButtonSize(JButton button) {
		button.setPreferredSize(new Dimension(25, 22));
	}

	public void setGroupModelConfig(GroupModelConfig config) {
		// Resets every widget and then refills them from config. Values go through m_table.data,
		// so loading fires no configChanged.
		this.groupModelConfig = config;
		m_table.removeAllRows();
		recordColumns.clear();
		listGroup.setListData("");
		listGroupCol.setListData("");

		//设置字段选择
		String[] groups = config.getGroupColumns();
		String[] verticalGroups = config.getVerticalGroupCols();
		String[] functions = config.getCalcFunctions();
		String[] columns = config.getCalcColumns();
		// The lists are filled only when the config has group columns; the horizontal list comes
		// from getHorizontalGroupCols, and the last entry of each list is selected.
		if (groups != null) {
			String[] horizonGroups = config.getHorizontalGroupCols();
			if(horizonGroups!=null && horizonGroups.length > 0){
				listGroup.setListData(horizonGroups);
				listGroup.setSelectedIndex(horizonGroups.length - 1);
			}

			if(verticalGroups!=null && verticalGroups.length > 0)
			{
				listGroupCol.setListData(verticalGroups);
				listGroupCol.setSelectedIndex(verticalGroups.length - 1);
			}

		}

		String[] orderedColumns = config.getOrderedColumns();
		if (orderedColumns != null) {
			// Columns named in the hide list get no table row.
			Section hideCols = new Section(config.getHideColumns());
			for (int i = 0; i < orderedColumns.length; i++) {
				if (!hideCols.containsSection(orderedColumns[i])) {
					int r = m_table.addRow();
					m_table.data.setValueAt(orderedColumns[i], r, COL_NAME);
					if (functions != null) {
						//设置统计列
						for (int j = 0; j < functions.length; j++) {
							// columns[j] lists the fields for functions[j], so a row gets a check
							// for each function whose list contains its field. Function names
							// other than the five handled here set no checkbox.
							Section s = new Section(columns[j]);
							if (s.containsSection(orderedColumns[i])) {
								if (functions[j].equals("AVG")) {
									m_table.data.setValueAt(Boolean.TRUE, r, COL_AVG);
								} else if (functions[j].equals("SUM")) {
									m_table.data.setValueAt(Boolean.TRUE, r, COL_SUM);
								} else if (functions[j].equals("MAX")) {
									m_table.data.setValueAt(Boolean.TRUE, r, COL_MAX);
								} else if (functions[j].equals("MIN")) {
									m_table.data.setValueAt(Boolean.TRUE, r, COL_MIN);
								} else if (functions[j].equals("CNT")) {
									m_table.data.setValueAt(Boolean.TRUE, r, COL_COUNT);
								}
							}
						}
					}
				}
			}
		}

		// recordColumns is filled last, from the record that ifn returns. If getSeries throws or
		// yields no record, the method returns with recordColumns empty, and every field is then
		// treated as plain.
		Sequence pmt = null;
		try {
			pmt = config.getSeries();
		} catch (Exception ex) {
			return;
		}
		Record r = (Record) pmt.ifn();
		if (r == null) {
			return;
		}
		String colNames[] = config.getOrderedColumns();
		if (colNames == null) {
			return;
		}
		for (int i = 0; i < colNames.length; i++) {
			Object val = r.getFieldValue(colNames[i]);
			if (val instanceof Record) {
				recordColumns.add(colNames[i]);
			}
		}
	}

	void this_windowClosing(WindowEvent e) {
		close();
	}

	/**
	 * Chooses a renderer per row at paint time: plain text for record-valued fields and a checkbox
	 * otherwise. The choice follows recordColumns as it is when painting happens.
	 */
	class EachRowRenderer implements TableCellRenderer {
		private TableCellRenderer checkBoxRenderer;
		DefaultTableCellRenderer defaultRenderer;
		private TableCellRenderer currentRenderer;
		JTableEx tableEx;

		public EachRowRenderer(JTableEx table) {
			tableEx = table;
			defaultRenderer = new DefaultTableCellRenderer();
			checkBoxRenderer = new CheckBoxRenderer();
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			String colName = (String) tableEx.data.getValueAt(row, 0);
			if (recordColumns.contains(colName)) {
				currentRenderer = defaultRenderer;
			} else {
				currentRenderer = checkBoxRenderer;
			}
			return currentRenderer.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
		}
	}

	/**
	 * The checkbox or text editor is chosen in isCellEditable by the row under the mouse, or by the
	 * lead selected row for other events, and again by the edited row when the editor component is
	 * requested. Every
	 * other method delegates to that choice, so currentEditor is null until isCellEditable has run
	 * once.
	 */
	class EachRowEditor implements TableCellEditor {

		private TableCellEditor checkBoxEditor;
		private TableCellEditor textEditor;
		private TableCellEditor currentEditor;
		private JTableEx tableEx;

		public EachRowEditor(JTableEx table) {
			tableEx = table;
			// Record-valued rows get a text editor; the checkbox editor below returns Boolean
			// values, which updateConfigFromTable casts.
			textEditor = new JTextAreaEditor(table);

			JCheckBox cb = new JCheckBox();
			cb.setHorizontalAlignment(JCheckBox.CENTER);

			checkBoxEditor = new DefaultCellEditor(cb);
		}

		public void addCellEditorListener(CellEditorListener l) {
			currentEditor.addCellEditorListener(l);
		}

		public void cancelCellEditing() {
			currentEditor.cancelCellEditing();
		}

		public Object getCellEditorValue() {
			return currentEditor.getCellEditorValue();
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			selectEditorForRow(row);
			return currentEditor.getTableCellEditorComponent(table, value,
					isSelected, row, column);
		}

		// A <code>MouseEvent</code> selects by its point; any other event,
		// or none, selects by the lead selected row
		public boolean isCellEditable(EventObject anEvent) {
			if (anEvent instanceof MouseEvent) {
				selectEditor((MouseEvent) anEvent);
			} else {
				selectEditorForRow(tableEx.getSelectionModel().getLeadSelectionIndex());
			}
			return currentEditor.isCellEditable(anEvent);
		}

		private void selectEditorForRow(int row) {
			// A negative row, as when nothing is selected, falls back to the checkbox editor.
			String colName = row < 0 ? null : (String) tableEx.data.getValueAt(row, 0);
			if (colName != null && recordColumns.contains(colName)) {
				currentEditor = textEditor;
			} else {
				currentEditor = checkBoxEditor;
			}
		}

		public void removeCellEditorListener(CellEditorListener l) {
			currentEditor.removeCellEditorListener(l);
		}

		//值为记录的行使用文本编辑器，其他行使用复选框编辑器
		protected void selectEditor(MouseEvent e) {
			// rowAtPoint gives the row under the pointer, which can differ from the selected row
			// when the click starts an edit.
			int row = tableEx.rowAtPoint(e.getPoint());
			String colName = (String) tableEx.data.getValueAt(row, 0);
			if (recordColumns.contains(colName)) {
				currentEditor = textEditor;
			} else {
				currentEditor = checkBoxEditor;
			}

		}

		public boolean shouldSelectCell(EventObject anEvent) {
			return currentEditor.shouldSelectCell(anEvent);
		}

		/**
		 * Delegates to the chosen editor; once editing stops, JTable stores the value through
		 * m_table's setValueAt, which updates the config.
		 */
		public boolean stopCellEditing() {
			return currentEditor.stopCellEditing();
		}
	}
}
