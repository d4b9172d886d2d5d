/*
 * Builds a SELECT statement in a modal six-tab dialog: tables, fields, computed columns,
 * conditions, sort order and raw SQL, using JDBC metadata from the active data source. The raw SQL
 * text pane is the shared state. When the user leaves a tab, TabChangeListener writes that tab's
 * part into the text through SQLParser.modify. Typing in the SQL tab is parsed back into the other
 * tabs by parseSql. The FROM list fills a table model shared by four combos, and picking a table
 * fills a column model shared by four lists. After the dialog closes, callers read getOption and
 * getSQL.
 */
package com.valtavan.ide.gex.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.app.common.Section;
import com.valtavan.common.ArgumentTokenizer;
import com.valtavan.common.MessageManager;
import com.valtavan.common.SQLParser;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JListEx;
import com.valtavan.ide.gex.resources.IdeGexMessage;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * SQL编辑器
 */
public class DialogSQLSrcData extends JDialog {
	/**
	 * Passed to getTables as a requested table type and matched again on each returned row.
	 */
	final String SYSTEM_TABLE = "SYSTEM TABLE";
	/**
	 * Gates jCBSchema_actionPerformed: schema changes reload the table list only while this is
	 * true.
	 */
	boolean afterInit = false;

	/**
	 * These values equal the tab positions, because initControls adds the tab panels in this
	 * order: tables, fields, computed, where, sort, SQL.
	 */
	public final static int TAB_FROM = 0;
	public final static int TAB_SELECT = 1;
	public final static int TAB_COMPUTE = 2;
	public final static int TAB_WHERE = 3;
	public final static int TAB_SORT = 4;
	public final static int TAB_SQL = 5;

	/**
	 * Set by any key press in the SQL pane and cleared when the SQL tab is left, so parseSql runs
	 * only after typing.
	 */
	private boolean sqlEdited = false; // 语法页是否被编辑过
	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	BorderLayout borderLayout3 = new BorderLayout();
	/**
	 * columnNames and columnListModel are handed to all four column lists through x_setModel, so a
	 * single fillColumns call refills every one of them.
	 */
	private Vector columnNames; // 字段名
	/**
	 * tableNames and tableComboModel are likewise shared by the four table combos and rebuilt by
	 * setFromTables.
	 */
	private Vector tableNames; // 表名
	/**
	 * Comma-separated FROM list, taken from the parsed SQL or from the selected-table list when
	 * the tables tab is left.
	 */
	private String fromClause = null; // 表名结构
	private DefaultListModel columnListModel;
	private DefaultComboBoxModel tableComboModel;
	FlowLayout flowLayout1 = new FlowLayout();
	JButton jBCancel = new JButton();
	JButton jBOK = new JButton();
	JButton jButtonCR = new JButton();
	JButton jButtonFL = new JButton();
	JButton jButtonFR = new JButton();
	JButton jButtonOL = new JButton();
	JButton jButtonOR = new JButton();
	JButton jButtonSL = new JButton();
	JButton jButtonSR = new JButton();
	JButton jButtonWAnd = new JButton();
	JButton jButtonWOr = new JButton();
	JButton jButtonWR = new JButton();
	JComboBox jCBSchema = new JComboBox();
	JComboBoxEx jComboCL = new JComboBoxEx();
	JComboBoxEx jComboOL = new JComboBoxEx();
	JComboBoxEx jComboSL = new JComboBoxEx();
	JComboBoxEx jComboWL = new JComboBoxEx();
	JLabel jLBSchema = new JLabel();
	JLabel jLabel1 = new JLabel();
	JLabel jLabelCR = new JLabel();
	JLabel jLabelFL = new JLabel();
	JLabel jLabelFR = new JLabel();
	JLabel jLabelOR = new JLabel();
	JLabel jLabelSR = new JLabel();
	JLabel jLabelWR = new JLabel();
	// 拖放到列表时执行对应按钮的动作
	JListEx jListExCL = new JListEx() {
		public boolean moveDropTarget(String moveData, JComponent dropedControl) {
			jButtonCR_actionPerformed(null);
			return true;
		}
	};
	/**
	 * Dropping onto the available-table list runs the '<' action, which drops the selected FROM
	 * tables.
	 */
	JListEx jListExFL = new JListEx() {
		public boolean moveDropTarget(String moveData, JComponent dropedControl) {
			jButtonFL_actionPerformed(null);
			return true;
		}
	};
	/**
	 * Dropping onto the selected-table list runs the '>' action, which adds the chosen available
	 * tables.
	 */
	JListEx jListExFR = new JListEx() {
		public boolean moveDropTarget(String moveData, JComponent dropedControl) {
			jButtonFR_actionPerformed(null);
			return true;
		}
	};
	JListEx jListExOL = new JListEx() {
		public boolean moveDropTarget(String moveData, JComponent dropedControl) {
			jButtonOL_actionPerformed(null);
			return true;
		}
	};
	/**
	 * A drop here adds the selected columns as ascending sort entries.
	 */
	JListEx jListExOR = new JListEx() {
		public boolean moveDropTarget(String moveData, JComponent dropedControl) {
			jButtonOR_actionPerformed(null);
			return true;
		}
	};
	JListEx jListExSL = new JListEx() {
		public boolean moveDropTarget(String moveData, JComponent dropedControl) {
			jButtonSL_actionPerformed(null);
			return true;
		}
	};
	JListEx jListExSR = new JListEx() {
		public boolean moveDropTarget(String moveData, JComponent dropedControl) {
			jButtonSR_actionPerformed(null);
			return true;
		}
	};
	/**
	 * This list's drop runs the where-tab '>' action, which appends the selected columns to the
	 * condition text.
	 */
	JListEx jListExWL = new JListEx() {
		public boolean moveDropTarget(String moveData, JComponent dropedControl) {
			jButtonWR_actionPerformed(null);
			return true;
		}
	};
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JLayeredPane jPanelCompute = new JLayeredPane();
	JLayeredPane jPanelSelect = new JLayeredPane();
	JLayeredPane jPanelSort = new JLayeredPane();
	JLayeredPane jPanelSql = new JLayeredPane();
	JLayeredPane jPanelTable = new JLayeredPane();
	JLayeredPane jPanelWhere = new JLayeredPane();
	JScrollPane jScrollPaneCL = new JScrollPane();
	JScrollPane jScrollPaneCR = new JScrollPane();
	JScrollPane jScrollPaneFL = new JScrollPane();
	JScrollPane jScrollPaneFR = new JScrollPane();
	JScrollPane jScrollPaneOL = new JScrollPane();
	JScrollPane jScrollPaneOR = new JScrollPane();
	JScrollPane jScrollPaneSL = new JScrollPane();
	JScrollPane jScrollPaneSR = new JScrollPane();
	JScrollPane jScrollPaneSql = new JScrollPane();
	JScrollPane jScrollPaneWL = new JScrollPane();
	JScrollPane jScrollPaneWR = new JScrollPane();
	JTabbedPane jTabbedPaneSql = new JTabbedPane();
	JTextPane jTextPaneCR = new JTextPane();
	JTextPane jTextPaneSql = new JTextPane();
	JTextPane jTextPaneWR = new JTextPane();
	/**
	 * Stays -1 until OK or Cancel is pressed; closing by the window's close box leaves it
	 * unchanged.
	 */
	protected int m_option = -1;
	private MessageManager messages = IdeGexMessage.get();
	/**
	 * Registered in initControls on the select, compute and sort combos only, so the where combo
	 * does not reload columns.
	 */
	private TableChanged tableChangedListener = new TableChanged(this);
	TitledBorder titledBorder1;
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();

