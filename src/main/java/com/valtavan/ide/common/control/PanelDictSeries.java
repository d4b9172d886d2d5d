/*
 * A Swing panel for building a DictSeriesConfig. The user moves data descriptions into a select
 * list, giving each an alias and an aggregate function, then adds where and having conditions,
 * group fields, sort fields with a direction, and a left-join base; the syntax tab shows the SQL
 * the config produces. Candidate descriptions come from every dictionary in the SpaceManager at
 * construction, and the chosen selects feed the sort candidates, the where and having columns and
 * the left-join combo through refreshSelectDisplay. Each list keeps display strings and maps them
 * back to their Select or Orderby objects through x_getCodeItem, so edits change those objects in
 * place and then rewrite the display text. The settingData flag is raised around programmatic list
 * changes so the selection listeners do not re-enter, and subclasses supply dataChanged, which
 * runs before each SQL rebuild.
 */
package com.valtavan.ide.common.control;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.app.common.Section;
import com.valtavan.cellset.series.DictSeriesConfig;
import com.valtavan.cellset.series.DictSeriesConfig.Orderby;
import com.valtavan.cellset.series.DictSeriesConfig.Select;
import com.valtavan.common.DBConfig;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Description;
import com.valtavan.dm.Dictionary;
import com.valtavan.dm.Session;
import com.valtavan.dm.Space;
import com.valtavan.dm.SpaceManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JListEx;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class PanelDictSeries extends JPanel {
	/**
	 * Labels for the aggregate function codes 0 to 5 and the sort-direction suffixes; initData and
	 * funcName must keep the same code-to-label order.
	 */
	private final String NONE = "无";
	private final String COUNT = "计数";
	private final String SUM = "求和";
	private final String MAX = "最大";
	private final String MIN = "最小";
	private final String AVG = "平均";
	private final String ASC_SUFFIX = "(升序)";
	private final String DESC_SUFFIX = "(降序)";
	
	/**
	 * The syntax panel is the seventh tab added in initComponents, so its index is 6; reordering
	 * or inserting tabs there must update this value, or the SQL stops refreshing on tab change.
	 */
	private final byte syntaxTabIndex = 6;
	
	BorderLayout mainLayout = new BorderLayout();
	JTabbedPane tabs = new JTabbedPane();
	JPanel descPanel = new JPanel();
	GridBagLayout descLayout = new GridBagLayout();
	JLabel optionalDescLabel = new JLabel();
	JLabel selectedDescLabel = new JLabel();
	JScrollPane optionalDescScroll = new JScrollPane();
	JListEx optionalDescList = new JListEx();
	JScrollPane selectScroll = new JScrollPane();
	JListEx selectList = new JListEx();
	JPanel selectArrowPanel = new JPanel();
	VerticalFlowLayout selectArrowLayout = new VerticalFlowLayout();
	JButton selectRemoveButton = new JButton();
	JButton selectAddButton = new JButton();
	JPanel selectEditPanel = new JPanel();
	GridBagLayout selectEditLayout = new GridBagLayout();
	JLabel aliasLabel = new JLabel();
	JTextField aliasField = new JTextField();
	JLabel funcLabel = new JLabel();
	JComboBoxEx funcCombo = new JComboBoxEx();
	JPanel selectPanel = new JPanel();
	BorderLayout selectPanelLayout = new BorderLayout();
	PanelEditWhere whereEditor = new PanelEditWhere();
	JPanel sortPanel = new JPanel();
	JPanel groupPanel = new JPanel();
	JPanel syntaxPanel = new JPanel();
	GridBagLayout sortLayout = new GridBagLayout();
	JLabel sortTitleLabel = new JLabel("数据描述");
	JScrollPane sortCandidateScroll = new JScrollPane();
	JListEx sortCandidateList = new JListEx();
	JPanel sortArrowPanel = new JPanel();
	JButton orderbyRemoveButton = new JButton();
	JButton orderbyAddButton = new JButton();
	VerticalFlowLayout sortArrowLayout = new VerticalFlowLayout();
	JPanel orderbyPanel = new JPanel();
	BorderLayout orderbyPanelLayout = new BorderLayout();
	JScrollPane orderbyScroll = new JScrollPane();
	JListEx orderbyList = new JListEx();
	JPanel ascDescPanel = new JPanel();
	JLabel sortFieldLabel = new JLabel();
	BorderLayout syntaxLayout = new BorderLayout();
	JScrollPane syntaxScroll = new JScrollPane();
	JTextArea sqlArea = new JTextArea();
	JLabel groupTitleLabel = new JLabel("数据描述");
	JLabel groupFieldLabel = new JLabel();
	GridBagLayout groupLayout = new GridBagLayout();
	JScrollPane groupCandidateScroll = new JScrollPane();
	JListEx groupCandidateList = new JListEx();
	JPanel groupArrowPanel = new JPanel();
	VerticalFlowLayout groupArrowLayout = new VerticalFlowLayout();
	JButton groupRemoveButton = new JButton();
	JButton groupAddButton = new JButton();
	JScrollPane groupScroll = new JScrollPane();
	JListEx groupList = new JListEx();
	PanelEditWhere havingEditor = new PanelEditWhere();
	JRadioButton ascRadio = new JRadioButton();
	JRadioButton descRadio = new JRadioButton();
	GridLayout ascDescLayout = new GridLayout();
	ButtonGroup sortButtonGroup = new ButtonGroup();
	JPanel leftPanel = new JPanel();
	VerticalFlowLayout leftLayout = new VerticalFlowLayout();
	JLabel leftLabel = new JLabel();
	JComboBoxEx leftCombo = new JComboBoxEx();
	
	// Suppresses selection handling while the lists are updated programmatically
	private boolean settingData = false;
	/**
	 * May be null; initData and refreshSelectDisplay then return before touching the description
	 * lists or the left-join combo.
	 */
	private com.valtavan.dm.SpaceManager spaceManager = null;

	/**
	 * Builds layout and listeners first, then loads the function choices and candidate
	 * descriptions into the already-built components.
	 */
	public PanelDictSeries(com.valtavan.dm.SpaceManager spaceManager) {
		this.spaceManager = spaceManager;
		initComponents();
		initData();
	}
	
	/**
	 * Rebuilds the select array from the list's display strings, so it follows the order shown on
	 * screen; an empty list gives null rather than an empty array.
	 */
	private Select[] getSelects() {
		int count;
		if ((count = selectList.data.size()) == 0) {
			return null;
		}
		Select[] selects = new Select[count];
		for (int i = 0; i < count; i++) {
			selects[i] = (Select) selectList
					.x_getCodeItem((String) selectList.data.get(i));
		}
		return selects;
	}
	
	/**
	 * Maps an aggregate code to its label: 1 COUNT, 2 SUM, 3 MAX, 4 MIN, 5 AVG; 0 or any other
	 * code gives an empty string, meaning no function.
	 */
	private String funcName(byte func) {
		String s = "";
		switch (func) {
		case 1:
			s = COUNT;
			break;
		case 2:
			s = SUM;
			break;
		case 3:
			s = MAX;
			break;
		case 4:
			s = MIN;
			break;
		case 5:
			s = AVG;
		}
		return s;
	}
	
	/**
	 * Display text for a sort entry is the alias plus a direction suffix, e.g. alias "price" with
	 * asc false gives "price" followed by DESC_SUFFIX.
	 */
	private String orderbyText(Orderby orderby) {
		return new StringBuffer(String.valueOf(orderby.alias)).append(
				(orderby.asc) ? ASC_SUFFIX : DESC_SUFFIX).toString();
	}
	
	/**
	 * With a function the text is descName followed by the function label in parentheses, e.g.
	 * descName "amount" with func 2 gives "amount(" + SUM + ")"; with func 0 it is just descName.
	 */
	private String selectText(Select selectItem) {
		String s = "";
		if (StringUtils.isValidString(s = funcName(selectItem.func))) {
			return new StringBuffer(String.valueOf(selectItem.descName))
					.append("(").append(funcName(selectItem.func)).append(")")
					.toString();
		} else {
			return selectItem.descName;
		}
	}
	
	/**
	 * A null config leaves the SQL text untouched.
	 */
	private void updateSql(DictSeriesConfig ds) {
		if (ds == null) {
			return;
		}
		// Clears the old SQL first so that, when the check below returns early, no stale statement
		// remains visible.
		sqlArea.setText(null);
		// SQL is only produced when GV.dsActive exists and its DB info is a DBConfig, because
		// toSQL needs that config.
		if (GV.dsActive == null || !(GV.dsActive.getDBInfo() instanceof DBConfig)) {
			return;
		}
		
		// A fresh Session carrying this panel's SpaceManager is handed to toSQL for each rebuild.
		Session sess = new Session();
		sess.setSpaceManager(this.spaceManager);
		String sql = ds.toSQL((DBConfig) GV.dsActive.getDBInfo(), sess);
		sqlArea.setText(sql);
	}
	
	/**
	 * A left-button double click on a candidate description acts like the add button.
	 */
	void onDescListMouseClicked(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		if (e.getClickCount() == 2) {
			addSelectedDescriptions(null);
		}
	}
	
	/**
	 * Appends each selected candidate description as a Select whose alias is the description name
	 * and func is 0, skipping names already in the select list.
	 */
	void addSelectedDescriptions(ActionEvent e) {
		if (optionalDescList.isSelectionEmpty()) {
			return;
		}
		// Raised so the selection changes made below do not trigger onSelectListChanged; the
		// editor is refreshed explicitly instead.
		settingData = true;
		int[] indices = optionalDescList.getSelectedIndices();
		Description desc;
		Select selectItem;
		// Snapshot of the existing select texts, used to skip duplicates by description name.
		Section selects = new Section(selectList.totalItems());
		for (int i = 0; i < indices.length; i++) {
			desc = (Description) optionalDescList
					.x_getCodeItem((String) optionalDescList.data
							.get(indices[i]));
			if (selects == null || !selects.containsSection(desc.getName())) {
				selectItem = new Select();
				selectItem.descName = desc.getName();
				selectItem.alias = desc.getName();
				selectItem.func = 0;
				selectList.x_addElement(selectItem, desc.getName());
			}
		}
		// Selects the newly added last item, loads it into the alias editor, then rebuilds the
		// columns that depend on the select list.
		this.selectLastSelectItem();
		this.refreshSelectDisplay();
		settingData = false;
	}
	
	/**
	 * Each key release copies the alias field into the selected Select and replaces that row's
	 * display text with the alias itself.
	 */
	void onAliasKeyReleased(KeyEvent e) {
		Select select;
		if ((select = this.getSelectedSelect()) == null) {
			return;
		}
		settingData = true;
		select.alias = aliasField.getText();
		int index = selectList.getSelectedIndex();
		selectList.x_setElementAt(index, select, aliasField.getText());
		settingData = false;
	}
	
	/**
	 * Switching to the syntax tab regenerates the SQL from the current panel state.
	 */
	void onTabChanged(ChangeEvent e) {
		int selectedIndex;
		if ((selectedIndex = tabs.getSelectedIndex()) == this.syntaxTabIndex) {
			refreshSql();
		}
	}
	
	/**
	 * Ignored while settingData is raised, so programmatic list changes do not overwrite the
	 * editor mid-update.
	 */
	void onSelectListChanged(ListSelectionEvent e) {
		if (settingData) {
			return;
		}
		refreshSelectEditor();
	}
	
	/**
	 * The alias and function editors are enabled only while a select item is selected.
	 */
	private void setSelectEditEnabled(boolean enabled) {
		aliasField.setEnabled(enabled);
		funcCombo.setEnabled(enabled);
		aliasLabel.setEnabled(enabled);
		funcLabel.setEnabled(enabled);
	}
	
	/**
	 * Returns null when no sort entry is selected.
	 */
	private Orderby getSelectedOrderby() {
		int index;
		if ((index = orderbyList.getSelectedIndex()) < 0) {
			return null;
		}
		return (Orderby) orderbyList.x_getCodeItem((String) orderbyList.data
				.get(index));
	}
	
	void onLeftComboChanged(ActionEvent e) {
	}
	
	/**
	 * Shared by both radio buttons; it reads ascRadio, which reflects the direction whichever
	 * button fired because both share one ButtonGroup.
	 */
	private void applyAscending() {
		Orderby orderby;
		if ((orderby = getSelectedOrderby()) == null) {
			return;
		}
		settingData = true;
		// Writes the direction into the selected Orderby and replaces its row text so the suffix
		// matches.
		orderby.asc = ascRadio.isSelected();
		int index = orderbyList.getSelectedIndex();
		String text = orderbyText(orderby);
		orderbyList.x_setElementAt(index, orderby, text);
		settingData = false;
	}
	
	/**
	 * Fills the function combo with codes 0 to 5 paired with their labels, then gathers candidate
	 * descriptions from every space's dictionary.
	 */
	private void initData() {
		Vector codes = new Vector();
		Vector items = new Vector();
		codes.add(new Byte((byte) 0));
		codes.add(new Byte((byte) 1));
		codes.add(new Byte((byte) 2));
		codes.add(new Byte((byte) 3));
		codes.add(new Byte((byte) 4));
		codes.add(new Byte((byte) 5));
		items.add(NONE);
		items.add(COUNT);
		items.add(SUM);
		items.add(MAX);
		items.add(MIN);
		items.add(AVG);
		funcCombo.x_setData(codes, items);
		this.setSelectEditEnabled(false);
		sqlArea.setLineWrap(true);

		// With no SpaceManager or no spaces, the candidate and group lists stay empty.
		if (spaceManager == null) {
			return;
		}
		int size = spaceManager.count();
		if (size == 0) {
			return;
		}
		codes.clear();
		items.clear();
		String[] tables = new String[size];
		for (int i = 0; i < size; i++) {
			Space space = spaceManager.get(i);
			Dictionary dict = space.getDictionary();
			if (dict == null) {
				continue;
			}
			int n = dict.count();
			for (int t = 0; t < n; t++) {
				Description desc = dict.get(t);
				// Descriptions are de-duplicated by name across spaces; the first space holding a
				// name supplies the Description object.
				if (!items.contains(desc.getName())) {
					codes.add(desc);
					items.add(desc.getName());
				}
			}
		}
		// The same codes and names feed both the select candidates and the group candidates.
		optionalDescList.x_setData(codes, items);
		groupCandidateList.x_setData(codes, items);
		whereEditor.setColumns(tables);
	}
	
	/**
	 * Creates labels, attaches every event handler and lays out the seven tabs: descriptions,
	 * where, group, sort, having, left join and syntax.
	 */
	void initComponents() {
		this.setLayout(mainLayout);
		descPanel.setLayout(descLayout);
		optionalDescLabel.setText("可选描述");
		selectedDescLabel.setText("选中描述");
		selectArrowPanel.setLayout(selectArrowLayout);
		selectRemoveButton.setText("<");
		selectRemoveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeSelects(e);
			}
		});
		selectAddButton.setText(">");
		selectAddButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addSelectedDescriptions(e);
			}
		});
		selectEditPanel.setLayout(selectEditLayout);
		aliasLabel.setText("别名");
		funcLabel.setText("汇总函数");
		selectPanel.setLayout(selectPanelLayout);
		sortPanel.setLayout(sortLayout);
		orderbyRemoveButton.setText("<");
		orderbyRemoveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeOrderbys(e);
			}
		});
		orderbyAddButton.setText(">");
		orderbyAddButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addOrderbys(e);
			}
		});
		sortArrowPanel.setLayout(sortArrowLayout);
		sortArrowLayout.setAlignment(1);
		sortArrowLayout.setHgap(0);
		selectArrowLayout.setAlignment(1);
		selectArrowLayout.setHgap(0);
		orderbyPanel.setLayout(orderbyPanelLayout);
		ascDescPanel.setLayout(ascDescLayout);
		sortFieldLabel.setText("排序字段");
		syntaxPanel.setLayout(syntaxLayout);
		groupFieldLabel.setText("分组字段");
		groupPanel.setLayout(groupLayout);
		groupArrowPanel.setLayout(groupArrowLayout);
		groupArrowLayout.setAlignment(1);
		groupArrowLayout.setHgap(0);
		groupRemoveButton.setText("<");
		groupRemoveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeGroupFields(e);
			}
		});
		groupAddButton.setText(">");
		groupAddButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addGroupFields(e);
			}
		});
		// Selection changes in the select list reload the alias and function editor unless
		// settingData is raised.
		selectList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				onSelectListChanged(e);
			}
		});
		
		optionalDescList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				onDescListMouseClicked(e);
			}
		});
		aliasField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				onAliasKeyReleased(e);
			}
		});
		funcCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applySelectFunc(e);
			}
		});
		groupCandidateList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				onGroupCandidateMouseClicked(e);
			}
		});
		groupList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				onGroupListMouseClicked(e);
			}
		});
		sortCandidateList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				onSortCandidateMouseClicked(e);
			}
		});
		orderbyList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				onOrderbyListChanged(e);
			}
		});
		ascRadio.setText("升序");
		ascRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onAscendingChanged(e);
			}
		});
		descRadio.setText("降序");
		descRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onDescendingChanged(e);
			}
		});
		leftPanel.setLayout(leftLayout);
		leftLabel.setText("左连接的基准表");
		leftCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onLeftComboChanged(e);
			}
		});
		// Tab changes drive SQL regeneration through onTabChanged.
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				onTabChanged(e);
			}
		});
		ascDescPanel.add(ascRadio, null);
		ascDescPanel.add(descRadio, null);
		sortArrowPanel.add(orderbyAddButton, null);
		this.add(tabs, BorderLayout.CENTER);
		// The order of these adds fixes the tab indices, and syntaxTabIndex relies on the syntax
		// tab being added last.
		tabs.add(descPanel, "数据描述");
		tabs.add(whereEditor, "检索条件");
		tabs.add(groupPanel, "分组");
		tabs.add(sortPanel, "排序");
		tabs.add(havingEditor, "Having");
		tabs.add(leftPanel, "LEFT");
		tabs.add(syntaxPanel, "语法");
		syntaxPanel.add(syntaxScroll, BorderLayout.CENTER);
		syntaxScroll.getViewport().add(sqlArea, null);
		descPanel.add(optionalDescLabel, GM.getGBC(1, 1));
		descPanel.add(selectedDescLabel, GM.getGBC(1, 3));
		descPanel.add(optionalDescScroll, GM.getGBC(2, 1, true, true));
		optionalDescScroll.getViewport().add(optionalDescList, null);
		descPanel.add(selectArrowPanel, GM.getGBC(2, 2, false, true));
		selectArrowPanel.add(selectAddButton, null);
		selectArrowPanel.add(selectRemoveButton, null);
		selectEditPanel.add(aliasLabel, GM.getGBC(1, 1));
		selectEditPanel.add(aliasField, GM.getGBC(1, 2, true));
		selectEditPanel.add(funcLabel, GM.getGBC(2, 1));
		selectEditPanel.add(funcCombo, GM.getGBC(2, 2, true));
		sortPanel.add(sortTitleLabel, GM.getGBC(1, 1));
		descPanel.add(selectPanel, GM.getGBC(2, 3, true, true));
		selectPanel.add(selectScroll, BorderLayout.CENTER);
		selectPanel.add(selectEditPanel, BorderLayout.SOUTH);
		selectScroll.getViewport().add(selectList, null);
		groupPanel.add(groupTitleLabel, GM.getGBC(1, 1));
		sortPanel.add(sortCandidateScroll, GM.getGBC(2, 1, true, true));
		sortCandidateScroll.getViewport().add(sortCandidateList, null);
		sortPanel.add(sortArrowPanel, GM.getGBC(2, 2, false, true));
		sortArrowPanel.add(orderbyRemoveButton, null);
		sortPanel.add(orderbyPanel, GM.getGBC(2, 3, true, true));
		orderbyPanel.add(orderbyScroll, BorderLayout.CENTER);
		orderbyScroll.getViewport().add(orderbyList, null);
		orderbyPanel.add(ascDescPanel, BorderLayout.SOUTH);
		GridBagConstraints gbc;
		(gbc = GM.getGBC(2, 1, true)).gridwidth = 2;
		sortPanel.add(sortFieldLabel, GM.getGBC(1, 3));
		groupPanel.add(groupFieldLabel, GM.getGBC(1, 3));
		groupPanel.add(groupCandidateScroll, GM.getGBC(2, 1, true, true));
		groupCandidateScroll.getViewport().add(groupCandidateList, null);
		groupPanel.add(groupArrowPanel, GM.getGBC(2, 2, false, true));
		groupArrowPanel.add(groupAddButton, null);
		groupArrowPanel.add(groupRemoveButton, null);
		groupPanel.add(groupScroll, GM.getGBC(2, 3, true, true));
		groupScroll.getViewport().add(groupList, null);
		sortButtonGroup.add(ascRadio);
		sortButtonGroup.add(descRadio);
		leftPanel.add(leftLabel, null);
		leftPanel.add(leftCombo, null);
	}
	
	/**
	 * Same as getSelects for sort entries: list order, with null when the list is empty.
	 */
	private Orderby[] getOrderbys() {
		int count;
		if ((count = orderbyList.data.size()) == 0) {
			return null;
		}
		Orderby[] orderbys = new Orderby[count];
		for (int i = 0; i < count; i++) {
			orderbys[i] = (Orderby) orderbyList
					.x_getCodeItem((String) orderbyList.data.get(i));
		}
		return orderbys;
	}
	
	/**
	 * Whether anything was selected is read before removal, because removal clears the selection.
	 */
	void removeSelects(ActionEvent e) {
		boolean reselected = !selectList.isSelectionEmpty();
		settingData = true;
		selectList.removeSelectedItems();
		// Only after an actual removal is the last remaining item selected and the dependent
		// columns rebuilt.
		if (reselected) {
			this.selectLastSelectItem();
			this.refreshSelectDisplay();
		}
		settingData = false;
	}
	
	/**
	 * A left-button double click on a group candidate adds it as a group field.
	 */
	void onGroupCandidateMouseClicked(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		if (e.getClickCount() == 2) {
			addGroupFields(null);
		}
	}
	
	/**
	 * Keeps the radio buttons in step with the chosen sort entry, skipped during programmatic
	 * updates.
	 */
	void onOrderbyListChanged(ListSelectionEvent e) {
		if (settingData) {
			return;
		}
		this.syncSortRadio();
	}
	
	/**
	 * Recomputes everything derived from the select list: sort candidates and where columns from
	 * description names, having columns from non-empty aliases, and the left-join choices.
	 */
	private void refreshSelectDisplay() {
		int count;
		String[] ss = new String[count = selectList.data.size()];
		
		Section selects = new Section();
		for (int i = 0; i < count; i++) {
			Select sel = (Select) selectList.x_getCodeItem((String) selectList.data
					.get(i));
			ss[i] = sel.descName;
			// Selects with an empty alias are left out of the having columns but still appear as
			// sort and where columns.
			if (StringUtils.isValidString(sel.alias))
				selects.addSection(sel.alias);
		}
		
		this.sortCandidateList.setListData(new Section(ss).toVector());
		this.whereEditor.setColumns(ss);
		this.havingEditor.setColumns(selects.toStringArray());
		
		if (this.spaceManager == null) {
			return;
		}
		int size = this.spaceManager.count();
		if (size == 0) {
			return;
		}
		// Lists each chosen description whose table columns number exactly two, once for every
		// space whose dictionary holds it under that name.
		Vector descs = new Vector();
		for (int i = 0; i < count; i++) {
			for (int j = 0; j < size; j++) {
				Space space = spaceManager.get(j);
				Dictionary dict = space.getDictionary();
				if (dict == null) continue;
				Description desc = dict.get(ss[i]);
				if (desc != null && desc.getTableCols() != null && desc.getTableCols().length == 2) {
					descs.add(ss[i]);
				}
			}
		}
		// A leading blank entry is added only when there is at least one choice.
		if (!descs.isEmpty()) {
			descs.insertElementAt(" ", 0);
		}
		this.leftCombo.setListData(descs);
	}
	
	/**
	 * Stores the chosen function code in the selected Select and rewrites its row text with the
	 * function label.
	 */
	void applySelectFunc(ActionEvent e) {
		Select selectItem;
		if ((selectItem = this.getSelectedSelect()) == null) {
			return;
		}
		settingData = true;
		selectItem.func = ((Byte) funcCombo.x_getSelectedItem()).byteValue();
		String text = selectText(selectItem);
		// The alias is replaced by the new text when it is empty, or when a function is chosen and
		// the alias still equals descName, since && binds tighter than ||; e.g. descName "price",
		// alias "price", func 3 gives alias "price(" + MAX + ")", while a custom alias is kept.
		if (!StringUtils.isValidString(aliasField.getText())
				|| selectItem.func != 0
				&& aliasField.getText().equals(selectItem.descName)) {
			aliasField.setText(text);
			selectItem.alias = text;
		}
		// The row's display text becomes the function text even when a custom alias is kept.
		int index = selectList.getSelectedIndex();
		selectList.x_setElementAt(index, selectItem, text);
		settingData = false;
	}
	
	/**
	 * A left-button double click on a group field removes it.
	 */
	void onGroupListMouseClicked(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		if (e.getClickCount() == 2) {
			removeGroupFields(null);
		}
	}
	
	/**
	 * Lets the subclass react through dataChanged first, then builds a config from the current
	 * state and shows its SQL.
	 */
	private void refreshSql() {
		dataChanged();
		DictSeriesConfig sds = this.getDictSeriesConfig();
		updateSql(sds);
	}
	
	/**
	 * Merges the selected candidates into the group list, skipping names already present, and
	 * writes the list back as one string.
	 */
	void addGroupFields(ActionEvent e) {
		if (groupCandidateList.isSelectionEmpty()) {
			return;
		}
		settingData = true;
		Section fields = new Section(groupCandidateList.getSelectedItems());
		Section groupbys;
		if ((groupbys = new Section(groupList.totalItems())) != null) {
			for (int i = 0; i < fields.size(); i++) {
				if (!groupbys.containsSection(fields.get(i))) {
					groupbys.addSection(fields.get(i));
				}
			}
		} else {
			groupbys = fields;
		}
		groupList.setListData(groupbys.toString());
		settingData = false;
	}
	
	/**
	 * A left-button double click on a sort candidate adds it as a sort entry.
	 */
	void onSortCandidateMouseClicked(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		if (e.getClickCount() == 2) {
			addOrderbys(null);
		}
	}
	
	/**
	 * Selects the last select item if there is one, then refreshes the editor explicitly because
	 * callers have settingData raised.
	 */
	private void selectLastSelectItem() {
		int count;
		if ((count = selectList.data.size()) > 0) {
			selectList.setSelectedIndex(count - 1);
		}
		refreshSelectEditor();
	}
	
	/**
	 * Removes the selected group fields; nothing else depends on the group list.
	 */
	void removeGroupFields(ActionEvent e) {
		settingData = true;
		groupList.removeSelectedItems();
		settingData = false;
	}
	
	/**
	 * Selects the last sort entry and syncs the radios, again explicitly because the listener is
	 * suppressed.
	 */
	private void selectLastOrderby() {
		int count;
		if ((count = orderbyList.data.size()) > 0) {
			orderbyList.setSelectedIndex(count - 1);
		}
		syncSortRadio();
	}
	
	/**
	 * Adds each selected sort candidate as a new Orderby, skipping aliases already in the sort
	 * list.
	 */
	void addOrderbys(ActionEvent e) {
		if (sortCandidateList.isSelectionEmpty()) {
			return;
		}
		settingData = true;
		Orderby orderby;
		Section newOrderbys = new Section();
		// Existing aliases are collected first so duplicates are detected by alias.
		Orderby[] existing = getOrderbys();
		for (int j = 0; existing != null && j < existing.length; j++) {
			newOrderbys.addSection(existing[j].alias);
		}
		Section sel = new Section(sortCandidateList.getSelectedItems());
		for (int i = 0; i < sel.size(); i++) {
			if (newOrderbys == null
					|| !newOrderbys.containsSection(sel.get(i))) {
				orderby = new Orderby();
				orderby.alias = sel.get(i);
				orderbyList.x_addElement(orderby, orderbyText(orderby));
			}
		}
		selectLastOrderby();
		settingData = false;
	}
	
	/**
	 * With nothing selected, the editor is blanked, reset to function 0 and disabled; otherwise it
	 * shows the item's alias and function.
	 */
	private void refreshSelectEditor() {
		Select select;
		if ((select = getSelectedSelect()) == null) {
			aliasField.setText(null);
			funcCombo.x_setSelectedCodeItem(new Byte((byte) 0));
			setSelectEditEnabled(false);
			return;
		}
		setSelectEditEnabled(true);
		aliasField.setText(select.alias);
		funcCombo.x_setSelectedCodeItem(new Byte(select.func));
	}
	
	/**
	 * As with removeSelects, the selection state is read before removal so reselection happens
	 * only after something was removed.
	 */
	void removeOrderbys(ActionEvent e) {
		boolean reselected = !orderbyList.isSelectionEmpty();
		settingData = true;
		orderbyList.removeSelectedItems();
		if (reselected) {
			this.selectLastOrderby();
		}
		settingData = false;
	}
	
	/**
	 * Returns null when no select row is selected.
	 */
	private Select getSelectedSelect() {
		int index;
		if ((index = selectList.getSelectedIndex()) < 0) {
			return null;
		}
		return (Select) selectList
				.x_getCodeItem((String) selectList.data.get(index));
	}
	
	/**
	 * Both radio handlers delegate to applyAscending.
	 */
	void onAscendingChanged(ActionEvent e) {
		this.applyAscending();
	}
	
	/**
	 * With no selected sort entry the radios keep their current state.
	 */
	private void syncSortRadio() {
		Orderby orderby;
		if ((orderby = this.getSelectedOrderby()) == null) {
			return;
		}
		if (orderby.asc) {
			ascRadio.setSelected(true);
		} else {
			descRadio.setSelected(true);
		}
	}
	
	/**
	 * Same path as the ascending handler.
	 */
	void onDescendingChanged(ActionEvent e) {
		this.applyAscending();
	}

	/**
	 * Hook run before each SQL rebuild, letting subclasses respond to edits.
	 */
	abstract public void dataChanged();
	
	/**
	 * Performs no validation; every state is accepted.
	 */
	public boolean checkData() {
		return true;
	}
	
	/**
	 * Assembles a new config from the current lists and editors; select and orderby arrays are the
	 * panel's live objects.
	 */
	public DictSeriesConfig getDictSeriesConfig() {
		DictSeriesConfig ds = new DictSeriesConfig();
		ds.setSelect(this.getSelects());
		ds.setWhere(whereEditor.getWhere());
		// An empty group list is stored as null rather than an empty array.
		if (StringUtils.isValidString(groupList.totalItems())) {
			ds.setGroupby(new Section(groupList.totalItems()).toStringArray());
		} else {
			ds.setGroupby((String[]) null);
		}
		ds.setOrderby(this.getOrderbys());
		ds.setHaving(this.havingEditor.getWhere());
		// The left-join base is the combo's selected item when it is a valid string, otherwise
		// null.
		ds.setLeft(StringUtils.isValidString(leftCombo.getSelectedItem())? (String) leftCombo.getSelectedItem() : null);
		return ds;
	}
	
	/**
	 * Rebuilds the SQL before returning the text area's content.
	 */
	public String getSql() {
		refreshSql();
		return sqlArea.getText();
	}
	
	/**
	 * Loads a config into the panel with settingData raised for the whole load so no listener
	 * interferes.
	 */
	public void setDictSeriesConfig(DictSeriesConfig dsc) {
		
		if (dsc == null) {
			return;
		}
		settingData = true;
		Select[] selects;
		Orderby[] orderbys;
		// An empty or null select array leaves the current select list as it is.
		if ((selects = dsc.getSelect()) != null && selects.length > 0) {
			int c = selects.length;
			Vector selectItems = new Vector();
			Vector descs = new Vector();
			for (int i = 0; i < c; i++) {
				selectItems.add(selects[i]);
				descs.add(this.selectText(selects[i]));
			}
			this.selectList.x_setData(selectItems, descs);
			this.selectList.setSelectedIndex(0);
			this.refreshSelectEditor();
			// Must run before where and left are restored below, since it sets the where columns
			// and fills the left-join combo that setSelectedItem picks from.
			this.refreshSelectDisplay();
		}
		this.whereEditor.setWhere(dsc.getWhere());
		this.groupList.setListData(dsc.getGroupby());
		// The first sort entry is selected and the radios show its direction.
		if ((orderbys = dsc.getOrderby()) != null && orderbys.length > 0) {
			int c = orderbys.length;
			Vector orderbysV = new Vector();
			Vector descs = new Vector();
			for (int i = 0; i < c; i++) {
				orderbysV.add(orderbys[i]);
				descs.add(this.orderbyText(orderbys[i]));
			}
			this.orderbyList.x_setData(orderbysV, descs);
			this.orderbyList.setSelectedIndex(0);
			this.syncSortRadio();
		}
		// A left-join base is only applied when the config holds a valid one.
		if (StringUtils.isValidString(dsc.getLeft())) {
			this.leftCombo.setSelectedItem(dsc.getLeft());
		}
		this.settingData = false;
	}
	
	/**
	 * Toggles whether the user may edit the SQL text area directly.
	 */
	public void setSqlEditable(boolean b) {
		sqlArea.setEditable(b);
	}
}
