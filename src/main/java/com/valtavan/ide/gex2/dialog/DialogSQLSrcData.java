/*
 * Builds a modal Swing dialog in which a user assembles a SQL query against the active data
 * source. There are six tabs: tables, selected fields, computed columns, WHERE text, sort order
 * and the raw SQL text. The tables tab fills its list of available tables from JDBC metadata for
 * the chosen schema, and the column lists from the tables picked there. When the user leaves a
 * tab, TabChangeListener writes that tab's edits into the SQL text through SQLParser.modify, or
 * parses the SQL text back into the tabs after it was typed in. Callers show the dialog, then read
 * getOption and, when it is OK_OPTION, getSQL.
 */
package com.valtavan.ide.gex2.dialog;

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
import com.valtavan.ide.gex2.resources.IdeGexMessage;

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
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DialogSQLSrcData extends JDialog {
	/**
	 * Table type passed to getTables and accepted again when the result rows are filtered.
	 */
	final String SYSTEM_TABLE = "SYSTEM TABLE";
	/**
	 * These indices follow the order in which jbInit adds the tabs, and the same positions are
	 * used by setTitleAt in setTexts and by the switches in generateSql and TabChangeListener.
	 */
	public static final int TAB_COMPUTE = 2;
	public static final int TAB_FROM = 0;
	public static final int TAB_SELECT = 1;
	public static final int TAB_SORT = 4;
	public static final int TAB_SQL = 5;
	public static final int TAB_WHERE = 3;

	/**
	 * False while the constructor loads schemas, so that action events fired by filling jCBSchema
	 * do not reload the table list before setup ends.
	 */
	boolean afterInit;
	/**
	 * Set by any key press in the SQL text pane and cleared when leaving the SQL tab triggers
	 * parseSql, so typed SQL is reparsed only once.
	 */
	private boolean sqlModified;
	BorderLayout borderLayout1;
	BorderLayout borderLayout2;
	BorderLayout borderLayout3;
	/**
	 * Backing vector for the column lists of the field, compute, sort and where tabs; the
	 * constructor hands this same object to all four lists, together with listModel.
	 */
	private Vector listData;
	/**
	 * Holds the table names shared by the four table combos; loadFromTables refills it together
	 * with comboModel.
	 */
	private Vector comboData;
	/**
	 * Last comma-separated table list taken from the selected-tables list or parsed out of the
	 * SQL.
	 */
	private String fromClause;

	private DefaultListModel listModel;
	private DefaultComboBoxModel comboModel;
	FlowLayout flowLayout1;
	JButton jBCancel;
	JButton jBOK;
	JButton jButtonCR;
	JButton jButtonFL;
	JButton jButtonFR;
	JButton jButtonOL;
	JButton jButtonOR;
	JButton jButtonSL;
	JButton jButtonSR;
	JButton jButtonWAnd;
	JButton jButtonWOr;
	JButton jButtonWR;
	JComboBox jCBSchema;
	JComboBoxEx jComboCL;
	JComboBoxEx jComboOL;
	JComboBoxEx jComboSL;
	JComboBoxEx jComboWL;
	JLabel jLBSchema;
	JLabel jLabel1;
	JLabel jLabelCR;
	JLabel jLabelFL;
	JLabel jLabelFR;
	JLabel jLabelOR;
	JLabel jLabelSR;
	JLabel jLabelWR;
	JListEx jListExCL;
	JListEx jListExFL;
	JListEx jListExFR;
	JListEx jListExOL;
	JListEx jListExOR;
	JListEx jListExSL;
	JListEx jListExSR;
	JListEx jListExWL;
	JPanel jPanel1;
	JPanel jPanel2;
	JLayeredPane jPanelCompute;
	JLayeredPane jPanelSelect;
	JLayeredPane jPanelSort;
	JLayeredPane jPanelSql;
	JLayeredPane jPanelTable;
	JLayeredPane jPanelWhere;
	JScrollPane jScrollPaneCL;
	JScrollPane jScrollPaneCR;
	JScrollPane jScrollPaneFL;
	JScrollPane jScrollPaneFR;
	JScrollPane jScrollPaneOL;
	JScrollPane jScrollPaneOR;
	JScrollPane jScrollPaneSL;
	JScrollPane jScrollPaneSR;
	JScrollPane jScrollPaneSql;
	JScrollPane jScrollPaneWL;
	JScrollPane jScrollPaneWR;
	JTabbedPane jTabbedPaneSql;
	JTextPane jTextPaneCR;
	JTextPane jTextPaneSql;
	JTextPane jTextPaneWR;
	/**
	 * Starts as CLOSED_OPTION and becomes OK_OPTION or CANCEL_OPTION only through the two buttons,
	 * so closing the window leaves it at CLOSED_OPTION.
	 */
	protected int m_option;
	private MessageManager messages;
	/**
	 * One listener instance serves the field, compute and sort combos; it reloads the column lists
	 * whenever a different table is selected in any of them.
	 */
	private TableChanged tableChangedListener = new TableChanged(this);
	TitledBorder titledBorder1;
	VerticalFlowLayout verticalFlowLayout1;

	/**
	 * Creates every component first, then wires the shared models, builds the layout, loads
	 * schemas and tables, and only then turns on schema-driven reloads. Any exception during this
	 * setup is shown to the user instead of being thrown.
	 */
	public DialogSQLSrcData() {
		super(GV.appFrame);
		this.comboData = new Vector();
		this.comboModel = new DefaultComboBoxModel();
		this.listData = new Vector();
		this.listModel = new DefaultListModel();
		this.jTabbedPaneSql = new JTabbedPane();
		this.jTextPaneSql = new JTextPane();
		this.jTextPaneCR = new JTextPane();
		this.jScrollPaneOR = new JScrollPane();
		this.jButtonFR = new JButton();
		this.jButtonFL = new JButton();
		this.jBOK = new JButton();
		this.jBCancel = new JButton();
		this.jButtonSR = new JButton();
		this.jButtonSL = new JButton();
		this.jButtonCR = new JButton();
		this.jButtonOR = new JButton();
		this.jButtonOL = new JButton();
		this.jLabelFL = new JLabel();
		this.jLabelFR = new JLabel();
		this.jPanelTable = new JLayeredPane();
		this.jPanelSelect = new JLayeredPane();
		this.jPanelCompute = new JLayeredPane();
		this.jPanelSort = new JLayeredPane();
		this.jPanelSql = new JLayeredPane();
		this.jPanelWhere = new JLayeredPane();
		this.jComboSL = new JComboBoxEx();
		this.jComboCL = new JComboBoxEx();
		this.jComboOL = new JComboBoxEx();
		this.jComboWL = new JComboBoxEx();
		this.jScrollPaneFL = new JScrollPane();
		this.jScrollPaneFR = new JScrollPane();
		this.jScrollPaneSL = new JScrollPane();
		this.jScrollPaneSR = new JScrollPane();
		this.jScrollPaneWL = new JScrollPane();
		this.jScrollPaneCL = new JScrollPane();
		this.jScrollPaneCR = new JScrollPane();
		this.jScrollPaneOL = new JScrollPane();
		this.jScrollPaneSql = new JScrollPane();
		this.jLabelOR = new JLabel();
		this.jLabelSR = new JLabel();
		this.jLabelCR = new JLabel();
		this.m_option = JOptionPane.CLOSED_OPTION;
		this.jScrollPaneWR = new JScrollPane();
		this.jTextPaneWR = new JTextPane();
		this.jButtonWR = new JButton();
		this.jButtonWAnd = new JButton();
		this.jButtonWOr = new JButton();
		this.jLabelWR = new JLabel();
		this.jCBSchema = new JComboBox();
		this.jLBSchema = new JLabel();
		this.borderLayout1 = new BorderLayout();
		this.jPanel1 = new JPanel();
		this.verticalFlowLayout1 = new VerticalFlowLayout();
		this.borderLayout2 = new BorderLayout();
		this.jLabel1 = new JLabel();
		this.borderLayout3 = new BorderLayout();
		this.jPanel2 = new JPanel();
		this.flowLayout1 = new FlowLayout();
		this.fromClause = null;
		this.sqlModified = false; 
		this.messages = IdeGexMessage.get(); 
		
		// Each list overrides moveDropTarget so that dropping onto it runs the matching move
		// button. Dropping on the available-tables list removes the selected tables from the right
		// list, and dropping on the where-tab list appends its selection to the WHERE text.
		this.jListExFL = new JListEx() {
			public boolean moveDropTarget(String moveData, JComponent dropedControl) {
				DialogSQLSrcData.this.jButtonFL_actionPerformed(null);
				return true;
			}
		};
		this.jListExFR = new JListEx() {
			public boolean moveDropTarget(String moveData, JComponent dropedControl) {
				DialogSQLSrcData.this.jButtonFR_actionPerformed(null);
				return true;
			}
		};
		this.jListExSL = new JListEx() {
			public boolean moveDropTarget(String moveData, JComponent dropedControl) {
				DialogSQLSrcData.this.jButtonSL_actionPerformed(null);
				return true;
			}
		};
		this.jListExSR = new JListEx() {
			public boolean moveDropTarget(String moveData, JComponent dropedControl) {
				DialogSQLSrcData.this.jButtonSR_actionPerformed(null);
				return true;
			}
		};
		this.jListExCL = new JListEx() {
			public boolean moveDropTarget(String moveData, JComponent dropedControl) {
				DialogSQLSrcData.this.jButtonCR_actionPerformed(null);
				return true;
			}
		};
		this.jListExOL = new JListEx() {
			public boolean moveDropTarget(String moveData, JComponent dropedControl) {
				DialogSQLSrcData.this.jButtonOL_actionPerformed(null);
				return true;
			}
		};
		this.jListExOR = new JListEx() {
			public boolean moveDropTarget(String moveData, JComponent dropedControl) {
				DialogSQLSrcData.this.jButtonOR_actionPerformed(null);
				return true;
			}
		};
		this.jListExWL = new JListEx() {
			public boolean moveDropTarget(String moveData, JComponent dropedControl) {
				DialogSQLSrcData.this.jButtonWR_actionPerformed(null);
				return true;
			}
		};
		this.afterInit = false;

		// processWindowEvent needs WINDOW_EVENT_MASK in order to receive window events.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			// The four table combos receive the same vector and model objects, and the four column
			// lists receive listData and listModel, so loadFromTables and fillColumns feed every
			// tab at once.
			this.jComboSL.x_setModel(this.comboData, this.comboModel);
			this.jComboCL.x_setModel(this.comboData, this.comboModel);
			this.jComboOL.x_setModel(this.comboData, this.comboModel);
			this.jComboWL.x_setModel(this.comboData, this.comboModel);

			this.jListExSL.x_setModel(this.listData, this.listModel);
			this.jListExCL.x_setModel(this.listData, this.listModel);
			this.jListExOL.x_setModel(this.listData, this.listModel);
			this.jListExWL.x_setModel(this.listData, this.listModel);

			// The available-tables list gets its own fresh vectors; reloadTables replaces them
			// with the metadata table names.
			this.jListExFL.x_setData(new Vector(), new Vector());

			jbInit();
			setSize(540, 420);
			// Filling the schema combo can fire jCBSchema_actionPerformed, which does nothing yet
			// because afterInit is still false; the single explicit reloadTables call follows.
			GM.loadSchemas(jCBSchema);
			reloadTables();
			// from now on a schema change reloads the table list
			this.afterInit = true;

			// Setup that follows the component tree being built by jbInit.
			GM.setDialogDefaultButton(this, this.jBOK, this.jBCancel);
			setTexts();
		} catch (Exception e) {
			GM.showException(e);
		}
	}

	/**
	 * A null table is ignored and leaves the column lists unchanged; otherwise the columns of the
	 * given table replace the current ones.
	 */
	private void refreshColumns(String table) throws Exception {
		if (null == table) {
			return;
		}

		this.listModel.removeAllElements();
		fillColumns(table);
	}

	/**
	 * Writes the edits of the tab with index tabIndex into the SQL text and returns the result;
	 * for the SQL tab itself the text is returned untouched and not written back. An index of 0 or
	 * one not handled falls through with the text unchanged but trimmed back into the pane.
	 */
	String generateSql(int tabIndex) {
		String sSql = this.jTextPaneSql.getText();
		Section selects;
		String sTmp;
		switch (tabIndex) {
		// The field and compute tabs both rebuild clause 0, the same clause parseSql reads the
		// select list from, so leaving either tab regenerates the whole select list.
		case 1:
		case 2:
			selects = new Section(this.jListExSR.totalItems(), ',', false,
					false);
			selects.unionSection(this.jTextPaneCR.getText());
			// Any "*" section is dropped so it does not sit beside explicit columns. If nothing
			// remains, for example with no fields and empty compute text, the select list falls
			// back to "*".
			selects.removeSection("*");
			sTmp = selects.toString();
			if (!StringUtils.isValidString(sTmp)) {
				sTmp = "*";
			}
			sSql = SQLParser.modify(sSql, 0, sTmp);
			break;
		// The WHERE text pane replaces clause 2 as typed, including any trailing " AND " or " OR "
		// added by the buttons.
		case 3:
			sTmp = this.jTextPaneWR.getText();
			sSql = SQLParser.modify(sSql, 2, sTmp);
			break;
		// The sort list items, each already ending in ASC or DESC, are joined into clause 5.
		case 4:
			selects = new Section(this.jListExOR.totalItems(), ',', false,
					false);
			sTmp = selects.toString();
			sSql = SQLParser.modify(sSql, 5, sTmp);
			break;
		case 5:
			return sSql;
		}

		// Trimming here removes the leading space that the AND and OR buttons or moveItems may
		// leave.
		this.jTextPaneSql.setText(sSql.trim());

		return sSql;
	}

	/**
	 * Returns the sorted names of tables in the given schema, or null when there is no active data
	 * source, it is OLAP, the connection or its metadata is missing, or any Throwable occurs, in
	 * which case the error is shown first. A null schema lists tables from every schema of the
	 * current catalog.
	 */
	private Vector getTableNames(String schema) {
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

			// Only the TABLE and SYSTEM TABLE types are requested, and the loop below keeps only
			// those two even if other types come back; a database may report a table under the
			// standard name BASE TABLE.
			ResultSet rs = dbmd.getTables(con.getCatalog(), schema, null, types);

			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME");

				String tableType = rs.getString("TABLE_TYPE");
				if (tableType.equals("TABLE") || tableType.equals("BASE TABLE")
						|| tableType.equals(SYSTEM_TABLE)) {
					tableNames.addElement(tableName);
				}
			}

			rs.close();
			// Sorted so the available-tables list shows names in order regardless of the order the
			// driver returns.
			GM.sort(tableNames, true);
			return tableNames;
		} catch (Throwable ex) {
			GM.showException(ex);
		}

		return null;
	}

	/**
	 * Returns the sorted column names of one table, or null on the same conditions as
	 * getTableNames.
	 */
	private Vector getColumnNames(String tableName, String schema) {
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

			// The first parameter is passed to getColumns as its schema pattern and the second as
			// its table-name pattern; fillColumns supplies the schema first and the table second.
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
		}

		return null;
	}

	/**
	 * OK_OPTION after a successful OK, CANCEL_OPTION after Cancel, and CLOSED_OPTION otherwise.
	 */
	public int getOption() {
		return this.m_option;
	}

	private String getSelectedSchema() {
		String schema = (String) jCBSchema.getSelectedItem();
		// The blank first entry, the localized "all" entry and "ALL" in any letter case mean no
		// schema filter. A null schema passed to the JDBC metadata calls does not narrow the search
		// by schema.
		if (!StringUtils.isValidString(schema) || schema.equals(messages.getMessage("dialogsqlsrcdata.all")) ||  schema.equalsIgnoreCase("ALL") ) {
			return null;
		}
		return schema;
	}

	public String getSQL() {
		return this.jTextPaneSql.getText();
	}

	/**
	 * Stacks up to three buttons vertically; bt3 is added only when bt2 is not null.
	 */
	private JPanel buildButtonPanel(JButton bt1, JButton bt2, JButton bt3) {
		JPanel p = new JPanel(new VerticalFlowLayout());
		p.add(bt1);
		if (bt2 != null) {
			p.add(bt2);
			if (bt3 != null) {
				p.add(bt3);
			}
		}
		return p;
	}

	/**
	 * Decides whether a select-list item goes to the computed-column text rather than the field
	 * list. "sum(x)" is an expression because of '(', "t.a as b" because of "as ", and "5" because
	 * it parses to a positive number. "t.name" fails parseDouble, whose exception is caught, so it
	 * counts as a plain column; "0" also returns false.
	 */
	private boolean isExpression(String column) {
		try {
			int len = column.length();

			for (int i = 0; i < len; i++) {
				// Lower-case only: "as " is matched with case sensitivity at every position, so
				// "t.x AS y" is caught only by the other checks.
				if (column.regionMatches(false, i, "as ", 0, 3)) {
					return true;
				}

				char ch = column.charAt(i);

				if ((ch == '(') || (ch == '+') || (ch == '-') || (ch == '*')
						|| (ch == '/') || (ch == '\'') || (ch == '"')) {
					return true;
				}

			}

			if (Double.parseDouble(column) > 0.0D) {
				return true;
			}

			return false;
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Saves the window size before disposing, as the OK button and window closing also do.
	 */
	void jBCancel_actionPerformed(ActionEvent e) {
		GM.setWindowDimension(this);
		this.m_option = JOptionPane.CANCEL_OPTION;
		dispose();
	}

	/**
	 * The current tab's edits are merged first so a change made on the visible tab is not lost.
	 */
	void jBOK_actionPerformed(ActionEvent e) {

		this.generateSql(this.jTabbedPaneSql.getSelectedIndex());

		String ls_sql = this.jTextPaneSql.getText();
		// Empty SQL keeps the dialog open and leaves m_option unchanged.
		if (!StringUtils.isValidString(ls_sql)) {
			return;
		}
		ls_sql = ls_sql.trim();
		// SQL starting with "FROM" (case-sensitive, after trimming) gets "SELECT * " in front, and
		// the stored text is updated so getSQL returns the completed query.
		if (ls_sql.startsWith("FROM")) {
			ls_sql = "SELECT * " + ls_sql;
			this.jTextPaneSql.setText(ls_sql);
		}
		this.m_option = JOptionPane.OK_OPTION;
		GM.setWindowDimension(this);

		dispose();
	}

	/**
	 * Appends the selected columns, prefixed with the current table, to the computed-column text.
	 */
	void jButtonCR_actionPerformed(ActionEvent e) {
		moveItems((String) this.jComboCL.x_getSelectedItem(), this.jListExCL,
				this.jTextPaneCR);
	}

	/**
	 * Removes the selected tables and rewrites the FROM clause from those left. Removing the last
	 * table empties the whole SQL text.
	 */
	void jButtonFL_actionPerformed(ActionEvent e) {
		this.jListExFR.removeSelectedItems();
		String sSql = this.jTextPaneSql.getText();
		String tmpFrom = this.jListExFR.totalItems();
		if (!StringUtils.isValidString(tmpFrom)) {
			sSql = "";
		} else {
			sSql = SQLParser.modify(sSql, 1, tmpFrom);
		}
		this.jTextPaneSql.setText(sSql);
	}

	/**
	 * Adds the selected tables to the chosen list, skipping duplicates, and writes them as the
	 * FROM clause. If the text does not begin with "select" in any letter case, "SELECT * " is put
	 * in front and the FROM clause is set again on the new text.
	 */
	void jButtonFR_actionPerformed(ActionEvent e) {
		moveItems(null, this.jListExFL, this.jListExFR);
		String sSql = this.jTextPaneSql.getText();
		String tmpFrom = this.jListExFR.totalItems();
		sSql = SQLParser.modify(sSql, 1, tmpFrom);
		if (!sSql.toLowerCase().startsWith("select")) {
			sSql = "SELECT * " + sSql;
		}
		this.jTextPaneSql.setText(SQLParser.modify(sSql, 1, tmpFrom));
	}

	/**
	 * Removes the selected sort items from the right list.
	 */
	void jButtonOL_actionPerformed(ActionEvent e) {
		this.jListExOR.removeSelectedItems();
	}

	/**
	 * Adds the selected columns of the sort-tab table as ascending sort items.
	 */
	void jButtonOR_actionPerformed(ActionEvent e) {
		addOrderItems((String) this.jComboOL.x_getSelectedItem(), this.jListExOL,
				this.jListExOR);
	}

	/**
	 * Removes the selected fields from the selected-fields list.
	 */
	void jButtonSL_actionPerformed(ActionEvent e) {
		this.jListExSR.removeSelectedItems();
	}

	/**
	 * Adds the selected columns, prefixed with the current table, to the selected-fields list.
	 */
	void jButtonSR_actionPerformed(ActionEvent e) {
		moveItems((String) this.jComboSL.x_getSelectedItem(), this.jListExSL,
				this.jListExSR);
	}

	/**
	 * Appends the operator with spaces on both sides; the extra spaces are trimmed or left inside
	 * the WHERE clause when the SQL is regenerated.
	 */
	void jButtonWAnd_actionPerformed(ActionEvent e) {
		String where = this.jTextPaneWR.getText();
		this.jTextPaneWR.setText(where + " AND ");
	}

	void jButtonWOr_actionPerformed(ActionEvent e) {
		String where = this.jTextPaneWR.getText();
		this.jTextPaneWR.setText(where + " OR ");
	}

	/**
	 * Appends the selected columns, prefixed with the where-tab table, to the WHERE text.
	 */
	void jButtonWR_actionPerformed(ActionEvent e) {
		moveItems((String) this.jComboWL.x_getSelectedItem(), this.jListExWL,
				this.jTextPaneWR);
	}

	/**
	 * Ignored during construction; afterwards a new schema replaces the available-tables list.
	 */
	void jCBSchema_actionPerformed(ActionEvent e) {
		if (this.afterInit)
			reloadTables();
	}

	/**
	 * Any key, including navigation keys, marks the SQL as modified and causes a reparse when the
	 * SQL tab is left.
	 */
	void jTextPaneSql_keyPressed(KeyEvent e) {
		this.sqlModified = true;
	}

	/**
	 * Lays out each tab as a grid of a table combo or label row above a source list, a button
	 * column and a target component, then adds the OK and Cancel column on the east and the schema
	 * row on the south. The fixed texts set here are replaced by setTexts after construction.
	 */
	private void jbInit() throws Exception {
		this.jButtonWR
				.addActionListener(new DialogSQLSrcData_jButtonWR_actionAdapter(
						this));
		this.jButtonWR.setText(">");
		this.jButtonWAnd.setText("and");
		this.jButtonWOr.setText("or");
		this.jButtonWAnd
				.addActionListener(new DialogSQLSrcData_jButtonWAnd_actionAdapter(
						this));
		this.jButtonWOr
				.addActionListener(new DialogSQLSrcData_jButtonWOr_actionAdapter(
						this));
		this.jLabelWR.setText("检索条件");
		this.jLBSchema.setText("指定模式");
		this.jCBSchema
				.addActionListener(new DialogSQLSrcData_jCBSchema_actionAdapter(
						this));
		// The close box is handled in processWindowEvent instead.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.jPanel1.setLayout(this.verticalFlowLayout1);
		this.jLabel1.setText(" ");
		this.jPanel2.setLayout(this.flowLayout1);
		this.flowLayout1.setAlignment(FlowLayout.LEFT);
		this.jTabbedPaneSql.add(this.jPanelTable, "数据表");
		setTitle("SQL编辑器");
		getContentPane().setLayout(this.borderLayout2);
		this.jPanelTable.setLayout(new GridBagLayout());
		this.jButtonFR.setText(">");
		this.jButtonFR
				.addActionListener(new DialogSQLSrcData_jButtonFR_actionAdapter(
						this));
		this.jButtonFL.setText("<");
		this.jButtonFL
				.addActionListener(new DialogSQLSrcData_jButtonFL_actionAdapter(
						this));
		this.jBOK.setText("确定(O)");
		this.jBOK.setMnemonic('O');
		this.jBOK.addActionListener(new DialogSQLSrcData_jBOK_actionAdapter(
				this));
		this.jBCancel.setText("取消(C)");

		this.jBCancel.setMnemonic('C');
		this.jBCancel
				.addActionListener(new DialogSQLSrcData_jBCancel_actionAdapter(
						this));
		this.jLabelFL.setText("可选表名");
		this.jLabelFR.setText("选中表名");
		this.jPanelSelect.setLayout(new GridBagLayout());
		this.jTabbedPaneSql.setTabPlacement(JTabbedPane.TOP);
		this.jPanelCompute.setLayout(new GridBagLayout());
		this.jPanelWhere.setLayout(new GridBagLayout());
		this.jPanelSort.setLayout(new GridBagLayout());
		this.jPanelSql.setLayout(this.borderLayout3);
		// The where combo does not get this listener, so selecting a table there does not reload
		// the column lists.
		this.jComboSL.addItemListener(this.tableChangedListener);
		this.jButtonSR.setText(">");
		this.jButtonSR
				.addActionListener(new DialogSQLSrcData_jButtonSR_actionAdapter(
						this));
		this.jButtonSL.setText("<");
		this.jButtonSL
				.addActionListener(new DialogSQLSrcData_jButtonSL_actionAdapter(
						this));
		this.jButtonCR.setText(">");
		this.jButtonCR
				.addActionListener(new DialogSQLSrcData_jButtonCR_actionAdapter(
						this));

		this.jLabelSR.setText("选中字段");
		this.jLabelCR.setText("计算列");

		this.jButtonOR.setText(">");
		this.jButtonOR
				.addActionListener(new DialogSQLSrcData_jButtonOR_actionAdapter(
						this));
		this.jButtonOL.setText("<");
		this.jButtonOL
				.addActionListener(new DialogSQLSrcData_jButtonOL_actionAdapter(
						this));
		this.jTextPaneSql
				.addKeyListener(new DialogSQLSrcData_jTextPaneSql_keyAdapter(
						this));
		this.jLabelOR.setText("排序字段[双击改变升降序]");
		this.jComboCL.addItemListener(this.tableChangedListener);

		this.jComboOL.addItemListener(this.tableChangedListener);

		this.jPanelTable.add(this.jLabelFL,
				GM.getGBC(1, 1, false, false, 0));
		this.jPanelTable.add(this.jLabelFR,
				GM.getGBC(1, 3, false, false, 0));
		this.jPanelTable
				.add(this.jScrollPaneFL, GM.getGBC(2, 1, true, true, 0));

		this.jPanelTable.add(buildButtonPanel(this.jButtonFL, this.jButtonFR,
				null), GM.getGBC(2, 2, false, true, 0));

		this.jPanelTable.add(this.jScrollPaneFR,
				GM.getGBC(2, 3, true, true, 0));

		// Dragging is enabled on these five lists; the drop overrides in the constructor decide
		// what a drop does.
		this.jListExFL.setDragEnabled(true);
		this.jListExFR.setDragEnabled(true);
		this.jListExSL.setDragEnabled(true);
		this.jListExSR.setDragEnabled(true);
		this.jListExOL.setDragEnabled(true);

		this.jScrollPaneFL.getViewport().add(this.jListExFL, null);
		this.jScrollPaneFR.getViewport().add(this.jListExFR, null);
		this.jTabbedPaneSql.add(this.jPanelSelect, "数据字段");
		getContentPane().add(this.jTabbedPaneSql, "Center");

		this.jPanelSelect.add(this.jComboSL, GM.getGBC(1, 1, false,
				false, 0));
		this.jPanelSelect.add(this.jLabelSR, GM.getGBC(1, 3, false,
				false, 0));

		this.jPanelSelect.add(this.jScrollPaneSL, GM.getGBC(2, 1, true,
				true, 0));

		this.jPanelSelect.add(buildButtonPanel(this.jButtonSL, this.jButtonSR,
				null), GM.getGBC(2, 2, false, true, 0));

		this.jPanelSelect.add(this.jScrollPaneSR, GM.getGBC(2, 3, true,
				true, 0));
		this.jTabbedPaneSql.add(this.jPanelCompute, "计算列");
		this.jScrollPaneSR.getViewport().add(this.jListExSR, null);
		this.jScrollPaneSL.getViewport().add(this.jListExSL, null);
		this.jPanelCompute.add(this.jComboCL, GM.getGBC(1, 1, false,
				false, 0));
		this.jPanelCompute.add(this.jLabelCR, GM.getGBC(1, 3, false,
				false, 0));

		this.jPanelCompute.add(this.jScrollPaneCL, GM.getGBC(2, 1, true,
				true, 0));

		this.jPanelCompute.add(buildButtonPanel(this.jButtonCR, null, null), GM
				.getGBC(2, 2, false, true, 0));

		this.jPanelCompute.add(this.jScrollPaneCR, GM.getGBC(2, 3, true,
				true, 0));
		this.jTabbedPaneSql.add(this.jPanelWhere, "检索条件");
		this.jScrollPaneCR.getViewport().add(this.jTextPaneCR, null);
		this.jScrollPaneCL.getViewport().add(this.jListExCL, null);
		this.jTabbedPaneSql.add(this.jPanelSort, "排序");
		this.jPanelSort.add(this.jComboOL, GM.getGBC(1, 1, false, false,
				0));
		this.jPanelSort.add(this.jLabelOR, GM.getGBC(1, 3, false, false,
				0));

		this.jPanelSort.add(this.jScrollPaneOL, GM.getGBC(2, 1, true, true,
				0));

		this.jPanelSort.add(buildButtonPanel(this.jButtonOL, this.jButtonOR,
				null), GM.getGBC(2, 2, false, true, 0));

		this.jPanelSort.add(this.jScrollPaneOR, GM.getGBC(2, 3, true, true,
				0));
		this.jTabbedPaneSql.add(this.jPanelSql, "语法");
		this.jPanelSql.add(this.jScrollPaneSql, "Center");
		this.jScrollPaneSql.getViewport().add(this.jTextPaneSql, null);
		this.jScrollPaneOR.getViewport().add(this.jListExOR, null);
		this.jScrollPaneOL.getViewport().add(this.jListExOL, null);
		this.jScrollPaneWR.getViewport().add(this.jTextPaneWR, null);
		getContentPane().add(this.jPanel1, "East");
		this.jPanel1.add(this.jBOK, null);
		this.jPanel1.add(this.jBCancel, null);
		this.jPanel1.add(this.jLabel1, null);
		getContentPane().add(this.jPanel2, "South");
		this.jPanel2.add(this.jLBSchema, null);
		this.jPanel2.add(this.jCBSchema, null);

		this.jPanelWhere.add(this.jComboWL, GM.getGBC(1, 1, false, false,
				0));
		this.jPanelWhere.add(this.jLabelWR, GM.getGBC(1, 3, false, false,
				0));

		this.jPanelWhere.add(this.jScrollPaneWL, GM.getGBC(2, 1, true, true,
				0));

		this.jPanelWhere.add(buildButtonPanel(this.jButtonWAnd,
				this.jButtonWOr, this.jButtonWR), GM
				.getGBC(2, 2, false, true, 0));

		this.jPanelWhere.add(this.jScrollPaneWR, GM.getGBC(2, 3, true, true,
				0));

		this.jScrollPaneWL.getViewport().add(this.jListExWL, null);

		this.jScrollPaneWL.setVisible(true);

		// The move buttons act on several items at once.
		int selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
		this.jListExFL.setSelectionMode(selectionMode);
		this.jListExSL.setSelectionMode(selectionMode);
		this.jListExSR.setSelectionMode(selectionMode);
		this.jListExCL.setSelectionMode(selectionMode);
		this.jListExOL.setSelectionMode(selectionMode);
		this.jListExOR.setSelectionMode(selectionMode);

		// Added after the tabs exist, so adding the tabs does not reach TabChangeListener.
		this.jTabbedPaneSql.addChangeListener(new TabChangeListener());
		this.jListExFL.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2)
					DialogSQLSrcData.this.jButtonFR_actionPerformed(null);
			}
		});
		this.jListExFR.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2)
					DialogSQLSrcData.this.jButtonFL_actionPerformed(null);
			}
		});
		this.jListExWL.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2)
					DialogSQLSrcData.this.jButtonWR_actionPerformed(null);
			}
		});
		this.jListExSL.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2)
					DialogSQLSrcData.this.jButtonSR_actionPerformed(null);
			}
		});
		this.jListExSR.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2)
					DialogSQLSrcData.this.jButtonSL_actionPerformed(null);
			}
		});
		this.jListExCL.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2)
					DialogSQLSrcData.this.jButtonCR_actionPerformed(null);
			}
		});
		this.jListExOL.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2)
					DialogSQLSrcData.this.jButtonOR_actionPerformed(null);
			}
		});
		// Double-clicking a sort item toggles its direction. "t.a ASC" becomes "t.a DESC", "t.a
		// DESC" becomes "t.a ASC", and an item with no direction gets " ASC".
		this.jListExOR.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2) {
					int index = DialogSQLSrcData.this.jListExOR
							.getSelectedIndex();
					if (index < 0) {
						return;
					}
					// Only the first two whitespace-separated tokens are kept, so the column part
					// must not contain spaces.
					String direction = "";
					String item = DialogSQLSrcData.this.jListExOR.data
							.getElementAt(index).toString();
					StringTokenizer st = new StringTokenizer(item);
					if (st.hasMoreTokens()) {
						item = st.nextToken();
					}

					if (st.hasMoreTokens()) {
						direction = st.nextToken();
					}

					if (direction.equalsIgnoreCase("ASC")) {
						item = item + " DESC";
					} else {
						item = item + " ASC";
					}
					DialogSQLSrcData.this.jListExOR.data.set(index, item);
				}
			}
		});
		// The tables tab is shown first, matching the initial oldIndex of 0 in TabChangeListener.
		this.jTabbedPaneSql.setSelectedComponent(this.jPanelTable);
		setModal(true);
	}

	/**
	 * Because the dialog is modal, show blocks until it is disposed, and only then does the
	 * process exit.
	 */
	public static void main(String[] args) {
		new DialogSQLSrcData().show();
		System.exit(0);
	}

	void messageBox(String text) {
		JOptionPane.showMessageDialog(this, text,
				messages.getMessage("dialogsqlsrcdata.prompt"), JOptionPane.WARNING_MESSAGE);
	}

	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		// Closing this way saves the window size and disposes the dialog,
		// but leaves m_option unchanged.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			GM.setWindowDimension(this);
			dispose();
		}
	}

	/**
	 * When getTableNames returns null, the previous table list stays in place.
	 */
	private void reloadTables() {
		String realSchema = getSelectedSchema();
		Vector v = getTableNames(realSchema);
		if (v != null) {
			jListExFL.x_setData(v, v);
			jListExFL.x_sort(true, true);
		}
	}

	/**
	 * Tab titles are set by position, so they depend on the order in which jbInit adds the tabs.
	 */
	private void setTexts() {
		setTitle(messages.getMessage("dialogsqlsrcdata.title"));
		this.jBOK.setText(messages.getMessage("button.ok"));
		this.jBCancel.setText(messages.getMessage("button.cancel"));
		this.jLabelWR.setText(messages.getMessage("dialogsqlsrcdata.where"));
		this.jLBSchema.setText(messages.getMessage("dialogsqlsrcdata.schema"));
		this.jLabelFL.setText(messages.getMessage("dialogsqlsrcdata.availabletable"));

		this.jLabelFR.setText(messages
				.getMessage("dialogsqlsrcdata.selecttable"));
		this.jLabelSR.setText(messages
				.getMessage("dialogsqlsrcdata.selectfield"));
		this.jLabelCR.setText(messages.getMessage("dialogsqlsrcdata.alias"));

		this.jLabelOR.setText(messages.getMessage("dialogsqlsrcdata.sortcol"));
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
	 * Copies the selected items of source to a JListEx target, skipping items already present, or
	 * appends them to a JTextPane target. A non-null currentTable prefixes each item as
	 * table.column. For table "emp" and items "id" and "name", a text target gains " emp.id
	 * emp.name ".
	 */
	private void moveItems(String currentTable, JListEx source, Object target) {
		Object[] items = source.x_getSelectedValues();
		if ((target instanceof JListEx)) {
			JListEx tarList = (JListEx) target;
			for (int i = 0; i < items.length; i++) {
				if (currentTable == null) {
					if (!tarList.data.contains(items[i]))
						tarList.data.addElement(items[i]);
				} else {
					if (!tarList.data.contains(currentTable + '.'
							+ items[i]))
						tarList.data.addElement(currentTable + '.'
								+ items[i]);
				}
			}
		} else {
			// Any target that is not a JListEx is treated as a JTextPane.
			JTextPane text = (JTextPane) target;
			String str = text.getText();
			String buf = new String();
			for (int i = 0; i < items.length; i++) {
				if (currentTable == null)
					buf = buf + " " + items[i].toString() + " ";
				else
					buf = buf + " " + currentTable + '.'
							+ items[i].toString() + " ";
			}
			// With nothing selected the text is left as it was.
			if (buf.length() == 0)
				return;
			text.setText(str + buf);
		}
	}

	/**
	 * Adds each selected column as "table.column ASC" unless that column is already in the sort
	 * list in either direction. With "emp.id DESC" present, selecting "id" from "emp" adds
	 * nothing.
	 */
	private void addOrderItems(String table, JListEx source, JListEx target) {
		Object[] tables = source.x_getSelectedValues();
		for (int i = 0; i < tables.length; i++) {
			String tmpSA = table + '.' + tables[i].toString() + " ASC";
			String tmpSD = table + '.' + tables[i].toString() + " DESC";
			if ((!target.data.contains(tmpSA))
					&& (!target.data.contains(tmpSD)))
				target.data.addElement(tmpSA);
		}
	}

	/**
	 * Fills the tables, fields, compute, where and sort tabs from the SQL text, reading clauses 1,
	 * 0, 2 and 5; always returns 1.
	 */
	private int parseSql() throws Exception {
		String tmpSql = null;
		String buff = null;
		Vector colOne = new Vector();
		Vector colTwo = new Vector();

		tmpSql = this.jTextPaneSql.getText();

		if (tmpSql == null) {
			this.jTextPaneCR.setText("");
			this.jListExFR.data.removeAllElements();
			this.fromClause = null;

			this.jTextPaneWR.setText(null);
			this.jListExOR.data.removeAllElements();
		}

		// The FROM clause also drives the table combos and column lists through loadFromTables.
		this.fromClause = SQLParser.getClause(tmpSql, 1);
		this.jListExFR.setListData(this.fromClause);

		loadFromTables(this.fromClause);

		// Selecting index 0 can fire TableChanged and reload the columns of the first table.
		if (this.jComboSL.getItemCount() != 0) {
			this.jComboSL.setSelectedIndex(0);
			this.jComboCL.setSelectedIndex(0);
			this.jComboOL.setSelectedIndex(0);
		}

		buff = SQLParser.getClause(tmpSql, 0);
		if (StringUtils.isValidString(buff)) {
			ArgumentTokenizer at = new ArgumentTokenizer(buff);
			while (at.hasMoreTokens()) {
				buff = at.nextToken();
				// "*" is treated as an expression by isExpression but is kept out of the computed
				// text as well, so a plain "SELECT *" leaves both lists empty.
				if (!isExpression(buff)) {
					colOne.add(buff);
				} else if (!buff.equalsIgnoreCase("*")) {
					colTwo.add(buff);
				}
			}
			this.jListExSR.setListData(colOne);
			// Vector.toString gives "[a+1, b]", and stripping the brackets leaves "a+1, b"; an
			// empty vector gives "[]" and so an empty text.
			buff = colTwo.toString();
			this.jTextPaneCR.setText(buff.substring(1, buff.length() - 1));
		}

		buff = SQLParser.getClause(tmpSql, 2);

		this.jTextPaneWR.setText(buff);

		buff = SQLParser.getClause(tmpSql, 5);
		this.jListExOR.setListData(buff);

		return 1;
	}

	/**
	 * Replaces the shared column data with the columns of tableName in the selected schema. If the
	 * lookup returns null the column lists stay empty.
	 */
	private void fillColumns(String tableName) throws Exception {
		this.listData.removeAllElements();
		this.listModel.removeAllElements();
		Vector v = getColumnNames(getSelectedSchema(), tableName);
		if (v == null)
			return;
		this.listData.addAll(v);
		for (int k = 0; k < v.size(); k++) {
			this.listModel.addElement(v.get(k));
		}

		// Only the field-tab list is sorted here.
		this.jListExSL.x_sort(true, true);
	}

	/**
	 * Splits the comma-separated table list into the shared combo data and loads the columns of
	 * the first table. A null list empties the combos and leaves the column lists unchanged.
	 */
	private void loadFromTables(String tables) throws Exception {
		this.comboData.removeAllElements();
		this.comboModel.removeAllElements();

		if (tables == null)
			return;

		Vector v = new Section(tables, ',', false, false).sections;
		this.comboData.addAll(v);
		for (int k = 0; k < v.size(); k++) {
			this.comboModel.addElement(v.get(k).toString());

		}

		// The combos start on the first table, so its columns are loaded to match.
		if (this.comboData.size() > 0)
			refreshColumns((String) this.comboData.get(0));
	}

	/**
	 * Reloads the shared column lists when a table combo changes its selection, showing any error
	 * instead of throwing it.
	 */
	class TableChanged implements ItemListener {
		private DialogSQLSrcData dialog;

		public TableChanged(DialogSQLSrcData executor) {
			this.dialog = null;
			this.dialog = executor;
		}

		public void itemStateChanged(ItemEvent event) {
			int state = event.getStateChange();

			// The DESELECTED event for the previous item is ignored, so
			// columns load once per change.
			if ((state != ItemEvent.SELECTED) || (this.dialog == null))
				return;
			// The event source is cast to JComboBoxEx, so this listener suits only those combos.
			JComboBoxEx jcb = (JComboBoxEx) event.getSource();
			try {
				this.dialog.refreshColumns((String) jcb
						.x_getSelectedItem());
			} catch (Exception x) {
				GM.showException(x);
			}
		}
	}

	/**
	 * Acts on the tab being left, not the one being entered; oldIndex tracks which tab was shown
	 * before.
	 */
	class TabChangeListener implements ChangeListener {
		int oldIndex;

		TabChangeListener() {
			this.oldIndex = 0;
		}

		public void stateChanged(ChangeEvent e) {
			switch (this.oldIndex) {
			// Leaving the tables tab rebuilds the table combos and column lists from the
			// selected-tables list.
			case 0:
				String tmpSql = DialogSQLSrcData.this.jTextPaneSql
						.getText();
				SQLParser.getClause(tmpSql, 1);
				DialogSQLSrcData.this.fromClause = DialogSQLSrcData.this.jListExFR
						.totalItems();
				try {
					DialogSQLSrcData.this.loadFromTables(DialogSQLSrcData.this.fromClause);
				} catch (Exception x) {
					GM.showException(x);
				}
				break;
			// Leaving the SQL tab reparses the text into the other tabs only if a key was pressed
			// since the last parse.
			case 5:
				if (DialogSQLSrcData.this.sqlModified) {
					DialogSQLSrcData.this.sqlModified = false;
					try {
						DialogSQLSrcData.this.parseSql();
					} catch (Exception x) {
						GM.showException(x);
					}
				}
				break;

			// Leaving the fields, compute, where or sort tab writes its edits into the SQL text.
			default:
				DialogSQLSrcData.this.generateSql(this.oldIndex);
			}

			// Read after handling, so the next change knows which tab was just shown.
			this.oldIndex = DialogSQLSrcData.this.jTabbedPaneSql
					.getSelectedIndex();
		}
	}
}