	/**
	 * 构造函数
	 */
	public DialogSQLSrcData() {
		// The models are created first because the combos and lists bind to them before
		// initControls runs. Schemas are loaded before reloadTables, so getSelectedSchema has a
		// value to read. applyLocaleTexts runs last and overwrites the fixed labels set in
		// initControls. Any exception is shown and the dialog is still built.
		super(GV.appFrame); // 父窗口为GV.appFrame
		// 输出表名
		tableNames = new Vector();

		// 下拉框表名集合
		tableComboModel = new DefaultComboBoxModel();

		// 查询列表
		columnNames = new Vector();

		// 查询列表的模型
		columnListModel = new DefaultListModel();

		// Needed so processWindowEvent receives WINDOW_CLOSING.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			// 初始化数据表
			jComboSL.x_setModel(tableNames, tableComboModel);
			jComboCL.x_setModel(tableNames, tableComboModel);
			jComboOL.x_setModel(tableNames, tableComboModel);
			jComboWL.x_setModel(tableNames, tableComboModel);

			// 初始化字段
			jListExSL.x_setModel(columnNames, columnListModel);
			jListExCL.x_setModel(columnNames, columnListModel);
			jListExOL.x_setModel(columnNames, columnListModel);
			jListExWL.x_setModel(columnNames, columnListModel);

			// 初始化可选表名
			jListExFL.x_setData(new Vector(), new Vector());
			// 初始化界面
			initControls();
			// 设置大小
			setSize(540, 420);
			// 加载所有模式
			GM.loadSchemas(jCBSchema);
			// 重新加载数据库表
			reloadTables();
			GM.setDialogDefaultButton(this, jBOK, jBCancel);
			applyLocaleTexts();
		} catch (Exception e) {
			GM.showException(e);
		}
	}

	/**
	 * 当加载表时加载表字段
	 * 
	 * @param table
	 *            String
	 * @throws Exception
	 */
	private void loadColumns(String table) throws Exception {
		// A null table, such as from an empty combo, leaves the column lists as they were.
		if (null == table) {
			return;
		}
		// 删除所有字段项
		columnListModel.removeAllElements();
		// 填充字段项
		fillColumns(table);
	}

	/**
	 * 从各个信息控件中生成SQL
	 * 
	 * @param tabIndex
	 *            当前页
	 * @return String
	 */
	String generateSql(int tabIndex) {
		// Starts from the current SQL text and replaces only the clause owned by the given tab.
		// Clause index 0 is the select list, 1 the FROM list, 2 the where text and 5 the sort
		// list.
		String sSql = jTextPaneSql.getText();
		Section selects;

		String sTmp;

		switch (tabIndex) {
		case TAB_SELECT:
		case TAB_COMPUTE:
			// Selected fields and computed text are merged into one comma-separated list, with any
			// "*" removed. Example: with "*" and "t.a" selected, the result is "t.a". If nothing
			// is left, the list falls back to "*".
			selects = new Section(jListExSR.totalItems(), ',', false, false);
			selects.unionSection(jTextPaneCR.getText());
			selects.removeSection("*");
			sTmp = selects.toString();
			if (!StringUtils.isValidString(sTmp)) {
				sTmp = "*";
			}
			sSql = SQLParser.modify(sSql, 0, sTmp);
			break;
		case TAB_WHERE:
			// The where text replaces the clause as typed, even when it is empty.
			sTmp = jTextPaneWR.getText(); // Where
			sSql = SQLParser.modify(sSql, 2, sTmp);
			break;

		case TAB_SORT:
			// Sort entries already carry their direction, such as "t.a ASC", so they are joined as
			// they stand.
			selects = new Section(jListExOR.totalItems(), ',', false, false);
			sTmp = selects.toString();
			sSql = SQLParser.modify(sSql, 5, sTmp);
			break;
		// The SQL tab returns early, so typed text is neither trimmed nor rewritten.
		case TAB_SQL:
			return sSql;
		default:
			break;
		}
		// 修改SQL
		jTextPaneSql.setText(sSql.trim());

		return sSql;
	}

	/**
	 * 得到表名
	 * 
	 * @param schema
	 *            String
	 * @return Vector
	 */
	private Vector getTableNames(String schema) {
		// Returns null when there is no active source, the source is OLAP, or there is no
		// connection or metadata. It also returns null after showing any Throwable. reloadTables
		// treats null as "keep the current list".
		try {
			if (GV.dsActive == null)
				return null;

			if (GV.dsActive.isOLAP())
				return null;

			Vector tableNames = new Vector();

			Connection con = (Connection) GV.dsActive.getDBSession()
					.getSession();
			if (con == null)
				return null;

			DatabaseMetaData dbmd = con.getMetaData();
			if (dbmd == null)
				return null;

			String types[] = { "TABLE", SYSTEM_TABLE };
			// A null schema means the schema is not used to narrow the search, which is what the
			// "all" choice maps to.
			ResultSet rs = dbmd.getTables(con.getCatalog(), schema, null, types);

			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME");
				String tableType = rs.getString("TABLE_TYPE");

				if (tableType.equals("TABLE") || tableType.equals(SYSTEM_TABLE))
					tableNames.addElement(tableName);
			}
			rs.close();
			GM.sort(tableNames, true);
			return tableNames;
		} catch (Throwable ex) {
			GM.showException(ex);
			return null;
		}
	}

	/**
	 * 得到查询字段
	 * 
	 * @param tableName
	 *            String
	 * @param schema
	 *            String
	 * @return Vector
	 */
	private Vector getColumnNames(String tableName, String schema) {
		// Collects the COLUMN_NAME of every row that getColumns returns and sorts them with
		// GM.sort. It returns null in the same cases as getTableNames.
		try {
			if (GV.dsActive == null)
				return null;

			if (GV.dsActive.isOLAP())
				return null;

			Vector colNames = new Vector();
			Connection con = (Connection) GV.dsActive.getDBSession()
					.getSession();
			if (con == null)
				return null;

			DatabaseMetaData dbmd = con.getMetaData();
			if (dbmd == null)
				return null;

			ResultSet rs = dbmd.getColumns(con.getCatalog(), tableName, schema,
					null);
			while (rs.next()) {
				String colName = rs.getString("COLUMN_NAME");
				colNames.addElement(colName);
			}

			rs.close();
			GM.sort(colNames, true);
			return colNames;
		} catch (Throwable ex) {
			GM.showException(ex);
			return null;
		}
	}

	/**
	 * 获取选项
	 * 
	 * @return int
	 */
	public int getOption() {
		// Returns JOptionPane.OK_OPTION after OK, CANCEL_OPTION after Cancel, and otherwise -1.
		return m_option;
	}

	/**
	 * 得到选择模式
	 * 
	 * @return String
	 */
	private String getSelectedSchema() {
		// Either the localized "all" entry or "ALL" in any case maps to null, so metadata queries
		// then cover every schema.
		String schema = (String) jCBSchema.getSelectedItem();
		if (schema != null
				&& (schema.equals(messages
						.getMessage("dialogsqlsrcdata.all")) || schema
						.equalsIgnoreCase("ALL"))) {
			return null;
		}
		return schema;
	}

	/**
	 * 得到SQl语句
	 * 
	 * @return String
	 */
	public String getSQL() {
		return jTextPaneSql.getText();
	}

	/**
	 * 
	 * @param bt1
	 *            JButton
	 * @param bt2
	 *            JButton
	 * @param bt3
	 *            JButton
	 * @return JPanel
	 */
	private JPanel buildButtonPanel(JButton bt1, JButton bt2, JButton bt3) {
		// Buttons stack vertically. bt3 is added only when bt2 is non-null.
		JPanel p = new JPanel(new VerticalFlowLayout());

		p.add(bt1);
		if (bt2 != null) {
			p.add(bt2);
			if (bt3 != null)
				p.add(bt3);
		}

		return p;
	}

	/**
	 * 是否是表达式
	 * 
	 * @param column
	 *            String
	 * @return boolean
	 */
	private boolean isExpression(String column) {
		// The "as " match is case-sensitive, because the first regionMatches argument is false.
		// Examples: "a*b" and "-5" are expressions because of their operator characters. "*" also
		// counts, which parseSql relies on. "12" parses to a value above zero and counts. "0" and
		// "t.col" do not, the latter because parseDouble throws.
		try {
			int len = column.length();
			for (int i = 0; i < len; i++) {
				if (column.regionMatches(false, i, "as ", 0, 3))
					return true;
				char ch = column.charAt(i);
				if (ch == '(' || ch == '+' || ch == '-' || ch == '*'
						|| ch == '/' || ch == '\'' || ch == '"')
					return true;
			}

			if (Double.parseDouble(column) > 0)
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 若撤销，设置长度
	 * 
	 * @param e
	 *            ActionEvent
	 */
	void jBCancel_actionPerformed(ActionEvent e) {
		// The window size is saved before disposal, as on OK and on close.
		GM.setWindowDimension(this);
		/* save the result */
		this.m_option = JOptionPane.CANCEL_OPTION;
		dispose();
	}

	/**
	 * 当确认时，重新设置长度
	 * 
	 * @param e
	 *            ActionEvent
	 */
	void jBOK_actionPerformed(ActionEvent e) {
		// The option is set before the empty check, so empty SQL leaves the dialog open with the
		// option already set to OK.
		this.m_option = JOptionPane.OK_OPTION;

		// Switching tabs is the only other path that flushes the current tab's edits, and pressing
		// OK does not switch tabs, so they are written into the text here.
		generateSql(jTabbedPaneSql.getSelectedIndex());
		String ls_sql = jTextPaneSql.getText();
		if (!StringUtils.isValidString(ls_sql)) {
			return;
		}

		/* 若以FROM开头，加上select * */
		ls_sql = ls_sql.trim();
		// The check is case-sensitive. "FROM t" becomes "SELECT * FROM t", but "from t" is kept as
		// typed.
		if (ls_sql.startsWith("FROM")) {
			ls_sql = "SELECT * " + ls_sql;
			jTextPaneSql.setText(ls_sql);
		}
		GM.setWindowDimension(this);
		dispose();
	}

	/**
	 * 增加列
	 * 
	 * @param e
	 *            ActionEvent
	 */
	void jButtonCR_actionPerformed(ActionEvent e) {
		// Appends the selected columns, qualified by the compute combo's table, to the
		// computed-column text.
		this.insertItems((String) jComboCL.x_getSelectedItem(), jListExCL,
				jTextPaneCR);
	}

	/**
	 * 去掉from
	 * 
	 * @param e
	 *            ActionEvent
	 */
	void jButtonFL_actionPerformed(ActionEvent e) {
		// If removing the selected tables leaves none, the whole SQL text is cleared, not just its
		// FROM clause.
		jListExFR.removeSelectedItems();
		// 修改Sql语句
		String sSql = jTextPaneSql.getText();
		String tmpFrom = jListExFR.totalItems();
		if (!StringUtils.isValidString(tmpFrom)) {
			sSql = "";
		} else {
			/* 修改sql中的from子句 */
			sSql = SQLParser.modify(sSql, 1, tmpFrom);
		}
		jTextPaneSql.setText(sSql);
	}

	/**
	 * 添加from表名
	 * 
	 * @param e
	 *            ActionEvent
	 */
	void jButtonFR_actionPerformed(ActionEvent e) {
		// Table names are copied unqualified (null table) and without duplicates. The FROM clause
		// is then rewritten, and "SELECT * " is prefixed when the text does not start with
		// "select" in any case.
		this.insertItems(null, jListExFL, jListExFR);

		// 修改Sql语句
		String sSql = jTextPaneSql.getText();
		String tmpFrom = jListExFR.totalItems();
		/* 修改sql中的from子句 */
		sSql = SQLParser.modify(sSql, 1, tmpFrom);
		if (!sSql.toLowerCase().startsWith("select")) {
			sSql = "SELECT * " + sSql;
		}
		jTextPaneSql.setText(SQLParser.modify(sSql, 1, tmpFrom));

	}

	/**
	 * 去掉排序字段
	 * 
	 * @param e
	 *            ActionEvent
	 */
	void jButtonOL_actionPerformed(ActionEvent e) {
		jListExOR.removeSelectedItems();
	}

	/**
	 * 增加排序字段
	 * 
	 * @param e
	 *            ActionEvent
	 */
	void jButtonOR_actionPerformed(ActionEvent e) {
		// Each selected column is added as "table.column ASC".
		this.addSortItems((String) jComboOL.x_getSelectedItem(), this.jListExOL,
				this.jListExOR);
	}

	/**
	 * 去掉选择字段
	 * 
	 * @param e
	 *            ActionEvent
	 */
	void jButtonSL_actionPerformed(ActionEvent e) {
		jListExSR.removeSelectedItems();
	}

	/**
	 * 添加选择字段
	 * 
	 * @param e
	 *            ActionEvent
	 */
	void jButtonSR_actionPerformed(ActionEvent e) {
		this.insertItems((String) jComboSL.x_getSelectedItem(), jListExSL,
				jListExSR);
	}

	/**
	 * WAND
	 * 
	 * @param e
	 *            ActionEvent
	 */
	void jButtonWAnd_actionPerformed(ActionEvent e) {
		// Spaces on both sides keep the keyword apart from the text typed before and after it.
		String where = jTextPaneWR.getText();
		jTextPaneWR.setText(where + " AND ");
	}

	/**
	 * WOR
	 * 
	 * @param e
	 *            ActionEvent
	 */
	void jButtonWOr_actionPerformed(ActionEvent e) {
		String where = jTextPaneWR.getText();
		jTextPaneWR.setText(where + " OR ");
	}

	/**
	 * Where部分
	 * 
	 * @param e
	 *            ActionEvent
	 */
	void jButtonWR_actionPerformed(ActionEvent e) {
		this.insertItems((String) jComboWL.x_getSelectedItem(), jListExWL,
				jTextPaneWR);
	}

	void jCBSchema_actionPerformed(ActionEvent e) {
		if (this.afterInit)
			reloadTables();
	}

	/**
	 * 按键盘，设置编辑状态
	 * 
	 * @param e
	 *            KeyEvent
	 */
	void jTextPaneSql_keyPressed(KeyEvent e) {
		// Every key counts, including arrow keys, so merely moving the caret also triggers a
		// reparse.
		this.sqlEdited = true;
	}

	/**
	 * 初始化组件
	 * 
	 * @throws Exception
	 */
	private void initControls() throws Exception {
		// The Chinese texts set here are placeholders until applyLocaleTexts replaces them. The
		// order of the jTabbedPaneSql.add calls must match the TAB_ constants.
		jButtonWR.addActionListener(new DialogSQLSrcData_jButtonWR_actionAdapter(
				this));
		jButtonWR.setText(">");
		jButtonWAnd.setText("and");
		jButtonWOr.setText("or");
		jButtonWAnd
				.addActionListener(new DialogSQLSrcData_jButtonWAnd_actionAdapter(this));

		jButtonWOr.addActionListener(new DialogSQLSrcData_jButtonWOr_actionAdapter(
				this));
		jLabelWR.setText("检索条件");
		jLBSchema.setText("指定模式");
		jCBSchema
				.addActionListener(new DialogSQLSrcData_jCBSchema_actionAdapter(
						this));
		// The close box does nothing here, so processWindowEvent alone handles closing.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		jPanel1.setLayout(verticalFlowLayout1);
		jLabel1.setText(" ");
		jPanel2.setLayout(flowLayout1);
		flowLayout1.setAlignment(FlowLayout.LEFT);
		jTabbedPaneSql.add(jPanelTable, "数据表");
		this.setTitle("SQL编辑器");
		this.getContentPane().setLayout(borderLayout2);
		jPanelTable.setLayout(new GridBagLayout());
		jButtonFR.setText(">");
		jButtonFR.addActionListener(new DialogSQLSrcData_jButtonFR_actionAdapter(
				this));
		jButtonFL.setText("<");
		jButtonFL.addActionListener(new DialogSQLSrcData_jButtonFL_actionAdapter(
				this));
		jBOK.setText("确定(O)");
		jBOK.setMnemonic('O');
		jBOK.addActionListener(new DialogSQLSrcData_jBOK_actionAdapter(this));
		jBCancel.setText("取消(C)");
		jBCancel.setMnemonic('C');
		jBCancel.addActionListener(new DialogSQLSrcData_jBCancel_actionAdapter(
				this));
		jLabelFL.setText("可选表名");
		jLabelFR.setText("选中表名");
		jPanelSelect.setLayout(new GridBagLayout());
		jTabbedPaneSql.setTabPlacement(JTabbedPane.TOP);
		jPanelCompute.setLayout(new GridBagLayout());
		jPanelWhere.setLayout(new GridBagLayout());
		jPanelSort.setLayout(new GridBagLayout());
		jPanelSql.setLayout(borderLayout3);

		// Each time one of these combos selects a table, that table's columns are loaded into the
		// shared column lists.
		jComboSL.addItemListener(tableChangedListener);
		jButtonSR.setText(">");
		jButtonSR.addActionListener(new DialogSQLSrcData_jButtonSR_actionAdapter(
				this));
		jButtonSL.setText("<");
		jButtonSL.addActionListener(new DialogSQLSrcData_jButtonSL_actionAdapter(
				this));
		jButtonCR.setText(">");
		jButtonCR.addActionListener(new DialogSQLSrcData_jButtonCR_actionAdapter(
				this));
		jLabelSR.setText("选中字段");
		jLabelCR.setText("计算列");
		jButtonOR.setText(">");
		jButtonOR.addActionListener(new DialogSQLSrcData_jButtonOR_actionAdapter(
				this));
		jButtonOL.setText("<");
		jButtonOL.addActionListener(new DialogSQLSrcData_jButtonOL_actionAdapter(
				this));
		jTextPaneSql
				.addKeyListener(new DialogSQLSrcData_jTextPaneSql_keyAdapter(
						this));
		jLabelOR.setText("排序字段[双击改变升降序]");
		jComboCL.addItemListener(tableChangedListener);
		jComboOL.addItemListener(tableChangedListener);
		// Every list tab reuses the same five grid cells, so all the tabs share one layout.
		jPanelTable.add(jLabelFL, GM.getGBC(1, 1, false, false, 0));
		jPanelTable.add(jLabelFR, GM.getGBC(1, 3, false, false, 0));
		jPanelTable.add(jScrollPaneFL, GM.getGBC(2, 1, true, true, 0));
		jPanelTable.add(buildButtonPanel(jButtonFL, jButtonFR, null),
				GM.getGBC(2, 2, false, true, 0));
		jPanelTable.add(jScrollPaneFR, GM.getGBC(2, 3, true, true, 0));

		// Only these five lists are drag sources. The compute, where and sort-order lists accept
		// drops but do not start drags.
		jListExFL.setDragEnabled(true);
		jListExFR.setDragEnabled(true);
		jListExSL.setDragEnabled(true);
		jListExSR.setDragEnabled(true);
		jListExOL.setDragEnabled(true);

		jScrollPaneFL.getViewport().add(jListExFL, null);
		jScrollPaneFR.getViewport().add(jListExFR, null);

		jTabbedPaneSql.add(jPanelSelect, "数据字段");
		this.getContentPane().add(jTabbedPaneSql, BorderLayout.CENTER);
		jPanelSelect.add(jComboSL, GM.getGBC(1, 1, false, false, 0));
		jPanelSelect.add(jLabelSR, GM.getGBC(1, 3, false, false, 0));
		jPanelSelect.add(jScrollPaneSL, GM.getGBC(2, 1, true, true, 0));
		jPanelSelect.add(buildButtonPanel(jButtonSL, jButtonSR, null),
				GM.getGBC(2, 2, false, true, 0));
		jPanelSelect.add(jScrollPaneSR, GM.getGBC(2, 3, true, true, 0));
		jTabbedPaneSql.add(jPanelCompute, "计算列");
		jScrollPaneSR.getViewport().add(jListExSR, null);
		jScrollPaneSL.getViewport().add(jListExSL, null);
		jPanelCompute.add(jComboCL, GM.getGBC(1, 1, false, false, 0));
		jPanelCompute.add(jLabelCR, GM.getGBC(1, 3, false, false, 0));
		jPanelCompute.add(jScrollPaneCL, GM.getGBC(2, 1, true, true, 0));
		jPanelCompute.add(buildButtonPanel(jButtonCR, null, null),
				GM.getGBC(2, 2, false, true, 0));
		jPanelCompute.add(jScrollPaneCR, GM.getGBC(2, 3, true, true, 0));
		jTabbedPaneSql.add(jPanelWhere, "检索条件");
		jScrollPaneCR.getViewport().add(jTextPaneCR, null);
		jScrollPaneCL.getViewport().add(jListExCL, null);
		jTabbedPaneSql.add(jPanelSort, "排序");
		jPanelSort.add(jComboOL, GM.getGBC(1, 1, false, false, 0));
		jPanelSort.add(jLabelOR, GM.getGBC(1, 3, false, false, 0));
		jPanelSort.add(jScrollPaneOL, GM.getGBC(2, 1, true, true, 0));
		jPanelSort.add(buildButtonPanel(jButtonOL, jButtonOR, null),
				GM.getGBC(2, 2, false, true, 0));
		jPanelSort.add(jScrollPaneOR, GM.getGBC(2, 3, true, true, 0));
		jTabbedPaneSql.add(jPanelSql, "语法");
		jPanelSql.add(jScrollPaneSql, BorderLayout.CENTER);
		jScrollPaneSql.getViewport().add(jTextPaneSql, null);
		jScrollPaneOR.getViewport().add(jListExOR, null);
		jScrollPaneOL.getViewport().add(jListExOL, null);
		jScrollPaneWR.getViewport().add(jTextPaneWR, null);
		this.getContentPane().add(jPanel1, BorderLayout.EAST);
		jPanel1.add(jBOK, null);
		jPanel1.add(jBCancel, null);
		jPanel1.add(jLabel1, null);
		this.getContentPane().add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(jLBSchema, null);
		jPanel2.add(jCBSchema, null);
		jPanelWhere.add(jComboWL, GM.getGBC(1, 1, false, false, 0));
		jPanelWhere.add(jLabelWR, GM.getGBC(1, 3, false, false, 0));
		jPanelWhere.add(jScrollPaneWL, GM.getGBC(2, 1, true, true, 0));
		jPanelWhere.add(buildButtonPanel(jButtonWAnd, jButtonWOr, jButtonWR),
				GM.getGBC(2, 2, false, true, 0));
		jPanelWhere.add(jScrollPaneWR, GM.getGBC(2, 3, true, true, 0));
		jScrollPaneWL.getViewport().add(jListExWL, null);
		jScrollPaneWL.setVisible(true);
		// Multiple selection lets insertItems and addSortItems move several entries in one action.
		jListExFL.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jListExSL
				.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jListExSR
				.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jListExCL
				.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jListExOL
				.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jListExOR
				.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// Registered after all tabs exist, so the change fired when the first tab is added reaches
		// no listener.
		jTabbedPaneSql.addChangeListener(new TabChangeListener());

		// Double-clicking a list runs the same action as the arrow button beside it.
		this.jListExFL.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2) {
					jButtonFR_actionPerformed(null);
				}
			}
		});

		this.jListExFR.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2) {
					jButtonFL_actionPerformed(null);
				}
			}
		});

		this.jListExWL.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2) {
					jButtonWR_actionPerformed(null);
				}
			}
		});

		this.jListExSL.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2) {
					jButtonSR_actionPerformed(null);
				}
			}
		});

		this.jListExSR.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2) {
					jButtonSL_actionPerformed(null);
				}
			}
		});

		this.jListExCL.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2) {
					jButtonCR_actionPerformed(null);
				}
			}
		});

		this.jListExOL.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2) {
					jButtonOR_actionPerformed(null);
				}
			}
		});

		this.jListExOR.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2) {
					// Toggles the sort direction of the double-clicked entry. Examples: "t.a ASC"
					// becomes "t.a DESC", while "t.a DESC" and a bare "t.a" become "t.a ASC". Only
					// the first token is kept, so any words after the direction are dropped.
					int index = jListExOR.getSelectedIndex();
					String direction = "";
					String item = jListExOR.data.getElementAt(index).toString();

					StringTokenizer st = new StringTokenizer(item);

					if (st.hasMoreTokens())
						item = st.nextToken();
					if (st.hasMoreTokens())
						direction = st.nextToken();
					if (direction.equalsIgnoreCase("ASC"))
						item += " DESC";
					else
						item += " ASC";

					jListExOR.data.set(index, item);
				}
			}
		});

		jTabbedPaneSql.setSelectedComponent(jPanelTable);
		// Being modal makes show() block until dispose, so callers can read getSQL afterwards.
		this.setModal(true);
	}

	/**
	 * show() returns only after the dialog is disposed, because it is modal, so exit runs after
	 * the user closes it.
	 */
	public static void main(String[] args) {
		DialogSQLSrcData dialog = new DialogSQLSrcData();
		dialog.show();
		System.exit(0);
	}

	/**
	 * 显示信息框
	 * 
	 * @param text
	 *            String
	 */
	void messageBox(String text) {
		// Shows text in a warning box titled with the localized prompt message.
		javax.swing.JOptionPane
				.showMessageDialog(
						this,
						text,
						messages.getMessage("dialogsqlsrcdata.prompt"),
						javax.swing.JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * 若关闭界面，设置对话框长度
	 * 
	 * @param e
	 *            WindowEvent
	 */
	protected void processWindowEvent(WindowEvent e) {
		// Saves the size and disposes without touching m_option.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			GM.setWindowDimension(this);
			dispose();
		}
	}

	/**
	 * 加载数据表
	 */
	private void reloadTables() {
		// The fetched names serve both as the list data and as the displayed items. A null result
		// leaves the list unchanged.
		String realSchema = getSelectedSchema();

		Vector v = getTableNames(realSchema);
		if (v != null) {
			/* 在字段框显示表名 */
			jListExFL.x_setData(v, v);
			jListExFL.x_sort(true, true);
		}
	}

	/**
	 * 布置显示的字符串
	 */
	private void applyLocaleTexts() {
		// Tab titles are set by position 0 to 5, which must follow the add order in initControls.
		// The computed-column tab uses the "alias" key.
		this.setTitle(messages.getMessage("dialogsqlsrcdata.title"));
		this.jBOK.setText(messages.getMessage("button.ok"));
		this.jBCancel.setText(messages.getMessage("button.cancel"));
		this.jLabelWR.setText(messages.getMessage("dialogsqlsrcdata.where"));
		this.jLBSchema.setText(messages.getMessage("dialogsqlsrcdata.schema"));

		this.jLabelFL.setText(messages
				.getMessage("dialogsqlsrcdata.availabletable")); // 可选表名
		this.jLabelFR.setText(messages
				.getMessage("dialogsqlsrcdata.selecttable")); // 选中表名
		this.jLabelSR.setText(messages
				.getMessage("dialogsqlsrcdata.selectfield")); // 选中字段
		this.jLabelCR.setText(messages
				.getMessage("dialogsqlsrcdata.alias")); // 别名
		this.jLabelOR.setText(messages
				.getMessage("dialogsqlsrcdata.sortcol")); // 排序字段

		this.jTabbedPaneSql.setTitleAt(0, messages
				.getMessage("dialogsqlsrcdata.table"));

		this.jTabbedPaneSql.setTitleAt(1, messages
				.getMessage("dialogsqlsrcdata.field"));

		this.jTabbedPaneSql.setTitleAt(2, messages
				.getMessage("dialogsqlsrcdata.alias"));

		this.jTabbedPaneSql.setTitleAt(3, messages
				.getMessage("dialogsqlsrcdata.where"));

		this.jTabbedPaneSql.setTitleAt(4, messages
				.getMessage("dialogsqlsrcdata.sort"));

		this.jTabbedPaneSql.setTitleAt(5, messages
				.getMessage("dialogsqlsrcdata.sql"));
	}

	/**
	 * 插入新字符串
	 * 
	 * @param currentTable
	 *            String
	 * @param source
	 *            JListEx
	 * @param target
	 *            Object
	 */
	private void insertItems(String currentTable, JListEx source, Object target) {
		// List targets get each item only once, as "table.column" when currentTable is given. Text
		// targets get each item appended with a space on both sides. Example: table t with a and b
		// selected adds " t.a  t.b ". An empty selection adds nothing.
		Object[] items;

		/* 获取选中项 */
		items = source.x_getSelectedValues();

		if (target instanceof JListEx) {
			JListEx tarList = (JListEx) target;

			for (int i = 0; i < items.length; i++) {
				if (currentTable == null) {
					if (!tarList.data.contains(items[i]))
						tarList.data.addElement(items[i]);
				} else if (!tarList.data.contains(currentTable + "."
						+ items[i])) {
					tarList.data.addElement(currentTable + "." + items[i]);
				}
			}

			return;
		}

		JTextPane text = (JTextPane) target;
		String str = text.getText();
		String buf = new String();

		for (int i = 0; i < items.length; i++) {
			if (currentTable == null) {
				buf += " " + items[i].toString() + " ";
			} else {
				buf += " " + currentTable + "." + items[i].toString() + " ";
			}
		}

		if (buf.length() == 0)
			return; // 无选中项

		text.setText(str + buf);
	}

	/**
	 * 加入排序字段链表
	 * 
	 * @param table
	 *            String
	 * @param source
	 *            JListEx
	 * @param target
	 *            JListEx
	 */
	private void addSortItems(String table, JListEx source, JListEx target) {
		// A column is skipped if it is already present in either direction. Example: with "t.a
		// DESC" listed, t.a is not added again as ASC.
		Object[] tables = source.x_getSelectedValues();

		String tmpSA;
		String tmpSD;

		for (int i = 0; i < tables.length; i++) {
			tmpSA = table + "." + tables[i].toString() + " ASC";
			tmpSD = table + "." + tables[i].toString() + " DESC";

			if (!target.data.contains(tmpSA) && !target.data.contains(tmpSD)) {
				target.data.addElement(tmpSA);
			}
		}
	}

	/**
	 * 取SQL语句
	 * 
	 * @throws Exception
	 * @return int
	 */
	private int parseSql() throws Exception {

		// Reverses generateSql by splitting the SQL text back into the tables, fields, computed,
		// where and sort tabs. It returns 1 whenever it completes.
		String tmpSql = null;
		String buff = null;
		Vector colOne = new Vector();
		Vector colTwo = new Vector();

		tmpSql = jTextPaneSql.getText();

		/*
		 * 判断是否有效语句
		 */
		if (tmpSql == null) {
			jTextPaneCR.setText("");
			jListExFR.data.removeAllElements();
			this.fromClause = null;
			jTextPaneWR.setText(null);
			jListExOR.data.removeAllElements();
		}

		/* 取FROM语句 */
		fromClause = SQLParser.getClause(tmpSql, 1);

		/* 在数据来源中显示 */
		jListExFR.setListData(fromClause);
		// Rebuilds the table combos and loads the first table's columns. Then the select, compute
		// and sort combos are reset to the first table, while the where combo keeps its selection.
		this.setFromTables(fromClause);
		if (jComboSL.getItemCount() != 0) {
			jComboSL.setSelectedIndex(0);
			jComboCL.setSelectedIndex(0);
			jComboOL.setSelectedIndex(0);
		}

		/* 取SELECT语句 */
		buff = SQLParser.getClause(tmpSql, 0);
		if (StringUtils.isValidString(buff)) {
			// Plain columns go to the selected-field list and expressions to the computed text,
			// and "*" is dropped. Example: "t.a" is listed, "sum(t.b) s" goes to the computed
			// text, and "*" disappears.
			ArgumentTokenizer at = new ArgumentTokenizer(buff);

			while (at.hasMoreTokens()) {
				buff = at.nextToken();
				// 有表达式将加入右边计算列中单独显示
				if (!isExpression(buff)) {
					colOne.add(buff);
				} else {
					if (buff.equalsIgnoreCase("*"))
						continue;
					colTwo.add(buff);
				}
			}

			jListExSR.setListData(colOne); // 在选择字段显示

			/* 表达式可能是: COLUMN_VALUE() as BBB|SUM(COLUMN) BB|COLUMN+10 BBB */
			buff = colTwo.toString();
			// Vector.toString gives "[x, y]". Stripping the brackets leaves "x, y", and an empty
			// vector gives "".
			jTextPaneCR.setText(buff.substring(1, buff.length() - 1));
		}

		/* 取WHERE语句 */
		buff = SQLParser.getClause(tmpSql, 2);

		/* 设置检索条件 */
		jTextPaneWR.setText(buff);

		/* 设置排序 */
		buff = SQLParser.getClause(tmpSql, 5);
		jListExOR.setListData(buff); // 在排序字段显示

		return 1;
	}

	/**
	 * 填入列
	 * 
	 * @param tableName
	 *            String
	 * @throws Exception
	 */
	private void fillColumns(String tableName) throws Exception {
		// Both shared column holders are cleared before the metadata query, so stale columns do
		// not remain alongside the new ones.
		this.columnNames.removeAllElements();
		this.columnListModel.removeAllElements();
		Vector v = getColumnNames(this.getSelectedSchema(),
				tableName);
		this.columnNames.addAll(v);

		for (int k = 0; k < v.size(); k++) {
			this.columnListModel.addElement(v.get(k));
		}
		this.jListExSL.x_sort(true, true);
	}

	/**
	 * 填入数据源
	 * 
	 * @param tables
	 *            String
	 * @throws Exception
	 */
	private void setFromTables(String tables) throws Exception {
		// The comma-separated list is split by Section into the combo model, and the first table's
		// columns are loaded. A null list empties the combos but leaves the column lists as they
		// were.
		this.tableNames.removeAllElements();
		this.tableComboModel.removeAllElements();
		if (tables == null)
			return;
		Vector v = new Section(tables, ',', false, false).sections;
		this.tableNames.addAll(v);
		for (int k = 0; k < v.size(); k++) {
			this.tableComboModel.addElement(v.get(k).toString());
		}
		if (this.tableNames.size() > 0)
			this.loadColumns((String) this.tableNames.get(0));
	}

	/**
	 * 添加表监听者
	 * 
	 */
	class TableChanged implements ItemListener {
		// 执行器
		private DialogSQLSrcData executor = null;

		/**
		 * 选择表格监听者
		 * 
		 * @param executor
		 *            DialogSQLSrcData
		 */
		public TableChanged(DialogSQLSrcData executor) {
			this.executor = executor;
		}

		/**
		 * 改变后填入字段列表
		 * 
		 * @param event
		 *            ItemEvent
		 */
		public void itemStateChanged(ItemEvent event) {
			// Combos also fire DESELECTED for the old item, so only SELECTED is handled, and each
			// change loads columns once.
			int state = event.getStateChange();

			if (state == ItemEvent.SELECTED && executor != null) {
				JComboBoxEx jcb = (JComboBoxEx) event.getSource();
				try {
					executor.loadColumns((String) jcb.x_getSelectedItem());
				} catch (Exception x) {
					GM.showException(x);
				}
				return;
			}
		}
	}

	/**
	 * 当语法改变后修改
	 * 
	 */
	class TabChangeListener implements ChangeListener {
		/**
		 * Holds the tab being left, because the ChangeEvent reports only the new selection.
		 */
		int oldIndex = TAB_FROM;

		/**
		 * 当页面改变时发出状态改变
		 * 
		 * @param e
		 *            ChangeEvent
		 */
		public void stateChanged(ChangeEvent e) {
			// Saves the tab being left. Leaving the tables tab rebuilds the table combos from the
			// selected-table list. Leaving the SQL tab reparses only if it was typed in. Leaving
			// any other tab writes its clause into the SQL text.
			switch (oldIndex) {
			case TAB_FROM:
				String tmpSql = jTextPaneSql.getText();
				SQLParser.getClause(tmpSql, 1);

				fromClause = jListExFR.totalItems();
				try {
					setFromTables(fromClause);
				} catch (Exception x) {
					GM.showException(x);
				}
				break;
			case TAB_SQL:
				if (sqlEdited) {
					sqlEdited = false;
					try {
						parseSql();
					} catch (Exception x) {
						GM.showException(x);
					}
				}
				break;
			default:
				generateSql(oldIndex);
				break;
			}

			// Updated only after the old tab's content has been saved, so the next change handles
			// this tab.
			oldIndex = jTabbedPaneSql.getSelectedIndex();
		}
	}
}
